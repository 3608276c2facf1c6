package com.fenrato.widget.calendar.dayview;

import android.content.Context;
import android.view.View;

import com.fenrato.widget.calendar.slots.SpecialSlot;

/**
 * Makes the view of a special slot: a block of the slot's colour.
 */
public class SlotDayViewAdapter {
    private final Context context;

    public SlotDayViewAdapter(Context context) {
        this.context = context;
    }

    public View getSlotView(SpecialSlot slot, long date) {
        View view = new View(this.context);
        view.setBackgroundColor(slot.getSlotColor());
        return view;
    }
}
