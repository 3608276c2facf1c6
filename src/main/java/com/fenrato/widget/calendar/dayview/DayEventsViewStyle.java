/*
 * Holds the settings a day view reads to lay out and draw its time grid, event views and hour
 * ruler. DayViewTimeHelper, DayViewTimeRulerView and EventDayViewAdapter read them through the
 * getters. Several values have getters only and keep the defaults set here. Each setter stores its
 * value and then passes the owner a name for the changed setting. The label format is built from a
 * pattern and the owner's locale, and the pattern is kept so that the format can be built again
 * later.
 */
package com.fenrato.widget.calendar.dayview;

import android.graphics.Color;

import com.fenrato.android.common.Util;

import java.text.SimpleDateFormat;

/**
 * How a day view draws its time grid, events and time ruler. Times are ms from 00:00; sizes are
 * pixels. Each setter tells the day view, which rebuilds its pages.
 */
public class DayEventsViewStyle {
    /**
     * One hour in ms, the default step between time lines.
     */
    private static final long HOUR = 60 * 60 * 1000;

    /**
     * Asked for its locale whenever the label format is built, and told the name of each setting a
     * setter changes.
     */
    private final CalendarDayView owner;

    private boolean timeRulerViewPinned = false;
    private int timeRulerViewWidth = Util.getDP(56);
    private int eventsOffsetStart = Util.getDP(2);
    private int eventsOffsetEnd = Util.getDP(2);
    private int timeLinesOffsetStart = 0;
    private int timeLinesOffsetEnd = 0;
    private int eventsSpacing = Util.getDP(2);
    // Today's shading is see-through and the plain background is not filled, so the special
    // slots under the time lines show.
    private int todayBackgroundColor = Color.argb(0x80, 255, 236, 179);
    private int backgroundColor = Color.TRANSPARENT;
    private boolean currentTimeIndicatorVisible = true;
    private int currentTimeIndicatorColor = Color.rgb(229, 57, 53);
    private int currentTimeIndicatorWidth = Util.getDP(2);
    private int currentTimeIndicatorRadius = Util.getDP(4);
    /**
     * Kept beside the format so refreshTimeLabelFormat can build it again for a new locale; the
     * default shows the hour and the AM/PM marker, such as "9 AM".
     */
    private String timeLabelPattern = "h a";
    private SimpleDateFormat timeLabelFormat;
    private long timeLinesInterval = HOUR;
    /**
     * The ruler draws a label at every interval from start to end inclusive, so the defaults give
     * 25 labels, from 12 AM through the next midnight's 12 AM.
     */
    private long startTime = 0;
    private long endTime = 24 * HOUR;
    /**
     * With the defaults, DayViewTimeHelper puts 09:30 at the 10dp top offset plus 9.5 intervals ×
     * 60dp, so 580dp down, and the whole day spans 24 × 60dp.
     */
    private int timeLinesSpacing = Util.getDP(60);
    private int topOffset = Util.getDP(10);
    private int bottomOffset = Util.getDP(10);
    /**
     * EventDayViewAdapter also uses this, in pixels, as the text size of event views that are not
     * all-day.
     */
    private int timeLabelTextSize = Util.getDP(12);
    private int minEventHeight = Util.getDP(20);
    private int timeLinesColor = Color.LTGRAY;
    /**
     * A raw pixel count, not passed through getDP like the other sizes.
     */
    private int timeLinesWidth = 1;
    private boolean timeLinesVisible = true;

    public DayEventsViewStyle(CalendarDayView owner) {
        this.owner = owner;
        // The field initialisers have already run here, so the format is built from the default
        // pattern in the owner's locale.
        this.timeLabelFormat = new SimpleDateFormat(this.timeLabelPattern, owner.locale());
    }

    public boolean getTimeRulerViewPinned() {
        return this.timeRulerViewPinned;
    }

    public void setTimeRulerViewPinned(boolean timeRulerViewPinned) {
        this.timeRulerViewPinned = timeRulerViewPinned;
        this.owner.notifyDayStyleChanged("TimeRulerViewPinned");
    }

    public int getTimeRulerViewWidth() {
        return this.timeRulerViewWidth;
    }

