package com.fenrato.widget.calendar.dayview;

import com.fenrato.widget.calendar.CalendarTools;

/**
 * Turns a time into a vertical position in a day's time grid and back. The style's start time
 * sits at its top offset, and each time line interval takes the time line spacing, as
 * DayEventsView.calculateTotalHeight counts them.
 */
final class DayViewTimeHelper {

    private DayViewTimeHelper() {
    }

    static float timeToVerticalPosition(long time, long dateStart, DayEventsViewStyle style) {
        float intervals = (float) (time - dateStart - style.getStartTime()) / style.getTimeLinesInterval();
        return style.getTopOffset() + intervals * style.getTimeLinesSpacing();
    }

    /**
     * The date may hold a time of day; the position is measured from its day's start.
     */
    static long verticalPositionToTime(float y, long date, DayEventsViewStyle style) {
        float intervals = (y - style.getTopOffset()) / style.getTimeLinesSpacing();
        return CalendarTools.getDateStart(date) + style.getStartTime() + (long) (intervals * style.getTimeLinesInterval());
    }
}
