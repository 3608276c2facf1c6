package com.fenrato.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.fenrato.widget.calendar.agendaview.CalendarAgendaLayout;
import com.fenrato.widget.calendar.agendaview.CalendarAgendaView;
import com.fenrato.widget.calendar.dayview.CalendarDayView;
import com.fenrato.widget.calendar.dayview.CalendarMultiDayView;
import com.fenrato.widget.calendar.events.Event;
import com.fenrato.widget.calendar.events.EventAdapter;
import com.fenrato.widget.calendar.slots.SlotAdapter;
import com.fenrato.widget.calendar.slots.SpecialSlot;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The calendar: it holds the events, special slots, locale, calendar, display date and date
 * bounds, and shows them in the view chosen with setDisplayMode, which it creates itself and tells
 * of every change.
 */
public class RadCalendarView extends FrameLayout {

    /**
     * The views the calendar can show.
     */
    public enum CalendarDisplayMode {
        Day, MultiDay, Agenda
    }

    private static Context calendarContext;

    private EventAdapter eventAdapter = new EventAdapter(new ArrayList<Event>());
    private SlotAdapter slotAdapter = new SlotAdapter(new ArrayList<SpecialSlot>());
    private Locale locale = Locale.getDefault();
    private Calendar calendar = Calendar.getInstance();
    private long displayDate = System.currentTimeMillis();
    private long minDate;
    private long maxDate;
    private CalendarDisplayMode displayMode;
    private View shownView;

    public RadCalendarView(Context context) {
        this(context, null);
    }

    public RadCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        calendarContext = context;
        setDisplayMode(CalendarDisplayMode.Day);
    }

    /**
     * The context of the calendar created last, for styles made without one.
     */
    public static Context getCalendarContext() {
        return calendarContext;
    }

    public CalendarDisplayMode getDisplayMode() {
        return this.displayMode;
    }

    /**
     * Creates the chosen view and shows it in place of the one before.
     */
    public void setDisplayMode(CalendarDisplayMode displayMode) {
        this.displayMode = displayMode;
        removeAllViews();
        if (displayMode == CalendarDisplayMode.MultiDay) {
            this.shownView = new CalendarMultiDayView(this);
        } else if (displayMode == CalendarDisplayMode.Agenda) {
            this.shownView = new CalendarAgendaLayout(this);
        } else {
            this.shownView = new CalendarDayView(this);
        }
        addView(this.shownView);
    }

    /**
     * The view shown now.
     */
    public View getShownView() {
        return this.shownView;
    }

    public EventAdapter getEventAdapter() {
        return this.eventAdapter;
    }

    public void setEventAdapter(EventAdapter eventAdapter) {
        this.eventAdapter = eventAdapter;
        notifyShownView("eventAdapter");
    }

    public SlotAdapter getSlotAdapter() {
        return this.slotAdapter;
    }

    public void setSlotAdapter(SlotAdapter slotAdapter) {
        this.slotAdapter = slotAdapter;
        notifyShownView("slotAdapter");
    }

    public Locale getLocale() {
        return this.locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
        notifyShownView("locale");
    }

    /**
     * A new instance on each call, so a view may keep and change its own.
     */
    public Calendar getCalendar() {
        return (Calendar) this.calendar.clone();
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        notifyShownView("calendar");
    }

    public long getDisplayDate() {
        return this.displayDate;
    }

    public void setDisplayDate(long displayDate) {
        if (this.displayDate == displayDate) {
            return;
        }
        this.displayDate = displayDate;
        if (this.shownView instanceof CalendarDayView) {
            ((CalendarDayView) this.shownView).onOwnerDisplayDateChanged(displayDate);
        } else if (this.shownView instanceof CalendarAgendaLayout) {
            agendaView().onCalendarDisplayDateChanged(CalendarTools.getDateStart(displayDate));
        }
    }

    /**
     * 0 means no bound.
     */
    public long getMinDate() {
        return this.minDate;
    }

    public void setMinDate(long minDate) {
        this.minDate = minDate;
        notifyShownView("minDate");
    }

    /**
     * 0 means no bound.
     */
    public long getMaxDate() {
        return this.maxDate;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
        notifyShownView("maxDate");
    }

    /**
     * Tells the shown view that the adapters' data changed.
     */
    public void notifyDataChanged() {
        if (this.shownView instanceof CalendarDayView) {
            ((CalendarDayView) this.shownView).notifyAdapterDataChanged();
        } else if (this.shownView instanceof CalendarAgendaLayout) {
            agendaView().createAgendaItems();
        }
    }

    private CalendarAgendaView agendaView() {
        return ((CalendarAgendaLayout) this.shownView).getAgendaView();
    }

    private void notifyShownView(String propertyName) {
        if (this.shownView instanceof CalendarDayView) {
            ((CalendarDayView) this.shownView).notifyOwnerPropertyChanged(this, propertyName);
        } else if (this.shownView instanceof CalendarAgendaLayout) {
            if (propertyName.equals("minDate") || propertyName.equals("maxDate")) {
                agendaView().notifyMinMaxDatesChanged();
            } else if (propertyName.equals("locale")) {
                agendaView().setFormatLocale(this.locale);
            } else if (propertyName.equals("calendar")) {
                agendaView().setFirstDayOfTheWeek(this.calendar.getFirstDayOfWeek());
            } else {
                agendaView().createAgendaItems();
            }
        }
    }
}
