package com.fenrato.widget.calendar.agendaview.styles;

import android.graphics.Color;
import android.graphics.Typeface;

import com.fenrato.android.common.DarkThemeHelper;
import com.fenrato.android.common.Util;
import com.fenrato.widget.calendar.RadCalendarView;

/**
 * Contains the style attributes used for the appointment views in the agenda view.
 */
public class AgendaAppointmentStyle {
    /**
     * Given in dp. The constructor passes it through Util.getDP, so the field holds the converted
     * value rather than 3 itself.
     */
    private static final int DEFAULT_APPOINTMENT_MARGIN_TOP = 3;
    // Default appointment view formats strings.
    private static String DEFAULT_HOURS_FORMAT = "h:mm a";
    /**
     * Holds only the day part. Unlike the end day format below, it carries no month name.
     */
    private static String DEFAULT_START_DAY_FORMAT = "dd";
    private static String DEFAULT_END_DAY_FORMAT = "dd MMMM";
    /**
     * Has two %s slots around a dash. The slashes are literal characters of the format, not
     * delimiters.
     */
    private static String DEFAULT_MULTI_DAY_TEXT_FORMAT = "/%s - %s/";
    /**
     * The title, period and multi-day typeface fields all start as this same instance. Their
     * setters compare references, so passing Typeface.DEFAULT to any of them is treated as no
     * change.
     */
    private static Typeface DEFAULT_APPOINTMENT_TYPEFACE = Typeface.DEFAULT;
    private static final int DEFAULT_APPOINTMENT_TEXT_COLOR = Color.BLACK;

    // Default font sizes.
    private static final int DEFAULT_APPOINTMENT_TITLE_FONT_SIZE = 12;
    /**
     * The period and multi-day text share this size. Font sizes stay plain ints and are never
     * passed through Util.getDP, unlike margins and paddings.
     */
    private static final int DEFAULT_APPOINTMENT_SECONDARY_FONT_SIZE = 11;

    // Default appointment paddings.
    private static final int DEFAULT_APPOINTMENT_TEXT_PADDING_LEFT = 15;
    /**
     * Paddings and the left margin are dp values converted in the constructor. Left and right
     * padding share the same default of 15.
     */
    private static final int DEFAULT_APPOINTMENT_TEXT_PADDING_RIGHT = 15;
    /**
     * Matches the left margin default of the day and month item styles (16).
     */
    private static final int DEFAULT_APPOINTMENT_MARGIN_LEFT = 16;

    // Default text colors.
    private static final int DEFAULT_APPOINTMENT_MULTIDAY_TEXT_COLOR = Color.parseColor("#919191");
    /**
     * Chosen over the #919191 default only when the constructor finds the dark theme applied. Both
     * parse as opaque: 0xFF1E1E1E and 0xFF919191.
     */
    private static final int DEFAULT_APPOINTMENT_MULTIDAY_DARK_TEXT_COLOR = Color.parseColor("#1E1E1E");

    // Default strings.
    private static final String DEFAULT_APPOINTMENT_ALLDAY_STRING = "All-day";
    /**
     * Both strings end with a space. Setters store replacements unchanged, so any separator must
     * be part of the new value.
     */
    private static final String DEFAULT_APPOINTMENT_STARTS_STRING = "Starts ";
    private static final String DEFAULT_APPOINTMENT_ENDS_STRING = "Ends ";

    // Formats
    private String hoursFormat = DEFAULT_HOURS_FORMAT;
    private String startDayFormat = DEFAULT_START_DAY_FORMAT;
    private String endDayFormat = DEFAULT_END_DAY_FORMAT;
    private String multiDayTextFormat = DEFAULT_MULTI_DAY_TEXT_FORMAT;

    // Margins and paddings
    private int appointmentMarginLeft;
    /**
     * Right and bottom margins get no default and stay 0 until set. Only left and top are filled
     * in by the constructor.
     */
    private int appointmentMarginRight;
    private int appointmentMarginTop;
    private int appointmentMarginBottom;
    private int appointmentPaddingLeft;
    private int appointmentPaddingRight;

