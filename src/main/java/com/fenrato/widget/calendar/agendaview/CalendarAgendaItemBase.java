package com.fenrato.widget.calendar.agendaview;

import java.util.Date;

/**
 * A row of the agenda, at a date.
 */
public abstract class CalendarAgendaItemBase {
    private final Date itemDate;

    protected CalendarAgendaItemBase(Date itemDate) {
        this.itemDate = itemDate;
    }

    public Date getItemDate() {
        return this.itemDate;
    }
}
