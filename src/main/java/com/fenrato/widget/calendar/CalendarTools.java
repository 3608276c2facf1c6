package com.fenrato.widget.calendar;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers of the calendar views, in the default time zone.
 */
public final class CalendarTools {

    private CalendarTools() {
    }

    /**
     * 00:00 of the day that holds the date.
     */
    public static long getDateStart(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static Date getDateStart(Date date) {
        return new Date(getDateStart(date.getTime()));
    }

    public static Date getDate(long date) {
        return new Date(date);
    }

    public static Date addDaysToDate(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTime();
    }

    public static boolean isToday(long date) {
        return getDateStart(date) == getDateStart(System.currentTimeMillis());
    }

    public static boolean isToday(Date date) {
        return isToday(date.getTime());
    }

    public static boolean isWeekend(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }
}
