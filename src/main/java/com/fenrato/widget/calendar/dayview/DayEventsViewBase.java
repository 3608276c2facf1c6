/*
 * Shows a day's events as child views inside a frame that sits in this layout, with subclasses
 * able to change where that frame goes. Updates to the event list or adapter rebuild every event
 * view; a date update only stores the new date for the next rebuild. Event views and events are
 * kept in the same order, so a tapped view's position finds its event.
 */
package com.fenrato.widget.calendar.dayview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenrato.widget.calendar.events.Event;

import java.util.ArrayList;
import java.util.List;

public abstract class DayEventsViewBase extends LinearLayout {

    private long date;
    private List<Event> events = new ArrayList<Event>();
    private ArrayList<View> eventViews = new ArrayList<View>();
    private CalendarDayViewItem dayViewItem;
    private EventDayViewAdapter adapter;
    private FrameLayout mainContent;

	public DayEventsViewBase(CalendarDayViewItem dayViewItem, Context context) {
		super(context);
        this.dayViewItem = dayViewItem;
        this.mainContent = new FrameLayout(context);
        this.addMainContentToVisualTree(this.mainContent);
	}

    protected List<Event> events() {
        return this.events;
    }

    protected long date() {
        return this.date;
    }

    protected EventDayViewAdapter adapter() {
        return this.adapter;
    }

    protected ViewGroup mainContent() {
        return this.mainContent;
    }
    
    protected ArrayList<View> eventViews() {
        return this.eventViews;
    }

    
    protected void createEventViews() {
    	// Old views lose their click listeners and leave the frame before the list is cleared, so
    	// stale views cannot report taps.
    	int eventViewsCount = this.eventViews.size();
        for (int i = 0; i < eventViewsCount; i++) {
            View oldView = this.eventViews.get(i);
            oldView.setOnClickListener(null);
            mainContent().removeView(oldView);
        }

        this.eventViews().clear();
        // With no adapter or events this leaves the frame empty.
        if (this.adapter == null || this.events == null) {
            return;
        }

        // Views are added in event order, keeping each view's index equal to its event's index for
        // notifyTap.
        for (Event event : this.events) {
            View view = this.adapter.getView(event, this.date);
            // The tap listener is checked only at build time, so one set later has no effect until
            // the next rebuild.
            if (this.dayViewItem.dayView().getEventViewTapListener() != null) {
            	view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DayEventsViewBase.this.notifyTap(v);
					}
            	});
            }
            this.eventViews.add(view);
            mainContent().addView(view);
        }
    }

    protected void addMainContentToVisualTree(ViewGroup mainContent) {
        this.addView(mainContent);
    }

    private void notifyTap(View view) {
    	CalendarDayView.EventViewTapListener listener = this.dayViewItem.dayView().getEventViewTapListener();
    	if (listener != null) {
            // An index of -1 means the view is not current, so no event is reported.
            int index = this.eventViews().indexOf(view);
            if (index >= 0) {
            	Event e = this.events().get(index);
            	listener.onEventViewTap(e);
            }
        }   	
    }


	void updateEvents(List<Event> events) {
		// Compared by reference, so changing the same list in place does not rebuild the views.
		if (this.events == events) {
	    	return;
	    }
        this.events = events;
        this.createEventViews();
	}

    void  updateDate(long date) {
        if (this.date == date) {
            return;
        }
        this.date = date;
    }

    void updateAdapter(EventDayViewAdapter adapter) {
        if (this.adapter == adapter) {
            return;
        }
        this.adapter = adapter;
        this.createEventViews();
    }
}
