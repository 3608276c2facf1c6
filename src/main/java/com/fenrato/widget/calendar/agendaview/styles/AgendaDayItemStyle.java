package com.fenrato.widget.calendar.agendaview.styles;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;

import com.fenrato.android.common.DarkThemeHelper;
import com.fenrato.android.common.Util;
import com.fenrato.widget.calendar.RadCalendarView;

/**
 * Contains the style attributes used for the day titles in the agenda view.
 */
public class AgendaDayItemStyle {
    /**
     * Combined flags: TOP vertically and START horizontally. START follows layout direction, so it
     * aligns right in right-to-left layouts.
     */
    private static final int DEFAULT_DAY_ITEM_GRAVITY = Gravity.TOP | Gravity.START;
    /**
     * Full weekday name, day without a leading zero, then full month name.
     */
    private static final String DEFAULT_DAY_ITEM_FORMAT = "EEEE, d MMMM";
    private static final int DEFAULT_DAY_ITEM_FONT_SIZE = 15;
    private static final Typeface DEFAULT_DAY_ITEM_FONT_TYPEFACE = Typeface.DEFAULT;
    private static final int DEFAULT_DAY_ITEM_TEXT_COLOR = Color.BLACK;
    /**
     * With eight hex digits, alpha comes first: 0xDE is 222 of 255, about 87% opaque white. Used
     * only when the dark theme is applied.
     */
    private static final int DEFAULT_DAY_ITEM_DARK_TEXT_COLOR = Color.parseColor("#DEFFFFFF");
    private static final int DEFAULT_TODAY_TEXT_COLOR = Color.parseColor("#FF4081");
    /**
     * Dark-theme counterpart of the today color above. Both have six digits and so parse as
     * opaque.
     */
    private static final int DEFAULT_TODAY_DARK_TEXT_COLOR = Color.parseColor("#02DAC5");
    private static final int DEFAULT_DAY_ITEM_MARGIN_TOP = 12;
    private static final int DEFAULT_DAY_ITEM_MARGIN_BOTTOM = 10;
    private static final int DEFAULT_DAY_ITEM_MARGIN_LEFT = 16;

    private int dayItemGravity = DEFAULT_DAY_ITEM_GRAVITY;
    private String dayItemFormat = DEFAULT_DAY_ITEM_FORMAT;
    private int dayItemFontSize = DEFAULT_DAY_ITEM_FONT_SIZE;
    private Typeface dayItemFontTypeFace = DEFAULT_DAY_ITEM_FONT_TYPEFACE;
    private int dayItemTextColor;
    private int dayItemTodayTextColor;
    private int dayItemMarginLeft;
    /**
     * The right margin has no default and stays 0 until set.
     */
    private int dayItemMarginRight;
    /**
     * This field initializer runs before the constructor body. The top margin is therefore
     * converted even though the constructor never touches it.
     */
    private int dayItemMarginTop = Util.getDP(DEFAULT_DAY_ITEM_MARGIN_TOP);
    private int dayItemMarginBottom;

    /**
     * Initializes a new instance of the {@link AgendaDayItemStyle} class.
     */
    public AgendaDayItemStyle() {
        dayItemMarginLeft = Util.getDP(DEFAULT_DAY_ITEM_MARGIN_LEFT);
        dayItemMarginBottom = Util.getDP(DEFAULT_DAY_ITEM_MARGIN_BOTTOM);

        /* Apply theme colors */
        if (DarkThemeHelper.isDarkThemeApplied(RadCalendarView.getCalendarContext())) {
            // The theme is read once, at construction. Both title colors stay fixed here until set
            // explicitly.
            this.dayItemTextColor = DEFAULT_DAY_ITEM_DARK_TEXT_COLOR;
            this.dayItemTodayTextColor = DEFAULT_TODAY_DARK_TEXT_COLOR;
        } else {
            this.dayItemTextColor = DEFAULT_DAY_ITEM_TEXT_COLOR;
            this.dayItemTodayTextColor = DEFAULT_TODAY_TEXT_COLOR;
        }
    }

    /**
     * Gets the value of the gravity for the day title.
     * @return The gravity value for the day title.
     */
    public int getDayItemGravity() {
        return dayItemGravity;
    }

    /**
     * Sets the value of the gravity for the day title.
     * @param gravity The gravity value for the day title.
     */
    public void setDayItemGravity(int gravity) {
        // Nothing checks that the value is a valid Gravity combination; it is stored as is.
        if (dayItemGravity == gravity) {
            return;
        }

        dayItemGravity = gravity;
    }

    /**
     * Gets the value of the format for the day titles.
     * @return The format value for the day titles.
     */
    public String getDayItemFormat() {
        return dayItemFormat;
    }

