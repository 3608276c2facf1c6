package com.fenrato.widget.calendar.agendaview;

import java.util.Date;

/**
 * The row that starts a month, at its first day.
 */
public class CalendarAgendaMonthItem extends CalendarAgendaItemBase {
    public CalendarAgendaMonthItem(Date date) {
        super(date);
    }
}