    // Appointment title attributes
    private int appointmentTitleFontSize = DEFAULT_APPOINTMENT_TITLE_FONT_SIZE;
    private Typeface appointmentTitleFontTypeFace = DEFAULT_APPOINTMENT_TYPEFACE;
    private int appointmentTitleTextColor = DEFAULT_APPOINTMENT_TEXT_COLOR;

    // Appoitment period attributes
    private int appointmentPeriodFontSize = DEFAULT_APPOINTMENT_SECONDARY_FONT_SIZE;
    private Typeface appointmentPeriodFontTypeFace = DEFAULT_APPOINTMENT_TYPEFACE;
    private int appointmentPeriodColor = DEFAULT_APPOINTMENT_TEXT_COLOR;

    // Multi-day appoitment period attributes
    private int appointmentMultiDayFontSize = DEFAULT_APPOINTMENT_SECONDARY_FONT_SIZE;
    private Typeface appointmentMultiDayFontTypeFace = DEFAULT_APPOINTMENT_TYPEFACE;
    /**
     * Left unset here because the constructor always assigns it from the theme check.
     */
    private int appointmentMultiDayTextColor;

    // Default text strings that changes according the appointment
    private String allDayString = DEFAULT_APPOINTMENT_ALLDAY_STRING;
    private String startsString = DEFAULT_APPOINTMENT_STARTS_STRING;
    private String endsString = DEFAULT_APPOINTMENT_ENDS_STRING;

    /**
     * Initializes a new instance of the {@link AgendaAppointmentStyle} class.
     */
    public AgendaAppointmentStyle() {
        // Converted once, at construction, and never recomputed afterwards. Setters take values as
        // given, with no conversion.
        appointmentPaddingLeft = Util.getDP(DEFAULT_APPOINTMENT_TEXT_PADDING_LEFT);
        appointmentPaddingRight = Util.getDP(DEFAULT_APPOINTMENT_TEXT_PADDING_RIGHT);
        appointmentMarginTop = Util.getDP(DEFAULT_APPOINTMENT_MARGIN_TOP);
        appointmentMarginLeft = Util.getDP(DEFAULT_APPOINTMENT_MARGIN_LEFT);

        /* Apply theme colors */
        if (DarkThemeHelper.isDarkThemeApplied(RadCalendarView.getCalendarContext())) {
            // The theme is read only once, here. An existing style keeps this color after a theme
            // change unless it is set explicitly.
            appointmentMultiDayTextColor = DEFAULT_APPOINTMENT_MULTIDAY_DARK_TEXT_COLOR;
        } else {
            appointmentMultiDayTextColor = DEFAULT_APPOINTMENT_MULTIDAY_TEXT_COLOR;
        }
    }

    /**
     * Gets the appointment margin left from the style.
     * @return The appointment margin left from the style.
     */
    public int getAppointmentMarginLeft() {
        return appointmentMarginLeft;
    }

    /**
     * Sets the appointment margin left from the style.
     * @param appointmentMarginLeft The appointment margin left from the style.
     */
    public void setAppointmentMarginLeft(int appointmentMarginLeft) {
        // Stored as given, without the Util.getDP conversion the constructor default gets; the
        // same holds for every margin and padding setter. Nothing is redrawn, so the value only
        // takes effect where it is next read.
        if (this.appointmentMarginLeft == appointmentMarginLeft) {
            return;
        }

        this.appointmentMarginLeft = appointmentMarginLeft;
    }

    /**
     * Gets the appointment margin right from the style.
     * @return The appointment margin right from the style.
     */
    public int getAppointmentMarginRight() {
        return appointmentMarginRight;
    }

    /**
     * Sets the appointment margin right from the style.
     * @param appointmentMarginRight The appointment margin right from the style.
     */
    public void setAppointmentMarginRight(int appointmentMarginRight) {
        if (this.appointmentMarginRight == appointmentMarginRight) {
            return;
        }

        this.appointmentMarginRight = appointmentMarginRight;
    }