    /**
     * Sets the value of the format for the day titles.
     * @param dayItemFormat The format value for the day titles.
     */
    public void setDayItemFormat(String dayItemFormat) {
        // A null argument fails equals and is stored. The next call then throws
        // NullPointerException on that null field.
        if (this.dayItemFormat.equals(dayItemFormat)) {
            return;
        }

        this.dayItemFormat = dayItemFormat;
    }

    /**
     * Gets the value of the font size for the day title.
     * @return The font size value for the day title.
     */
    public int getDayItemFontSize() {
        return dayItemFontSize;
    }

    /**
     * Sets the value of the font size for the day title.
     * @param dayItemFontSize The font size value for the day title.
     */
    public void setDayItemFontSize(int dayItemFontSize) {
        if (this.dayItemFontSize == dayItemFontSize) {
            return;
        }

        this.dayItemFontSize = dayItemFontSize;
    }

    /**
     * Gets the value of the font type face for the day title.
     * @return The font type face value for the day title.
     */
    public Typeface getDayItemFontTypeFace() {
        return dayItemFontTypeFace;
    }

    /**
     * Sets the value of the font type face for the day title.
     * @param dayItemFontTypeFace The font type face value for the day title.
     */
    public void setDayItemFontTypeFace(Typeface dayItemFontTypeFace) {
        if (this.dayItemFontTypeFace == dayItemFontTypeFace) {
            return;
        }

        this.dayItemFontTypeFace = dayItemFontTypeFace;
    }

    /**
     * Gets the value of the text color value for the day title, if it isn't today.
     * @return The text color value for the day title, if it isn't today.
     */
    public int getDayItemTextColor() {
        return dayItemTextColor;
    }

    /**
     * Sets the value of the text color value for the day title, if it isn't today.
     * @param dayItemTextColor The text color value for the day title, if it isn't today.
     */
    public void setDayItemTextColor(int dayItemTextColor) {
        if (this.dayItemTextColor == dayItemTextColor) {
            return;
        }

        this.dayItemTextColor = dayItemTextColor;
    }

    /**
     * Gets the value of the text color value for the day title, if it is today.
     * @return The text color value for the day title, if it is today.
     */
    public int getDayItemTodayTextColor() {
        return dayItemTodayTextColor;
    }

    /**
     * Sets the value of the text color value for the day title, if it is today.
     * @param dayItemTodayTextColor The text color value for the day title, if it is today.
     */
    public void setDayItemTodayTextColor(int dayItemTodayTextColor) {
        if (this.dayItemTodayTextColor == dayItemTodayTextColor) {
            return;
        }

        this.dayItemTodayTextColor = dayItemTodayTextColor;
    }

    /**
     * Gets the value of the left margin value for the day title.
     * @return The left margin value for the day title.
     */
    public int getDayItemMarginLeft() {
        return dayItemMarginLeft;
    }

    /**
     * Sets the value of the left margin value for the day title.
     * @param dayItemMarginLeft The left margin value for the day title.
     */
    public void setDayItemMarginLeft(int dayItemMarginLeft) {
        // Taken as given, not passed through Util.getDP like the constructor default.
        if (this.dayItemMarginLeft == dayItemMarginLeft) {
            return;
        }

        this.dayItemMarginLeft = dayItemMarginLeft;
    }

    /**
     * Gets the value of the right margin value for the day title.
     * @return The right margin value for the day title.
     */
    public int getDayItemMarginRight() {
        return dayItemMarginRight;
    }

    /**
     * Sets the value of the right margin value for the day title.
     * @param dayItemMarginRight The right margin value for the day title.
     */
    public void setDayItemMarginRight(int dayItemMarginRight) {
        if (this.dayItemMarginRight == dayItemMarginRight) {
            return;
        }

        this.dayItemMarginRight = dayItemMarginRight;
    }
    /**
     * Gets the value of the top margin value for the day title.
     * @return The top margin value for the day title.
     */
    public int getDayItemMarginTop() {
        return dayItemMarginTop;
    }

    /**
     * Sets the value of the top margin value for the day title.
     * @param dayItemMarginTop The top margin value for the day title.
     */
    public void setDayItemMarginTop(int dayItemMarginTop) {
        if (this.dayItemMarginTop == dayItemMarginTop) {
            return;
        }

        this.dayItemMarginTop = dayItemMarginTop;
    }

    /**
     * Gets the value of the bottom margin value for the day title.
     * @return The bottom margin value for the day title.
     */
    public int getDayItemMarginBottom() {
        return dayItemMarginBottom;
    }

    /**
     * Sets the value of the bottom margin value for the day title.
     * @param dayItemMarginBottom The bottom margin value for the day title.
     */
    public void setDayItemMarginBottom(int dayItemMarginBottom) {
        if (this.dayItemMarginBottom == dayItemMarginBottom) {
            return;
        }

        this.dayItemMarginBottom = dayItemMarginBottom;
    }
}
