package com.fenrato.widget.calendar.agendaview;

import java.util.Date;

/**
 * The row of a day that has events, above their rows.
 */
public class CalendarAgendaDayItem extends CalendarAgendaItemBase {
    public CalendarAgendaDayItem(Date date) {
        super(date);
    }
}
