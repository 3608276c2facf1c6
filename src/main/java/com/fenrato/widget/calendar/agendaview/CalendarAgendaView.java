package com.fenrato.widget.calendar.agendaview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrato.widget.calendar.RadCalendarView;
import com.fenrato.widget.calendar.events.Event;

import java.util.Locale;

/**
 * The agenda: a list of month, week and day rows with the events of each day, loaded around the
 * display date and further as it scrolls. The adapter builds the rows; this view tells the list
 * when it rebuilt them.
 */
public class CalendarAgendaView extends RecyclerView {

    /**
     * Told of a click on a row.
     */
    public interface ItemClickedlistener {
        void onItemClicked(CalendarAgendaItemBase item);
    }

    RadCalendarView owner;
    CalendarAgendaLayout parentLayout;
    private int firstVisiblePosition = NO_POSITION;

    CalendarAgendaView(RadCalendarView owner, CalendarAgendaLayout parentLayout) {
        super(owner.getContext());
        this.owner = owner;
        this.parentLayout = parentLayout;
        final LinearLayoutManager layoutManager = new LinearLayoutManager(owner.getContext());
        setLayoutManager(layoutManager);
        setAdapter(new AgendaViewAdapter(this));

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int position = layoutManager.findFirstVisibleItemPosition();
                if (position == NO_POSITION || position == firstVisiblePosition) {
                    return;
                }
                firstVisiblePosition = position;
                getAgendaAdapter().onFirstVisibleItemChanged(position);
                CalendarAgendaView.this.parentLayout.updateStickyHeaderTitleOnItemsRecreated(
                        getAgendaAdapter().getItems().get(position).getItemDate());
            }
        });
        createAgendaItems();
    }

    public AgendaViewAdapter getAgendaAdapter() {
        return (AgendaViewAdapter) getAdapter();
    }

    /**
     * A new adapter, such as one that styles single rows, shows the rows around the display date.
     */
    public void setAgendaAdapter(AgendaViewAdapter adapter) {
        setAdapter(adapter);
        createAgendaItems();
    }

    public void setItemClickedListener(ItemClickedlistener listener) {
        getAgendaAdapter().setAgendaItemClickListener(listener);
        getAgendaAdapter().notifyDataSetChanged();
    }

    /**
     * Rebuilds the rows around the display date.
     */
    public void createAgendaItems() {
        getAgendaAdapter().createAgendaItems();
        getAgendaAdapter().notifyDataSetChanged();
    }

    public void onCalendarDisplayDateChanged(long date) {
        getAgendaAdapter().onCalendarDisplayDateChanged(date);
    }

    public void notifyMinMaxDatesChanged() {
        getAgendaAdapter().notifyMinMaxDatesChanged();
        getAgendaAdapter().notifyDataSetChanged();
    }

    public void setFormatLocale(Locale locale) {
        getAgendaAdapter().setFormatLocale(locale);
        getAgendaAdapter().notifyDataSetChanged();
        this.parentLayout.updateStickyHeaderTitleOnItemsRecreated(null);
    }

    /**
     * The week rows start on the given day, such as the calendar's first day of the week.
     */
    public void setFirstDayOfTheWeek(int value) {
        getAgendaAdapter().setFirstDayOfTheWeek(value);
        createAgendaItems();
    }

    public void scrollAppointmentIntoView(Event event) {
        getAgendaAdapter().scrollAppointmentIntoView(event);
        getAgendaAdapter().notifyDataSetChanged();
    }
}
