/*
 * Sets up a CalendarDayView to show several days side by side. The constructor applies its
 * defaults through the parent's setters and through the timed and all-day style objects. Every
 * get/set override only passes through to the superclass. The week-day header height comes from
 * WeekDayView for the owning calendar.
 */
package com.fenrato.widget.calendar.dayview;

import android.graphics.Color;

import com.fenrato.widget.calendar.RadCalendarView;

import java.text.SimpleDateFormat;

/**
 * Day view preset for several days side by side: five visible days, week-day header shown, pinned
 * time ruler, gray one-pixel grid lines, and zero event and time-line offsets and spacing.
 * A day view set up to show several days side by side. The constructor only swaps in the defaults
 * below for those of CalendarDayView.
 */
public class CalendarMultiDayView extends CalendarDayView {

    private static final int DEFAULT_VISIBLE_DAYS = 5;

    private static final int DEFAULT_GRID_LINES_COLOR = Color.GRAY;
    /**
     * Used as today's background in both the timed area and the all-day area, so today's column is
     * tinted the same in both.
     */
    private static final int DEFAULT_TODAY_BACKGROUND_COLOR = Color.parseColor("#D9F5F5F5");
    private static final int DEFAULT_GRID_LINES_WIDTH = 1;

    public CalendarMultiDayView(RadCalendarView owner) {
        super(owner);

        setVisibleDays(DEFAULT_VISIBLE_DAYS);
        setShowWeekDayView(true);
        // When the ruler is pinned, DayEventsView adds no ruler of its own to each day, and
        // events, slots and time lines are not shifted by the ruler's width.
        getDayEventsViewStyle().setTimeRulerViewPinned(true);
        setGridLinesColor(DEFAULT_GRID_LINES_COLOR);
        setGridLinesWidth(DEFAULT_GRID_LINES_WIDTH);

        // With zero offsets and zero spacing, overlapping events split the day's width evenly with
        // no gaps. For example, a width of 300 with three columns gives widths of 100 at left 0,
        // 100 and 200.
        getDayEventsViewStyle().setEventsOffsetStart(0);
        getDayEventsViewStyle().setEventsOffsetEnd(0);

        // Time lines then run the full width of each day's column.
        getDayEventsViewStyle().setTimeLinesOffsetStart(0);
        getDayEventsViewStyle().setTimeLinesOffsetEnd(0);

        getDayEventsViewStyle().setEventsSpacing(0);

        getDayEventsViewStyle().setTodayBackgroundColor(DEFAULT_TODAY_BACKGROUND_COLOR);
        getDayEventsViewStyle().setCurrentTimeIndicatorVisible(true);

        // Labels use 24-hour time with no leading zero on the hour, such as 9:00 and 17:30.
        getDayEventsViewStyle().setTimeLabelFormat(new SimpleDateFormat("H:mm", locale()));

        getAllDayEventsViewStyle().setElevation(1);
        getAllDayEventsViewStyle().setAllDayTextSize(13);
        getAllDayEventsViewStyle().setTodayBackgroundColor(DEFAULT_TODAY_BACKGROUND_COLOR);
    }

    @Override
    public int getVisibleDays() {
        return super.getVisibleDays();
    }

    @Override
    public void setVisibleDays(int visibleDays) {
        super.setVisibleDays(visibleDays);
    }

    @Override
    public boolean getShowWeekDayView() { return super.getShowWeekDayView(); }

    @Override
    public void setShowWeekDayView(boolean showWeekDayView) {
        super.setShowWeekDayView(showWeekDayView);
    }

    @Override
    public int getGridLinesColor() {
        return super.getGridLinesColor();
    }

    @Override
    public void setGridLinesColor(int color) {
        super.setGridLinesColor(color);
    }

    @Override
    public int getGridLinesWidth() {
        return super.getGridLinesWidth();
    }

    @Override
    public void setGridLinesWidth(int gridLinesWidth) {
        super.setGridLinesWidth(gridLinesWidth);
    }

    @Override
    public boolean getWeekendsVisible() {
        return super.getWeekendsVisible();
    }

    @Override
    public void setWeekendsVisible(boolean weekendsVisible) {
        super.setWeekendsVisible(weekendsVisible);
    }

    @Override
    int calculateWeekDayViewHeight() {
        return WeekDayView.getWeekDayViewHeight(radCalendarView);
    }
}
