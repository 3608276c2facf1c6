package com.fenrato.widget.calendar.dayview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.fenrato.android.common.Util;
import com.fenrato.widget.calendar.events.Event;

/**
 * Makes the view of an event: its title on the event's colour, with the all-day style's text size
 * and elevation for all-day events.
 */
public class EventDayViewAdapter {
    private final Context context;
    private AllDayEventsViewStyle allDayEventsViewStyle;
    private DayEventsViewStyle dayEventsViewStyle;

    public EventDayViewAdapter(Context context) {
        this.context = context;
    }

    public void setAllDayEventsViewStyle(AllDayEventsViewStyle allDayEventsViewStyle) {
        this.allDayEventsViewStyle = allDayEventsViewStyle;
    }

    public void setDayEventsViewStyle(DayEventsViewStyle dayEventsViewStyle) {
        this.dayEventsViewStyle = dayEventsViewStyle;
    }

    public View getView(Event event, long date) {
        TextView view = new TextView(this.context);
        view.setText(event.getTitle());
        view.setBackgroundColor(event.getEventColor());
        // Dark text on light colours and white text on dark ones keep the title readable.
        int color = event.getEventColor();
        int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        view.setTextColor(luminance > 150 ? Color.BLACK : Color.WHITE);
        int padding = Util.getDP(2);
        view.setPadding(padding, padding, padding, padding);
        if (event.isAllDay() && this.allDayEventsViewStyle != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.allDayEventsViewStyle.getAllDayTextSize());
            view.setElevation(this.allDayEventsViewStyle.getElevation());
        } else if (this.dayEventsViewStyle != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.dayEventsViewStyle.getTimeLabelTextSize());
        }
        return view;
    }
}
