package com.fenrato.widget.calendar.slots;

import com.fenrato.widget.calendar.CalendarTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Hands the day views the special slots of a day.
 */
public class SlotAdapter {
    private final List<SpecialSlot> slots;

    public SlotAdapter(List<SpecialSlot> slots) {
        this.slots = slots;
    }

    /**
     * The slots that overlap the day holding the date; a new list each call, never null.
     */
    public List<SpecialSlot> getSlotsForDate(long date) {
        long dayStart = CalendarTools.getDateStart(date);
        long dayEnd = CalendarTools.addDaysToDate(new Date(dayStart), 1).getTime();

        List<SpecialSlot> result = new ArrayList<SpecialSlot>();
        for (SpecialSlot slot : this.slots) {
            if (slot.getStartDate() < dayEnd && slot.getEndDate() > dayStart) {
                result.add(slot);
            }
        }
        return result;
    }
}