    public int getEventsOffsetStart() {
        return this.eventsOffsetStart;
    }

    public void setEventsOffsetStart(int eventsOffsetStart) {
        this.eventsOffsetStart = eventsOffsetStart;
        this.owner.notifyDayStyleChanged("EventsOffsetStart");
    }

    public int getEventsOffsetEnd() {
        return this.eventsOffsetEnd;
    }

    public void setEventsOffsetEnd(int eventsOffsetEnd) {
        this.eventsOffsetEnd = eventsOffsetEnd;
        this.owner.notifyDayStyleChanged("EventsOffsetEnd");
    }

    public int getTimeLinesOffsetStart() {
        return this.timeLinesOffsetStart;
    }

    public void setTimeLinesOffsetStart(int timeLinesOffsetStart) {
        this.timeLinesOffsetStart = timeLinesOffsetStart;
        this.owner.notifyDayStyleChanged("TimeLinesOffsetStart");
    }

    public int getTimeLinesOffsetEnd() {
        return this.timeLinesOffsetEnd;
    }

    public void setTimeLinesOffsetEnd(int timeLinesOffsetEnd) {
        this.timeLinesOffsetEnd = timeLinesOffsetEnd;
        this.owner.notifyDayStyleChanged("TimeLinesOffsetEnd");
    }

    public int getEventsSpacing() {
        return this.eventsSpacing;
    }

    public void setEventsSpacing(int eventsSpacing) {
        this.eventsSpacing = eventsSpacing;
        this.owner.notifyDayStyleChanged("EventsSpacing");
    }

    public int getTodayBackgroundColor() {
        return this.todayBackgroundColor;
    }

    public void setTodayBackgroundColor(int todayBackgroundColor) {
        this.todayBackgroundColor = todayBackgroundColor;
        this.owner.notifyDayStyleChanged("TodayBackgroundColor");
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public boolean getCurrentTimeIndicatorVisible() {
        return this.currentTimeIndicatorVisible;
    }

    public void setCurrentTimeIndicatorVisible(boolean currentTimeIndicatorVisible) {
        this.currentTimeIndicatorVisible = currentTimeIndicatorVisible;
        this.owner.notifyDayStyleChanged("CurrentTimeIndicatorVisible");
    }

    public int getCurrentTimeIndicatorColor() {
        return this.currentTimeIndicatorColor;
    }

    public int getCurrentTimeIndicatorWidth() {
        return this.currentTimeIndicatorWidth;
    }

    public int getCurrentTimeIndicatorRadius() {
        return this.currentTimeIndicatorRadius;
    }

    public SimpleDateFormat getTimeLabelFormat() {
        return this.timeLabelFormat;
    }

    public void setTimeLabelFormat(SimpleDateFormat timeLabelFormat) {
        this.timeLabelFormat = timeLabelFormat;
        // The pattern is read back from the new format so that a later refresh keeps it, but the
        // refresh then uses the owner's locale rather than this format's.
        this.timeLabelPattern = timeLabelFormat.toPattern();
        this.owner.notifyDayStyleChanged("TimeLabelFormat");
    }

    /**
     * Makes the label format again in the owner's current locale.
     */
    public void refreshTimeLabelFormat() {
        // Unlike the setters, this does not tell the owner, so labels already drawn keep their old
        // text until the ruler draws again.
        this.timeLabelFormat = new SimpleDateFormat(this.timeLabelPattern, this.owner.locale());
    }

    public long getTimeLinesInterval() {
        return this.timeLinesInterval;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public int getTimeLinesSpacing() {
        return this.timeLinesSpacing;
    }

    public int getTopOffset() {
        return this.topOffset;
    }

    public int getBottomOffset() {
        return this.bottomOffset;
    }

    public int getTimeLabelTextSize() {
        return this.timeLabelTextSize;
    }

    public int getMinEventHeight() {
        return this.minEventHeight;
    }

    public int getTimeLinesColor() {
        return this.timeLinesColor;
    }

    public int getTimeLinesWidth() {
        return this.timeLinesWidth;
    }

    public boolean getTimeLinesVisible() {
        return this.timeLinesVisible;
    }
}
