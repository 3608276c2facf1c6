package com.fenrato.widget.calendar.agendaview.styles;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;

import com.fenrato.android.common.DarkThemeHelper;
import com.fenrato.android.common.Util;
import com.fenrato.widget.calendar.RadCalendarView;

/**
 * Contains the style attributes used on weekly titles in the agenda view.
 */
public class AgendaWeekItemStyle {
    /**
     * The title reads "start - end"; with the default end format the end month is added when it
     * differs from the start month.
     */
    private static final String DEFAULT_WEEK_ITEM_START_DATE_FORMAT = "d";
    private static final String DEFAULT_WEEK_ITEM_END_DATE_FORMAT = "d";
    private static final int DEFAULT_WEEK_ITEM_FONT_SIZE = 14;
    private static final Typeface DEFAULT_WEEK_ITEM_FONT_TYPEFACE = Typeface.DEFAULT;
    private static final int DEFAULT_WEEK_ITEM_TEXT_COLOR = Color.parseColor("#919191");
    /**
     * Chosen only under the dark theme.
     */
    private static final int DEFAULT_WEEK_ITEM_DARK_TEXT_COLOR = Color.parseColor("#DEFFFFFF");
    private static final int DEFAULT_WEEK_ITEM_GRAVITY = Gravity.CENTER_VERTICAL | Gravity.START;
    private static final int DEFAULT_WEEK_ITEM_MARGIN_LEFT = 16;
    private static final int DEFAULT_WEEK_ITEM_MARGIN_TOP = 10;

    private String weekItemStartDateFormat = DEFAULT_WEEK_ITEM_START_DATE_FORMAT;
    private String weekItemEndDateFormat = DEFAULT_WEEK_ITEM_END_DATE_FORMAT;
    private int weekItemFontSize = DEFAULT_WEEK_ITEM_FONT_SIZE;
    private Typeface weekItemFontTypeFace = DEFAULT_WEEK_ITEM_FONT_TYPEFACE;
    private int weekItemTextColor;
    private int weekItemGravity = DEFAULT_WEEK_ITEM_GRAVITY;
    private int weekItemMarginLeft = Util.getDP(DEFAULT_WEEK_ITEM_MARGIN_LEFT);
    private int weekItemMarginTop = Util.getDP(DEFAULT_WEEK_ITEM_MARGIN_TOP);
    private int weekItemMarginRight;
    private int weekItemMarginBottom;

    /**
     * Initializes a new instance of the {@link AgendaWeekItemStyle} class.
     */
    public AgendaWeekItemStyle() {
        /* Apply theme colors */
        if (DarkThemeHelper.isDarkThemeApplied(RadCalendarView.getCalendarContext())) {
            this.weekItemTextColor = DEFAULT_WEEK_ITEM_DARK_TEXT_COLOR;
        } else {
            this.weekItemTextColor = DEFAULT_WEEK_ITEM_TEXT_COLOR;
        }
    }

    /**
     * Gets the left margin value for the week title in its weekly container.
     */
    public int getWeekItemMarginLeft() {
        return weekItemMarginLeft;
    }

    /**
     * Sets the left margin value for the week title in its weekly container.
     */
    public void setWeekItemMarginLeft(int weekItemMarginLeft) {
        this.weekItemMarginLeft = weekItemMarginLeft;
    }

    /**
     * Gets the top margin value for the week title in its weekly container.
     */
    public int getWeekItemMarginTop() {
        return weekItemMarginTop;
    }

    /**
     * Sets the top margin value for the week title in its weekly container.
     */
    public void setWeekItemMarginTop(int weekItemMarginTop) {
        this.weekItemMarginTop = weekItemMarginTop;
    }

    /**
     * Gets the right margin value for the week title in its weekly container.
     */
    public int getWeekItemMarginRight() {
        return weekItemMarginRight;
    }

    /**
     * Sets the right margin value for the week title in its weekly container.
     */
    public void setWeekItemMarginRight(int weekItemMarginRight) {
        this.weekItemMarginRight = weekItemMarginRight;
    }

    /**
     * Gets the bottom margin value for the week title in its weekly container.
     */
    public int getWeekItemMarginBottom() {
        return weekItemMarginBottom;
    }

    /**
     * Sets the bottom margin value for the week title in its weekly container.
     */
    public void setWeekItemMarginBottom(int weekItemMarginBottom) {
        this.weekItemMarginBottom = weekItemMarginBottom;
    }

    /**
     * Gets the gravity value for the week title in its weekly container.
     */
    public int getWeekItemGravity() {
        return weekItemGravity;
    }

    /**
     * Sets the gravity value for the week title in its weekly container.
     */
    public void setWeekItemGravity(int weekItemGravity) {
        this.weekItemGravity = weekItemGravity;
    }

    /**
     * Gets the text color value for the week title.
     */
    public int getWeekItemTextColor() {
        return weekItemTextColor;
    }

    /**
     * Sets the text color value for the week title.
     */
    public void setWeekItemTextColor(int weekItemTextColor) {
        this.weekItemTextColor = weekItemTextColor;
    }

    /**
     * Gets the font size value for the week title.
     */
    public int getWeekItemFontSize() {
        return weekItemFontSize;
    }

    /**
     * Sets the font size value for the week title.
     */
    public void setWeekItemFontSize(int weekItemFontSize) {
        this.weekItemFontSize = weekItemFontSize;
    }

    /**
     * Gets the font type face value for the week title.
     */
    public Typeface getWeekItemFontTypeFace() {
        return weekItemFontTypeFace;
    }

    /**
     * Sets the font type face value for the week title.
     */
    public void setWeekItemFontTypeFace(Typeface weekItemFontTypeFace) {
        this.weekItemFontTypeFace = weekItemFontTypeFace;
    }

    /**
     * Gets the format of the week's first day in the week title.
     */
    public String getWeekItemStartDateFormat() {
        return weekItemStartDateFormat;
    }

    /**
     * Sets the format of the week's first day in the week title.
     */
    public void setWeekItemStartDateFormat(String weekItemStartDateFormat) {
        this.weekItemStartDateFormat = weekItemStartDateFormat;
    }

    /**
     * Gets the format of the week's last day in the week title.
     */
    public String getWeekItemEndDateFormat() {
        return weekItemEndDateFormat;
    }

    /**
     * Sets the format of the week's last day in the week title.
     */
    public void setWeekItemEndDateFormat(String weekItemEndDateFormat) {
        this.weekItemEndDateFormat = weekItemEndDateFormat;
    }
}
