package com.fenrato.widget.calendar.dayview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.fenrato.android.common.Util;
import com.fenrato.widget.calendar.events.Event;

import java.util.List;

/**
 * The all-day events of a page, stacked one under another.
 */
public class AllDayEventsView extends LinearLayout {

    public AllDayEventsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * A tap on an event reports it to the listener, when there is one, as a timed event's tap does.
     */
    void update(List<Event> events, EventDayViewAdapter adapter, long date,
                final CalendarDayView.EventViewTapListener listener) {
        removeAllViews();
        int margin = Util.getDP(1);
        for (final Event event : events) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            View view = adapter.getView(event, date);
            if (listener != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onEventViewTap(event);
                    }
                });
            }
            addView(view, params);
        }
    }

    /**
     * The height that shows every all-day event; 0 with none.
     */
    public int getDesiredHeight() {
        int height = 0;
        int unlimited = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(unlimited, unlimited);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            height += child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
        }
        return height;
    }
}
