/*
 * Builds the rows of a scrolling agenda for the owning calendar view. Each day contributes, in
 * order, a month row on the first of a month, a week row on the first day of the week, and, when
 * the event adapter returns events, a day row followed by one appointment row per event, all-day
 * events first. createAgendaItems rebuilds the list around the display date. Binds near either end
 * post onTopReached or onBottomReached to the main looper, which extend the list from firstItem or
 * lastItem and drop rows at the opposite end. The scroll position flows back to the owner as the
 * display date, and a new date from the owner scrolls to a loaded row or rebuilds.
 */
package com.fenrato.widget.calendar.agendaview;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrato.widget.calendar.CalendarTools;
import com.fenrato.widget.calendar.R;
import com.fenrato.widget.calendar.agendaview.styles.AgendaAppointmentStyle;
import com.fenrato.widget.calendar.agendaview.styles.AgendaDayItemStyle;
import com.fenrato.widget.calendar.agendaview.styles.AgendaMonthItemStyle;
import com.fenrato.widget.calendar.agendaview.styles.AgendaWeekItemStyle;
import com.fenrato.widget.calendar.events.Event;
import com.fenrato.widget.calendar.events.EventAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AgendaViewAdapter extends RecyclerView.Adapter {

    /**
     * updateMultiDayTextView compares the style's start-day pattern with this one. Only while they
     * are equal is a start in another month than the adjusted end formatted with
     * DEFAULT_END_DAY_FORMAT instead, so the start shows its month.
     */
    private static String DEFAULT_START_DAY_FORMAT = "dd";
    private static String DEFAULT_END_DAY_FORMAT = "dd MMMM";

    /**
     * Static, so one formatter and its locale serve every adapter and view holder, and
     * setFormatLocale replaces it for all of them. Each holder applies its pattern immediately
     * before formatting, so no row depends on a pattern left by another.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat();
    /**
     * Taken from the owner and reused as scratch by several methods here. Each one sets its time
     * before reading, so no method relies on a value another one left in it.
     */
    private final Calendar calendar;

    /**
     * Rows in display order, indexed by adapter position. createAgendaItems replaces the list,
     * while onTopReached and onBottomReached grow and shrink it in place and report the ranges
     * they changed.
     */
    private ArrayList<CalendarAgendaItemBase> items;
    private CalendarAgendaView agendaView;
    private CalendarAgendaView.ItemClickedlistener listener;
    private int firstDayOfTheWeek;
    /**
     * Set while a posted load is pending, so the many binds near an end post a single load. One
     * flag covers both directions, so a pending top load also blocks a bottom load until it has
     * run.
     */
    private boolean itemsLoading;
    /**
     * Loads are posted through this main-looper handler rather than run inside onBindViewHolder.
     * This way the list does not change, and no range is notified, while RecyclerView is binding.
     */
    private Handler handler;
    /**
     * Inclusive bounds. fetchItemsForDate returns no rows for a day before calendarMinDate or
     * after calendarMaxDate, and each loading loop stops at one of them.
     */
    private Date calendarMinDate;
    private Date calendarMaxDate;
    /**
     * The rows currently at the two ends of items, kept by setFirstAndLastItems. The next load in
     * each direction refetches the day of its end row and locates that row in it.
     */
    private CalendarAgendaItemBase lastItem;
    private CalendarAgendaItemBase firstItem;
    /**
     * Start of the displayed day in milliseconds, compared with each incoming value so that an
     * unchanged date is dropped.
     */
    private long displayDate;
    /**
     * Paging counts: a bind within buffer rows of an end triggers a load, and each load collects
     * at least minimumItemsToLoad rows. A list above minimumItems drops rows at the other end, and
     * trimItemsIfNeeded caps each batch at maximumItems minus the current size.
     */
    private int buffer = 20;
    /**
     * Month row held back by createAgendaItems while the header is sticky. The next onTopReached
     * puts it into its batch and clears this field.
     */
    private CalendarAgendaMonthItem initialMonthHeader;
    /**
     * Set by each rebuild. The first onTopReached after it inserts rows above, then scrolls back
     * to the old first row so the view stays on the rebuilt date, and clears this flag.
     */
    private boolean agendaItemsReset;
    /**
     * False during the backward search in createAgendaItems, so there a first-of-month day gets
     * its month row only if it has events. True afterwards, when every fetched first of a month
     * gets one.
     */
    private boolean isFirstItemCreated;
    private int minimumItemsToLoad = 21;
    /**
     * When a load leaves more rows than this, the load's own count is removed from the other end.
     * For example, 95 rows plus a 21-row batch gives 116, so 21 rows go and 95 remain.
     */
    private int minimumItems = 100;
    private int maximumItems = 300;
    private int firstVisibleItemPosition = -1;

    /**
     * Instantiates a new agenda view adapter.
     *
     * @param owner agenda view where this adapter is attached to
     */
    public AgendaViewAdapter(CalendarAgendaView owner) {
        handler = new Handler(Looper.getMainLooper());
        items = new ArrayList<CalendarAgendaItemBase>();
        agendaView = owner;
        calendar = agendaView.owner.getCalendar();
        // Numbered like Calendar.DAY_OF_WEEK, which fetchItemsForDate and createAgendaItems
        // compare it with.
        firstDayOfTheWeek = calendar.getFirstDayOfWeek();

        // The start of the day, as setDisplayDate keeps it, so the rows' dates match it.
        displayDate = CalendarTools.getDateStart(agendaView.owner.getDisplayDate());
        calendarMinDate = CalendarTools.getDate(agendaView.owner.getMinDate());
        // A max date of 0 means no upper bound. The largest Date makes every after() check against
        // it false.
        if (agendaView.owner.getMaxDate() == 0) {
            calendarMaxDate = new Date(Long.MAX_VALUE);
        } else {
            calendarMaxDate = CalendarTools.getDate(agendaView.owner.getMaxDate());
        }
    }

    /**
     * Takes the first visible adapter position and pushes that row's date to the owner through
     * setDisplayDate. That method reduces the date to the start of the day and ignores an
     * unchanged day, so scrolling within one day reaches the owner once.
     */
    public void onFirstVisibleItemChanged(int newItemPosition) {
        // The field starts at -1, so the first report is never skipped. A position outside the
        // rows, such as RecyclerView.NO_POSITION, is not one.
        if (newItemPosition == this.firstVisibleItemPosition || newItemPosition < 0 || newItemPosition >= items.size()) {
            return;
        }

        this.firstVisibleItemPosition = newItemPosition;

        CalendarAgendaItemBase firstVisibleItem = items.get(newItemPosition);
        Date date = firstVisibleItem.getItemDate();
        if (date == null) {
            return;
        }

        calendar.setTime(date);
        setDisplayDate(calendar.getTimeInMillis());
    }

    /**
     * Fixed view types by exact class: 0 month, 1 week, 2 day, 3 appointment, matching the cases
     * of onCreateViewHolder. Because classes are compared with ==, a subclass of a row type maps
     * to -1.
     */
    @Override
    public int getItemViewType(int position) {
        CalendarAgendaItemBase agendaBaseItem = items.get(position);

        Class itemClass = agendaBaseItem.getClass();
        if (itemClass == CalendarAgendaMonthItem.class)
        {
            return 0;
        }
        else if (itemClass == CalendarAgendaWeekItem.class)
        {
            return 1;
        }
        else if (itemClass == CalendarAgendaDayItem.class)
        {
            return 2;
        }
        else if (itemClass == CalendarAgendaAppointmentItem.class)
        {
            return 3;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inflates the layout for the view type with attachToRoot false, since RecyclerView attaches
     * item views itself. Each holder then looks up its own child views.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 0: {
                View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.calendar_agenda_month_view, viewGroup, false);
                return new MonthViewHolder(itemView);
            }
            case 1: {
                View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.calendar_agenda_week_view, viewGroup, false);
                return new WeekViewHolder(itemView);
            }
            case 2: {
                View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.calendar_agenda_day_view, viewGroup, false);
                return new DayViewHolder(itemView);
            }
            case 3: {
                View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.calendar_agenda_appointment_view, viewGroup, false);
                return new AppointmentViewHolder(itemView);
            }
        }
        return null;
    }

    /**
     * Binds the row, then checks its distance to the ends. With buffer 20 and 150 rows, positions
     * 0 to 20 post a top load and positions 129 to 149 post a bottom load, since 129 + 20 >= 149.
     * The top check runs first, so a position near both ends of a short list posts only a top
     * load.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, items.get(position), position);
        if (position <= buffer) {
            notifyTopReached();
        } else if (position + buffer >= getItemCount() - 1) {
            notifyBottomReached();
        }
    }

    /**
     * Order matters: bind wires the click for this row, reset puts back the holder's default
     * style, the per-type hook may replace it, and applyItemStyle draws with the style left.
     * Without reset, a recycled holder would keep a style returned for an earlier row.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final CalendarAgendaItemBase data, final int position) {
        BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
        baseViewHolder.dataItem = data;
        baseViewHolder.bind(data, listener);
        baseViewHolder.reset();

        // The holder's class picks the branch. Each cast of data holds because getItemViewType
        // pairs every row class with exactly one holder class.
        Class itemClass = holder.getClass();
        if (itemClass == MonthViewHolder.class)
        {
            MonthViewHolder monthViewHolder = (MonthViewHolder) holder;
            AgendaMonthItemStyle monthStyle = getStyleForMonthItem((CalendarAgendaMonthItem)data);
            if (monthStyle != null)
            {
                monthViewHolder.setMonthItemStyle(monthStyle);
            }
        }

        if (itemClass == WeekViewHolder.class)
        {
            WeekViewHolder weekViewHolder = (WeekViewHolder) holder;
            CalendarAgendaWeekItem weekItem = (CalendarAgendaWeekItem)data;
            AgendaWeekItemStyle weekStyle = getStyleForWeekItem(weekItem);
            if (weekStyle != null)
            {
                weekViewHolder.setWeekItemStyle(weekStyle);
            }
        }

        if (itemClass == DayViewHolder.class)
        {
            CalendarAgendaDayItem dayItem = (CalendarAgendaDayItem)data;
            AgendaDayItemStyle dayStyle = getStyleForDayItem(dayItem);
            DayViewHolder dayViewHolder = (DayViewHolder) holder;
            if (dayStyle != null)
            {
                dayViewHolder.setDayItemStyle(dayStyle);
            }
        }
        else if (itemClass == AppointmentViewHolder.class)
        {
            AppointmentViewHolder appointmentViewHolder = (AppointmentViewHolder) holder;
            CalendarAgendaAppointmentItem appointmentItem = (CalendarAgendaAppointmentItem)data;
            AgendaAppointmentStyle appointmentStyle = getStyleForAppointment(appointmentItem);
            if (appointmentStyle != null)
            {
                appointmentViewHolder.setAppointmentStyle(appointmentStyle);
            }
        }
        baseViewHolder.applyItemStyle();
    }

    /**
     * Hook for a per-row style, where null keeps the holder's default. All four hooks return null
     * here, so rows use default styles unless a subclass overrides them.
     */
    public AgendaAppointmentStyle getStyleForAppointment(CalendarAgendaAppointmentItem item){
        return null;
    }

    /**
     * Null keeps the month holder's default style.
     */
    public AgendaMonthItemStyle getStyleForMonthItem(CalendarAgendaMonthItem item)
    {
        return null;
    }

    /**
     * Null keeps the week holder's default style.
     */
    public AgendaWeekItemStyle getStyleForWeekItem(CalendarAgendaWeekItem item)
    {
        return null;
    }

    /**
     * Null keeps the day holder's default style.
     */
    public AgendaDayItemStyle getStyleForDayItem(CalendarAgendaDayItem item)
    {
        return null;
    }

    /**
     * Retrieves list of all items currently in adapter.
     *
     * @return list of agenda items
     */
    ArrayList<CalendarAgendaItemBase> getItems() {
        // Returns the live list itself, so changes made through it reach no notify call.
        return items;
    }

    /**
     * Loads items preceding the first item and inserts them at the top,
     * dropping the same number of items from the bottom when the list is large enough.
     */
    void onTopReached() {
        int size = getItemCount();
        // The first row may sit partway through its day, so that day is refetched and only the
        // rows above the first row are kept.
        Date startDate = CalendarTools.getDateStart(firstItem.getItemDate());
        ArrayList<CalendarAgendaItemBase> itemsToAdd = fetchItemsForDate(startDate, false);

        //keep only the items of that day that come before the current first item
        int firstItemPosition = getItemPositionInItemsToAdd(firstItem, itemsToAdd);
        // For example, if the day yields week, day, A, B and the first row is B, position 3 keeps
        // week, day and A. When the first row is not in the refetched day, nothing of that day is
        // kept.
        if (firstItemPosition != -1) {
            itemsToAdd = new ArrayList<CalendarAgendaItemBase>(itemsToAdd.subList(0, firstItemPosition));
        } else {
            itemsToAdd.clear();
        }
        // With cutFromEnd false, the rows at the end of the batch survive, which are the ones
        // closest to the current top.
        itemsToAdd = trimItemsIfNeeded(itemsToAdd, false);

        // Earlier days are prepended whole until 21 rows are gathered. Once startDate steps before
        // calendarMinDate, the fetch returns nothing and the loop stops.
        while (itemsToAdd.size() < minimumItemsToLoad && !startDate.before(calendarMinDate)) {
            //go to the previous day
            startDate = CalendarTools.addDaysToDate(startDate, -1);
            ArrayList<CalendarAgendaItemBase> additionalItems = fetchItemsForDate(startDate, false);
            additionalItems = trimItemsIfNeeded(additionalItems, false);
            itemsToAdd.addAll(0, additionalItems);
        }

        // createAgendaItems held back the leading month row while the header is sticky. It is
        // placed last in this batch, directly above the old first row, unless the batch fetched
        // its day again.
        if (initialMonthHeader != null) {
            if (getItemPositionInItemsToAdd(initialMonthHeader, itemsToAdd) == -1) {
                itemsToAdd.add(initialMonthHeader);
            }
            initialMonthHeader = null;
        }

        int addedItemsSize = itemsToAdd.size();
        items.addAll(0, itemsToAdd);
        // Past 100 rows, as many rows as were added are dropped from the bottom. After the
        // insertion those rows start at the old count, which is why the removal below is reported
        // at position size, and only when it happened.
        boolean trimmed = items.size() > minimumItems;
        if (trimmed) {
            for (int i = 0; i < itemsToAdd.size(); i++) {
                items.remove(items.size() - 1);
            }
        }

        // After a rebuild, the first top load scrolls so the old first row stays at the top of the
        // screen and the inserted rows sit above it.
        if (agendaItemsReset) {
            ((LinearLayoutManager) agendaView.getLayoutManager()).scrollToPositionWithOffset(items.indexOf(firstItem), 0);
            agendaItemsReset = false;
        }

        // Refreshes firstItem and lastItem for the next load in either direction, before
        // RecyclerView is told of the change.
        setFirstAndLastItems();
        notifyItemRangeInserted(0, addedItemsSize);
        if (trimmed) {
            notifyItemRangeRemoved(size, addedItemsSize);
        }
    }

    /**
     * Loads items following the last item and appends them at the bottom,
     * dropping the same number of items from the top when the list is large enough.
     */
    void onBottomReached() {
        int size = getItemCount();
        // The last row may sit partway through its day, so that day is refetched. For example,
        // with rows day, A, B, C and A last, position 1 keeps B and C.
        Date startDate = CalendarTools.getDateStart(lastItem.getItemDate());
        ArrayList<CalendarAgendaItemBase> itemsToAdd = fetchItemsForDate(startDate, true);

        //keep only the items of that day that come after the current last item
        int lastItemPosition = getItemPositionInItemsToAdd(lastItem, itemsToAdd);
        // Nothing of that day is kept when the last row is already the day's final row.
        if (lastItemPosition != -1 && lastItemPosition != itemsToAdd.size() - 1) {
            itemsToAdd = new ArrayList<CalendarAgendaItemBase>(itemsToAdd.subList(lastItemPosition + 1, itemsToAdd.size()));
        } else {
            itemsToAdd.clear();
        }
        // With cutFromEnd true, the earliest rows of the batch survive, which are the ones next to
        // the current bottom.
        itemsToAdd = trimItemsIfNeeded(itemsToAdd, true);

        // Later days are appended whole until 21 rows are collected. Past calendarMaxDate the
        // fetch returns nothing and the loop stops, so with no max date only the row count ends
        // it.
        while (itemsToAdd.size() < minimumItemsToLoad && !startDate.after(calendarMaxDate)) {
            //go to the next day
            startDate = CalendarTools.addDaysToDate(startDate, 1);
            ArrayList<CalendarAgendaItemBase> additionalItems = fetchItemsForDate(startDate, true);
            additionalItems = trimItemsIfNeeded(additionalItems, true);
            itemsToAdd.addAll(additionalItems);
        }

        int addedItemsSize = itemsToAdd.size();
        items.addAll(itemsToAdd);
        // Past 100 rows, the same number of rows is dropped from the top. This is reported as a
        // removal at positions 0 to addedItemsSize - 1, after the insertion at the old end, and
        // only when it happened.
        boolean trimmed = items.size() > minimumItems;
        if (trimmed) {
            for (int i = 0; i < addedItemsSize; i++) {
                items.remove(0);
            }
        }

        setFirstAndLastItems();
        notifyItemRangeInserted(size, addedItemsSize);
        if (trimmed) {
            notifyItemRangeRemoved(0, addedItemsSize);
        }
    }

    /**
     * Posts loading of the items above the top to the main thread, unless a load is already pending.
     */
    void notifyTopReached() {
        if (itemsLoading) {
            return;
        }
        itemsLoading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                onTopReached();
                // Cleared only after the load has run, so binds during the wait post nothing, and
                // the next bind near an end can post again.
                itemsLoading = false;
            }
        });
    }

    /**
     * Posts loading of the items below the bottom to the main thread, unless a load is already pending.
     */
    void notifyBottomReached() {
        if (itemsLoading) {
            return;
        }
        itemsLoading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                onBottomReached();
                itemsLoading = false;
            }
        });
    }

    /**
     * Sets a listener for clicks on the agenda items
     *
     * @param listener listener for clicks on the agenda items
     */
    void setAgendaItemClickListener(CalendarAgendaView.ItemClickedlistener listener) {
        // A new listener reaches only rows bound afterwards, since bind captures the listener for
        // each row.
        if (this.listener != listener) {
            this.listener = listener;
        }
    }

    /**
     * Sets the maximum date that the agenda view will display
     *
     * @param date max date for cell creation
     */
    void setMaxDate(Date date) {
        // Only stores the bound. Rows already loaded stay until notifyMinMaxDatesChanged or
        // another rebuild.
        if (calendarMaxDate != date) {
            calendarMaxDate = date;
        }
    }

    /**
     * Sets the minimum date that the agenda view will display
     *
     * @param date min date for cell creation
     */
    void setMinDate(Date date) {
        // Only stores the lower bound; loaded rows are not refetched here.
        if (calendarMinDate != date) {
            calendarMinDate = date;
        }
    }

    /**
     * Sets the first day of the week.
     *
     * @param value first day of the week
     */
    void setFirstDayOfTheWeek(int value) {
        // Used by fetches from now on. Week rows already loaded keep their old start day.
        if (firstDayOfTheWeek != value) {
            firstDayOfTheWeek = value;
        }
    }

    /**
     * Sets the format locale.
     */
    void setFormatLocale(Locale locale) {
        // Replaces the shared static formatter, so the locale reaches every holder. The empty
        // pattern is never used, since each holder applies its own pattern before formatting.
        dateFormat = new SimpleDateFormat("", locale);
    }

    /**
     * Retrieves the current display date
     *
     * @return The start of the display date in milliseconds
     */
    long getDisplayDate() {
        return displayDate;
    }

    /**
     * Sets the display date and passes it to the calendar
     *
     * @param value The date in milliseconds
     */
    void setDisplayDate(long value) {
        // Reducing to the day start first makes any two times on one day equal, so only a change
        // of day reaches the owner.
        value = CalendarTools.getDateStart(value);
        if (displayDate == value) {
            return;
        }

        // Stored before the owner is told, so if the owner reports the same value back,
        // onCalendarDisplayDateChanged returns at once.
        displayDate = value;
        agendaView.owner.setDisplayDate(value);
    }

    /**
     * Handles a date coming from the owner: it scrolls to a loaded row for that date or, failing
     * that, rebuilds the list. The value is stored as given, without reducing it to the day start.
     */
    void onCalendarDisplayDateChanged(long value) {
        if (value == displayDate) {
            return;
        }

        displayDate = value;
        Date dateToScroll = CalendarTools.getDate(value);
        // Searching from the end finds the date's own day row before the week row above it. The
        // containing week row is the fallback for a day without events.
        for (int i = items.size() - 1; i >= 0; i--) {
            CalendarAgendaItemBase item = items.get(i);

            if (item.getClass() == CalendarAgendaDayItem.class)
            {
                if (item.getItemDate().equals(dateToScroll)) {
                    ((LinearLayoutManager) agendaView.getLayoutManager()).scrollToPositionWithOffset(items.indexOf(item), 0);

                    agendaView.parentLayout.updateStickyHeaderTitleOnItemsRecreated(item.getItemDate());
                    return;
                }
            }
            else if (item.getClass() == CalendarAgendaWeekItem.class){
                CalendarAgendaWeekItem weekItem = (CalendarAgendaWeekItem) item;

                // Inclusive on both ends, so a week row from the 3rd to the 9th matches any date
                // from the 3rd through the 9th.
                if (!weekItem.getWeekStart().after(dateToScroll) && !weekItem.getWeekEnd().before(dateToScroll))
                {
                    ((LinearLayoutManager) agendaView.getLayoutManager()).scrollToPositionWithOffset(items.indexOf(item), 0);

                    agendaView.parentLayout.updateStickyHeaderTitleOnItemsRecreated(item.getItemDate());
                    return;
                }
            }
        }

        //recreate items
        createAgendaItems();
        // createAgendaItems notifies nothing itself, so the whole change is reported here.
        notifyDataSetChanged();
    }

    /**
     * Scrolls the agenda list to display the agenda time of the search appointment
     *
     * @param event - The event to display
     */
    void scrollAppointmentIntoView(Event event) {
        // When the event is not loaded, the display date moves to the event's start, which also
        // informs the owner. The list is then rebuilt there before one more try.
        boolean scrolledToEvent = tryScrollToAppointment(event);
        if (!scrolledToEvent) {
            long eventStartDate = event.getStartDate();
            setDisplayDate(eventStartDate);

            createAgendaItems();
            tryScrollToAppointment(event);
        }
    }

    /**
     * Rebuilds items around the display date. It finds a start day that yields rows, fills forward
     * to at least 100 rows or the max bound, and resets the scroll to the top.
     */
    void createAgendaItems() {
        agendaItemsReset = true;
        isFirstItemCreated = false;

        //set time to display date
        calendar.setTimeInMillis(getDisplayDate());
        Date startDate = calendar.getTime();
        ArrayList<CalendarAgendaItemBase> items = fetchItemsForDate(startDate, true);

        //while no items are found, move the start date back by the offset to the first day of the week
        while (items.size() == 0 && !startDate.after(calendarMaxDate) && !startDate.before(calendarMinDate)) {
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            // Days back to the first day of the week. With Monday first (2) and a Thursday (5), (5
            // - 2 + 7) % 7 = 3. Inside the bounds, that first day always yields a week row, so the
            // next fetch is not empty.
            int daysToFirstDayOfTheWeek = (dayOfWeek - firstDayOfTheWeek + 7) % 7;
            startDate = CalendarTools.addDaysToDate(startDate, -daysToFirstDayOfTheWeek);

            items = fetchItemsForDate(startDate, true);
        }

        isFirstItemCreated = true;
        // The new list is trimmed against its own size, not that of the list it replaces.
        this.items = new ArrayList<CalendarAgendaItemBase>();
        items = trimItemsIfNeeded(items, true);
        // From here the local list and the field are one object, so in the loop below
        // trimItemsIfNeeded limits each day by the growing size.
        this.items = items;

        // Whole days are appended, so the list may pass 100; for example, 98 rows plus a 5-row day
        // gives 103.
        while (items.size() < minimumItems && !startDate.after(calendarMaxDate)) {
            //go to the next day
            startDate = CalendarTools.addDaysToDate(startDate, 1);
            ArrayList<CalendarAgendaItemBase> additionalItems = fetchItemsForDate(startDate, true);
            additionalItems = trimItemsIfNeeded(additionalItems, true);
            items.addAll(additionalItems);
        }

        if (items.size() > 0){
            CalendarAgendaItemBase firstItem = items.get(0);
            if (firstItem instanceof CalendarAgendaMonthItem && agendaView.parentLayout.getIsHeaderSticky())
            {
                initialMonthHeader = (CalendarAgendaMonthItem) firstItem;
                items.remove(0);
            }
        }

        this.items = items;

        setFirstAndLastItems();
        // No notify call is made here. onCalendarDisplayDateChanged follows its rebuild with
        // notifyDataSetChanged.
        agendaView.scrollToPosition(0);

        if (this.items.size() > 0) {
            // The sticky header takes its title from the new first row, which comes after any
            // held-back month row.
            agendaView.parentLayout.updateStickyHeaderTitleOnItemsRecreated(this.items.get(0).getItemDate());
        }
    }

    /**
     * Reads both bounds from the owner again before rebuilding, because the fetches and the
     * loading loops test them.
     */
    void notifyMinMaxDatesChanged() {
        //set min date
        calendar.setTimeInMillis(agendaView.owner.getMinDate());
        setMinDate(calendar.getTime());

        //set max date; 0 means no upper bound, as in the constructor
        calendar.setTimeInMillis(agendaView.owner.getMaxDate());
        setMaxDate(agendaView.owner.getMaxDate() == 0 ? new Date(Long.MAX_VALUE) : calendar.getTime());
        createAgendaItems();
    }

    private static void sortAppointmentsCollection(ArrayList<CalendarAgendaAppointmentItem> multipleAppointmentsList) {
        // All-day appointments come ahead of timed ones; within each group they are ordered by
        // start time.
        Collections.sort(multipleAppointmentsList, new Comparator<CalendarAgendaAppointmentItem>() {
            @Override
            public int compare(CalendarAgendaAppointmentItem appointment1, CalendarAgendaAppointmentItem appointment2) {

                Event event1 = appointment1.event;
                Event event2 = appointment2.event;

                long event1StartDate = event1.getStartDate();
                long event2StartDate = event2.getStartDate();

                // Collections.sort is stable, so appointments with the same all-day flag and start
                // keep the order the event adapter returned.
                if (event1.isAllDay() != event2.isAllDay()) {
                    return event1.isAllDay() ? -1 : 1;
                }

                // Compares instead of subtracting, since the difference of two longs does not fit
                // the int result.
                return event1StartDate < event2StartDate ? -1 : (event1StartDate == event2StartDate ? 0 : 1);
            }
        });
    }

    /**
     * Appointments are matched by value: same date, header, details, title ignoring case, all-day
     * flag, start, end and color, where a null field matches only null. The first match wins, so
     * identical appointments on one day resolve to the first. A month, week or day row matches the
     * row of its kind with the same date.
     */
    private int getItemPositionInItemsToAdd(CalendarAgendaItemBase item, ArrayList<CalendarAgendaItemBase> itemsToAdd) {
        int lastItemPosition = -1;
        // Month, week and day rows match on class and date alone; a week row's end date is not
        // compared.
        if (item.getClass() != CalendarAgendaAppointmentItem.class) {
            for (int i = 0; i < itemsToAdd.size(); i++) {
                if (itemsToAdd.get(i).getClass() == item.getClass() && itemsToAdd.get(i).getItemDate().equals(item.getItemDate())) {
                    return i;
                }
            }
        }
        if (item.getClass() == CalendarAgendaAppointmentItem.class)
        {
            CalendarAgendaAppointmentItem firstAppointment = (CalendarAgendaAppointmentItem) item;
            for (int i = 0; i < itemsToAdd.size(); i++) {
                CalendarAgendaItemBase currentItem = itemsToAdd.get(i);
                if (currentItem.getClass() == CalendarAgendaAppointmentItem.class)
                {
                    CalendarAgendaAppointmentItem appointment = (CalendarAgendaAppointmentItem) currentItem;
                    boolean detailsAreTheSame;
                    if (appointment.event.getDetails() != null && firstAppointment.event.getDetails() != null)
                    {
                        detailsAreTheSame = appointment.event.getDetails().equals(firstAppointment.event.getDetails());
                    }
                    else {
                        detailsAreTheSame = appointment.event.getDetails() == firstAppointment.event.getDetails();
                    }
                    boolean headerIsTheSame;
                    if (appointment.getHeader() != null && firstAppointment.getHeader() != null) {
                        headerIsTheSame = appointment.getHeader().equals(firstAppointment.getHeader());
                    }
                    else {
                        headerIsTheSame = appointment.getHeader() == firstAppointment.getHeader();
                    }
                    boolean titleIsTheSame;
                    if (appointment.event.getTitle() != null && firstAppointment.event.getTitle() != null) {
                        titleIsTheSame = appointment.event.getTitle().equalsIgnoreCase(firstAppointment.event.getTitle());
                    }
                    else {
                        titleIsTheSame = appointment.event.getTitle() == firstAppointment.event.getTitle();
                    }

                    if (appointment.getItemDate().equals(firstAppointment.getItemDate()) &&
                            headerIsTheSame &&
                            detailsAreTheSame &&
                            titleIsTheSame &&
                            appointment.event.isAllDay() == firstAppointment.event.isAllDay() &&
                            appointment.event.getStartDate() == firstAppointment.event.getStartDate() &&
                            appointment.event.getEndDate() == firstAppointment.event.getEndDate() &&
                            appointment.event.getEventColor() == firstAppointment.event.getEventColor()) {
                        lastItemPosition = i;
                        break;
                    }
                }
            }
        }
        return lastItemPosition;
    }

    /**
     * On an empty list the previous end rows are kept, so a later load starts from the last known
     * rows.
     */
    private void setFirstAndLastItems() {
        if (items.size() > 0) {
            firstItem = items.get(0);
            lastItem = items.get(items.size() - 1);
        }
    }

    /**
     * Limits a batch to the room left under 300 rows in the current list. With 290 rows, a 15-row
     * batch becomes 10: its first 10 when cutFromEnd is true and its last 10 otherwise.
     */
    private ArrayList<CalendarAgendaItemBase> trimItemsIfNeeded(ArrayList<CalendarAgendaItemBase> items, boolean cutFromEnd) {
        int maximumItemsToAdd = maximumItems - this.items.size();
        if (items.size() > maximumItemsToAdd) {
            if (cutFromEnd) {
                items = new ArrayList<CalendarAgendaItemBase>(items.subList(0, maximumItemsToAdd));
            } else {
                items = new ArrayList<CalendarAgendaItemBase>(items.subList(items.size() - maximumItemsToAdd, items.size()));
            }
        }
        return items;
    }

    /**
     * Builds one day's rows in fixed order: month row, week row, then the day row and its
     * appointments. The date must be a day start, because the month row needs it to equal the
     * start of the first of its month.
     */
    private ArrayList<CalendarAgendaItemBase> fetchItemsForDate(Date date, boolean scrolledToBottom) {
        ArrayList<CalendarAgendaItemBase> items = new ArrayList<CalendarAgendaItemBase>();
        if (date.before(calendarMinDate) || date.after(calendarMaxDate)) {
            return items;
        }

        calendar.setTime(date);

        // Read before the calendar is moved to the first of the month below.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DATE));
        Date firstDateOfMonth = CalendarTools.getDateStart(calendar.getTime());
		ArrayList<CalendarAgendaItemBase> agendaItems = getAgendaItemsForDate(date);

        if (firstDateOfMonth.equals(date) && (isFirstItemCreated || agendaItems.size() != 0)) {
            items.add(new CalendarAgendaMonthItem(date));
        }

        //re-set time
        calendar.setTime(date);

        // The week row spans six days beyond the date, for example the 3rd to the 9th.
        if (dayOfWeek == firstDayOfTheWeek) {

            calendar.add(Calendar.DATE, 6);
            Date weekFinalDate = calendar.getTime();
            CalendarAgendaWeekItem weekItem = new CalendarAgendaWeekItem(date, weekFinalDate);
            items.add(weekItem);
        }

        if (agendaItems == null) {
            return items;
        }

        for(CalendarAgendaItemBase item : agendaItems){
            items.add(item);
        }

        return items;
    }

    /**
     * Returns an empty list when the owner has no event adapter or the day has no events. Each
     * appointment row carries the fetched date, so an event the adapter returns for several days
     * gets a row on each of them.
     */
    private ArrayList<CalendarAgendaItemBase> getAgendaItemsForDate(Date date) {
        ArrayList<CalendarAgendaItemBase> items = new ArrayList<CalendarAgendaItemBase>();

        EventAdapter adapter = agendaView.owner.getEventAdapter();
        if (adapter == null) {
            return items;
        }

        //re-set time
        calendar.setTime(date);

        List<Event> events = adapter.getEventsForDate(calendar.getTimeInMillis());

        ArrayList<CalendarAgendaAppointmentItem> appointmentsForDate = new ArrayList<CalendarAgendaAppointmentItem>();

        // The day row is added only when there are events, so an empty day shows no day row.
        if (events != null && events.size() != 0) {

            CalendarAgendaDayItem day = new CalendarAgendaDayItem(date);
            items.add(day);

            for (Event event : events) {
                    appointmentsForDate.add(new CalendarAgendaAppointmentItem(event, date));
            }

            sortAppointmentsCollection(appointmentsForDate);

            items.addAll(appointmentsForDate);

            return items;

        } else {
            return items;
        }
    }

    private boolean tryScrollToAppointment(Event event) {
        boolean scrolledToEvent = false;
        for (int i = 0; i < items.size(); i++) {
            CalendarAgendaItemBase item = items.get(i);
            if (item.getClass() == CalendarAgendaAppointmentItem.class) {
                CalendarAgendaAppointmentItem agendaAppointmentItem = (CalendarAgendaAppointmentItem) item;
                if (agendaAppointmentItem.event.equals(event)) {
                    ((LinearLayoutManager) agendaView.getLayoutManager()).scrollToPositionWithOffset(items.indexOf(item), 0);
                    scrolledToEvent = true;
                    break;
                }
            }
        }
        return scrolledToEvent;
    }

    /**
     * holds the ui for an agenda item
     */
    abstract static class BaseViewHolder extends RecyclerView.ViewHolder {

        public TextView titleTextview;

        /**
         * Set by onBindViewHolder before applyItemStyle, which reads the row's date and data from
         * it.
         */
        CalendarAgendaItemBase dataItem;

        public BaseViewHolder(View v) {
            super(v);
            titleTextview = v.findViewById(R.id.title_textview);
        }

        abstract void reset();

        abstract void applyItemStyle();

        /**
         * A new click listener is set on every bind, capturing this row and listener, so a
         * recycled view reports its current row.
         */
        public void bind(final CalendarAgendaItemBase item, final CalendarAgendaView.ItemClickedlistener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClicked(item);
                    }
                }
            });
        }
    }

    static class MonthViewHolder extends BaseViewHolder {

        private AgendaMonthItemStyle monthItemStyle;
        /**
         * Each holder owns its default style object, and reset compares with it by reference.
         */
        private AgendaMonthItemStyle defaultMonthItemStyle = new AgendaMonthItemStyle();

        MonthViewHolder(View v) {
            super(v);
            monthItemStyle = defaultMonthItemStyle;
        }

        @Override
        void reset() {

            if (monthItemStyle != defaultMonthItemStyle) {
                monthItemStyle = defaultMonthItemStyle;
            }
        }

        void setMonthItemStyle(AgendaMonthItemStyle style) {
            if (monthItemStyle == style) {
                return;
            }

            monthItemStyle = style;
        }

        AgendaMonthItemStyle getMonthItemStyle() {
            return monthItemStyle;
        }

        @Override
        void applyItemStyle() {
            // Margins are written into the view's existing layout params, which must be
            // MarginLayoutParams. itemView must also be a LinearLayout for the gravity cast.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            params.setMargins(monthItemStyle.getMonthItemMarginLeft(), monthItemStyle.getMonthItemMarginTop(), monthItemStyle.getMonthItemMarginRight(), monthItemStyle.getMonthItemMarginBottom());
            ((LinearLayout)itemView).setGravity(monthItemStyle.getMonthItemGravity());

            // The pattern is applied right before formatting, because other holders change the
            // shared formatter's pattern.
            dateFormat.applyPattern(monthItemStyle.getMonthItemDateFormat());
            titleTextview.setText(dateFormat.format(dataItem.getItemDate()));

            titleTextview.setTextColor(monthItemStyle.getMonthItemTextColor());
            titleTextview.setTextSize(monthItemStyle.getMonthItemFontSize());
            titleTextview.setTypeface(monthItemStyle.getMonthItemFontTypeFace());
        }
    }

    static class WeekViewHolder extends BaseViewHolder {

        /**
         * The end month is appended below only when the style's end pattern equals this one.
         */
        private static String DEFAULT_WEEK_END_FORMAT = "d";
        private static String DEFAULT_MONTH_COMPARISON_FORMAT = "MMMM";
        private AgendaWeekItemStyle weekItemStyle;
        private AgendaWeekItemStyle defaultWeekItemStyle = new AgendaWeekItemStyle();

        WeekViewHolder(View v) {
            super(v);
            weekItemStyle = defaultWeekItemStyle;
        }

        void setWeekItemStyle(AgendaWeekItemStyle style) {
            if (weekItemStyle == style) {
                return;
            }

            weekItemStyle = style;
        }

        AgendaWeekItemStyle getWeekItemStyle() {
            return weekItemStyle;
        }

        @Override
        void reset() {
            if (weekItemStyle != defaultWeekItemStyle) {
                weekItemStyle = defaultWeekItemStyle;
            }
        }

        @Override
        void applyItemStyle() {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            params.setMargins(weekItemStyle.getWeekItemMarginLeft(), weekItemStyle.getWeekItemMarginTop(), weekItemStyle.getWeekItemMarginRight(), weekItemStyle.getWeekItemMarginBottom());
            ((LinearLayout)itemView).setGravity(weekItemStyle.getWeekItemGravity());

            CalendarAgendaWeekItem weekItem = (CalendarAgendaWeekItem) dataItem;

            String weekText = "";

            dateFormat.applyPattern(weekItemStyle.getWeekItemStartDateFormat());
            weekText += dateFormat.format(weekItem.getWeekStart());
            weekText += " - ";
            dateFormat.applyPattern(weekItemStyle.getWeekItemEndDateFormat());
            weekText += dateFormat.format(weekItem.getWeekEnd());

            // Month names are compared through "MMMM" in the formatter's locale. A week from the
            // 29th to the 4th of the next month differs, so with end pattern "d" it reads the
            // start, " - 4" and the end month's name.
            dateFormat.applyPattern(DEFAULT_MONTH_COMPARISON_FORMAT);
            final String weekEndMonth = dateFormat.format(weekItem.getWeekEnd());
            final String weekStartMonth = dateFormat.format(weekItem.getWeekStart());

            //with the default end format the month of the week end is appended when it differs
            if (!weekEndMonth.equals(weekStartMonth) && DEFAULT_WEEK_END_FORMAT.equals(weekItemStyle.getWeekItemEndDateFormat())) {
                weekText += " ";
                weekText += weekEndMonth;
            }

            titleTextview.setText(weekText);

            titleTextview.setTextColor(weekItemStyle.getWeekItemTextColor());
            titleTextview.setTextSize(weekItemStyle.getWeekItemFontSize());
            titleTextview.setTypeface(weekItemStyle.getWeekItemFontTypeFace());
        }
    }

    static class DayViewHolder extends BaseViewHolder {

        private AgendaDayItemStyle dayItemStyle;
        private AgendaDayItemStyle defaultDayItemStyle = new AgendaDayItemStyle();

        DayViewHolder(View v) {
            super(v);
            dayItemStyle = defaultDayItemStyle;
        }

        @Override
        void reset() {

            if (dayItemStyle != defaultDayItemStyle) {
                dayItemStyle = defaultDayItemStyle;
            }
        }

        void setDayItemStyle(AgendaDayItemStyle style) {
            if (dayItemStyle == style) {
                return;
            }

            dayItemStyle = style;
        }

        AgendaDayItemStyle getDayItemStyle() {
            return dayItemStyle;
        }

        @Override
        void applyItemStyle() {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            params.setMargins(dayItemStyle.getDayItemMarginLeft(), dayItemStyle.getDayItemMarginTop(), dayItemStyle.getDayItemMarginRight(), dayItemStyle.getDayItemMarginBottom());

            dateFormat.applyPattern(dayItemStyle.getDayItemFormat());
            titleTextview.setText(dateFormat.format(dataItem.getItemDate()));

            Date itemDate = dataItem.getItemDate();
            // Today is checked at bind time, so a row bound before midnight keeps its color until
            // it is bound again.
            if (CalendarTools.isToday(itemDate)) {
                titleTextview.setTextColor(dayItemStyle.getDayItemTodayTextColor());
            } else {
                titleTextview.setTextColor(dayItemStyle.getDayItemTextColor());
            }

            ((LinearLayout)itemView).setGravity(dayItemStyle.getDayItemGravity());
            titleTextview.setTextSize(dayItemStyle.getDayItemFontSize());
            titleTextview.setTypeface(dayItemStyle.getDayItemFontTypeFace());
        }
    }

    static class AppointmentViewHolder extends BaseViewHolder {

        /**
         * Its own Calendar, apart from the adapter's, used to read the months of an event's start
         * and end.
         */
        private final Calendar calendar = Calendar.getInstance();
        private TextView startTimeTextview;
        private TextView endTimeTextview;
        private TextView multidayTextview;
        private LinearLayout datesContainer;
        private AgendaAppointmentStyle appointmentStyle;
        private AgendaAppointmentStyle defaultAppointmentsStyle = new AgendaAppointmentStyle();

        AppointmentViewHolder(View v) {
            super(v);
            appointmentStyle = defaultAppointmentsStyle;

            titleTextview = v.findViewById(R.id.title_textview);
            startTimeTextview = v.findViewById(R.id.start_time_textview);
            endTimeTextview = v.findViewById(R.id.end_time_textview);
            multidayTextview = v.findViewById(R.id.multiday_textview);
            datesContainer = v.findViewById(R.id.datesContainer);

        }

        @Override
        void reset() {

            if (appointmentStyle != defaultAppointmentsStyle) {
                appointmentStyle = defaultAppointmentsStyle;
            }
        }

        void setAppointmentStyle(AgendaAppointmentStyle style) {
            if (appointmentStyle == style) {
                return;
            }

            appointmentStyle = style;
        }

        public AgendaAppointmentStyle getAppointmentStyle() {
            return appointmentStyle;
        }

        @Override
        void applyItemStyle() {
            datesContainer.setPadding(0, 0, appointmentStyle.getAppointmentPaddingRight(), 0);
            titleTextview.setPadding(appointmentStyle.getAppointmentPaddingLeft(), 0, 0, 0);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            params.setMargins(appointmentStyle.getAppointmentMarginLeft(), appointmentStyle.getAppointmentMarginTop(), appointmentStyle.getAppointmentMarginRight(), appointmentStyle.getAppointmentMarginBottom());

            // This hours pattern serves every time text below. updateMultiDayTextView changes the
            // pattern, but each time is formatted before it is called.
            dateFormat.applyPattern(appointmentStyle.getHoursFormat());

            CalendarAgendaAppointmentItem agendaItem = (CalendarAgendaAppointmentItem) dataItem;

            titleTextview.setText(agendaItem.getHeader());
            Event event = agendaItem.event;
            boolean multiDayEvent = isEventMultiDay(event);

            // Three cases. An all-day event shows the all-day text and, if it crosses days, the
            // span. A timed one-day event shows its start and end times. A timed multi-day event
            // shows its start time on the first day, its end time on the last, and the all-day
            // text on the days between.
            if (agendaItem.event.isAllDay()) {
                startTimeTextview.setText(appointmentStyle.getAllDayString());
                startTimeTextview.setVisibility(View.VISIBLE);
                endTimeTextview.setVisibility(View.GONE);

                if (multiDayEvent) {
                    multidayTextview.setVisibility(View.VISIBLE);
                    updateMultiDayTextView(multidayTextview, event, appointmentStyle);
                } else {
                    multidayTextview.setVisibility(View.GONE);
                }
            } else if (!multiDayEvent) {
                startTimeTextview.setVisibility(View.VISIBLE);
                startTimeTextview.setText(dateFormat.format(event.getStartDate()));
                endTimeTextview.setVisibility(View.VISIBLE);
                endTimeTextview.setText(dateFormat.format(event.getEndDate()));
                multidayTextview.setVisibility(View.GONE);
            } else {

                // Start and end are reduced to day starts and compared with the row's date to tell
                // the last day, the first day and the days in between.
                calendar.setTimeInMillis(CalendarTools.getDateStart(event.getEndDate()));

                Date eventEndDate = calendar.getTime();

                calendar.setTimeInMillis(CalendarTools.getDateStart(event.getStartDate()));

                Date eventStartDate = calendar.getTime();

                multidayTextview.setVisibility(View.VISIBLE);
                if (eventEndDate.equals(agendaItem.getItemDate())) {
                    startTimeTextview.setVisibility(View.GONE);
                    endTimeTextview.setVisibility(View.VISIBLE);
                    endTimeTextview.setText(appointmentStyle.getEndsString() + dateFormat.format(event.getEndDate()));
                } else if (eventStartDate.equals(agendaItem.getItemDate())) {

                    endTimeTextview.setVisibility(View.GONE);
                    startTimeTextview.setVisibility(View.VISIBLE);
                    startTimeTextview.setText(appointmentStyle.getStartsString() + dateFormat.format(event.getStartDate()));

                } else {
                    startTimeTextview.setText(appointmentStyle.getAllDayString());
                    startTimeTextview.setVisibility(View.VISIBLE);
                    endTimeTextview.setVisibility(View.GONE);
                }

                updateMultiDayTextView(multidayTextview, event, appointmentStyle);
            }

            // The event's color fills the row background.
            itemView.setBackgroundColor(event.getEventColor());

            titleTextview.setTextColor(appointmentStyle.getAppointmentTitleTextColor());
            titleTextview.setTextSize(appointmentStyle.getAppointmentTitleFontSize());
            titleTextview.setTypeface(appointmentStyle.getAppointmentTitleFontTypeFace());

            startTimeTextview.setTextColor(appointmentStyle.getAppointmentPeriodColor());
            startTimeTextview.setTextSize(appointmentStyle.getAppointmentPeriodFontSize());
            startTimeTextview.setTypeface(appointmentStyle.getAppointmentPeriodFontTypeFace());

            endTimeTextview.setTextColor(appointmentStyle.getAppointmentPeriodColor());
            endTimeTextview.setTextSize(appointmentStyle.getAppointmentPeriodFontSize());
            endTimeTextview.setTypeface(appointmentStyle.getAppointmentPeriodFontTypeFace());

            multidayTextview.setTextColor(appointmentStyle.getAppointmentMultiDayTextColor());
            multidayTextview.setTextSize(appointmentStyle.getAppointmentMultiDayFontSize());
            multidayTextview.setTypeface(appointmentStyle.getAppointmentMultiDayFontTypeFace());

        }

        /**
         * Writes the span text from the style's multi-day format, with the start text as the first
         * argument and the end text as the second.
         */
        private void updateMultiDayTextView(TextView multiDayTextView, Event event, AgendaAppointmentStyle appointmentStyle) {

            dateFormat.applyPattern(appointmentStyle.getEndDayFormat());
            // An end at 00:00 is not listed, as in isEventMultiDay, so the text names the day before.
            long endDate = Math.max(event.getStartDate(), event.getEndDate() - 1);

            calendar.setTimeInMillis(endDate);

            final String endDateString = dateFormat.format(endDate);

            // Read from the adjusted end, so an event ending at 00:00 on the 1st counts as ending
            // in the previous month.
            final int endDateMonth = calendar.get(Calendar.MONTH);

            long startDate = event.getStartDate();

            calendar.setTimeInMillis(startDate);

            // For example, with start pattern "dd", an event from the 30th of one month to the 2nd
            // of the next gets its start formatted with "dd MMMM", while a span inside one month
            // uses "dd" alone.
            final int startDateMonth = calendar.get(Calendar.MONTH);

            //Check default format
            if (!appointmentStyle.getStartDayFormat().equals(DEFAULT_START_DAY_FORMAT)) {
                dateFormat.applyPattern(appointmentStyle.getStartDayFormat());
            } else if (endDateMonth != startDateMonth) {
                dateFormat.applyPattern(DEFAULT_END_DAY_FORMAT);
            } else {
                dateFormat.applyPattern(appointmentStyle.getStartDayFormat());
            }

            final String startDateString = dateFormat.format(startDate);

            String multiDayInfo = " " + String.format(appointmentStyle.getMultiDayTextFormat(), startDateString, endDateString);

            multiDayTextView.setText(multiDayInfo);
        }

        /**
         * The days of start and end are compared whole, year included. An event that ends at 00:00
         * ends on the day before, so a one-day all-day event is not multi-day.
         */
        private boolean isEventMultiDay(Event event) {
            final long eventStartDate = event.getStartDate();
            // Math.max keeps an event whose end is not after its start on its start day. For
            // example, with start equal to end, end - 1 falls below start, so start is used.
            final long eventEndDate = Math.max(eventStartDate, event.getEndDate() - 1);

            return CalendarTools.getDateStart(eventStartDate) != CalendarTools.getDateStart(eventEndDate);
        }
    }
}