    /**
     * Gets the appointment margin top from the style.
     * @return The appointment margin top from the style.
     */
    public int getAppointmentMarginTop() {
        return appointmentMarginTop;
    }

    /**
     * Sets the appointment margin top from the style.
     * @param appointmentMarginTop The appointment margin top from the style.
     */
    public void setAppointmentMarginTop(int appointmentMarginTop) {
        if (this.appointmentMarginTop == appointmentMarginTop) {
            return;
        }

        this.appointmentMarginTop = appointmentMarginTop;
    }

    /**
     * Gets the appointment margin bottom from the style.
     * @return The appointment margin bottom from the style.
     */
    public int getAppointmentMarginBottom() {
        return appointmentMarginBottom;
    }

    /**
     * Sets the appointment margin bottom from the style.
     * @param appointmentMarginBottom The appointment margin bottom from the style.
     */
    public void setAppointmentMarginBottom(int appointmentMarginBottom) {
        if (this.appointmentMarginBottom == appointmentMarginBottom) {
            return;
        }

        this.appointmentMarginBottom = appointmentMarginBottom;
    }

    /**
     * Gets the appointment padding left from the style.
     * @return The appointment padding left from the style.
     */
    public int getAppointmentPaddingLeft() {
        return appointmentPaddingLeft;
    }

    /**
     * Sets the appointment padding left from the style.
     * @param appointmentPaddingLeft The appointment padding left from the style.
     */
    public void setAppointmentPaddingLeft(int appointmentPaddingLeft) {
        if (this.appointmentPaddingLeft == appointmentPaddingLeft) {
            return;
        }

        this.appointmentPaddingLeft = appointmentPaddingLeft;
    }

    /**
     * Gets the appointment padding right from the style.
     * @return The appointment padding right from the style.
     */
    public int getAppointmentPaddingRight() {
        return appointmentPaddingRight;
    }

    /**
     * Sets the appointment padding right from the style.
     * @param appointmentPaddingRight The appointment padding right from the style.
     */
    public void setAppointmentPaddingRight(int appointmentPaddingRight) {
        if (this.appointmentPaddingRight == appointmentPaddingRight) {
            return;
        }

        this.appointmentPaddingRight = appointmentPaddingRight;
    }

    /**
     * Gets the appointment title font size from the style.
     * @return The appointment title font size from the style.
     */
    public int getAppointmentTitleFontSize() {
        return appointmentTitleFontSize;
    }

    /**
     * Sets the appointment title font size from the style.
     * @param appointmentTitleFontSize The appointment title font size from the style.
     */
    public void setAppointmentTitleFontSize(int appointmentTitleFontSize) {
        if (this.appointmentTitleFontSize == appointmentTitleFontSize) {
            return;
        }

        this.appointmentTitleFontSize = appointmentTitleFontSize;
    }

    /**
     * Gets the appointment title font type face from the style.
     * @return The appointment title font type face from the style.
     */
    public Typeface getAppointmentTitleFontTypeFace() {
        return appointmentTitleFontTypeFace;
    }

    /**
     * Sets the appointment title font type face from the style.
     * @param appointmentTitleFontTypeFace The appointment title font type face from the style.
     */
    public void setAppointmentTitleFontTypeFace(Typeface appointmentTitleFontTypeFace) {
        // Compares references, so an equal but distinct Typeface instance is still stored.
        if (this.appointmentTitleFontTypeFace == appointmentTitleFontTypeFace) {
            return;
        }

        this.appointmentTitleFontTypeFace = appointmentTitleFontTypeFace;
    }

    /**
     * Gets the appointment title text color from the style.
     * @return The appointment title text color from the style.
     */
    public int getAppointmentTitleTextColor() {
        return appointmentTitleTextColor;
    }

    /**
     * Sets the appointment title text color from the style.
     * @param appointmentTitleTextColor The appointment title text color from the style.
     */
    public void setAppointmentTitleTextColor(int appointmentTitleTextColor) {
        if (this.appointmentTitleTextColor == appointmentTitleTextColor) {
            return;
        }

        this.appointmentTitleTextColor = appointmentTitleTextColor;
    }

