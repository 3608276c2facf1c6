package com.fenrato.widget.calendar.dayview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenrato.widget.calendar.CalendarTools;
import com.fenrato.widget.calendar.events.Event;
import com.fenrato.widget.calendar.slots.SpecialSlot;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Only the constructor taking a day item is public, so the view cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class DayEventsView extends DayEventsViewBase
{
	private ArrayList<EventsRegion> regions = new ArrayList<DayEventsView.EventsRegion>();
	private ArrayList<SlotsRegion> slotsRegions = new ArrayList<DayEventsView.SlotsRegion>();

	private CalendarDayTimeLineView timeLineView;
	private LinearLayout timeLineContainer;
	private DayViewTimeRulerView timeRulerView;
	private Paint linePaint;
	private Paint backgroundPaint;
	private Paint currentTimeIndicatorPaint;
	private DayEventsViewStyle dayEventsViewStyle;
	private long timeLinesInterval;
	private float lastTapVerticalPosition;
	private long dateStart;
	private CalendarDayView calendarDayView;
	private List<SpecialSlot> slots = new ArrayList<SpecialSlot>();

	private SlotDayViewAdapter slotAdapter;

	private ArrayList<View> slotsViews = new ArrayList<View>();
	Handler invalidateViewHandler = new Handler();
	/**
	 * Repaints once a minute so the current time indicator moves. It re-posts itself until removed
	 * on detach.
	 * Repaints once a minute and reposts itself, so the indicator follows the clock until the
	 * callbacks are removed on detach.
	 */
	private Runnable invalidateViewTask = new Runnable() {
		public void run() {
			invalidate();
			scheduleInvalidateViewTask();
		}
	};

	private boolean isInvalidateViewTaskScheduled = false;
	private static final int MILLISECONDS_IN_A_MINUTE = 1000 * 60;

	private DayEventsView(Context context) {
		super(null, context);
	}

	public DayEventsView(CalendarDayViewItem dayViewItem, Context context) {
		super(dayViewItem, context);

		this.calendarDayView = dayViewItem.dayView();
		this.dayEventsViewStyle = this.calendarDayView.getDayEventsViewStyle();
		this.timeLinesInterval = dayEventsViewStyle.getTimeLinesInterval();

		this.backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(dayEventsViewStyle.getBackgroundColor());

		this.currentTimeIndicatorPaint = new Paint();
		currentTimeIndicatorPaint.setAntiAlias(true);
		currentTimeIndicatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		currentTimeIndicatorPaint.setColor(dayEventsViewStyle.getCurrentTimeIndicatorColor());
		currentTimeIndicatorPaint.setStrokeWidth(dayEventsViewStyle.getCurrentTimeIndicatorWidth());

		this.timeLineContainer = new LinearLayout(context);
		this.timeLineContainer.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		if (!dayEventsViewStyle.getTimeRulerViewPinned()) {
			this.timeRulerView = new DayViewTimeRulerView(this.calendarDayView, context);
			this.timeRulerView.setDateStart(this.dateStart);
			this.timeRulerView.setLayoutParams(new LinearLayout
					.LayoutParams(
					dayEventsViewStyle.getTimeRulerViewWidth(),
					LinearLayout.LayoutParams.MATCH_PARENT));

			this.timeLineContainer.addView(this.timeRulerView);
		}

		this.timeSlots = new ArrayList<Long>();

		this.timeLineView = new CalendarDayTimeLineView(context);
		this.timeLineContainer.addView(this.timeLineView);

		mainContent().addView(this.timeLineContainer);

		this.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				long timeSlotStartDate = 0;
				long timeSlotEndDate = 0;
				long startDateAllowedSlot = 0;
				long endDateAllowedSlot = 0;
				long tappedTime = DayViewTimeHelper.verticalPositionToTime(lastTapVerticalPosition, date(), dayEventsViewStyle);
				boolean isReadonlyTapped = false;
				long endTime = dayEventsViewStyle.getEndTime();
				// Taps below the configured end time are not reported, and the slot bounds stay 0.
				if (tappedTime <= endTime + dateStart) {
					timeSlotStartDate = getTimeSlotStart(tappedTime);
					timeSlotEndDate = getTimeSlotEnd(timeSlotStartDate);
					startDateAllowedSlot = timeSlotStartDate;
					endDateAllowedSlot = timeSlotEndDate;
				}
				// A tap inside a read-only slot flags it and stops. Otherwise read-only slots that
				// start or end inside the tapped range shrink the allowed range. For example,
				// tapped 10:00–11:00 with read-only 10:30–12:00 allows 10:00–10:30.
				for (SpecialSlot slot : slots) {
					boolean isReadOnly = slot.getIsReadOnly();
					if (isReadOnly && tappedTime >= slot.getStartDate() && tappedTime <= slot.getEndDate()) {
						isReadonlyTapped = true;
						break;
					} else if (isReadOnly) {
						long startSlotDate = slot.getStartDate();
						long endSlotDate = slot.getEndDate();
						if (isDateBetweenRange(startSlotDate, timeSlotStartDate, timeSlotEndDate)) {
							if (endDateAllowedSlot > startSlotDate) {
								endDateAllowedSlot = startSlotDate;
							}
						}

						if (isDateBetweenRange(endSlotDate, timeSlotStartDate, timeSlotEndDate)) {
							if (startDateAllowedSlot < endSlotDate) {
								startDateAllowedSlot = endSlotDate;
							}
						}
					}
				}

				if (tappedTime <= endTime + dateStart) {
					calendarDayView.notifyTimeSlotTappedListeners(tappedTime, timeSlotStartDate, timeSlotEndDate,
							startDateAllowedSlot, endDateAllowedSlot, isReadonlyTapped);
				}
			}
		});
	}

	/**
	 * Inclusive at both ends.
	 */
	static boolean isDateBetweenRange(long date, long rangeStart, long rangeEnd) {

		if (date < rangeStart) {
			return false;
		} else if (date > rangeEnd) {
			return false;
		}

		return true;
	}

	/**
	 * For start 8h, end 17:30, interval 1h and spacing 100, 9.5 intervals give 100 * 9 + offsets +
	 * label size, plus 50 for the half interval. The compound assignment truncates that fraction
	 * to int.
	 * One line per interval boundary, both ends included, so heights span count-1 gaps. With a
	 * 0–24 h range, a 1 h interval and spacing 60, that is 25 lines and 24*60 = 1440 px plus the
	 * top and bottom offsets.
	 */
	static int calculateTotalHeight(DayEventsViewStyle dayEventsViewStyle) {
		float timeDifference = dayEventsViewStyle.getEndTime() - dayEventsViewStyle.getStartTime();
		float timeLinesIntervalFloat = dayEventsViewStyle.getTimeLinesInterval();
		float incompletePart = timeDifference / timeLinesIntervalFloat;
		int timeLinesCount = (int) Math.floor(incompletePart);
		int intervalValue = dayEventsViewStyle.getTimeLinesSpacing();

		int totalHeight = intervalValue * timeLinesCount
				+ dayEventsViewStyle.getTopOffset() +
				dayEventsViewStyle.getBottomOffset() +
				dayEventsViewStyle.getTimeLabelTextSize();

		double remainingPartOfTheLineValue = incompletePart - timeLinesCount;
		if (remainingPartOfTheLineValue != 0) {
			totalHeight += intervalValue * remainingPartOfTheLineValue;
		}

		return totalHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs first so getMeasuredWidth() is valid when measureRegions() computes column widths.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The content always gets the full timeline height, whatever height the parent offered.
		// The height always comes from the style, whatever the parent allows. Regions are measured
		// after the content because they read getMeasuredWidth.
		int hourLabelHeight = calculateTotalHeight(this.dayEventsViewStyle);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(hourLabelHeight, MeasureSpec.EXACTLY);
		mainContent().measure(widthMeasureSpec, heightMeasureSpec);
		// Region geometry depends on the measured width, so it is recomputed on every measure
		// pass.
		measureEventRegions();
		measureSlotsRegions();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Positions come from the LayoutInfo built in onMeasure. Slots are laid out before events.
		super.onLayout(changed, l, t, r, b);
		int slotsRegionsCount = this.slotsRegions.size();
		for (int a = 0; a < slotsRegionsCount; a++) {
			SlotsRegion currentRegion = this.slotsRegions.get(a);

			for (int i = 0; i < currentRegion.slotViews.size(); i++) {
				View currentSlotView = currentRegion.slotViews.get(i);
				LayoutInfo currentSlotInfo =
						(LayoutInfo) currentRegion.slotInfos.get(i);
				measureAndLayoutSingleView(currentSlotView, currentSlotInfo);
			}
		}

		int regionsCount = regions.size();
		for (int a = 0; a < regionsCount; a++) {
			EventsRegion currentRegion = regions.get(a);

			// eventInfos and eventViews share indices within a region; each view is re-measured
			// exactly to its slot minus its margins before it is laid out.
			for (int i = 0; i < currentRegion.eventViews.size(); i++) {
				View currentEventView = currentRegion.eventViews.get(i);
				EventLayoutInfo currentEventInfo =
						currentRegion.eventInfos.get(i);
				measureAndLayoutSingleView(currentEventView, currentEventInfo);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Stored before super handles the touch, because the click listener fires from there and
		// reads this position.
		// Recorded before super handles the event, so the click listener, fired from within
		// super.onTouchEvent, reads the position of this same touch.
		this.lastTapVerticalPosition = event.getY();
		return super.onTouchEvent(event);
	}

	@Override
	protected void updateDate(long date)
	{
		super.updateDate(date);

		// Slot and position math measures times from this day start, not from the raw date.
		this.dateStart = CalendarTools.getDateStart(date);

		if (!this.dayEventsViewStyle.getTimeRulerViewPinned() && this.timeRulerView != null) {
			this.timeRulerView.setDateStart(date);
		}

		if (CalendarTools.isToday(date)) {
			this.backgroundPaint.setColor(dayEventsViewStyle.getTodayBackgroundColor());
		} else {
			this.backgroundPaint.setColor(dayEventsViewStyle.getBackgroundColor());
		}
	}

	protected void createSlotViews() {
		final ViewGroup mainContent = mainContent();

		// The time line container is removed and re-added after the slot views, so it stays the
		// last child and draws above them.
		mainContent.removeView(timeLineContainer);

		final int countOfSpecialSlotsViews = slotsViews.size();
		for (int i = 0; i < countOfSpecialSlotsViews; i++) {
			View view = slotsViews.get(i);
			mainContent.removeView(view);
		}

		slotsViews.clear();

		// Old slot views are removed even when there is nothing to recreate; the time line
		// container is put back in any case.
		if (this.slotAdapter == null || this.slots == null) {
			mainContent.addView(this.timeLineContainer);
			return;
		}

		for (SpecialSlot slot : this.slots) {
			final View view = this.slotAdapter.getSlotView(slot, date());
			this.slotsViews.add(view);
			mainContent.addView(view);
		}

		mainContent.addView(this.timeLineContainer);
	}

	void updateSlotAdapter(SlotDayViewAdapter slotAdapter) {
		// Compared by reference; passing the same adapter does not rebuild views.
		if (this.slotAdapter == slotAdapter) {
			return;
		}

		this.slotAdapter = slotAdapter;

		createSlotViews();
	}

	@Override
	protected void updateEvents(List<Event> events)
	{
		// Compared by reference; the same list instance is ignored even if its contents changed.
		if (events() == events)
		{
			return;
		}

		super.updateEvents(events);

		createEventRegions();
	}

	void updateSlots(List<SpecialSlot> slots)
	{
		if (this.slots == slots)
		{
			return;
		}

		this.slots = slots;

		// Views must exist before regions, since regions pair slots with views by index and are
		// skipped on a size mismatch.
		createSlotViews();
		createSlotsRegions();
	}

	private ArrayList<Long> timeSlots;

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		renderCurrentTimeIndicator(canvas);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the pending repaint so the handler no longer runs it after detach.
		if (this.isInvalidateViewTaskScheduled) {
			this.invalidateViewHandler.removeCallbacks(invalidateViewTask);
			this.isInvalidateViewTaskScheduled = false;
		}
	}

	/**
	 * Each slot gets its own region; slots are never grouped.
	 */
	void createSlotsRegions() {
		int size = this.slots.size();
		int slotsViewsSize = this.slotsViews.size();
		if (size != slotsViewsSize) {
			return;
		}

		this.slotsRegions.clear();

		for (int i = 0; i < size; i++) {
			SpecialSlot slot = this.slots.get(i);
			View slotView = this.slotsViews.get(i);
			SlotsRegion newRegion = new SlotsRegion();
			newRegion.addSlot(slot, slotView);
			this.slotsRegions.add(newRegion);
		}
	}

	/**
	 * Groups events into overlap regions by comparing each event only with the latest region, so
	 * events must arrive ordered by start. A region extends while an event starts before the
	 * region's running end. For example 9–10, 9:30–11 and 11–12 give two regions, because 11 is
	 * not before 11. An empty list still yields one empty region.
	 */
	void createEventRegions() {
		int size = events().size();
		int eventViewsSize = this.eventViews().size();
		// Events and their views are paired by index, so nothing is rebuilt until both lists have
		// the same size.
		// Regions pair events with views by index; when the counts differ the old regions are kept
		// unchanged.
		if (size != eventViewsSize) {
			// inconsistent state
			return;
		}

		this.regions.clear();
		int regionIndex = 0;
		EventsRegion currentRegion = new EventsRegion();
		// With no events a single empty region is still added.
		if (size > 0) {
			currentRegion.addEvent(events().get(0), eventViews().get(0));
		}

		this.regions.add(currentRegion);
		for (int i = 1; i < size; i++) {
			Event e = events().get(i);
			View eventView = eventViews().get(i);
			currentRegion = this.regions.get(regionIndex);

			// Each event is compared only against the latest region, and it joins that region when
			// it starts before the region's furthest end.
			if (e.getStartDate() < currentRegion.endTime) {
				currentRegion.addEvent(e, eventView);
			} else {
				EventsRegion newRegion = new EventsRegion();
				newRegion.addEvent(e, eventView);
				this.regions.add(newRegion);
				regionIndex++;
			}
		}
	}

	void measureEventRegions() {
		if (this.regions == null) {
			return;
		}

		for (EventsRegion region : regions) {
			region.measureEvents();
		}
	}

	void measureSlotsRegions() {
		if (this.slotsRegions == null) {
			return;
		}

		for (SlotsRegion region : slotsRegions) {
			region.measureSlots();
		}
	}

	class EventsRegion {
		private long startTime;
		private long endTime;
		private ArrayList<Event> events = new ArrayList<Event>();
		private ArrayList<View> eventViews = new ArrayList<View>();
		private ArrayList<EventLayoutInfo> eventInfos;

		void addEvent(Event event, View eventView) {
			this.startTime = Math.min(this.startTime, event.getStartDate());
			this.endTime = Math.max(this.endTime, event.getEndDate());
			this.events.add(event);
			this.eventViews.add(eventView);
		}

		void measureEvents() {
			this.eventInfos = new ArrayList<EventLayoutInfo>();
			int[] columnBottoms = new int[this.events.size()];
			int column = 0;
			int columnsCount = 1;

			int eventsSpacing = dayEventsViewStyle.getEventsSpacing();
			int eventsPartialSpacing = eventsSpacing / 2;
			// Bottom edge of the visible range; events that end later are clipped to it.
			int endTimeYCord = (int) timeToVerticalPosition(DayEventsView.this.dateStart + dayEventsViewStyle.getEndTime());
			for (int i = 0; i < this.events.size(); i++) {
				Event currentEvent = events.get(i);
				int currentEventViewYStart = (int) timeToVerticalPosition(currentEvent.getStartDate());
				int currentEventViewYEnd = (int) timeToVerticalPosition(currentEvent.getEndDate());
				// Very short events still get at least the minimum height.
				currentEventViewYEnd = Math.max(currentEventViewYEnd, currentEventViewYStart + dayEventsViewStyle.getMinEventHeight());

				// Clips events to the configured end time and, where possible, moves the top up to
				// keep the minimum height.
				if (endTimeYCord < currentEventViewYEnd) {
					currentEventViewYEnd = endTimeYCord;
					// When an event is clipped at the bottom, its start moves up to keep the
					// minimum height, unless it already starts below the bottom edge.
					if (currentEventViewYStart < endTimeYCord) {
						currentEventViewYStart = Math.min(currentEventViewYStart, currentEventViewYEnd - dayEventsViewStyle.getMinEventHeight());
					}
				}

				// The column is the first one whose last event has ended by this event's top.
				// columnBottoms holds the bottom of the last event placed in each column, and has
				// room for one column per event. Events starting above the top (negative)
				// never shift.
				while (columnBottoms[column] > currentEventViewYStart && currentEventViewYStart >= 0) {
					column++;
				}

				// Remembers this event's bottom for the column it took, for the events after it.
				columnBottoms[column] = currentEventViewYEnd;
				EventLayoutInfo eventInfo = new EventLayoutInfo();
				// Splits the spacing between top and bottom. With spacing 4, top moves down 2 and
				// bottom moves up 2.
				// Half the spacing goes above each event and the rest below, so stacked events are
				// separated by a full spacing. With spacing 5, top = start+2 and bottom = end-3.
				eventInfo.top = currentEventViewYStart + eventsPartialSpacing;
				eventInfo.bottom = currentEventViewYEnd - eventsSpacing + eventsPartialSpacing;
				eventInfo.column = column;
				this.eventInfos.add(eventInfo);
				if (column > columnsCount - 1) {
					columnsCount = column + 1;
				}

				column = 0;
			}

			// With width 400, offsets 10 and 10, an unpinned ruler of 50 and 3 columns with
			// spacing 5, startOrigin is 60 and width is (330 - 10) / 3 = 106.
			int availableWidth = getMeasuredWidth() - dayEventsViewStyle.getEventsOffsetEnd();
			int startOrigin = dayEventsViewStyle.getEventsOffsetStart();
			// An unpinned ruler sits inside this view, so events start to its right.
			if (!dayEventsViewStyle.getTimeRulerViewPinned()) {
				startOrigin += dayEventsViewStyle.getTimeRulerViewWidth();
			}
			availableWidth -= startOrigin;
			// Gaps between columns are removed first, then the rest is split evenly. For a 300 px
			// span, spacing 10 and 3 columns, each column is 93 px and lefts are at +0, +103 and
			// +206.
			availableWidth = availableWidth - eventsSpacing * (columnsCount - 1);
			final int eventWidth = (int) ((float) availableWidth / (float) columnsCount);
			final int delta = eventWidth + eventsSpacing;
			for (int i = 0; i < this.events.size(); i++) {
				EventLayoutInfo eventInfo = eventInfos.get(i);
				eventInfo.left = startOrigin + eventInfo.column * delta;
				eventInfo.right = eventInfo.left + eventWidth;
			}
		}

	}

	class SlotsRegion {

		private ArrayList<SpecialSlot> slots = new ArrayList<SpecialSlot>();
		private ArrayList<View> slotViews = new ArrayList<View>();
		private ArrayList<LayoutInfo> slotInfos;

		void addSlot(SpecialSlot slot, View slotView) {
			this.slots.add(slot);
			this.slotViews.add(slotView);
		}

		void measureSlots() {
			this.slotInfos = new ArrayList<LayoutInfo>();

			int endTimeYCord = (int) timeToVerticalPosition(DayEventsView.this.dateStart + dayEventsViewStyle.getEndTime());
			for (int i = 0; i < this.slots.size(); i++) {
				SpecialSlot currentSlot = slots.get(i);
				int currentSlotViewYStart = (int) timeToVerticalPosition(currentSlot.getStartDate());
				int currentSlotViewYEnd = (int) timeToVerticalPosition(currentSlot.getEndDate());
				// Slots have no minimum height, only a bottom not above the top.
				currentSlotViewYEnd = Math.max(currentSlotViewYEnd, currentSlotViewYStart);

				if (endTimeYCord < currentSlotViewYEnd) {
					currentSlotViewYEnd = endTimeYCord;
					if (currentSlotViewYStart < endTimeYCord) {
						currentSlotViewYStart = Math.min(currentSlotViewYStart, currentSlotViewYEnd);
					}
				}

				LayoutInfo slotInfo = new LayoutInfo();
				slotInfo.top = currentSlotViewYStart;
				slotInfo.bottom = currentSlotViewYEnd;

				// Slots span to the full width. Left stays 0 when the ruler is pinned.
				int endOrigin = getMeasuredWidth();
				if (!dayEventsViewStyle.getTimeRulerViewPinned()) {
					slotInfo.left = dayEventsViewStyle.getTimeRulerViewWidth();
				}

				slotInfo.right = endOrigin;

				this.slotInfos.add(slotInfo);
			}
		}
	}

	private float timeToVerticalPosition(long time) {
		return DayViewTimeHelper.timeToVerticalPosition(time, this.dateStart, this.dayEventsViewStyle);
	}

	/**
	 * Returns the slot just before the first slot at or after the given time; 0 marks "not found".
	 * If the time is past every slot, the last slot is used. With slots 8:00 and 9:00, a tap at
	 * 8:30 gives 8:00.
	 */
	private long getTimeSlotStart(long time) {
		long result = 0;
		// timeSlots is filled only while drawing, so before the first draw this falls back to the
		// start time of the day.
		long lastTimeSlot = dateStart + this.dayEventsViewStyle.getStartTime();
		for (long timeSlot : this.timeSlots) {
			if (timeSlot >= time) {
				result = lastTimeSlot;
				break;
			}

			lastTimeSlot = timeSlot;
		}

		if (result == 0) {
			result = lastTimeSlot;
		}

		return result;
	}

	private long getTimeSlotEnd(long timeSlotStart) {
		long result = 0;
		// indexOf gives -1 when the start is not a drawn line, so the first line is used.
		// If the start is not in the list, indexOf gives -1 and the end becomes the first slot.
		int nextTimeSlotIndex = this.timeSlots.indexOf(timeSlotStart) + 1;
		if (nextTimeSlotIndex < this.timeSlots.size()) {
			result = this.timeSlots.get(nextTimeSlotIndex);
		} else {
			result = this.date() + this.dayEventsViewStyle.getEndTime();
		}

		return result;
	}

	private void renderCurrentTimeIndicator(Canvas canvas) {
		if (!dayEventsViewStyle.getCurrentTimeIndicatorVisible()) {
			return;
		}

		Calendar currentTime = Calendar.getInstance();
		long currentTimeMillis = currentTime.getTimeInMillis();

		// Checks the day shown by this view, not the current day. The indicator is drawn only on
		// today's view.
		// The indicator is drawn only on the view whose date is today.
		currentTime.setTimeInMillis(date());
		if (!CalendarTools.isToday(currentTime.getTimeInMillis())) {
			return;
		}

		float indicatorLineTop = timeToVerticalPosition(currentTimeMillis);
		int currentTimeIndicatorRadius = dayEventsViewStyle.getCurrentTimeIndicatorRadius();
		// Shifts the circle right by its radius plus the grid line width and 1 pixel, so it is not
		// cut at the left edge.
		// Places the circle one pixel past the grid line, so the circle does not overlap the
		// line.
		int indicatorLineLeft = getLeft()
				+ currentTimeIndicatorRadius + calendarDayView.getGridLinesWidth() + 1;

		canvas.drawLine(getLeft(), indicatorLineTop, getRight(), indicatorLineTop, currentTimeIndicatorPaint);
		canvas.drawCircle(indicatorLineLeft, indicatorLineTop, currentTimeIndicatorRadius, currentTimeIndicatorPaint);

		// Starts the repeating repaint once. After that the task re-posts itself.
		// Only one repeating task is kept; the flag stops every later draw from posting
		// another.
		if (!this.isInvalidateViewTaskScheduled) {
			scheduleInvalidateViewTask();
			this.isInvalidateViewTaskScheduled = true;
		}
	}

	private void scheduleInvalidateViewTask() {
		this.invalidateViewHandler.postDelayed(this.invalidateViewTask, MILLISECONDS_IN_A_MINUTE);
	}

	class CalendarDayTimeLineView extends View
	{
		CalendarDayTimeLineView(Context context) {
			super(context);
			// Sets the outer view's linePaint, so lines use the style values read at construction.
			linePaint = new Paint();
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setColor(dayEventsViewStyle.getTimeLinesColor());
			linePaint.setStrokeWidth(dayEventsViewStyle.getTimeLinesWidth());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// Fully transparent backgrounds are not filled.
			// A transparent background skips the rect draw entirely.
			if (backgroundPaint.getColor() != Color.TRANSPARENT) {
				canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
			}

			renderSlots(canvas);

		}

		protected void renderSlots(Canvas canvas) {
			long startDate = dateStart + dayEventsViewStyle.getStartTime();
			long endDate = dateStart + dayEventsViewStyle.getEndTime();
			// The time slot list is rebuilt on every draw, and taps look up slots from the last
			// draw.
			// Rebuilt on every draw, and tap-to-slot lookup uses whatever the last draw recorded.
			DayEventsView.this.timeSlots.clear();
			for (long time = startDate; time <= endDate; time += timeLinesInterval) {
				// Boundary lines are skipped when there is no offset to show them. They are then
				// also missing from the time slot list.
				// A line at the range's end is drawn only when the bottom offset leaves room for
				// it, and likewise at the start with the top offset.
				if (dayEventsViewStyle.getBottomOffset() <= 0 && time == endDate) {
					continue;
				} else if (dayEventsViewStyle.getTopOffset() <= 0 && time == startDate) {
					continue;
				}

				renderSlot(canvas, time);
			}
		}

		private void renderSlot(Canvas canvas, long time) {

			// Recorded even when lines are hidden, so slot lookup does not depend on line
			// visibility.
			DayEventsView.this.timeSlots.add(time);
			int timeTop = (int) timeToVerticalPosition(time);

			if (dayEventsViewStyle.getTimeLinesVisible()) {
				int timeLineStart = dayEventsViewStyle.getTimeLinesOffsetStart();
				int timeLineEnd = getRight() - dayEventsViewStyle.getTimeLinesOffsetEnd();
				if (!dayEventsViewStyle.getTimeRulerViewPinned()) {
					timeLineEnd -= dayEventsViewStyle.getTimeRulerViewWidth();
				}

				canvas.drawLine(timeLineStart, timeTop, timeLineEnd, timeTop, linePaint);
			}
		}
	}

	class LayoutInfo {
		int top;
		int left;
		int right;
		int bottom;
	}

	class EventLayoutInfo extends LayoutInfo {
		int column;
	}

	/**
	 * Views must carry MarginLayoutParams; margins shrink the exact size given to the child.
	 */
	private void measureAndLayoutSingleView(View view, LayoutInfo input) {
		MarginLayoutParams lp =
				(MarginLayoutParams) view.getLayoutParams();
		int width = input.right - lp.rightMargin - input.left - lp.leftMargin;
		int height = input.bottom - lp.bottomMargin - input.top - lp.topMargin;
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		view.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		view.layout(input.left + lp.leftMargin, input.top + lp.topMargin,
				input.right - lp.rightMargin, input.bottom - lp.bottomMargin);
	}
}
