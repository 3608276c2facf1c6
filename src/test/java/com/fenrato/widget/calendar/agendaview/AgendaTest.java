/*
 * Robolectric tests that drive a RadCalendarView in agenda mode inside a bare activity. They check
 * the rows its agenda adapter builds: month, week and day header rows interleaved with appointment
 * rows. They also cover loading and trimming at either end, two-way sync with the display date,
 * row clicks, styles, the sticky month header and the all-day and multi-day texts. Every test gets
 * its view through show, which idles the main looper before returning. Rows are turned into short
 * strings by describe, so a whole adapter list can be matched against a sequence that everyDay
 * builds alongside the events it creates.
 */
package com.fenrato.widget.calendar.agendaview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrato.widget.calendar.CalendarTools;
import com.fenrato.widget.calendar.R;
import com.fenrato.widget.calendar.RadCalendarView;
import com.fenrato.widget.calendar.agendaview.styles.AgendaAppointmentStyle;
import com.fenrato.widget.calendar.agendaview.styles.AgendaMonthItemStyle;
import com.fenrato.widget.calendar.events.Event;
import com.fenrato.widget.calendar.events.EventAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest {
    /**
     * One hour in milliseconds; D is 24 of them, 86,400,000 ms, and the tests place events with
     * sums such as today + 8 * D + 10 * H.
     */
    private static final long H = 3600_000L;
    private static final long D = 24 * H;

    /**
     * Day start of the current time, taken once per test instance; tests compare row dates and the
     * calendar's display date against it.
     */
    private final long today = CalendarTools.getDateStart(System.currentTimeMillis());
    /**
     * Set by show and used afterwards to change bounds, display date, locale or adapter on the
     * same calendar.
     */
    private RadCalendarView calendar;

    /**
     * The event adapter and Agenda display mode are set before the calendar is attached at
     * 400x700, so the first layout already builds agenda rows; the cast relies on agenda mode
     * showing a CalendarAgendaLayout.
     */
    private CalendarAgendaLayout show(List<Event> events) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        calendar = new RadCalendarView(activity);
        calendar.setEventAdapter(new EventAdapter(events));
        calendar.setDisplayMode(RadCalendarView.CalendarDisplayMode.Agenda);
        activity.setContentView(calendar, new ViewGroup.LayoutParams(400, 700));
        idle();
        return (CalendarAgendaLayout) calendar.getShownView();
    }

    /**
     * Runs the tasks already posted to the main looper, so layout passes and posted updates finish
     * before a test reads rows or positions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Makes 9:00-10:00 meetings every third day from -days up to, but not including, +days. For
     * days = 30, i runs -30, -27, ..., 27, giving 20 events, and i = 0 yields "Meeting 0" today.
     */
    private static List<Event> everyThirdDay(int days) {
        List<Event> events = new ArrayList<>();
        long today = CalendarTools.getDateStart(System.currentTimeMillis());
        for (int i = -days; i < days; i += 3) {
            events.add(new Event("Meeting " + i, today + i * D + 9 * H, today + i * D + 10 * H));
        }
        return events;
    }

    /**
     * Appointment rows are named by their header. Other rows become their class name with
     * "CalendarAgenda" and "Item" removed, plus the MM-dd date; a CalendarAgendaDayItem on March
     * 13 gives "Day 03-13".
     */
    private static String describe(CalendarAgendaItemBase item) {
        String date = new SimpleDateFormat("MM-dd").format(item.getItemDate());
        if (item instanceof CalendarAgendaAppointmentItem) {
            return ((CalendarAgendaAppointmentItem) item).getHeader();
        }
        return item.getClass().getSimpleName().replace("CalendarAgenda", "").replace("Item", "") + " " + date;
    }

    /**
     * Assumes the agenda's layout manager is a LinearLayoutManager; the result is an adapter
     * position, or RecyclerView.NO_POSITION when nothing is laid out.
     */
    private static int firstShown(CalendarAgendaView agenda) {
        return ((LinearLayoutManager) agenda.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /**
     * Returns null when the row at that position is not currently laid out, which tests use to
     * check that a row is on screen.
     */
    private static View shownRow(CalendarAgendaView agenda, int position) {
        return agenda.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Covers every item the adapter holds, including rows loaded but scrolled out of view.
     */
    private static List<String> rows(CalendarAgendaView agenda) {
        List<String> rows = new ArrayList<>();
        for (CalendarAgendaItemBase item : agenda.getAgendaAdapter().getItems()) {
            rows.add(describe(item));
        }
        return rows;
    }

    @Test
    public void theAgendaListsMonthWeekDayAndAppointmentRowsAroundTheDisplayDate() {
        Event early = new Event("Early", today + 8 * H, today + 9 * H);
        Event late = new Event("Late", today + 18 * H, today + 19 * H);
        Event later = new Event("Next week", today + 8 * D + 10 * H, today + 8 * D + 11 * H);
        // The events are passed out of order; the expected rows below require appointments within
        // a day to follow start time.
        CalendarAgendaView agenda = show(new ArrayList<>(Arrays.asList(late, early, later))).getAgendaView();
        List<String> rows = rows(agenda);
        String day = new SimpleDateFormat("MM-dd").format(new Date(today));
        // The list opens with today's day row as the first visible row, followed by its two
        // appointments.
        int first = firstShown(agenda);
        assertEquals(Arrays.asList("Day " + day, "Early", "Late"), rows.subList(first, first + 3));
        assertTrue(rows.contains("Next week"));
        long days = rows.stream().filter(row -> row.startsWith("Day ")).count();
        // Only today and today + 8 get day rows, so days without events produce no day row.
        assertEquals(2, days);
        assertTrue(rows.stream().filter(row -> row.startsWith("Week ")).count() >= 2);
        assertTrue(rows.stream().anyMatch(row -> row.startsWith("Month ")));
        assertTrue(agenda.getChildCount() > 3);
        // The adapter's items list and its reported count must agree.
        assertEquals(agenda.getAgendaAdapter().getItemCount(), rows.size());
    }

    /**
     * Scrolls so the row sits at the top, then measures and lays out at an exact size so the
     * layout manager places rows at once; idling afterwards lets any loads triggered by the scroll
     * run.
     */
    private void scrollTo(CalendarAgendaView agenda, int position) {
        ((LinearLayoutManager) agenda.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        agenda.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(660, View.MeasureSpec.EXACTLY));
        agenda.layout(0, 0, 400, 660);
        idle();
    }

    /**
     * Parsed in the default time zone, so the result is local midnight of that day.
     */
    private static long date(String day) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime();
    }

    /**
     * One or two events a day from min to max, and every row that they give, in order.
     */
    private static List<String> everyDay(long min, long max, int firstDayOfWeek, List<Event> events) {
        // The strings use the same forms as describe, so the result can be compared directly with
        // rows(agenda).
        List<String> rows = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        // The loop includes the max day itself and steps by calendar day from min.
        for (day.setTimeInMillis(min); day.getTimeInMillis() <= max; day.add(Calendar.DATE, 1)) {
            String date = new SimpleDateFormat("MM-dd").format(day.getTime());
            // On a month's first day the month row comes before a week row, and both come before
            // the day row.
            if (day.get(Calendar.DATE) == 1) {
                rows.add("Month " + date);
            }
            if (day.get(Calendar.DAY_OF_WEEK) == firstDayOfWeek) {
                rows.add("Week " + date);
            }
            // Even dates get two events and three rows, odd dates one event and two rows. For
            // 03-02 the rows are "Day 03-02", "A 03-02", "B 03-02" and the events run 9:00-10:00
            // and 10:00-11:00.
            boolean two = day.get(Calendar.DATE) % 2 == 0;
            rows.addAll(Arrays.asList("Day " + date, "A " + date, "B " + date).subList(0, two ? 3 : 2));
            long start = CalendarTools.getDateStart(day.getTimeInMillis());
            // With events null only the expected rows are built, which lets the same dates be
            // checked against a different first day of the week.
            for (int i = 0; events != null && i < (two ? 2 : 1); i++) {
                events.add(new Event((i == 0 ? "A " : "B ") + date, start + (9 + i) * H, start + (10 + i) * H));
            }
        }
        return rows;
    }

    @Test
    public void loadsAtEitherEndContinueTheRowsWhateverTheirKind() throws Exception {
        long min = date("2031-03-01");
        long max = date("2031-12-31");
        List<Event> events = new ArrayList<>();
        // Expected full sequence from March 1 to December 31 with Sunday-started weeks.
        List<String> all = everyDay(min, max, Calendar.SUNDAY, events);
        CalendarAgendaView agenda = show(events).getAgendaView();
        AgendaViewAdapter adapter = agenda.getAgendaAdapter();
        // The bounds are set after the first layout, so the agenda must rebuild its rows for them.
        calendar.setMinDate(min);
        calendar.setMaxDate(max);
        // a display date before the min date: the held back month row stands once
        calendar.setDisplayDate(date("2031-02-20"));
        idle();
        // An index of 0 means the list starts exactly at the first expected row, March 1's month
        // row, with nothing before the min date.
        adapter.onTopReached();
        assertEquals(0, Collections.indexOfSubList(all, rows(agenda)));

        calendar.setDisplayDate(date("2031-06-15"));
        idle();
        // two loads at the top after every four at the bottom leave an end on any kind of row
        for (int i = 0; i < 30; i++) {
            // For i = 0..3, i / 2 is 0 or 1 and the list loads at the bottom; for i = 4 and 5 it
            // is 2 and the list loads at the top; the pattern then repeats.
            if ((i / 2) % 3 == 2) {
                adapter.onTopReached();
            } else {
                adapter.onBottomReached();
            }
            // Each load must leave the rows as one unbroken run of the expected sequence; the
            // message prints the current rows on failure.
            assertTrue(rows(agenda).toString(), Collections.indexOfSubList(all, rows(agenda)) >= 0);
        }

        // the calendar's first day of the week starts the week rows
        Calendar mondays = Calendar.getInstance();
        mondays.setFirstDayOfWeek(Calendar.MONDAY);
        // Replacing the calendar with a Monday-first one rebuilds the rows, which must then match
        // the sequence built with Monday-started weeks.
        calendar.setCalendar(mondays);
        idle();
        assertTrue(Collections.indexOfSubList(everyDay(min, max, Calendar.MONDAY, null), rows(agenda)) >= 0);
        // a Sunday without events starts the list at the Monday that begins its week
        calendar.setMaxDate(0);
        calendar.setDisplayDate(date("2032-01-04"));
        idle();
        // 2032-01-04 is a Sunday, and with Monday-first weeks it falls in the week that begins
        // Monday 2031-12-29.
        assertEquals("Week 12-29", rows(agenda).get(firstShown(agenda)));
    }

    @Test
    public void scrollingNearEitherEndLoadsMoreRowsAndTrims() {
        // About 267 events spread over 800 days, far more than the list holds at once.
        CalendarAgendaView agenda = show(everyThirdDay(400)).getAgendaView();
        AgendaViewAdapter adapter = agenda.getAgendaAdapter();
        Date first = adapter.getItems().get(0).getItemDate();
        Date last = adapter.getItems().get(adapter.getItemCount() - 1).getItemDate();
        // Reaching the last row loads later rows and drops rows from the top, so both ends move
        // later and the count stays at most 130.
        scrollTo(agenda, adapter.getItemCount() - 1);
        assertTrue(adapter.getItems().get(adapter.getItemCount() - 1).getItemDate().after(last));
        assertTrue(adapter.getItems().get(0).getItemDate().after(first));
        assertTrue(adapter.getItemCount() <= 130);
        first = adapter.getItems().get(0).getItemDate();
        last = adapter.getItems().get(adapter.getItemCount() - 1).getItemDate();
        // Reaching the first row does the reverse: earlier rows are loaded and rows are dropped
        // from the bottom.
        scrollTo(agenda, 0);
        assertTrue(adapter.getItems().get(0).getItemDate().before(first));
        assertTrue(adapter.getItems().get(adapter.getItemCount() - 1).getItemDate().before(last));

        // bounds close to the display date keep the list short: rows are added without trimming
        calendar.setMinDate(today - 10 * D);
        calendar.setMaxDate(today + 10 * D);
        idle();
        scrollTo(agenda, 0);
        // With bounds ten days either side, the layout manager must see the same item count as the
        // adapter.
        assertEquals(adapter.getItemCount(), agenda.getLayoutManager().getItemCount());
        // The first row may not fall before the min date.
        assertTrue(adapter.getItems().get(0).getItemDate().getTime() >= today - 10 * D);

        // a max date of 0 again means no bound
        calendar.setMaxDate(0);
        idle();
        // Lifting the bound again lets the list grow past the short bounded range.
        assertTrue(adapter.getItemCount() > 20);
        // A NO_POSITION report, -1, must be accepted without an exception.
        adapter.onFirstVisibleItemChanged(RecyclerView.NO_POSITION);
    }

    @Test
    public void theDisplayDateSyncsBothWaysAndAnAppointmentScrollsIntoView() {
        CalendarAgendaLayout layout = show(everyThirdDay(200));
        CalendarAgendaView agenda = layout.getAgendaView();
        AgendaViewAdapter adapter = agenda.getAgendaAdapter();
        int next = 0;
        // Finds the first day row whose date is not today, so that changing the first visible item
        // really changes the display date.
        while (!(adapter.getItems().get(next) instanceof CalendarAgendaDayItem)
                || adapter.getItems().get(next).getItemDate().getTime() == today) {
            next++;
        }
        // Reporting that row as first visible must set the calendar's display date to the row's
        // date.
        adapter.onFirstVisibleItemChanged(next);
        assertEquals(adapter.getItems().get(next).getItemDate().getTime(), calendar.getDisplayDate());

        // -200 + 3 * 70 = 10, so today + 10 days has a meeting and a day row, which must become
        // the first visible row.
        calendar.setDisplayDate(today + 10 * D);
        idle();
        int shown = firstShown(agenda);
        assertEquals(today + 10 * D, adapter.getItems().get(shown).getItemDate().getTime());
        assertTrue(adapter.getItems().get(shown) instanceof CalendarAgendaDayItem);

        // 150 days ahead is not on the every-third-day pattern, so this day holds only the far
        // event.
        Event far = new Event("Far away", today + 150 * D + 9 * H, today + 150 * D + 10 * H);
        List<Event> events = everyThirdDay(200);
        events.add(far);
        calendar.setEventAdapter(new EventAdapter(events));
        // The new adapter is set first so the far event has a row to scroll to; afterwards the row
        // must be laid out within the list's height and the display date must move to its day.
        agenda.scrollAppointmentIntoView(far);
        idle();
        int farRow = rows(agenda).indexOf("Far away");
        View farView = shownRow(agenda, farRow);
        assertTrue(farView != null && farView.getBottom() <= agenda.getHeight());
        assertEquals(today + 150 * D, calendar.getDisplayDate());
    }

    @Test
    public void scrollingUpAfterAJumpKeepsTheShownRowsInPlace() throws Exception {
        List<Event> events = new ArrayList<>();
        // Only the events are kept; the returned rows are not needed here.
        everyDay(date("2031-03-01"), date("2031-03-31"), Calendar.SUNDAY, events);
        Event sabbatical = new Event("Sabbatical", date("2034-06-01") + 9 * H, date("2034-06-01") + 10 * H);
        events.add(sabbatical);
        CalendarAgendaView agenda = show(events).getAgendaView();
        calendar.setDisplayDate(date("2031-03-12"));
        idle();
        // Jumps more than three years past the March 2031 events, so the rows around the jump are
        // newly built.
        agenda.scrollAppointmentIntoView(sabbatical);
        idle();
        agenda.scrollBy(0, -100);
        idle();
        List<CalendarAgendaItemBase> items = agenda.getAgendaAdapter().getItems();
        // 2034-06-01 is a Thursday, so 100 px up the first shown row is the week row of Sunday
        // 2034-05-28.
        assertEquals("Week 05-28", describe(items.get(firstShown(agenda))));
        // through several top loads the row first shown stays in view, the loaded rows above it
        for (int i = 0; i < 10; i++) {
            CalendarAgendaItemBase shown = items.get(firstShown(agenda));
            agenda.scrollBy(0, -600);
            idle();
            items = agenda.getAgendaAdapter().getItems();
            int now = items.indexOf(shown);
            assertTrue(describe(shown), now >= firstShown(agenda) && shownRow(agenda, now) != null);
        }
    }

    @Test
    public void aRowClickReachesTheListener() {
        CalendarAgendaView agenda = show(everyThirdDay(30)).getAgendaView();
        final List<CalendarAgendaItemBase> clicked = new ArrayList<>();
        // The listener collects every clicked item, so a duplicate or missing callback would
        // change the list.
        agenda.setItemClickedListener(clicked::add);
        idle();
        // Child 1 is the second laid-out row; its adapter position identifies the item the click
        // must report.
        View row = agenda.getChildAt(1);
        row.performClick();
        assertEquals(Arrays.asList(agenda.getAgendaAdapter().getItems().get(agenda.getChildAdapterPosition(row))), clicked);
    }

    @Test
    public void stylesChangeTheRowsWithDarkThemeDefaults() {
        // The night qualifier is set before show, so the views and the default styles are built
        // with night resources.
        RuntimeEnvironment.setQualifiers("+night");
        CalendarAgendaView agenda = show(everyThirdDay(30)).getAgendaView();
        assertEquals(Color.parseColor("#DEFFFFFF"), new AgendaMonthItemStyle().getMonthItemTextColor());
        final AgendaAppointmentStyle red = new AgendaAppointmentStyle();
        red.setAppointmentTitleTextColor(Color.RED);
        // The replacement adapter gives today's "Meeting 0" a red title style and returns null for
        // every other appointment.
        agenda.setAgendaAdapter(new AgendaViewAdapter(agenda) {
            @Override
            public AgendaAppointmentStyle getStyleForAppointment(CalendarAgendaAppointmentItem item) {
                return item.getHeader().equals("Meeting 0") ? red : null;
            }
        });
        idle();
        for (int i = 0; i < agenda.getChildCount(); i++) {
            View row = agenda.getChildAt(i);
            TextView title = row.findViewById(R.id.title_textview);
            // Only rows with a dates container are checked as appointment rows; "Meeting 0" must
            // be red and every other title black, so a null style leaves the default colour.
            if (row.findViewById(R.id.datesContainer) != null) {
                int expected = title.getText().toString().equals("Meeting 0") ? Color.RED : Color.BLACK;
                assertEquals(expected, title.getCurrentTextColor());
            }
        }
    }

    @Test
    public void theStickyMonthHeaderFollowsTheList() {
        CalendarAgendaLayout layout = show(everyThirdDay(400));
        CalendarAgendaView agenda = layout.getAgendaView();
        SimpleDateFormat month = new SimpleDateFormat("MMMM yyyy");
        // The header starts on today's month, formatted in the default locale.
        assertEquals(month.format(new Date(today)), layout.getStickyHeader().getText().toString());
        int nextMonth = firstShown(agenda);
        // The first shown row is today's day row, not a month row, so the next month row lies
        // further down.
        assertFalse(agenda.getAgendaAdapter().getItems().get(nextMonth) instanceof CalendarAgendaMonthItem);
        while (!(agenda.getAgendaAdapter().getItems().get(nextMonth) instanceof CalendarAgendaMonthItem)) {
            nextMonth++;
        }
        agenda.scrollBy(0, 1);
        scrollTo(agenda, nextMonth);
        agenda.scrollBy(0, 1);
        idle();
        Date shown = agenda.getAgendaAdapter().getItems().get(nextMonth).getItemDate();
        // Once the month row is scrolled to the top, the header must show that row's month.
        assertEquals(month.format(shown), layout.getStickyHeader().getText().toString());
    }

    @Test
    public void anAllDayRangeNamesItsLastDayAndTheHeaderFollowsLocaleAndTheme() throws Exception {
        RuntimeEnvironment.setQualifiers("+night");
        // The range ends at midnight of the 16th, so the last day shown is the 15th: the row must
        // read "13 - 15 March".
        Event fair = new Event("Fair", date("2031-03-13"), date("2031-03-16"));
        fair.setAllDay(true);
        CalendarAgendaLayout layout = show(new ArrayList<>(Arrays.asList(fair)));
        CalendarAgendaView agenda = layout.getAgendaView();
        calendar.setDisplayDate(date("2031-03-13"));
        idle();
        assertEquals(" /13 - 15 March/", text(shownRow(agenda, rows(agenda).indexOf("Fair")), R.id.multiday_textview));
        assertEquals("March 2031", layout.getStickyHeader().getText().toString());
        int background = ((ColorDrawable) layout.getStickyHeader().getBackground()).getColor();
        // Under night resources the header background must be dark, luminance below 0.5, and its
        // text light, above 0.5.
        assertTrue(Color.luminance(background) < 0.5f && Color.luminance(layout.getStickyHeader().getCurrentTextColor()) > 0.5f);

        calendar.setLocale(Locale.GERMANY);
        // The header changes to German month names as soon as the locale is set, without idling.
        assertEquals("März 2031", layout.getStickyHeader().getText().toString());
        // every agenda shares the rows' date format
        calendar.setLocale(Locale.getDefault());
    }

    /**
     * A field that is GONE or INVISIBLE reads as "", so tests can expect "" for hidden fields.
     */
    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void appointmentRowsTellAllDayAndMultiDayEvents() {
        Event holiday = new Event("Holiday", today, today + D);
        holiday.setAllDay(true);
        Event trip = new Event("Trip", today + 8 * H, today + 2 * D + 17 * H);
        // Starts at 22:00 yesterday and ends at 6:00 today, so it reaches into today's rows.
        Event overnight = new Event("Overnight", today - D + 22 * H, today + 6 * H);
        CalendarAgendaView agenda = show(new ArrayList<>(Arrays.asList(trip, overnight, holiday))).getAgendaView();
        List<String> rows = rows(agenda);
        int first = firstShown(agenda);
        // Today's order is the all-day event, then the event that started yesterday, then the trip
        // starting at 8:00.
        assertEquals(Arrays.asList("Holiday", "Overnight", "Trip"), rows.subList(first + 1, first + 4));
        View holidayRow = shownRow(agenda, first + 1);
        assertEquals("All-day", text(holidayRow, R.id.start_time_textview));
        assertEquals("", text(holidayRow, R.id.multiday_textview));
        SimpleDateFormat day = new SimpleDateFormat("dd");
        String span = " /" + day.format(new Date(today)) + " - "
                + new SimpleDateFormat("dd MMMM").format(new Date(today + 2 * D)) + "/";
        assertTrue(text(shownRow(agenda, first + 3), R.id.start_time_textview).startsWith("Starts 8:00"));
        // The span is checked only when start and end fall in the same month, since only that form
        // is built here.
        if (new SimpleDateFormat("MM").format(new Date(today)).equals(new SimpleDateFormat("MM").format(new Date(today + 2 * D)))) {
            assertEquals(span, text(shownRow(agenda, first + 3), R.id.multiday_textview));
        }
        // The trip shows on three days; the middle day's row must read "All-day" and the last
        // day's row must show its 17:00 end.
        int last = rows.lastIndexOf("Trip");
        int middle = rows.subList(0, last).lastIndexOf("Trip");
        assertEquals("All-day", text(shownRow(agenda, middle), R.id.start_time_textview));
        assertTrue(text(shownRow(agenda, last), R.id.end_time_textview).startsWith("Ends 5:00"));
    }
}