    /**
     * Gets the appointment period font size from the style.
     * @return The appointment period font size from the style.
     */
    public int getAppointmentPeriodFontSize() {
        return appointmentPeriodFontSize;
    }

    /**
     * Sets the appointment period font size from the style.
     * @param appointmentPeriodFontSize The appointment period font size from the style.
     */
    public void setAppointmentPeriodFontSize(int appointmentPeriodFontSize) {
        if (this.appointmentPeriodFontSize == appointmentPeriodFontSize) {
            return;
        }

        this.appointmentPeriodFontSize = appointmentPeriodFontSize;
    }

    /**
     * Gets the appointment period font type face from the style.
     * @return The appointment period font type face from the style.
     */
    public Typeface getAppointmentPeriodFontTypeFace() {
        return appointmentPeriodFontTypeFace;
    }

    /**
     * Sets the appointment period font type face from the style.
     * @param appointmentPeriodFontTypeFace The appointment period font type face from the style.
     */
    public void setAppointmentPeriodFontTypeFace(Typeface appointmentPeriodFontTypeFace) {
        if (this.appointmentPeriodFontTypeFace == appointmentPeriodFontTypeFace) {
            return;
        }

        this.appointmentPeriodFontTypeFace = appointmentPeriodFontTypeFace;
    }

    /**
     * Gets the appointment period color from the style.
     * @return The appointment period color from the style.
     */
    public int getAppointmentPeriodColor() {
        return appointmentPeriodColor;
    }

    /**
     * Sets the appointment period color from the style.
     * @param appointmentPeriodColor The appointment period color from the style.
     */
    public void setAppointmentPeriodColor(int appointmentPeriodColor) {
        if (this.appointmentPeriodColor == appointmentPeriodColor) {
            return;
        }

        this.appointmentPeriodColor = appointmentPeriodColor;
    }

    /**
     * Gets the font size of multi-day appoitment from the style.
     * @return The font size of multi-day appoitment from the style.
     */
    public int getAppointmentMultiDayFontSize() {
        return appointmentMultiDayFontSize;
    }

    /**
     * Sets the font size of multi-day appoitment from the style.
     * @param appointmentMultiDayFontSize The font size of multi-day appoitment from the style.
     */
    public void setAppointmentMultiDayFontSize(int appointmentMultiDayFontSize) {
        if (this.appointmentMultiDayFontSize == appointmentMultiDayFontSize) {
            return;
        }

        this.appointmentMultiDayFontSize = appointmentMultiDayFontSize;
    }

    /**
     * Gets the font type face of multi-day appoitment from the style.
     * @return The font type face of multi-day appoitment from the style.
     */
    public Typeface getAppointmentMultiDayFontTypeFace() {
        return appointmentMultiDayFontTypeFace;
    }

    /**
     * Sets the font type face of multi-day appoitment from the style.
     * @param appointmentMultiDayFontTypeFace The font type face of multi-day appoitment from the style.
     */
    public void setAppointmentMultiDayFontTypeFace(Typeface appointmentMultiDayFontTypeFace) {
        if (this.appointmentMultiDayFontTypeFace == appointmentMultiDayFontTypeFace) {
            return;
        }

        this.appointmentMultiDayFontTypeFace = appointmentMultiDayFontTypeFace;
    }

    /**
     * Gets the text color of multi-day appoitment from the style.
     * @return The text color of multi-day appoitment from the style.
     */
    public int getAppointmentMultiDayTextColor() {
        return appointmentMultiDayTextColor;
    }

    /**
     * Sets the text color of multi-day appoitment from the style.
     * @param appointmentMultiDayTextColor The text color of multi-day appoitment from the style.
     */
    public void setAppointmentMultiDayTextColor(int appointmentMultiDayTextColor) {
        if (this.appointmentMultiDayTextColor == appointmentMultiDayTextColor) {
            return;
        }

        this.appointmentMultiDayTextColor = appointmentMultiDayTextColor;
    }

    /**
     * Gets the default text in case of all-day appoitments from the style.
     * @return The default text in case of all-day appoitments from the style.
     */
    public String getAllDayString() {
        return allDayString;
    }

