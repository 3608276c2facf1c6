package com.fenrato.widget.calendar.dayview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenrato.android.primitives.widget.border.RadBorder;
import com.fenrato.widget.calendar.CalendarTools;

/**
 * The hour labels beside a day's time grid. Its header covers the week-day row and the all-day
 * strip, holding the "All-day" label; the day view sizes it and keeps it at the top.
 */
public class DayViewTimeRulerView extends FrameLayout {
    private final CalendarDayView dayView;
    private final RadBorder headerView;
    private final RadBorder allDayLabelContainer;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long dateStart;

    public DayViewTimeRulerView(CalendarDayView dayView, Context context) {
        super(context);
        this.dayView = dayView;
        setWillNotDraw(false);
        setBackgroundColor(Color.WHITE);
        this.labelPaint.setColor(Color.DKGRAY);
        this.labelPaint.setTextAlign(Paint.Align.CENTER);

        this.headerView = new RadBorder(context);
        this.headerView.setBackgroundColor(Color.WHITE);
        // The day view makes a new ruler when its grid lines change, so these are read once.
        this.headerView.setBorderColor(dayView.getGridLinesColor());
        this.headerView.setBorderThickness(dayView.getGridLinesWidth());
        this.allDayLabelContainer = new RadBorder(context);
        TextView allDayLabel = new TextView(context);
        allDayLabel.setText("All-day");
        allDayLabel.setTextColor(Color.DKGRAY);
        allDayLabel.setGravity(Gravity.CENTER);
        this.allDayLabelContainer.addView(allDayLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.headerView.addView(this.allDayLabelContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(this.headerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setDateStart(long dateStart) {
        this.dateStart = dateStart;
        invalidate();
    }

    public RadBorder getHeaderView() {
        return this.headerView;
    }

    public RadBorder getAllDayLabelContainer() {
        return this.allDayLabelContainer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The labels line up with the time lines, below the header when the ruler is pinned
        // beside the pages.
        DayEventsViewStyle style = this.dayView.getDayEventsViewStyle();
        this.labelPaint.setTextSize(style.getTimeLabelTextSize());
        int top = this.headerView.getLayoutParams().height;
        // The date given may hold a time of day; the labels count from its day's start.
        long dayStart = CalendarTools.getDateStart(this.dateStart);
        for (long time = style.getStartTime(); time <= style.getEndTime(); time += style.getTimeLinesInterval()) {
            float y = top + DayViewTimeHelper.timeToVerticalPosition(dayStart + time, dayStart, style);
            String label = style.getTimeLabelFormat().format(dayStart + time);
            canvas.drawText(label, getWidth() / 2f, y + style.getTimeLabelTextSize() / 2f, this.labelPaint);
        }
    }
}
