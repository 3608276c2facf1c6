/*
 * Lays out one page as a top block (an optional week-day row, then the all-day strip in a
 * container) above a DayEventsView that takes the remaining height. init splits events by
 * isAllDay, feeds the grid, then fills the strip and tints it. Children draw in reverse order, and
 * then a left-edge grid line is drawn over them.
 */
package com.fenrato.widget.calendar.dayview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenrato.widget.calendar.CalendarTools;
import com.fenrato.widget.calendar.events.Event;
import com.fenrato.widget.calendar.slots.SpecialSlot;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a day view: a static top (the week-day row and the all-day strip), which the day
 * view keeps in sight while scrolling, over the day's time grid.
 */
class CalendarDayViewItem extends LinearLayout {
    private final CalendarDayView dayView;
    private final DayEventsView dayEventsView;
    private final AllDayEventsView allDayEventsView;
    private final FrameLayout allDayEventsViewContainer;
    private final Paint gridLinePaint = new Paint();
    private int position;
    private long date;
    private List<Event> events;

    View staticContent;

    CalendarDayViewItem(CalendarDayView dayView, Context context) {
        super(context);
        this.dayView = dayView;
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        // The static top is drawn last, so it covers the grid when the day view moves it down.
        setChildrenDrawingOrderEnabled(true);

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(VERTICAL);
        this.staticContent = top;
        this.allDayEventsView = new AllDayEventsView(context);
        this.allDayEventsViewContainer = new FrameLayout(context);
        this.allDayEventsViewContainer.addView(this.allDayEventsView);
        // The container starts at height 0, so the strip takes no room unless its layout params
        // are changed later.
        top.addView(this.allDayEventsViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        this.dayEventsView = new DayEventsView(this, context);
        // Weight 1 with height 0 gives the grid all the height left after the top block.
        addView(this.dayEventsView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * Timed events go to the grid and all-day events to the strip. The grid is updated in the
     * order its views depend on: date, adapters, slots, then events.
     */
    void init(int position, long date, EventDayViewAdapter eventAdapter, SlotDayViewAdapter slotAdapter,
              List<Event> events, List<SpecialSlot> slots) {
        this.position = position;
        this.date = date;
        this.events = events;

        List<Event> timedEvents = new ArrayList<Event>();
        List<Event> allDayEvents = new ArrayList<Event>();
        if (events != null) {
            for (Event event : events) {
                (event.isAllDay() ? allDayEvents : timedEvents).add(event);
            }
        }

        this.dayEventsView.updateDate(date);
        this.dayEventsView.updateAdapter(eventAdapter);
        this.dayEventsView.updateSlotAdapter(slotAdapter);
        this.dayEventsView.updateSlots(slots);
        // timedEvents is a new list on every call, so the reference check in updateEvents never
        // skips it and regions are rebuilt each time.
        this.dayEventsView.updateEvents(timedEvents);

        this.allDayEventsView.update(allDayEvents, eventAdapter, date, this.dayView.getEventViewTapListener());
        // Only today's container takes the style's colour. Other days get plain white, which
        // replaces any earlier today tint on a reused page.
        this.allDayEventsViewContainer.setBackgroundColor(CalendarTools.isToday(date)
                ? this.dayView.getAllDayEventsViewStyle().getTodayBackgroundColor() : Color.WHITE);

        LinearLayout top = (LinearLayout) this.staticContent;
        int weekDayViewHeight = this.dayView.calculateWeekDayViewHeight();
        // Index 0 puts the row above the all-day strip container. A height of 0 or less from the
        // day view skips the row even when it is enabled.
        if (this.dayView.getShowWeekDayView() && weekDayViewHeight > 0) {
            top.addView(new WeekDayView(getContext(), date, this.dayView.locale()), 0,
                    new LayoutParams(LayoutParams.MATCH_PARENT, weekDayViewHeight));
        }
    }

    int position() {
        return this.position;
    }

    long date() {
        return this.date;
    }

    List<Event> events() {
        return this.events;
    }

    CalendarDayView dayView() {
        return this.dayView;
    }

    AllDayEventsView getAllDayEventsView() {
        return this.allDayEventsView;
    }

    ViewGroup getAllDayEventsViewContainer() {
        return this.allDayEventsViewContainer;
    }

    DayEventsView getDayEventsView() {
        return this.dayEventsView;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // With two children, drawing position 0 maps to child 1 (the grid) and position 1 maps to
        // child 0 (the top), so the top is painted over the grid.
        return childCount - 1 - drawingPosition;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The grid line between this day and the one before it.
        int width = this.dayView.getGridLinesWidth();
        if (width > 0) {
            this.gridLinePaint.setColor(this.dayView.getGridLinesColor());
            this.gridLinePaint.setStrokeWidth(width);
            // Using half the width as x centres the stroke so it lies fully inside the left edge.
            // With width 2, the line runs at x = 1 and covers 0 to 2.
            canvas.drawLine(width / 2f, 0, width / 2f, getHeight(), this.gridLinePaint);
        }
    }
}
