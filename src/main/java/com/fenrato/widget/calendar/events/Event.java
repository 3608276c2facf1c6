/*
 * Holds one calendar entry's data. EventAdapter reads its start and end to decide which days it
 * falls on, and EventDayViewAdapter reads its title, colour and all-day flag to build its view.
 */
package com.fenrato.widget.calendar.events;

import android.graphics.Color;

/**
 * An event of the calendar: its title, details, start and end (ms), whether it lasts all day, and
 * its colour.
 */
public class Event {
    private String title;
    private Object details;
    private long startDate;
    private long endDate;
    private boolean allDay;
    /**
     * With this default the event view gets white text, since (63×299 + 81×587 + 181×114)/1000 =
     * 87, which is not above 150.
     */
    private int eventColor = Color.rgb(63, 81, 181);

    /**
     * Title, start and end are set only here, having no setters; all-day starts false and details
     * null.
     */
    public Event(String title, long startDate, long endDate) {
        this.title = title;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getTitle() {
        return this.title;
    }

    public Object getDetails() {
        return this.details;
    }

    public void setDetails(Object details) {
        this.details = details;
    }

    public long getStartDate() {
        return this.startDate;
    }

    public long getEndDate() {
        return this.endDate;
    }

    public boolean isAllDay() {
        return this.allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public int getEventColor() {
        return this.eventColor;
    }

    public void setEventColor(int eventColor) {
        this.eventColor = eventColor;
    }
}
