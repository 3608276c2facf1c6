package com.fenrato.widget.calendar.dayview;

import android.graphics.Color;

import com.fenrato.widget.calendar.RadCalendarView;

import java.text.SimpleDateFormat;

/**
 * Day view preset for several days side by side: five visible days, week-day header shown, pinned
 * time ruler, gray one-pixel grid lines, and zero event and time-line offsets and spacing.
 */
public class CalendarMultiDayView extends CalendarDayView {

    private static final int DEFAULT_VISIBLE_DAYS = 5;

    private static final int DEFAULT_GRID_LINES_COLOR = Color.GRAY;
    private static final int DEFAULT_TODAY_BACKGROUND_COLOR = Color.parseColor("#F5F5F5");
    private static final int DEFAULT_GRID_LINES_WIDTH = 1;

    public CalendarMultiDayView(RadCalendarView owner) {
        super(owner);

        // These run after super(owner), so they replace whatever defaults the base constructor
        // applied.
        setVisibleDays(DEFAULT_VISIBLE_DAYS);
        setShowWeekDayView(true);
        getDayEventsViewStyle().setTimeRulerViewPinned(true);
        setGridLinesColor(DEFAULT_GRID_LINES_COLOR);
        setGridLinesWidth(DEFAULT_GRID_LINES_WIDTH);

        getDayEventsViewStyle().setEventsOffsetStart(0);
        getDayEventsViewStyle().setEventsOffsetEnd(0);

        getDayEventsViewStyle().setTimeLinesOffsetStart(0);
        getDayEventsViewStyle().setTimeLinesOffsetEnd(0);

        getDayEventsViewStyle().setEventsSpacing(0);

        getDayEventsViewStyle().setTodayBackgroundColor(DEFAULT_TODAY_BACKGROUND_COLOR);
        getDayEventsViewStyle().setCurrentTimeIndicatorVisible(true);

        // "H" is the 24-hour field with no leading zero, so labels read 9:00 and 14:30. The locale
        // is taken once, here.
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
