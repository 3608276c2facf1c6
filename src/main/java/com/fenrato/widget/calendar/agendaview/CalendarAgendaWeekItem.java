package com.fenrato.widget.calendar.agendaview;

import java.util.Date;

/**
 * The row that starts a week, with its first and last day.
 */
public class CalendarAgendaWeekItem extends CalendarAgendaItemBase {
    private final Date weekEnd;

    public CalendarAgendaWeekItem(Date weekStart, Date weekEnd) {
        super(weekStart);
        this.weekEnd = weekEnd;
    }

    public Date getWeekStart() {
        return getItemDate();
    }

    public Date getWeekEnd() {
        return this.weekEnd;
    }
}
