/*
 * Shows one or more days side by side as pages of a horizontal ViewPager inside a vertical
 * ScrollView, with an optional pinned time ruler to its left. Each page index maps to a day
 * through an anchor: the page at anchorPosition shows anchorDate, and other pages step from it by
 * calendar days or, when weekends are hidden, by business days. Selecting a page sizes the shared
 * all-day strip to the tallest one among the pages in view, resizes the pager, and reports the
 * page's date back to the owning calendar view. Vertical scrolling moves each page's all-day
 * content and the ruler header down by the scroll offset so they stay at the top. Style, adapter
 * and owner property changes end in rebuild, which makes the pager recreate every page.
 */
package com.fenrato.widget.calendar.dayview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenrato.android.common.Procedure;
import com.fenrato.android.primitives.widget.border.RadBorder;
import com.fenrato.widget.calendar.CalendarTools;
import com.fenrato.widget.calendar.RadCalendarView;
import com.fenrato.widget.calendar.events.Event;
import com.fenrato.widget.calendar.events.EventAdapter;
import com.fenrato.widget.calendar.slots.SlotAdapter;
import com.fenrato.widget.calendar.slots.SpecialSlot;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CalendarDayView extends ScrollView {
    /**
     * Receives the Event whose view was tapped; setting a new listener rebuilds every page.
     */
    public interface EventViewTapListener {
        void onEventViewTap(Event event);
    }

    /**
     * Sentinel that findDateByItem returns when no instantiated page has the requested position.
     */
    private static int NOT_FOUND = -1;
    /**
     * Page count used when no max date bounds the range; START_POSITION puts the anchor in the
     * middle, at 50000, leaving that many pages to swipe in each direction.
     */
    private static int MAX_COUNT = 100000;
    private static int START_POSITION = MAX_COUNT / 2;

    RadCalendarView radCalendarView;

    /**
     * Page index that shows anchorDate; every page's date is derived from its distance to this
     * index.
     */
    private int anchorPosition = START_POSITION;
    private long anchorDate;
    /**
     * Date of the page last handled by handlePageChanged, checked by onOwnerDisplayDateChanged.
     */
    private long currentDisplayDate;
    private int currentPagePosition;

    private DayEventsViewStyle dayEventsViewStyle;
    private AllDayEventsViewStyle allDayEventsViewStyle;

    private EventViewTapListener eventViewTapListener;

    private EventDayViewAdapter eventDayViewAdapter;
    private SlotDayViewAdapter slotDayViewAdapter;

    private DayViewTimeRulerView timeRulerView;

    private ViewPager pager;

    private CalendarDayViewPagerAdapter pagerAdapter;

    private EventAdapter eventAdapter;
    private SlotAdapter slotAdapter;

    /**
     * Scratch calendars from the owner. daysBetween, getWeekendDaysForRange, createDayViewItem,
     * setVisibleRange and createTimeRulerView all overwrite their time, so no value held in them
     * survives a call to another of these.
     */
    private Calendar calendar;
    private Calendar calendar2;
    private int daysCount = 0;
    private Locale locale;
    private boolean initialPageSelectionHandled = false;

    /**
     * Tallest all-day area among the pages in view; added to the day-events and week-day heights
     * to size the pager.
     */
    private int currentAllDayAreaHeight = 0;
    private int currentDayEventsViewHeight = 0;
    private int visibleDays = 1;

    private LinearLayout dayViewItemsContainer;

    ArrayList<DayViewTimeSlotTappedListener> timeSlotTappedListeners = new ArrayList<DayViewTimeSlotTappedListener>();

    private boolean showWeekDayView = false;
    private int weekDayViewHeight;

    private int gridLinesColor = 0;
    private int gridLinesWidth = 0;

    private boolean weekendsVisible = true;

    /**
     * Set on the pager's first layout; before that, scrollToTime stores its time in
     * pendingScrollingDate, where -1 means nothing is pending.
     */
    private boolean arrangePassed;
    private long pendingScrollingDate = -1;

    /**
     * Inclusive time range of the days in view, starting at the owner's display date; scrollToTime
     * and scrollToEvent ignore targets outside it.
     */
    private long visibleRangeStart;
    private long visibleRangeEnd;

    /**
     * Set by notifyAdapterDataChanged and cleared by the pager's next layout, so further
     * data-change notices before that layout are dropped.
     */
    private boolean isLayoutInProgress = false;

    private CalendarDayView(Context context) {
        super(context);
    }

    public CalendarDayView(RadCalendarView owner) {
        super(owner.getContext());

        this.radCalendarView = owner;
        Context calendarViewContext = this.radCalendarView.getContext();

        this.eventDayViewAdapter = new EventDayViewAdapter(calendarViewContext);
        this.slotDayViewAdapter = new SlotDayViewAdapter(calendarViewContext);

        this.pager = new ViewPager(calendarViewContext);
        this.pagerAdapter = new CalendarDayViewPagerAdapter();
        this.eventAdapter = owner.getEventAdapter();
        this.slotAdapter = owner.getSlotAdapter();
        this.locale = owner.getLocale();
        this.calendar = this.radCalendarView.getCalendar();
        this.calendar2 = this.radCalendarView.getCalendar();
        this.setAnchorDate(this.radCalendarView.getDisplayDate());
        this.allDayEventsViewStyle = new AllDayEventsViewStyle(this);
        this.dayEventsViewStyle = new DayEventsViewStyle(this);
        this.eventDayViewAdapter.setAllDayEventsViewStyle(this.allDayEventsViewStyle);
        this.eventDayViewAdapter.setDayEventsViewStyle(this.dayEventsViewStyle);

        // Sets daysCount and anchorPosition before the adapter is attached, since getCount and the
        // setCurrentItem call below read them.
        this.countDays(owner);

        this.setOverScrollMode(OVER_SCROLL_NEVER);

        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setCurrentItem(this.anchorPosition);

        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The listener is added after setCurrentItem, so the starting page never reaches
                // onPageSelected; the first onPageScrolled handles it instead. rebuild and
                // resetScrollHandler clear the flag so the next scroll callback runs this again.
                if (!CalendarDayView.this.initialPageSelectionHandled) {
                    CalendarDayView.this.initialPageSelectionHandled = true;
                    CalendarDayView.this.weekDayViewHeight = CalendarDayView.this.calculateWeekDayViewHeight();
                    CalendarDayView.this.handlePageChanged(position);
                }
            }

            @Override
            public void onPageSelected(int position) {
                CalendarDayView.this.handlePageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // Keep the all-day views aligned with the current scroll position when dragging starts.
                    CalendarDayView.this.updateAllDayViewsVerticalPosition(getScrollY());
                }
            }
        });

        this.pager.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Clears the data-change guard and marks the pager as laid out, then replays any
                // scroll requested before layout, always animated.
                CalendarDayView.this.isLayoutInProgress = false;
                CalendarDayView.this.arrangePassed = true;
                if (CalendarDayView.this.pendingScrollingDate != -1) {
                    CalendarDayView.this.scrollToTime(CalendarDayView.this.pendingScrollingDate, true);
                    CalendarDayView.this.pendingScrollingDate = -1;
                }
            }
        });

        this.currentDayEventsViewHeight = DayEventsView.calculateTotalHeight(this.dayEventsViewStyle);
        
        if(this.dayEventsViewStyle.getTimeRulerViewPinned()) {
            this.createTimeRulerView();
        }

        this.dayViewItemsContainer = new LinearLayout(this.getContext());
        if (this.timeRulerView != null) {
            this.dayViewItemsContainer.addView(this.timeRulerView);
        }
        this.dayViewItemsContainer.addView(this.pager);

        this.weekDayViewHeight = this.calculateWeekDayViewHeight();
        // The all-day height is still 0 here, so the pager starts as tall as the day-events area
        // plus the week-day header.
        int initialPagerHeight = this.currentDayEventsViewHeight + this.currentAllDayAreaHeight + this.weekDayViewHeight;
        this.pager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, initialPagerHeight));
        this.weekDayViewHeight = this.calculateWeekDayViewHeight();
        this.addView(this.dayViewItemsContainer);
    }

    public EventDayViewAdapter getEventDayViewAdapter() {
        return this.eventDayViewAdapter;
    }

    /**
     * Hands the current styles to the new adapter and rebuilds; passing the same instance returns
     * at once.
     */
    public void setEventDayViewAdapter(EventDayViewAdapter eventDayViewAdapter) {
        if (this.eventDayViewAdapter == eventDayViewAdapter) {
            return;
        }

        this.eventDayViewAdapter = eventDayViewAdapter;
        this.eventDayViewAdapter.setAllDayEventsViewStyle(this.allDayEventsViewStyle);
        this.eventDayViewAdapter.setDayEventsViewStyle(this.dayEventsViewStyle);
        this.rebuild();
    }

    public SlotDayViewAdapter getSlotDayViewAdapter() {
        return this.slotDayViewAdapter;
    }

    public void setSlotDayViewAdapter(SlotDayViewAdapter slotDayViewAdapter) {
        if( this.slotDayViewAdapter == slotDayViewAdapter ) {
            return;
        }

        this.slotDayViewAdapter = slotDayViewAdapter;
        this.rebuild();
    }

    public AllDayEventsViewStyle getAllDayEventsViewStyle() {
        return this.allDayEventsViewStyle;
    }

    public void setAllDayEventsViewStyle(AllDayEventsViewStyle allDayEventsViewStyle) {
        if(this.allDayEventsViewStyle == allDayEventsViewStyle) {
            return;
        }

        this.allDayEventsViewStyle = allDayEventsViewStyle;
        this.eventDayViewAdapter.setAllDayEventsViewStyle(allDayEventsViewStyle);
        this.notifyAllDayStyleChanged(null);
    }
    
    public DayEventsViewStyle getDayEventsViewStyle() {
        return this.dayEventsViewStyle;
    }

    /**
     * Unlike the other setters this has no same-instance check, so it always resizes the ruler,
     * recomputes heights and rebuilds.
     */
    public void setDayEventsViewStyle(DayEventsViewStyle dayEventsViewStyle) {
        this.dayEventsViewStyle = dayEventsViewStyle;
        this.eventDayViewAdapter.setDayEventsViewStyle(dayEventsViewStyle);
        this.notifyDayStyleChanged("TimeRulerViewWidth");
    }
    
    public EventViewTapListener getEventViewTapListener() { return this.eventViewTapListener; }

    public void setEventViewTapListener(EventViewTapListener eventViewTapListener) {
        if(this.eventViewTapListener == eventViewTapListener) {
            return;
        }

        this.eventViewTapListener = eventViewTapListener;
        // The property name only routes through notifyDayStyleChanged to a rebuild, which
        // recreates every page.
        this.notifyDayStyleChanged("EventViewTapListener");
    }

    public void showEventsForDate(long date) {
        // Before the pager has pages, only the anchor moves, and pages created later are dated
        // from it.
        if (this.pager.getChildCount() == 0) {
            this.setAnchorDate(date);
            return;
        }

        // daysBetween returns an unsigned count, so the sign comes from the ordering. Example:
        // anchor at page 50000 and a date three days earlier gives 50000 - 3 = 49997. With
        // weekends hidden the count is in business days, matching how pages are dated.
        int daysOffset = this.daysBetween(date, this.anchorDate);
        if (date < this.anchorDate) {
            daysOffset = -daysOffset;
        }

        int position = this.anchorPosition + daysOffset;
        this.pager.setCurrentItem(position);
    }

    public void onOwnerDisplayDateChanged(long newDisplayDate) {
        // A date equal to the one this view last reported from handlePageChanged is ignored, so
        // the owner echoing it back does not move the pager.
        if (currentDisplayDate == newDisplayDate) {
            return;
        }

        this.showEventsForDate(newDisplayDate);
    }

    /**
     * Refreshes whichever cached owner value the name refers to; every name, known or not, ends in
     * a full rebuild.
     */
    public void notifyOwnerPropertyChanged(RadCalendarView owner, String propertyName) {
        if (propertyName.equals("calendar")) {
            this.calendar = owner.getCalendar();
            this.calendar2 = owner.getCalendar();
        }

        if (propertyName.equals("locale")) {
            this.locale = owner.getLocale();
            this.dayEventsViewStyle.refreshTimeLabelFormat();
        }

        if (propertyName.equals("eventAdapter")) {
            this.eventAdapter = owner.getEventAdapter();
        }

        if (propertyName.equals("slotAdapter")) {
            this.slotAdapter = owner.getSlotAdapter();
        }

        // daysCount is nonzero once countDays has run. The anchor index changes with the bounds.
        if ((propertyName.equals("minDate") || propertyName.equals("maxDate")) && this.daysCount != 0) {
            this.restartFromDisplayDate();
        }

        this.rebuild();
    }

    public void addTimeSlotTappedListener(DayViewTimeSlotTappedListener listener) {
        this.timeSlotTappedListeners.add(listener);
    }

    public boolean removeTimeSlotTappedListener(DayViewTimeSlotTappedListener listener) {
        return this.timeSlotTappedListeners.remove(listener);
    }

    public void scrollToTime(long time, boolean animated) {
        // Before the first pager layout the time is stored for the layout listener to replay;
        // afterwards, times outside the visible range are ignored.
        if (this.arrangePassed) {
            if (!this.shouldScrollToTime(time)) {
                return;
            }

            this.performScrollToTime(time, animated);
        }
        else {
            this.pendingScrollingDate = time;
        }
    }

    public void scrollToEvent(Event event, boolean animated) {
        if (event == null) {
            throw new NullPointerException("event");
        }

        // All-day events return without scrolling.
        if (event.isAllDay()) {
            return;
        }

        // Null means the event does not touch the visible days.
        Long timeToScroll = this.timeOfEventToScrollTo(event);
        if (timeToScroll != null) {
            this.scrollToTime(timeToScroll, animated);
        }
    }

    /**
     * Returns while an earlier notice still awaits the pager's layout; otherwise recreates the
     * pages and ruler and resizes for the current page.
     */
    public void notifyAdapterDataChanged() {
        if(this.isLayoutInProgress)
            return;

        this.isLayoutInProgress = true;
        this.pager.getAdapter().notifyDataSetChanged();
        this.rebuildTimeRuler();
        this.updatePage(this.currentPagePosition);
    }

    public void resetScrollHandler() {
        this.initialPageSelectionHandled = false;
    }

    /**
     * Dates the page by stepping from anchorDate by its offset from anchorPosition, in calendar
     * days or, with weekends hidden, business days. Example: anchor on a Friday at 50000, page
     * 50001 with weekends hidden lands on the following Monday. Events and slots for that date
     * come from the owner's adapters.
     */
    protected CalendarDayViewItem createDayViewItem(ViewGroup container, int position) {
        CalendarDayViewItem itemView = new CalendarDayViewItem(this, container.getContext());
        int offset = position - anchorPosition;
        this.calendar.setTimeInMillis(anchorDate);

        if (this.weekendsVisible) {
            this.calendar.add(Calendar.DAY_OF_YEAR, offset);
        } else {
            this.addBusinessDays(this.calendar, offset);
        }

        long date = this.calendar.getTimeInMillis();

        List<Event> events = this.eventAdapter.getEventsForDate(date);
        List<SpecialSlot> slots = this.slotAdapter.getSlotsForDate(date);

        itemView.init(position, date, this.eventDayViewAdapter, this.slotDayViewAdapter, events, slots);
        return itemView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Moves the pinned content down by the new scroll offset t so it stays at the top of the
        // viewport.
        this.updateAllDayViewsVerticalPosition(t);
    }

    /**
     * These two define the page range whose all-day heights set the shared all-day height: the
     * pages in view, visibleDays of them from the current one.
     */
    protected int getFirstViewIndexFromPosition(int position) {
        return position;
    }

    protected int getLastViewIndexFromPosition(int position) {
        // Example: position 50000 with three visible days gives 50002.
        return position + this.visibleDays - 1;
    }

    /**
     * Here the week-day header has no height, so every sum that includes weekDayViewHeight reduces
     * to the other heights.
     */
    int calculateWeekDayViewHeight() {
        return 0;
    }

    void notifyTimeSlotTappedListeners(long exactTime, long timeSlotStart, long timeSlotEnd, long exactTimeSlotStart, long exactTimeSlotEnd, boolean isReadOnly) {
        // Listeners run in the order they were added; a listener that adds or removes listeners
        // from inside the callback can make the ArrayList iteration throw
        // ConcurrentModificationException.
        for (DayViewTimeSlotTappedListener listener : this.timeSlotTappedListeners) {
            listener.onTimeSlotTapped(exactTime, timeSlotStart, timeSlotEnd, exactTimeSlotStart, exactTimeSlotEnd, isReadOnly);
        }
    }

    int getGridLinesColor() {
        return this.gridLinesColor;
    }

    /**
     * Rebuilds only when the value changes; the other package-private setters below follow the
     * same rule.
     */
    void setGridLinesColor(int color) {
        if (this.gridLinesColor != color) {
            this.gridLinesColor = color;
            this.rebuild();
        }
    }

    int getGridLinesWidth() {
        return this.gridLinesWidth;
    }

    void setGridLinesWidth(int linesWidth) {
        if (this.gridLinesWidth != linesWidth) {
            this.gridLinesWidth = linesWidth;
            this.rebuild();
        }
    }

    int getVisibleDays() {
        return this.visibleDays;
    }

    /**
     * The visible range is recomputed before the rebuild so scroll checks use the new day count;
     * page width follows from visibleDays in the adapter.
     */
    void setVisibleDays(int days) {
        if (this.visibleDays != days) {
            this.visibleDays = days;
            this.setVisibleRange();
            this.rebuild();
        }
    }

    boolean getShowWeekDayView() {
        return this.showWeekDayView;
    }

    void setShowWeekDayView(boolean value) {
        if (this.showWeekDayView != value) {
            this.showWeekDayView = value;
            this.rebuild();
        }
    }

    boolean getWeekendsVisible() {
        return this.weekendsVisible;
    }

    void setWeekendsVisible(boolean value) {
        if (this.weekendsVisible != value) {
            this.weekendsVisible = value;
            // The pages now count other days, so they start again from the display date.
            this.restartFromDisplayDate();
            this.rebuild();
        }
    }

    Locale locale() {
        return this.locale;
    }

    /**
     * The property name is not used; any all-day style change rebuilds.
     */
    void notifyAllDayStyleChanged(String property) {
        this.rebuild();
    }

    void notifyDayStyleChanged(String property) {
        // A null name is treated as empty, so only the ruler-width resize is skipped.
        if(property == null) {
            property = "";
        }
        if(property.equals("TimeRulerViewWidth")) {
            this.updateTimeRulerLayoutParams();
        }
        // Heights are recomputed from the style before the rebuild so the next updatePage sizes
        // the pager from them.
        this.currentDayEventsViewHeight = DayEventsView.calculateTotalHeight(this.dayEventsViewStyle);
        this.weekDayViewHeight = this.calculateWeekDayViewHeight();

        this.rebuild();
    }

    /**
     * Counts the pages again around the owner's display date, and the pager jumps to its page
     * without animation.
     */
    private void restartFromDisplayDate() {
        // countDays also resets anchorDate from the owner's display date, so the pager's new
        // current item shows that date.
        this.countDays(this.radCalendarView);
        this.pager.getAdapter().notifyDataSetChanged();
        this.pager.setCurrentItem(this.anchorPosition, false);
    }

    /**
     * Clearing the flag lets the next onPageScrolled recompute heights and the display date for
     * the recreated pages; because getItemPosition returns POSITION_NONE, notifyDataSetChanged
     * drops every page.
     */
    private void rebuild() {
        this.initialPageSelectionHandled = false;
        this.pager.getAdapter().notifyDataSetChanged();

        this.rebuildTimeRuler();
    }

    private void rebuildTimeRuler() {
        // A pinned ruler is recreated and the container refilled ruler first, so it sits left of
        // the pager, and its header is sized to the current all-day height. Otherwise any existing
        // ruler is removed.
        if (this.dayEventsViewStyle.getTimeRulerViewPinned()) {
            this.timeRulerView = null;
            this.createTimeRulerView();
            this.dayViewItemsContainer.removeAllViews();
            this.dayViewItemsContainer.addView(this.timeRulerView);
            this.dayViewItemsContainer.addView(this.pager);

            this.updateAllDayLabelHeight(this.currentAllDayAreaHeight);
        }
        else {
            this.dayViewItemsContainer.removeView(this.timeRulerView);
            this.timeRulerView = null;
        }
    }

    /**
     * Counts whole calendar days between two times in either order, ignoring time of day, and
     * subtracts weekend days when weekends are hidden. Both scratch calendars are left changed.
     */
    private int daysBetween(long date1, long date2) {
        this.calendar.setTimeInMillis(date1 < date2 ? date1 : date2);
        this.calendar2.setTimeInMillis(date1 < date2 ? date2 : date1);
        long earlyDate = this.calendar.getTimeInMillis();

        if (this.calendar.get(Calendar.YEAR) == this.calendar2.get(Calendar.YEAR)) {
            int daysDifference = this.calendar2.get(Calendar.DAY_OF_YEAR) - this.calendar.get(Calendar.DAY_OF_YEAR);
            if (!this.weekendsVisible) {
                daysDifference -= this.getWeekendDaysForRange(earlyDate, daysDifference);
            }

            return daysDifference;
        }

        // Across years, the later calendar steps back one year at a time, adding the length of
        // each year it lands in. Example: early day 364 of a 365-day year, late day 2 of the next:
        // one step adds 365, giving 365 - 364 + 2 = 3.
        int date2Days = 0;
        int daysFromYears = this.calendar2.get(Calendar.DAY_OF_YEAR);

        while (this.calendar2.get(Calendar.YEAR) > this.calendar.get(Calendar.YEAR)) {
            this.calendar2.add(Calendar.YEAR, -1);
            date2Days += this.calendar2.getActualMaximum(Calendar.DAY_OF_YEAR);
        }

        int daysDifference = date2Days - this.calendar.get(Calendar.DAY_OF_YEAR) + daysFromYears;
        if (!this.weekendsVisible) {
            daysDifference -= this.getWeekendDaysForRange(earlyDate, daysDifference);
        }

        return daysDifference;
    }

    /**
     * Counts weekend days among range consecutive days from startDate, including the start and
     * excluding the end. Example: a Friday with range 3 checks Friday, Saturday and Sunday and
     * returns 2, so Friday to Monday is 1 business day.
     */
    private int getWeekendDaysForRange(long startDate, int range) {
        this.calendar.setTimeInMillis(startDate);
        long date = startDate;
        int weekendDays = 0;

        for (int i = 0; i < range; i++) {
            if (CalendarTools.isWeekend(date)) {
                weekendDays++;
            }

            this.calendar.add(Calendar.DAY_OF_YEAR, 1);
            date = this.calendar.getTimeInMillis();
        }

        return weekendDays;
    }

    /**
     * A min or max of 0 is treated as unset.
     */
    private void countDays(RadCalendarView owner) {
        long min = owner.getMinDate();
        long max = owner.getMaxDate();

        this.setAnchorDate(owner.getDisplayDate());

        // No bounds: a fixed page span with the anchor in the middle.
        if (min == 0 && max == 0) {
            this.daysCount = MAX_COUNT;
            this.anchorPosition = MAX_COUNT / 2;
        }
        else if (max != 0) {
            this.daysCount = this.daysBetween(min, max) + 1;
            this.anchorPosition = this.daysBetween(min, this.anchorDate);
        }
        else {
            this.daysCount = MAX_COUNT;
            this.anchorPosition = this.daysBetween(min, this.anchorDate);
        }
    }

    /**
     * Order matters: the shared all-day height is found first, then applied to every page, the
     * pager and the ruler header, and the pinned content is realigned last. Example: day events
     * 1440, tallest all-day 60, week-day 0 gives a pager height of 1500.
     */
    private void updatePage(int pagePosition) {
        int firstViewInViewportIndex = this.getFirstViewIndexFromPosition(pagePosition);
        int lastViewInViewportIndex = this.getLastViewIndexFromPosition(pagePosition);

        this.currentAllDayAreaHeight = this.calculateMaxAllDayHeight(firstViewInViewportIndex, lastViewInViewportIndex);
        this.updateAllDayAreaHeight(this.currentAllDayAreaHeight);
        this.updateViewPagerHeight(this.currentDayEventsViewHeight + this.currentAllDayAreaHeight + this.weekDayViewHeight);
        this.updateAllDayLabelHeight(this.currentAllDayAreaHeight);
        this.updateAllDayViewsVerticalPosition(this.getScrollY());
    }

    private void handlePageChanged(int position) {
        this.currentPagePosition = position;

        this.updatePage(this.currentPagePosition);

        // If the page is not instantiated yet, the owner's display date and the visible range are
        // left as they were.
        this.currentDisplayDate = this.findDateByItem(position);
        if (this.currentDisplayDate != NOT_FOUND) {
            radCalendarView.setDisplayDate(this.currentDisplayDate);
            this.setVisibleRange();
        }
    }

    private long findDateByItem(int position) {
        // Searches only the pages the pager currently holds as children.
        int childCount = pager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View item = this.pager.getChildAt(i);
            if (item instanceof CalendarDayViewItem) {
                CalendarDayViewItem calendarDayViewItem = (CalendarDayViewItem) item;
                if (calendarDayViewItem.position() == position) {
                    return calendarDayViewItem.date();
                }
            }
        }

        return NOT_FOUND;
    }

    private int calculateMaxAllDayHeight(final int firstVisiblePosition, final int lastVisiblePosition) {
        // The field doubles as the running maximum inside the callback; pages in the range with a
        // null event list are skipped, and with no all-day content the result stays 0.
        this.currentAllDayAreaHeight = 0;
        foreachDayViewItems(new Procedure<CalendarDayViewItem>() {
            @Override
            public void apply(CalendarDayViewItem calendarDayViewItem) {
                int currentItemPosition = calendarDayViewItem.position();
                if (currentItemPosition >= firstVisiblePosition && currentItemPosition <= lastVisiblePosition) {
                    List<Event> events = calendarDayViewItem.events();
                    if (events != null) {
                        int desiredHeight = calendarDayViewItem.getAllDayEventsView().getDesiredHeight();
                        if (desiredHeight > CalendarDayView.this.currentAllDayAreaHeight) {
                            CalendarDayView.this.currentAllDayAreaHeight = desiredHeight;
                        }
                    }
                }
            }
        });

        return this.currentAllDayAreaHeight;
    }

    private void updateAllDayAreaHeight(final int height) {
        foreachDayViewItems(new Procedure<CalendarDayViewItem>() {
            @Override
            public void apply(CalendarDayViewItem calendarDayViewItem) {
                final ViewGroup allDayEventsViewContainer = calendarDayViewItem.getAllDayEventsViewContainer();

                // Applied to every instantiated page, not only those in view, so pages sliding in
                // already match. A height of 0 hides the container with GONE; the layout request
                // is posted to run after the current call returns.
                if (height > 0) {
                    allDayEventsViewContainer.setVisibility(VISIBLE);
                    allDayEventsViewContainer.getLayoutParams().height = height;
                    CalendarDayView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            allDayEventsViewContainer.requestLayout();
                        }
                    });
                }
                else {
                    allDayEventsViewContainer.setVisibility(GONE);
                }
            }
        });
    }

    private void updateAllDayLabelHeight(int currentAllDayAreaHeight) {
        if (this.dayEventsViewStyle.getTimeRulerViewPinned() && this.timeRulerView != null) {
            final RadBorder headerView = this.timeRulerView.getHeaderView();
            // The ruler header spans the week-day header and the all-day strip, and the all-day
            // label sits below the week-day header through its top margin; the cast needs the
            // label's parent to be a FrameLayout.
            headerView.getLayoutParams().height = currentAllDayAreaHeight + this.weekDayViewHeight;

            final RadBorder allDayLabelContainer = this.timeRulerView.getAllDayLabelContainer();
            allDayLabelContainer.getLayoutParams().height = currentAllDayAreaHeight;
            ((FrameLayout.LayoutParams)allDayLabelContainer.getLayoutParams()).topMargin = this.weekDayViewHeight;

            this.post(new Runnable() {
                @Override
                public void run() {
                    headerView.requestLayout();
                }
            });
        }
    }

    private void updateViewPagerHeight(final int height) {
        // Compares against the pager's current height, so an unchanged height costs no layout;
        // otherwise each page's day-events view is asked to lay out again for the new height.
        if (this.pager.getHeight() != height) {
            this.pager.getLayoutParams().height = height;
            this.foreachDayViewItems(new Procedure<CalendarDayViewItem>() {
                @Override
                public void apply(CalendarDayViewItem calendarDayViewItem) {
                    calendarDayViewItem.getDayEventsView().requestLayout();
                }
            });
        }
    }

    private void updateAllDayViewsVerticalPosition(final int newScrollPosition) {
        this.foreachDayViewItems(new Procedure<CalendarDayViewItem>() {
            @Override
            public void apply(CalendarDayViewItem calendarDayViewItem) {
                // Setting Y to the scroll offset cancels the ScrollView's scrolling for this
                // content, keeping it at the top of the viewport.
                calendarDayViewItem.staticContent.setY(newScrollPosition);
            }
        });

        if (this.dayEventsViewStyle.getTimeRulerViewPinned() && this.timeRulerView != null) {
            this.timeRulerView.getHeaderView().setY(newScrollPosition);
        }
    }

    private void foreachDayViewItems(Procedure<CalendarDayViewItem> action) {
        int childCount = this.pager.getChildCount();
        // Children that are not day pages are skipped.
        for (int i = 0; i < childCount; i++) {
            View item = this.pager.getChildAt(i);
            if (item instanceof CalendarDayViewItem) {
                CalendarDayViewItem calendarDayViewItem = (CalendarDayViewItem) item;
                action.apply(calendarDayViewItem);
            }
        }
    }

    private void updateTimeRulerLayoutParams() {
        if (this.dayEventsViewStyle.getTimeRulerViewPinned() && this.timeRulerView != null) {
            LinearLayout.LayoutParams timeRulerViewLayoutParams = (LinearLayout.LayoutParams) timeRulerView.getLayoutParams();
            // Params are created when the ruler has none yet; height matches the parent and width
            // always follows the style.
            if (timeRulerViewLayoutParams == null) {
                timeRulerViewLayoutParams = new LinearLayout.LayoutParams(this.dayEventsViewStyle.getTimeRulerViewWidth(), LayoutParams.MATCH_PARENT);
            }
            timeRulerViewLayoutParams.width = this.dayEventsViewStyle.getTimeRulerViewWidth();
            this.timeRulerView.setLayoutParams(timeRulerViewLayoutParams);
        }
    }

    private void createTimeRulerView() {
        this.timeRulerView = new DayViewTimeRulerView(this, this.getContext());
        this.updateTimeRulerLayoutParams();
        // The ruler starts at whatever time the shared calendar holds at this moment.
        this.timeRulerView.setDateStart(this.calendar.getTimeInMillis());
    }

    /**
     * Moves the calendar by daysToAdd weekdays in either direction, skipping weekend days within
     * each step, and returns its new time. Example: Friday plus 1 passes Saturday and Sunday and
     * stops on Monday; Monday minus 1 gives Friday. Zero leaves the calendar where it is, even on
     * a weekend. The passed calendar is changed.
     */
    private long addBusinessDays(Calendar currentCalendar, int daysToAdd) {
        int addDayParameter = 1;
        if (daysToAdd < 0) {
            addDayParameter = -1;
            daysToAdd *= -1;
        }

        for (int i = 0; i < daysToAdd; i++) {
            do {
                currentCalendar.add(Calendar.DAY_OF_YEAR, addDayParameter);
            } while (CalendarTools.isWeekend(currentCalendar.getTimeInMillis()));
        }

        return currentCalendar.getTimeInMillis();
    }

    private void setAnchorDate(long date) {
        // With weekends hidden, a weekend date moves forward to the next weekday, so Saturday and
        // Sunday both anchor on Monday. A fresh default Calendar is used here rather than the
        // shared ones.
        if (!this.weekendsVisible && CalendarTools.isWeekend(date)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);
            this.anchorDate = this.addBusinessDays(calendar, 1);
        }
        else {
            this.anchorDate = date;
        }
    }

    private void performScrollToTime(long time, boolean animated) {
        // The offset is the time's position within its own day, as measured by the day-events
        // style.
        long date = CalendarTools.getDateStart(time);
        int verticalPosition = (int) DayViewTimeHelper.timeToVerticalPosition(time, date, this.dayEventsViewStyle);
        
        if (animated) {
            this.smoothScrollTo(0, verticalPosition);
        }
        else {
            this.scrollTo(0, verticalPosition);
        }
    }

    private void setVisibleRange() {
        // Example: three visible days starting at midnight of day D end one millisecond before
        // midnight after D plus 3, so the last moment of D plus 2 is included.
        this.visibleRangeStart = CalendarTools.getDateStart(this.radCalendarView.getDisplayDate());
        this.calendar.setTimeInMillis(this.visibleRangeStart);
        this.calendar.add(Calendar.DAY_OF_MONTH, this.visibleDays);
        this.calendar.add(Calendar.MILLISECOND, -1);
        this.visibleRangeEnd = this.calendar.getTimeInMillis();
    }

    private boolean shouldScrollToTime(long time) {
        return time >= this.visibleRangeStart && time <= this.visibleRangeEnd;
    }

    private boolean shouldScrollToEvent(Event event) {
        long eventStartDate = CalendarTools.getDateStart(event.getStartDate());
        long eventEndDate = CalendarTools.getDateStart(event.getEndDate());

        // Compares at day level: the event overlaps when it ends on or after the first visible day
        // and starts on or before the last.
        return eventEndDate >= this.visibleRangeStart && eventStartDate <= this.visibleRangeEnd;
    }

    private Long timeOfEventToScrollTo(Event event) {
        // The event's start is preferred when it falls in view; otherwise an event that overlaps
        // the visible days by date, such as one that began the day before, scrolls to the start of
        // the display date.
        long startDate = event.getStartDate();
        if (this.shouldScrollToTime(startDate)) {
            return startDate;
        }
        if (this.shouldScrollToEvent(event)) {
            return CalendarTools.getDateStart(this.radCalendarView.getDisplayDate());
        }
        return null;
    }

    /**
     * Pages are CalendarDayViewItem views used directly as the ViewPager's item keys.
     */
    class CalendarDayViewPagerAdapter extends PagerAdapter {
        public CalendarDayViewPagerAdapter() {
            super();
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes a fraction of the pager width; with three visible days and the
            // default width of 1, each page gets a third.
            return  super.getPageWidth(position) / CalendarDayView.this.visibleDays;
        }

        @Override
        public int getCount() {
            return daysCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and recreate all instantiated
            // pages instead of keeping them.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The created view is both added to the container and returned as the key, matching
            // the identity check in isViewFromObject.
            CalendarDayViewItem itemView = createDayViewItem(container, position);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
