/*
 * Stores elevation, text size and today's background colour for a day view's all-day strip. Each
 * setter stores its value first and then passes a property name to the owner's
 * notifyAllDayStyleChanged.
 */
package com.fenrato.widget.calendar.dayview;

import android.graphics.Color;

/**
 * How a day view draws its all-day strip. Each setter tells the day view, which rebuilds its
 * pages.
 */
public class AllDayEventsViewStyle {
    private final CalendarDayView owner;

    private float elevation = 0;
    private float allDayTextSize = 12;
    /**
     * The alpha 0x80 is 128 of 255, so today's tint lets about half of what lies beneath show
     * through.
     */
    private int todayBackgroundColor = Color.argb(0x80, 255, 236, 179);

    public AllDayEventsViewStyle(CalendarDayView owner) {
        this.owner = owner;
    }

    public float getElevation() {
        return this.elevation;
    }

    public void setElevation(float elevation) {
        // The value is stored before the notice, so the owner sees the new value when it reacts.
        this.elevation = elevation;
        this.owner.notifyAllDayStyleChanged("Elevation");
    }

    /**
     * In sp.
     */
    public float getAllDayTextSize() {
        return this.allDayTextSize;
    }

    public void setAllDayTextSize(float allDayTextSize) {
        this.allDayTextSize = allDayTextSize;
        this.owner.notifyAllDayStyleChanged("AllDayTextSize");
    }

    public int getTodayBackgroundColor() {
        return this.todayBackgroundColor;
    }

    public void setTodayBackgroundColor(int todayBackgroundColor) {
        this.todayBackgroundColor = todayBackgroundColor;
        this.owner.notifyAllDayStyleChanged("TodayBackgroundColor");
    }
}
