package com.fenrato.widget.calendar.agendaview.styles;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;

import com.fenrato.android.common.DarkThemeHelper;
import com.fenrato.android.common.Util;
import com.fenrato.widget.calendar.RadCalendarView;

/**
 * Contains the style attributes used on monthly titles in the agenda view.
 */
public class AgendaMonthItemStyle {
    /**
     * Full month name followed by a four-digit year.
     */
    private static final String DEFAULT_MONTH_ITEM_DATE_FORMAT = "MMMM yyyy";
    private static final int DEFAULT_MONTH_ITEM_FONT_SIZE = 16;
    /**
     * Bold by default, unlike the day and appointment styles, which start with Typeface.DEFAULT.
     */
    private static final Typeface DEFAULT_MONTH_ITEM_FONT_TYPEFACE = Typeface.DEFAULT_BOLD;
    private static final int DEFAULT_MONTH_ITEM_TEXT_COLOR = Color.BLACK;
    /**
     * Alpha 0xDE (222 of 255) over white, the same dark value as the day titles. Chosen only under
     * the dark theme.
     */
    private static final int DEFAULT_MONTH_ITEM_DARK_TEXT_COLOR = Color.parseColor("#DEFFFFFF");

    private static final int DEFAULT_MONTH_ITEM_MARGIN_TOP = 20;
    /**
     * CENTER centers on both axes.
     */
    private static final int DEFAULT_MONTH_ITEM_GRAVITY = Gravity.CENTER;
    private static final int DEFAULT_MONTH_ITEM_MARGIN_LEFT = 16;

    private String monthItemDateFormat = DEFAULT_MONTH_ITEM_DATE_FORMAT;
    private int monthItemFontSize = DEFAULT_MONTH_ITEM_FONT_SIZE;
    private Typeface monthItemFontTypeFace = DEFAULT_MONTH_ITEM_FONT_TYPEFACE;
    private int monthItemTextColor;
    private int monthItemGravity = DEFAULT_MONTH_ITEM_GRAVITY;
    private int monthItemMarginLeft;
    /**
     * Right and bottom margins stay 0 until set.
     */
    private int monthItemMarginRight;
    /**
     * Converted by this initializer before the constructor body runs. The left margin is converted
     * in the constructor instead, with the same effect.
     */
    private int monthItemMarginTop = Util.getDP(DEFAULT_MONTH_ITEM_MARGIN_TOP);
    private int monthItemMarginBottom;

    /**
     * Initializes a new instance of the {@link AgendaMonthItemStyle} class.
     */
    public AgendaMonthItemStyle() {
        monthItemMarginLeft = Util.getDP(DEFAULT_MONTH_ITEM_MARGIN_LEFT);

        /* Apply theme colors */
        if (DarkThemeHelper.isDarkThemeApplied(RadCalendarView.getCalendarContext())) {
            // The theme is read only once, here. The color stays fixed until set explicitly.
            this.monthItemTextColor = DEFAULT_MONTH_ITEM_DARK_TEXT_COLOR;
        } else {
            this.monthItemTextColor = DEFAULT_MONTH_ITEM_TEXT_COLOR;
        }
    }

    /**
     * Gets the value of the format for the month titles.
     * @return The format value for the month titles.
     */
    public String getMonthItemDateFormat() {
        return monthItemDateFormat;
    }

    /**
     * Sets the value of the format for the month titles.
     * @param monthItemDateFormat The format value for the month titles.
     */
    public void setMonthItemDateFormat(String monthItemDateFormat) {
        // Compares references, not content. A null argument is accepted without throwing, and an
        // equal string held by another object is stored again.
        if (this.monthItemDateFormat == monthItemDateFormat) {
            return;
        }

        this.monthItemDateFormat = monthItemDateFormat;
    }

    /**
     * Gets the value of the font size for the month title.
     * @return The font size value for the month title.
     */
    public int getMonthItemFontSize() {
        return monthItemFontSize;
    }

    /**
     * Sets the value of the font size for the month title.
     * @param monthItemFontSize The font size value for the month title.
     */
    public void setMonthItemFontSize(int monthItemFontSize) {
        if (this.monthItemFontSize == monthItemFontSize) {
            return;
        }

        this.monthItemFontSize = monthItemFontSize;
    }

