package com.fenrato.widget.calendar.events;

import com.fenrato.widget.calendar.CalendarTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Hands the calendar views the events of a day.
 */
public class EventAdapter {
    private final List<Event> events;

    public EventAdapter(List<Event> events) {
        this.events = events;
    }

    /**
     * The events that fall on the day holding the date, sorted by start; a new list each call.
     */
    public List<Event> getEventsForDate(long date) {
        long dayStart = CalendarTools.getDateStart(date);
        long dayEnd = CalendarTools.addDaysToDate(new Date(dayStart), 1).getTime();

        List<Event> result = new ArrayList<Event>();
        for (Event event : this.events) {
            if (event.getStartDate() < dayEnd && (event.getEndDate() > dayStart || event.getStartDate() >= dayStart)) {
                result.add(event);
            }
        }
        Collections.sort(result, new Comparator<Event>() {
            @Override
            public int compare(Event first, Event second) {
                return Long.compare(first.getStartDate(), second.getStartDate());
            }
        });
        return result;
    }
}