    /**
     * Sets the default text in case of all-day appoitments from the style.
     * @param allDayString The default text in case of all-day appoitments from the style.
     */
    public void setAllDayString(String allDayString) {
        // A null argument fails equals and is stored. The next call to this setter then throws
        // NullPointerException on that null field. The other string setters behave the same way.
        if (this.allDayString.equals(allDayString)) {
            return;
        }

        this.allDayString = allDayString;
    }

    /**
     * Gets the default text in case of multi-day appoitments that doesn't start in the current day from the style.
     * @return The default text in case of multi-day appoitments that doesn't start in the current day from the style.
     */
    public String getStartsString() {
        return startsString;
    }

    /**
     * Sets the default text in case of multi-day appoitments that doesn't start in the current day from the style.
     * @param startsString The default text in case of multi-day appoitments that doesn't start in the current day from the style.
     */
    public void setStartsString(String startsString) {
        if (this.startsString.equals(startsString)) {
            return;
        }

        this.startsString = startsString;
    }

    /**
     * Gets the default text in case of multi-day appoitments that doesn't end in the current day from the style.
     * @return The default text in case of multi-day appoitments that doesn't end in the current day from the style.
     */
    public String getEndsString() {
        return endsString;
    }

    /**
     * Sets the default text in case of multi-day appoitments that doesn't end in the current day from the style.
     * @param endsString The default text in case of multi-day appoitments that doesn't end in the current day from the style.
     */
    public void setEndsString(String endsString) {
        if (this.endsString.equals(endsString)) {
            return;
        }

        this.endsString = endsString;
    }

    /**
     * Gets the hours formatting of the appoitment time.
     * @return The hours formatting of the appointment time.
     */
    public String getHoursFormat() {
        return hoursFormat;
    }

    /**
     * Sets the hours formatting of the appoitment time.
     * @param hoursFormat The hours formatting of the appointment time.
     */
    public void setHoursFormat(String hoursFormat) {
        // The pattern is not validated, so an invalid pattern is stored as is.
        if (this.hoursFormat.equals(hoursFormat)) {
            return;
        }

        this.hoursFormat = hoursFormat;
    }

    /**
     * Gets the day formatting of the appoitment time, in the start date.
     * @return The day formatting of the appointment time, in the start date.
     */
    public String getStartDayFormat() {
        return startDayFormat;
    }

    /**
     * Sets the day formatting of the appoitment time, in the start date.
     * @param startDayFormat The day formatting of the appointment time, in the start date.
     */
    public void setStartDayFormat(String startDayFormat) {
        if (this.startDayFormat.equals(startDayFormat)) {
            return;
        }

        this.startDayFormat = startDayFormat;
    }

    /**
     * Gets the day formatting of the appoitment time, in the end date.
     * @return The day formatting of the appointment time, in the end date.
     */
    public String getEndDayFormat() {
        return endDayFormat;
    }

    /**
     * Sets the day formatting of the appoitment time, in the end date.
     * @param endDayFormat The day formatting of the appointment time, in the end date.
     */
    public void setEndDayFormat(String endDayFormat) {
        if (this.endDayFormat.equals(endDayFormat)) {
            return;
        }

        this.endDayFormat = endDayFormat;
    }

    /**
     * Gets the string formatting in case of a multi-day appoitments that doesn't start or end in the current day.
     * @return The string formatting in case of a multi-day appoitments that doesn't start or end in the current day.
     */
    public String getMultiDayTextFormat() {
        return multiDayTextFormat;
    }

    /**
     * Sets the string formatting in case of a multi-day appoitments that doesn't start or end in the current day.
     * @param multiDayTextFormat The string formatting in case of a multi-day appoitments that doesn't start or end in the current day.
     */
    public void setMultiDayTextFormat(String multiDayTextFormat) {
        // Nothing checks that the new format keeps the two %s slots of the default.
        if (this.multiDayTextFormat.equals(multiDayTextFormat)) {
            return;
        }

        this.multiDayTextFormat = multiDayTextFormat;
    }
}
