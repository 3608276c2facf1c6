package com.fenrato.widget.calendar.agendaview;

import com.fenrato.widget.calendar.events.Event;

import java.util.Date;

/**
 * The row of an event on one of its days.
 */
public class CalendarAgendaAppointmentItem extends CalendarAgendaItemBase {
    public final Event event;

    public CalendarAgendaAppointmentItem(Event event, Date date) {
        super(date);
        this.event = event;
    }

    /**
     * The text the row shows: the event's title.
     */
    public String getHeader() {
        return this.event.getTitle();
    }
}