    /**
     * Gets the value of the font type face for the month title.
     * @return The font type face value for the month title.
     */
    public Typeface getMonthItemFontTypeFace() {
        return monthItemFontTypeFace;
    }

    /**
     * Sets the value of the font type face for the month title.
     * @param monthItemFontTypeFace The font type face value for the month title.
     */
    public void setMonthItemFontTypeFace(Typeface monthItemFontTypeFace) {
        // Compares references, so an equal but distinct Typeface instance is still stored.
        if (this.monthItemFontTypeFace == monthItemFontTypeFace) {
            return;
        }

        this.monthItemFontTypeFace = monthItemFontTypeFace;
    }

    /**
     * Gets the value of the text color for the month title.
     * @return The text color value for the month title.
     */
    public int getMonthItemTextColor() {
        return monthItemTextColor;
    }

    /**
     * Sets the value of the text color for the month title.
     * @param monthItemTextColor The text color value for the month title.
     */
    public void setMonthItemTextColor(int monthItemTextColor) {
        if (this.monthItemTextColor == monthItemTextColor) {
            return;
        }

        this.monthItemTextColor = monthItemTextColor;
    }

    /**
     * Gets the value of the gravity for the month title in its monthly container.
     * @return The gravity value for the month title in its monthly container.
     */
    public int getMonthItemGravity() {
        return monthItemGravity;
    }

    /**
     * Sets the value of the gravity for the month title in its monthly container.
     * @param monthItemGravity The gravity value for the month title in its monthly container.
     */
    public void setMonthItemGravity(int monthItemGravity) {
        if (this.monthItemGravity == monthItemGravity) {
            return;
        }

        this.monthItemGravity = monthItemGravity;
    }

    /**
     * Gets the left margin value for the month title in its monthly container.
     * @return The left margin value for the month title in its monthly container.
     */
    public int getMonthItemMarginLeft() {
        return monthItemMarginLeft;
    }

    /**
     * Sets the left margin value for the month title in its monthly container.
     * @param monthItemMarginLeft The left margin value for the month title in its monthly container.
     */
    public void setMonthItemMarginLeft(int monthItemMarginLeft) {
        // Taken as given, with no Util.getDP conversion. Nothing is redrawn, so the change shows
        // only where the value is next read.
        if (this.monthItemMarginLeft == monthItemMarginLeft) {
            return;
        }

        this.monthItemMarginLeft = monthItemMarginLeft;
    }

    /**
     * Gets the right margin value for the month title in its monthly container.
     * @return The right margin value for the month title in its monthly container.
     */
    public int getMonthItemMarginRight() {
        return monthItemMarginRight;
    }

    /**
     * Sets the right margin value for the month title in its monthly container.
     * @param monthItemMarginRight The right margin value for the month title in its monthly container.
     */
    public void setMonthItemMarginRight(int monthItemMarginRight) {
        if (this.monthItemMarginRight == monthItemMarginRight) {
            return;
        }

        this.monthItemMarginRight = monthItemMarginRight;
    }

    /**
     * Gets the top margin value for the month title in its monthly container.
     * @return The top margin value for the month title in its monthly container.
     */
    public int getMonthItemMarginTop() {
        return monthItemMarginTop;
    }

    /**
     * Sets the top margin value for the month title in its monthly container.
     * @param monthItemMarginTop The top margin value for the month title in its monthly container.
     */
    public void setMonthItemMarginTop(int monthItemMarginTop) {
        if (this.monthItemMarginTop == monthItemMarginTop) {
            return;
        }

        this.monthItemMarginTop = monthItemMarginTop;
    }

    /**
     * Gets the bottom margin value for the month title in its monthly container.
     * @return The bottom margin value for the month title in its monthly container.
     */
    public int getMonthItemMarginBottom() {
        return monthItemMarginBottom;
    }

    /**
     * Sets the bottom margin value for the month title in its monthly container.
     * @param monthItemMarginBottom The bottom margin value for the month title in its monthly container.
     */
    public void setMonthItemMarginBottom(int monthItemMarginBottom) {
        if (this.monthItemMarginBottom == monthItemMarginBottom) {
            return;
        }

        this.monthItemMarginBottom = monthItemMarginBottom;
    }
}
