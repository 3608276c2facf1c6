package com.fenrato.widget.calendar.dayview;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DayEventsView extends DayEventsViewBase {

	private static final int MILLISECONDS_IN_A_MINUTE = 60 * 1000;
	   
    Handler invalidateViewHandler = new Handler();

    private long dateStart;
    private ArrayList<EventsRegion> regions = new ArrayList<EventsRegion>();
    private Paint backgroundPaint;
    private Paint currentTimeIndicatorPaint;
    private CalendarDayView calendarDayView;
    private LinearLayout timeLineContainer;
    private DayViewTimeRulerView timeRulerView;
    private CalendarDayTimeLineView timeLineView;
    private Paint linePaint;
    private long timeLinesInterval;
    private ArrayList<Long> timeSlots;
    private float lastTapVerticalPosition;  
    private boolean isInvalidateViewTaskScheduled = false;
    private DayEventsViewStyle dayEventsViewStyle;

	private DayEventsView(Context context) {
		super(null, context);
    }
    
    public DayEventsView(CalendarDayViewItem dayViewItem, Context context) {
        super(dayViewItem, context);
        
        this.calendarDayView = dayViewItem.dayView();
        this.dayEventsViewStyle = this.calendarDayView.getDayEventsViewStyle();
        this.timeLinesInterval = this.dayEventsViewStyle.getTimeLinesInterval();
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setColor(this.dayEventsViewStyle.getBackgroundColor());
        
        this.currentTimeIndicatorPaint = new Paint();
        this.currentTimeIndicatorPaint.setAntiAlias(true);
        this.currentTimeIndicatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.currentTimeIndicatorPaint.setColor(this.dayEventsViewStyle.getCurrentTimeIndicatorColor());
        this.currentTimeIndicatorPaint.setStrokeWidth(this.dayEventsViewStyle.getCurrentTimeIndicatorWidth());

        this.timeLineContainer = new LinearLayout(context);
        FrameLayout.LayoutParams timeLineContainerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.timeLineContainer.setLayoutParams(timeLineContainerLayoutParams);
        if (this.dayEventsViewStyle.getTimeRulerViewPinned() == false) {
        	this.timeRulerView = new DayViewTimeRulerView(this.calendarDayView, context);
        	this.timeRulerView.setDateStart(this.dateStart);
        	LayoutParams timeRulerLayoutParams = new LayoutParams(this.dayEventsViewStyle.getTimeRulerViewWidth(), LayoutParams.MATCH_PARENT);
        	this.timeRulerView.setLayoutParams(timeRulerLayoutParams);
        	timeLineContainer.addView(this.timeRulerView);
        }
        
        this.timeSlots = new ArrayList<Long>();
        
        this.timeLineView = new CalendarDayTimeLineView(context);
        this.timeLineContainer.addView(this.timeLineView);
        mainContent().addView(this.timeLineContainer);
        
        this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                long exactTime = DayViewTimeHelper.
                		verticalPositionToTime(lastTapVerticalPosition, date(), dayEventsViewStyle);
                long startTime = getTimeSlotStart(exactTime);
                long endTime = getTimeSlotEnd(startTime);
                calendarDayView.notifyTimeSlotTappedListeners(exactTime, startTime, endTime);			
			}
		});
    }
    
    /**
     * One line per interval boundary, both ends included, so heights span count-1 gaps. With a
     * 0–24 h range, a 1 h interval and spacing 60, that is 25 lines and 24*60 = 1440 px plus the
     * top and bottom offsets.
     */
    static int calculateTotalHeight(DayEventsViewStyle style) {
    	long millisecondsToDraw = style.getEndTime() - style.getStartTime();
        int timeLinesCount = (int)(millisecondsToDraw / style.getTimeLinesInterval()) + 1;
        int totalHeight = (timeLinesCount - 1) * style.getTimeLinesSpacing() +
        		style.getTopOffset() + style.getBottomOffset();
        return totalHeight;    	
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Runs first so getMeasuredWidth() is valid when measureRegions() computes column widths.
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	int totalHeight = DayEventsView.calculateTotalHeight(this.dayEventsViewStyle);
        // The content always gets the full timeline height, whatever height the parent offered.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY);
        mainContent().measure(widthMeasureSpec, heightMeasureSpec);
        // Region geometry depends on the measured width, so it is recomputed on every measure
        // pass.
        measureRegions();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    	int eventRegionsSize = regions.size();
        // eventInfos and eventViews share indices within a region; each view is re-measured
        // exactly to its slot minus its margins before it is laid out.
        for (int i = 0; i < eventRegionsSize; i++) {
        	EventsRegion region = regions.get(i);
        	for (int j = 0; j < region.eventViews.size(); j++) {
        		View view = region.eventViews.get(j); 
        		MarginLayoutParams layoutParams = (MarginLayoutParams)view.getLayoutParams();
        		EventLayoutInfo eventLayoutInfo = region.eventInfos.get(j);
        		int eventWidth = eventLayoutInfo.right - layoutParams.rightMargin - eventLayoutInfo.left - layoutParams.leftMargin;
        		int eventHeight = eventLayoutInfo.bottom - layoutParams.bottomMargin - eventLayoutInfo.top - layoutParams.topMargin; 
        		int w = MeasureSpec.makeMeasureSpec(eventWidth, MeasureSpec.EXACTLY);
        		int h = MeasureSpec.makeMeasureSpec(eventHeight, MeasureSpec.EXACTLY);
        		view.measure(w, h);
        		view.layout(eventLayoutInfo.left + layoutParams.leftMargin, eventLayoutInfo.top + layoutParams.topMargin, 
        				eventLayoutInfo.right - layoutParams.rightMargin, eventLayoutInfo.bottom - layoutParams.bottomMargin);
        	}
        }
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Recorded before super handles the event, so the click listener, fired from within
    	// super.onTouchEvent, reads the position of this same touch.
    	this.lastTapVerticalPosition = event.getY();
    	return super.onTouchEvent(event);
    }
    
    @Override
    protected void updateDate(long date) {
        super.updateDate(date); 
        
        // Slot and position math measures times from this day start, not from the raw date.
        this.dateStart = CalendarTools.getDateStart(date);       
        if (this.dayEventsViewStyle.getTimeRulerViewPinned() == false && this.timeRulerView != null) {
        	this.timeRulerView.setDateStart(date);
        }
        if (CalendarTools.isToday(date)) {
        	this.backgroundPaint.setColor(this.dayEventsViewStyle.getTodayBackgroundColor());
        }
    }
    
    @Override
    protected void updateEvents(List<Event> events) {
    	super.updateEvents(events);
        createRegions();
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	super.dispatchDraw(canvas);  
        renderCurrentTimeIndicator(canvas);
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	if (this.isInvalidateViewTaskScheduled) {
    		this.invalidateViewHandler.removeCallbacks(invalidateViewTask);
    	}
    }
    
    void createRegions() {
    	// Regions pair events with views by index; when the counts differ the old regions are kept
    	// unchanged.
    	int eventsSize = events().size();
        int eventViewsSize = eventViews().size();
        if (eventsSize != eventViewsSize) {
            // inconsistent state
            return;
        }
    	regions.clear();
        int currentRegionIndex = 0;
        EventsRegion currentRegion = new EventsRegion();
        // With no events a single empty region is still added.
        if (eventsSize > 0) {
        	currentRegion.addEvent(events().get(0), eventViews().get(0));	
        }
        regions.add(currentRegion);
        for (int i = 1; i < eventsSize; i++) {
        	Event e = events().get(i);
        	View eventView = eventViews().get(i);
        	currentRegion = regions.get(currentRegionIndex);
        	// Each event is compared only against the latest region, and it joins that region when
        	// it starts before the region's furthest end.
        	if (e.getStartDate() < currentRegion.endTime) {
        		currentRegion.addEvent(e, eventView);
        	} else {
        		EventsRegion newRegion = new EventsRegion();
        		newRegion.addEvent(e, eventView);
        		regions.add(newRegion);
        		currentRegionIndex++;
        	}
        } 
    }

    void measureRegions() {
        if (regions == null) {
            return;
        }
        for(EventsRegion region : regions) {
            region.measureEvents();
        }
    }
    
    private float timeToVerticalPosition(long time) {
        return (float)DayViewTimeHelper.timeToVerticalPosition(time, this.dateStart, this.dayEventsViewStyle);
    }    
    
    /**
     * Returns the slot just before the first slot at or after the given time; 0 marks "not found".
     * If the time is past every slot, the last slot is used. With slots 8:00 and 9:00, a tap at
     * 8:30 gives 8:00.
     */
    private long getTimeSlotStart(long date) {
    	long timeSlotStart = 0;
    	// timeSlots is filled only while drawing, so before the first draw this falls back to the
    	// day start.
    	long previousTimeSlot = this.dateStart;
    	for (long timeSlot : this.timeSlots) {
    		if (timeSlot >= date) {
    			timeSlotStart = previousTimeSlot;
    			break;
    		}
    		previousTimeSlot = timeSlot;
    	}
    	if (timeSlotStart == 0) {
    		timeSlotStart = previousTimeSlot;
    	}
    	return timeSlotStart;
    }
    
    private long getTimeSlotEnd(long timeSlotStart) {
    	// If the start is not in the list, indexOf gives -1 and the end becomes the first slot.
    	int timeSlotEndIndex = this.timeSlots.indexOf(timeSlotStart) + 1;
    	long timeSlotEnd = 0;
    	if (timeSlotEndIndex < this.timeSlots.size()) {
    		timeSlotEnd = this.timeSlots.get(timeSlotEndIndex);
    	} else {
    		// Past the last slot, the end is the first slot shifted by one calendar day.
    		long firstTimeSlot = this.timeSlots.get(0);
    		Calendar calendar = Calendar.getInstance();
    		calendar.setTimeInMillis(firstTimeSlot);
    		calendar.add(Calendar.DAY_OF_MONTH, 1);
    		timeSlotEnd = calendar.getTimeInMillis();
    	}
    	return timeSlotEnd;
    }
    
    private void renderCurrentTimeIndicator(Canvas canvas) {
    	if (this.dayEventsViewStyle.getCurrentTimeIndicatorVisible() == false) {
    		return;
    	}
    	Calendar calendar = Calendar.getInstance();
    	long currentTime = calendar.getTimeInMillis();
    	calendar.setTimeInMillis(date());
    	// The indicator is drawn only on the view whose date is today.
    	if (CalendarTools.isToday(calendar.getTimeInMillis())) {
    		float currentTimeVerticalPosition = timeToVerticalPosition(currentTime);
    		int currentTimeIndicatorRadius = this.dayEventsViewStyle.getCurrentTimeIndicatorRadius();
    		// Places the circle one pixel past the grid line, so the circle does not overlap the
    		// line.
    		int currentTimeIndicatorCircleCenter = this.getLeft() + currentTimeIndicatorRadius + this.calendarDayView.getGridLinesWidth() + 1;
    		canvas.drawLine(this.getLeft(), currentTimeVerticalPosition, this.getRight(), 
    				currentTimeVerticalPosition, this.currentTimeIndicatorPaint);	
    		canvas.drawCircle(
    				currentTimeIndicatorCircleCenter, currentTimeVerticalPosition, 
    				currentTimeIndicatorRadius, this.currentTimeIndicatorPaint);
    		// Only one repeating task is kept; the flag stops every later draw from posting
    		// another.
    		if (this.isInvalidateViewTaskScheduled == false) {
    			this.scheduleInvalidateViewTask();
    			this.isInvalidateViewTaskScheduled = true;
    		}
    	}
    }
    
    /**
     * Repaints once a minute and reposts itself, so the indicator follows the clock until the
     * callbacks are removed on detach.
     */
    private Runnable invalidateViewTask = new Runnable()
    {
        @Override
        public void run() {
        	invalidate();
        	scheduleInvalidateViewTask();
        }
    };    
    
    private void scheduleInvalidateViewTask() {
    	invalidateViewHandler.postDelayed(invalidateViewTask, MILLISECONDS_IN_A_MINUTE);        	
    }

	
	class EventLayoutInfo {
		int left;
		int top;
		int right;
		int bottom;
		int column;
	}

	class EventsRegion {
        private ArrayList<Event> events = new ArrayList<Event>();
        ArrayList<View> eventViews = new ArrayList<View>();
        ArrayList<EventLayoutInfo> eventInfos;

        private long startTime;
        private long endTime;
        
        void addEvent(Event event, View eventView) {
        	this.startTime = Math.min(this.startTime, event.getStartDate());
        	this.endTime = Math.max(this.endTime, event.getEndDate());
            events.add(event);
            eventViews.add(eventView);
        }

        void measureEvents() {        	
        	eventInfos = new ArrayList<EventLayoutInfo>();
            int[] positions = new int[events.size()];
            int currentColumn = 0, columnCount = 1;
            int spacing = dayEventsViewStyle.getEventsSpacing();
            int halfSpacing = spacing/2;
        	// Bottom edge of the visible range; events that end later are clipped to it.
        	int endTimePosition = (int)timeToVerticalPosition(dateStart + dayEventsViewStyle.getEndTime());
            for (int i = 0; i < events.size(); i++) {
            	Event event = events.get(i);
                int eventStart = (int)timeToVerticalPosition(event.getStartDate());
                int eventEnd = (int)timeToVerticalPosition(event.getEndDate());
                // Very short events still get at least the minimum height.
                eventEnd = Math.max(eventEnd, eventStart + dayEventsViewStyle.getMinEventHeight());
                if (endTimePosition < eventEnd) {
                	eventEnd = endTimePosition;
                	if (eventStart < endTimePosition) {
                		// When an event is clipped at the bottom, its start moves up to keep the
                		// minimum height, unless it already starts below the bottom edge.
                		eventStart = Math.min(eventStart, eventEnd - dayEventsViewStyle.getMinEventHeight());
                	}
                }
                // Each earlier event still running at this start pushes this one a column further.
                for (int j = 0; j < events.size(); j++) {
                    // positions holds the bottom of the last event placed in each column, and has
                    // room for one column per event. Events starting above the top (negative)
                    // never shift.
                    if (positions[j] > eventStart && eventStart >= 0) {
                        currentColumn += 1;
                    }
                }
                positions[currentColumn] = eventEnd;
                EventLayoutInfo eventLayoutInfo = new EventLayoutInfo();
                // Half the spacing goes above each event and the rest below, so stacked events are
                // separated by a full spacing. With spacing 5, top = start+2 and bottom = end-3.
                eventLayoutInfo.top = eventStart + halfSpacing;
                eventLayoutInfo.bottom = eventEnd - spacing + halfSpacing;
                eventLayoutInfo.column = currentColumn;
                eventInfos.add(eventLayoutInfo);
                if (currentColumn > columnCount - 1) {
                    columnCount = currentColumn + 1;
                }
                currentColumn = 0;
            }
            int right = getMeasuredWidth() - dayEventsViewStyle.getEventsOffsetEnd();
            int left = dayEventsViewStyle.getEventsOffsetStart();
            // An unpinned ruler sits inside this view, so events start to its right.
            if (dayEventsViewStyle.getTimeRulerViewPinned() == false) {
            	left += dayEventsViewStyle.getTimeRulerViewWidth(); 
            }
            int width = (right - left) - spacing*(columnCount - 1);
            // Gaps between columns are removed first, then the rest is split evenly. For a 300 px
            // span, spacing 10 and 3 columns, each column is 93 px and lefts are at +0, +103 and
            // +206.
            int columnWidth = (int)((float)width/columnCount);
            for (int i = 0; i < events.size(); i++) {
            	EventLayoutInfo eventLayoutInfo = eventInfos.get(i);
                eventLayoutInfo.left = left + eventLayoutInfo.column*(columnWidth + spacing);
                eventLayoutInfo.right = eventLayoutInfo.left + columnWidth;
            }
        }   
    }

	class CalendarDayTimeLineView extends View { 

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
	        // A transparent background skips the rect draw entirely.
	        if (backgroundPaint.getColor() != Color.TRANSPARENT) {
	        	canvas.drawRect(getLeft(), getTop(), getRight(), getBottom(), backgroundPaint);
	        }
	        renderSlots(canvas);
	    }
	    
	    protected void renderSlots(Canvas canvas) {
	    	long startDate = dateStart + dayEventsViewStyle.getStartTime();
	    	long endDate = dateStart + dayEventsViewStyle.getEndTime();
	    	// Rebuilt on every draw, and tap-to-slot lookup uses whatever the last draw recorded.
	    	timeSlots.clear();
	        for (long millis = startDate; millis <= endDate; millis += timeLinesInterval) {
	        	// A line at the range's end is drawn only when the bottom offset leaves room for
	        	// it, and likewise at the start with the top offset.
	        	if (dayEventsViewStyle.getBottomOffset() > 0 || millis != endDate) {
	        		if (dayEventsViewStyle.getTopOffset() > 0 || millis != startDate) {
	        			renderSlot(canvas, millis); 
	        		}	
	        	}
	        }
	    }
	    
	    private void renderSlot(Canvas canvas, long time) {
	        // Recorded even when lines are hidden, so slot lookup does not depend on line
	        // visibility.
	        timeSlots.add(time);
	    	int top = (int)timeToVerticalPosition(time);
	    	if (dayEventsViewStyle.getTimeLinesVisible()) {
	    		int left = dayEventsViewStyle.getTimeLinesOffsetStart();
	    		int right = this.getRight() - dayEventsViewStyle.getTimeLinesOffsetEnd();
	    		if (dayEventsViewStyle.getTimeRulerViewPinned() == false) {
	    			right -= dayEventsViewStyle.getTimeRulerViewWidth();
	    		}
	            canvas.drawLine(left, top, right, top, linePaint);
	    	}
	    }
	}

}
