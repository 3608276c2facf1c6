/*
 * Holds a time range as two longs, plus a display color and a read-only flag. The constructor and
 * both date setters reject any state where the start is after the end, but equal values are
 * allowed. Marking a slot read-only replaces the default color with a second default, unless
 * another color was set first.
 */
package com.fenrato.widget.calendar.slots;

import android.graphics.Color;

public class SpecialSlot {
    private static final int DEFAULT_SLOT_COLOR = Color.parseColor("#45919191");
    private static final int DEFAULT_READONLY_COLOR = Color.parseColor("#4DCCCCCC");

    private long startDate;
    private long endDate;
    private int slotColor;
    /**
     * Starts false, so a new slot shows DEFAULT_SLOT_COLOR until setIsReadOnly(true) is called.
     */
    private boolean isReadOnly;

    public SpecialSlot(long startDate, long endDate) {
        if (startDate > endDate) {
            throw new IllegalArgumentException("endDate should be after startDate.");
        }

        this.startDate = startDate;
        this.endDate = endDate;
        this.slotColor = DEFAULT_SLOT_COLOR;
    }

    public int getSlotColor() {
        return this.slotColor;
    }

    public void setSlotColor(int slotColor) {
        this.slotColor = slotColor;
    }

    public long getStartDate() {
        return startDate;
    }

    /**
     * The check uses the current end, so moving range 10..20 to 30..40 needs setEndDate(40) before
     * setStartDate(30).
     */
    public void setStartDate(long startDate) {
        if (startDate > endDate) {
            throw new IllegalArgumentException("endDate should be after startDate.");
        }

        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        if (startDate > endDate) {
            throw new IllegalArgumentException("endDate should be after startDate.");
        }

        this.endDate = endDate;
    }

    public boolean getIsReadOnly() {
        return this.isReadOnly;
    }

    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
        // Only replace the color if it has not been customized.
        if (isReadOnly && this.slotColor == DEFAULT_SLOT_COLOR) {
            this.slotColor = DEFAULT_READONLY_COLOR;
        }
    }
}
