package com.fenrato.widget.calendar.agendaview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrato.android.common.DarkThemeHelper;
import com.fenrato.widget.calendar.RadCalendarView;
import com.fenrato.widget.calendar.agendaview.styles.AgendaMonthItemStyle;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds the agenda under a sticky header naming the month of the first row in view.
 */
public class CalendarAgendaLayout extends LinearLayout {
    private final RadCalendarView owner;
    private final CalendarAgendaView agendaView;
    private final TextView stickyHeader;
    private final AgendaMonthItemStyle headerStyle = new AgendaMonthItemStyle();
    private boolean isHeaderSticky = true;
    private Date headerDate;

    public CalendarAgendaLayout(RadCalendarView owner) {
        super(owner.getContext());
        this.owner = owner;
        setOrientation(VERTICAL);
        Context context = owner.getContext();
        this.stickyHeader = new TextView(context);
        this.stickyHeader.setGravity(this.headerStyle.getMonthItemGravity());
        this.stickyHeader.setTextColor(this.headerStyle.getMonthItemTextColor());
        this.stickyHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.headerStyle.getMonthItemFontSize());
        this.stickyHeader.setTypeface(this.headerStyle.getMonthItemFontTypeFace());
        // Dark under the dark theme, where the month style's text colour is light.
        this.stickyHeader.setBackgroundColor(DarkThemeHelper.isDarkThemeApplied(context) ? Color.BLACK : Color.WHITE);
        int padding = this.headerStyle.getMonthItemMarginTop() / 2;
        this.stickyHeader.setPadding(0, padding, 0, padding);
        this.agendaView = new CalendarAgendaView(owner, this);
        addView(this.stickyHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(this.agendaView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public CalendarAgendaView getAgendaView() {
        return this.agendaView;
    }

    public TextView getStickyHeader() {
        return this.stickyHeader;
    }

    public boolean getIsHeaderSticky() {
        return this.isHeaderSticky;
    }

    public void setIsHeaderSticky(boolean isHeaderSticky) {
        this.isHeaderSticky = isHeaderSticky;
        this.stickyHeader.setVisibility(isHeaderSticky ? View.VISIBLE : View.GONE);
        this.agendaView.createAgendaItems();
    }

    /**
     * Names the month of the given date, the first row's, in the header; null names the last one
     * again, as in a new locale.
     */
    public void updateStickyHeaderTitleOnItemsRecreated(Date date) {
        if (date != null) {
            this.headerDate = date;
        }
        if (this.headerDate != null) {
            this.stickyHeader.setText(new SimpleDateFormat(this.headerStyle.getMonthItemDateFormat(),
                    this.owner.getLocale()).format(this.headerDate));
        }
    }
}
