/*
 * Uppercases the first character of a string and keeps the rest; empty input throws.
 */
package com.fenrato.widget.datasync.dynamic;

class DynamicHelpers {
    static String capitalizeFirstChar(String source) {
        String result = Character.toUpperCase(source.charAt(0)) + source.substring(1);
        return result;
    }
}
