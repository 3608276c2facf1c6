/*
 * Robolectric tests, with native graphics so drawn pixels can be read, for RadCalendarView's day
 * and multi-day views. They cover layout of overlapping events, the all-day strip, the ruler,
 * today shading and the current-time line, paging within bounds and with weekends hidden,
 * scrolling to a time or an event, special slots, tap listeners and style setters. setUp fills one
 * calendar in a 400x700 activity with three timed events, an all-day holiday and a read-only slot,
 * all today, and the default shown view is a day view. The helpers walk the view tree: a row whose
 * last child is the ViewPager of day pages. y converts a time to a pixel through the view's own
 * style, so expectations follow its scale.
 */
package com.fenrato.widget.calendar.dayview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenrato.widget.calendar.CalendarTools;
import com.fenrato.widget.calendar.RadCalendarView;
import com.fenrato.widget.calendar.events.Event;
import com.fenrato.widget.calendar.events.EventAdapter;
import com.fenrato.widget.calendar.slots.SlotAdapter;
import com.fenrato.widget.calendar.slots.SpecialSlot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DayViewTest {
    /**
     * Hour and day in milliseconds; D is 24 H.
     */
    private static final long H = 3600_000L;
    private static final long D = 24 * H;

    private Activity activity;
    private RadCalendarView calendar;
    private final long today = CalendarTools.getDateStart(System.currentTimeMillis());
    private Event standup;
    private Event lunch;
    private Event review;
    private Event holiday;
    private SpecialSlot readOnly;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        calendar = new RadCalendarView(activity);
        standup = new Event("Standup", today + 9 * H, today + 10 * H);
        lunch = new Event("Lunch", today + 9 * H + H / 2, today + 12 * H);
        lunch.setEventColor(Color.rgb(255, 193, 7));
        review = new Event("Review", today + 10 * H + H / 2, today + 11 * H);
        holiday = new Event("Holiday", today, today + D);
        holiday.setAllDay(true);
        calendar.setEventAdapter(new EventAdapter(new ArrayList<>(Arrays.asList(standup, lunch, review, holiday))));
        readOnly = new SpecialSlot(today + 13 * H, today + 14 * H + H / 2);
        readOnly.setIsReadOnly(true);
        calendar.setSlotAdapter(new SlotAdapter(Arrays.asList(readOnly)));
        // setContentView comes after both adapters are set, so the first layout already holds
        // events and the slot.
        activity.setContentView(calendar, new ViewGroup.LayoutParams(400, 700));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CalendarDayView dayView() {
        return (CalendarDayView) calendar.getShownView();
    }

    /**
     * The day view's first child is the row holding, in multi-day mode, the pinned ruler and then
     * the pager.
     */
    private LinearLayout row() {
        return (LinearLayout) dayView().getChildAt(0);
    }

    private ViewPager pager() {
        LinearLayout row = row();
        return (ViewPager) row.getChildAt(row.getChildCount() - 1);
    }

    /**
     * Only pages the pager has already created are searched, and dates are compared by day start
     * because a page's date may carry a time.
     */
    private CalendarDayViewItem page(long date) {
        ViewPager pager = pager();
        for (int i = 0; i < pager.getChildCount(); i++) {
            CalendarDayViewItem item = (CalendarDayViewItem) pager.getChildAt(i);
            if (CalendarTools.getDateStart(item.date()) == date) {
                return item;
            }
        }
        throw new AssertionError("no page for " + date);
    }

    /**
     * Searches only the direct children of the grid's first child for a TextView with that exact
     * text.
     */
    private static View viewOf(CalendarDayViewItem page, String title) {
        ViewGroup content = (ViewGroup) page.getDayEventsView().getChildAt(0);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(title)) {
                return child;
            }
        }
        throw new AssertionError("no view for " + title);
    }

    /**
     * Depth-first search that returns the first view of the type, or null when none exists.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The view must already be laid out with a non-zero size, since createBitmap rejects zero
     * dimensions.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Position is measured from today's start using the current style, so changes to the style's
     * scale move expected values with it.
     */
    private int y(long time) {
        return (int) DayViewTimeHelper.timeToVerticalPosition(time, today, dayView().getDayEventsViewStyle());
    }

    @Test
    public void theDisplayDatePageShowsEventsStripRulerTodayAndTheCurrentTime() {
        CalendarDayViewItem page = page(today);
        View standupView = viewOf(page, "Standup");
        View lunchView = viewOf(page, "Lunch");
        View reviewView = viewOf(page, "Review");
        // Standup's top must sit about one pixel below its start line, within 2 px.
        assertEquals(y(today + 9 * H) + 1, standupView.getTop(), 2);
        // Lunch overlaps Standup and so is placed in a column to its right.
        assertTrue(lunchView.getLeft() >= standupView.getRight());
        // Review starts after Standup ends, so it takes Standup's column, beside Lunch
        assertEquals(standupView.getLeft(), reviewView.getLeft());
        assertTrue(reviewView.getRight() <= lunchView.getLeft());

        assertEquals(1, page.getAllDayEventsView().getChildCount());
        assertTrue(page.getAllDayEventsViewContainer().getHeight() > 0);
        assertNotNull(find(page.getDayEventsView(), DayViewTimeRulerView.class));

        DayEventsView grid = page.getDayEventsView();
        Bitmap bitmap = draw(grid);
        DayEventsViewStyle style = dayView().getDayEventsViewStyle();
        // The pixel 3 px from the right edge on the current-time line must have the indicator
        // colour.
        int nowY = y(System.currentTimeMillis());
        assertEquals(style.getCurrentTimeIndicatorColor(), bitmap.getPixel(grid.getWidth() - 3, nowY));
        // Picks a free spot away from now: 2:00 when now is after 20:00, otherwise 22:00, each
        // plus 5 px; no event or slot covers either hour.
        int freeY = nowY > y(today + 20 * H) ? y(today + 2 * H) + 5 : y(today + 22 * H) + 5;
        // Tomorrow's grid is transparent at that spot while today's is not, which shows today's
        // shading.
        assertEquals(0, Color.alpha(draw(page(today + D).getDayEventsView()).getPixel(grid.getWidth() - 3, freeY)));
        assertNotEquals(0, Color.alpha(bitmap.getPixel(grid.getWidth() - 3, freeY)));
        // today's shading starts right after the ruler
        assertNotEquals(0, Color.alpha(bitmap.getPixel(style.getTimeRulerViewWidth() + 3, freeY)));
    }

    @Test
    public void pagingMovesTheDisplayDateWithinBoundsAndSkipsWeekends() {
        int start = pager().getCurrentItem();
        // Moving the pager one page forward moves the display date one day.
        pager().setCurrentItem(start + 1);
        idle();
        assertEquals(today + D, CalendarTools.getDateStart(calendar.getDisplayDate()));
        calendar.setDisplayDate(today + 3 * D + 5 * H);
        idle();
        // A display date three days ahead at 5:00 selects the page three ahead.
        assertEquals(start + 3, pager().getCurrentItem());

        calendar.setDisplayDate(today);
        calendar.setMinDate(today - D);
        calendar.setMaxDate(today + D);
        idle();
        // Bounds of one day either side leave three pages, today in the middle at index 1.
        assertEquals(3, pager().getAdapter().getCount());
        assertEquals(1, pager().getCurrentItem());

        calendar.setMinDate(0);
        calendar.setMaxDate(0);
        // Finds the next Friday, or today if it is one.
        Calendar friday = Calendar.getInstance();
        friday.setTimeInMillis(today);
        while (friday.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
            friday.add(Calendar.DAY_OF_YEAR, 1);
        }
        calendar.setDisplayDate(friday.getTimeInMillis());
        dayView().setWeekendsVisible(false);
        idle();
        int fridayPage = pager().getCurrentItem();
        // With weekends hidden, the page after Friday must be Monday.
        pager().setCurrentItem(fridayPage + 1);
        idle();
        Calendar shown = Calendar.getInstance();
        shown.setTimeInMillis(calendar.getDisplayDate());
        assertEquals(Calendar.MONDAY, shown.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * direction -1 drags from x = 350 to 50 in 50 px moves, toward the next page; direction 1
     * drags from 50 to 350. Idling for a second lets the pager settle.
     */
    private void swipe(int direction) {
        long now = SystemClock.uptimeMillis();
        int y = pager().getHeight() / 2;
        pager().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200 - 150 * direction, y, 0));
        for (int i = 1; i <= 6; i++) {
            pager().dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, 200 - 150 * direction + 50 * direction * i, y, 0));
        }
        pager().dispatchTouchEvent(MotionEvent.obtain(now, now + 70, MotionEvent.ACTION_UP, 200 + 150 * direction, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void afterAPageChangeNewAllDayEventsShowInTheStripAndReportTheirTaps() {
        final List<Event> tapped = new ArrayList<>();
        dayView().setEventViewTapListener(tapped::add);
        // Removing the holiday leaves the strip empty before the page change.
        calendar.setEventAdapter(new EventAdapter(Arrays.asList(standup)));
        idle();
        // Swiping forward and back returns to today's page after the pager has moved through
        // pages.
        swipe(-1);
        swipe(1);
        // The day view is scrolled 300 px before the all-day event arrives.
        dayView().scrollTo(0, 300);
        Event trip = new Event("Trip", today, today + D);
        trip.setAllDay(true);
        calendar.setEventAdapter(new EventAdapter(Arrays.asList(standup, trip)));
        idle();
        CalendarDayViewItem page = page(today);
        assertTrue(page.getAllDayEventsViewContainer().getHeight() > 0);
        // The page's staticContent must sit at y 300, matching the scroll, so the strip stays at
        // the top of the visible area.
        assertEquals(300, page.staticContent.getY(), 0);

        View tripView = page.getAllDayEventsView().getChildAt(0);
        int[] at = new int[2];
        tripView.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        // The tap goes through the window's decor view at window coordinates 5 px inside the trip
        // view, so it follows normal touch dispatch.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        idle();
        assertEquals(Arrays.asList(trip), tapped);
    }

    /**
     * Finds the page at the pager's current position, checks that it matches the calendar's
     * display date and returns its day start.
     */
    private long shownDate() {
        ViewPager pager = pager();
        for (int i = 0; i < pager.getChildCount(); i++) {
            CalendarDayViewItem item = (CalendarDayViewItem) pager.getChildAt(i);
            if (item.position() == pager.getCurrentItem()) {
                assertEquals(CalendarTools.getDateStart(item.date()), CalendarTools.getDateStart(calendar.getDisplayDate()));
                return CalendarTools.getDateStart(item.date());
            }
        }
        throw new AssertionError("no current page");
    }

    @Test
    public void hidingWeekendsKeepsTheDisplayDateInBothViews() {
        Calendar day = Calendar.getInstance();
        // A Friday at least a week ahead, so the dates below are all in the future.
        day.setTimeInMillis(today + 7 * D);
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        long friday = day.getTimeInMillis();
        calendar.setDisplayDate(friday + 3 * D);
        idle();
        dayView().setWeekendsVisible(false);
        idle();
        // friday + 3 * D is a Monday, a business day, so hiding weekends leaves it selected.
        assertEquals(friday + 3 * D, shownDate());
        dayView().setWeekendsVisible(true);
        calendar.setDisplayDate(friday + D);
        idle();
        dayView().setWeekendsVisible(false);
        idle();
        // a hidden Saturday gives the next business day
        assertEquals(friday + 3 * D, shownDate());
        calendar.setDisplayDate(friday + 10 * D);
        idle();
        assertEquals(friday + 10 * D, shownDate());

        // The same rule must hold in multi-day mode, with Thursday, friday - D, kept as shown.
        calendar.setDisplayMode(RadCalendarView.CalendarDisplayMode.MultiDay);
        idle();
        calendar.setDisplayDate(friday - D);
        idle();
        ((CalendarMultiDayView) dayView()).setWeekendsVisible(false);
        idle();
        assertEquals(friday - D, shownDate());
    }

    @Test
    public void scrollToTimeAndToEvent() {
        dayView().scrollToTime(today + 8 * H, false);
        // Scrolling to 8:00 puts that time at the top of the scrolled area.
        assertEquals(y(today + 8 * H), dayView().getScrollY());
        dayView().scrollToEvent(review, false);
        assertEquals(y(review.getStartDate()), dayView().getScrollY());
        // An all-day event and a time on another day both leave the scroll where Review put it.
        dayView().scrollToEvent(holiday, false);
        assertEquals(y(review.getStartDate()), dayView().getScrollY());
        dayView().scrollToTime(today + 3 * D, false);
        assertEquals(y(review.getStartDate()), dayView().getScrollY());
    }

    /**
     * The tap lands at x = 200 in the given view's coordinates, inside the event area for a 400 px
     * wide grid.
     */
    private void tap(View view, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 200, y, 0));
        idle();
    }

    @Test
    public void slotsAreColouredAndTapsReachTheirListeners() {
        CalendarDayViewItem page = page(today);
        ViewGroup content = (ViewGroup) page.getDayEventsView().getChildAt(0);
        // The slot is the first child of the grid's content, ahead of the event views.
        View slotView = content.getChildAt(0);
        assertEquals(readOnly.getSlotColor(), ((ColorDrawable) slotView.getBackground()).getColor());
        assertEquals(y(today + 13 * H), slotView.getTop());
        assertEquals(y(today + 14 * H + H / 2), slotView.getBottom());

        final List<long[]> taps = new ArrayList<>();
        // Each tap is stored as exact time, slot start and end, free start and end, and 1 or 0 for
        // read-only.
        dayView().addTimeSlotTappedListener((exact, start, end, freeStart, freeEnd, isReadOnly) ->
                taps.add(new long[] { exact, start, end, freeStart, freeEnd, isReadOnly ? 1 : 0 }));
        DayEventsView grid = page.getDayEventsView();
        // the grid learns its time slots when it is drawn, as before any tap on a screen
        draw(grid);
        // A 12:30 tap falls in the 12:00-13:00 slot, which is wholly free and not read-only; the
        // exact time may be off by up to one minute.
        tap(grid, y(today + 12 * H + H / 2));
        long[] tapped = taps.get(0);
        assertEquals(today + 12 * H + H / 2, tapped[0], 60_000);
        assertEquals(today + 12 * H, tapped[1]);
        assertEquals(today + 13 * H, tapped[2]);
        assertEquals(today + 12 * H, tapped[3]);
        assertEquals(today + 13 * H, tapped[4]);
        assertEquals(0, tapped[5]);
        // 13:30 lies inside the read-only slot, so the flag must be 1.
        tap(grid, y(today + 13 * H + H / 2));
        assertEquals(1, taps.get(1)[5]);
        // 14:00-15:00 with the read-only slot ending at 14:30 leaves 14:30-15:00 free
        tap(grid, y(today + 14 * H + 3 * H / 4));
        assertEquals(today + 14 * H, taps.get(2)[1]);
        assertEquals(today + 15 * H, taps.get(2)[2]);
        assertEquals(today + 14 * H + H / 2, taps.get(2)[3]);
        assertEquals(today + 15 * H, taps.get(2)[4]);
        assertEquals(0, taps.get(2)[5]);

        final List<Event> tappedEvents = new ArrayList<>();
        dayView().setEventViewTapListener(tappedEvents::add);
        idle();
        // Clicking the Lunch view must report exactly the Lunch event.
        viewOf(page(today), "Lunch").performClick();
        assertEquals(Arrays.asList(lunch), tappedEvents);
    }

    @Test
    public void newAdaptersLocaleAndBoundsShowAtOnce() {
        Event late = new Event("Late call", today + 20 * H, today + 21 * H);
        calendar.setEventAdapter(new EventAdapter(Arrays.asList(late)));
        idle();
        assertNotNull(viewOf(page(today), "Late call"));
        // The new adapter has no all-day event, so the strip must be empty.
        assertEquals(0, page(today).getAllDayEventsView().getChildCount());

        SpecialSlot morning = new SpecialSlot(today + 6 * H, today + 7 * H);
        calendar.setSlotAdapter(new SlotAdapter(Arrays.asList(morning)));
        idle();
        View slotView = ((ViewGroup) page(today).getDayEventsView().getChildAt(0)).getChildAt(0);
        assertEquals(y(today + 6 * H), slotView.getTop());

        // The locale reaches the view and its time label format at once, without idling.
        calendar.setLocale(Locale.GERMAN);
        assertEquals(Locale.GERMAN, dayView().locale());
        assertEquals(new java.text.SimpleDateFormat("h a", Locale.GERMAN).format(today + 15 * H),
                dayView().getDayEventsViewStyle().getTimeLabelFormat().format(today + 15 * H));

        // A min of yesterday puts today on page index 1.
        calendar.setMinDate(today - D);
        idle();
        assertEquals(1, pager().getCurrentItem());
        calendar.setMaxDate(today + 2 * D);
        idle();
        // Bounds from yesterday to two days ahead give four pages.
        assertEquals(4, pager().getAdapter().getCount());

        // without a slot view adapter the grid keeps its time lines and ruler
        dayView().setSlotDayViewAdapter(null);
        idle();
        assertNotNull(find(page(today).getDayEventsView(), DayViewTimeRulerView.class));
    }

    @Test
    public void theMultiDayViewShowsFiveDaysWithWeekDaysAndAPinnedRuler() {
        Event conference = new Event("Conference", today + 2 * D, today + 3 * D);
        conference.setAllDay(true);
        calendar.setEventAdapter(new EventAdapter(Arrays.asList(standup, conference)));
        calendar.setDisplayMode(RadCalendarView.CalendarDisplayMode.MultiDay);
        idle();
        // In multi-day mode the ruler sits before the pages in the row, not inside any page.
        assertTrue(row().getChildAt(0) instanceof DayViewTimeRulerView);
        int pageWidth = page(today).getWidth();
        // Five pages share the width left after the ruler, within 1 px.
        assertEquals((400 - row().getChildAt(0).getWidth()) / 5, pageWidth, 1);
        for (int i = 0; i < 5; i++) {
            CalendarDayViewItem day = page(today + i * D);
            // Day i starts i page widths to the right of today's page.
            assertEquals(i * (400 - row().getChildAt(0).getWidth()) / 5.0, day.getLeft() - page(today).getLeft(), 1);
            assertNotNull(find(day, WeekDayView.class));
        }
        // the strip takes the height of the all-day event two days to the right
        assertTrue(page(today).getAllDayEventsViewContainer().getHeight() > 0);
        assertSame(null, find(page(today).getDayEventsView(), DayViewTimeRulerView.class));
    }

    @Test
    public void styleSettersChangeWhatIsDrawn() {
        DayEventsViewStyle style = dayView().getDayEventsViewStyle();
        int left = viewOf(page(today), "Standup").getLeft();
        // Setting a start offset of 30 must move Standup 28 px to the right.
        style.setEventsOffsetStart(30);
        idle();
        assertEquals(left + 30 - 2, viewOf(page(today), "Standup").getLeft());

        style.setTodayBackgroundColor(Color.BLUE);
        idle();
        DayEventsView grid = page(today).getDayEventsView();
        // Samples 18:00 when now is before noon, otherwise 3:00, plus 8 px, so the current-time
        // line cannot cover the pixel.
        long awayFromNow = System.currentTimeMillis() - today < 12 * H ? 18 * H : 3 * H;
        assertEquals(Color.BLUE, draw(grid).getPixel(grid.getWidth() - 3, y(today + awayFromNow) + 8));

        // Once hidden, the current-time pixel must no longer have the indicator colour.
        style.setCurrentTimeIndicatorVisible(false);
        idle();
        grid = page(today).getDayEventsView();
        int nowY = y(System.currentTimeMillis());
        assertNotEquals(style.getCurrentTimeIndicatorColor(), draw(grid).getPixel(grid.getWidth() - 3, nowY));

        // A new all-day style with elevation 6 must reach the views in the strip.
        AllDayEventsViewStyle allDayStyle = new AllDayEventsViewStyle(dayView());
        allDayStyle.setElevation(6);
        dayView().setAllDayEventsViewStyle(allDayStyle);
        idle();
        assertEquals(6f, page(today).getAllDayEventsView().getChildAt(0).getElevation(), 0);
    }
}
