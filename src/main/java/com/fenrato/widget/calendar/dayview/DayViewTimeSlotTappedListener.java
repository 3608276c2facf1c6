package com.fenrato.widget.calendar.dayview;

/**
 * Told of a tap on a day's time grid: the exact time, the time slot (between two time lines), the
 * part of it that read-only slots leave free, and whether the tap fell on a read-only slot.
 */
public interface DayViewTimeSlotTappedListener {
    void onTimeSlotTapped(long exactTime, long timeSlotStart, long timeSlotEnd,
                          long exactTimeSlotStart, long exactTimeSlotEnd, boolean isReadOnly);
}
