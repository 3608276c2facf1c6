package com.fenrato.widget.calendar.dayview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.fenrato.android.common.Util;
import com.fenrato.widget.calendar.RadCalendarView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The row above a day page that names its day, such as "Mon 14".
 */
public class WeekDayView extends TextView {

    public WeekDayView(Context context, long date, Locale locale) {
        super(context);
        setText(new SimpleDateFormat("EEE d", locale).format(new Date(date)));
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * The height the row takes in the owner's day views.
     */
    public static int getWeekDayViewHeight(RadCalendarView owner) {
        return Util.getDP(32);
    }
}
