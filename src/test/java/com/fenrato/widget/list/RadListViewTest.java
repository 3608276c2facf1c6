/*
 * Checks under Robolectric that taps on rows of a RadListView reach its item click listener with
 * the tapped row's position. A three-item adapter builds 40-pixel rows, and the list is laid out
 * at 200 by 300 so all three rows exist. Two down-up pairs are then dispatched, at y 60 and y 100,
 * and the recorded positions are compared.
 */
package com.fenrato.widget.list;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadListViewTest {

    @Test
    public void aRowTapReachesTheItemClickListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RadListView list = new RadListView(activity, null);
        list.setAdapter(new ListViewAdapter(Arrays.asList("one", "two", "three")) {
            @Override
            public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // The fixed 40-pixel height stacks the rows at y 0-39, 40-79 and 80-119, so y 60
                // falls in position 1 and y 100 falls in position 2.
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
                return new ListViewHolder(row);
            }
        });
        final List<Integer> taps = new ArrayList<>();
        list.addItemClickListener(new RadListView.ItemClickListener() {
            @Override
            public void onItemClick(int position, MotionEvent motionEvent) {
                taps.add(position);
            }

            @Override
            public void onItemLongClick(int position, MotionEvent motionEvent) {
                // A long click is stored negated, so for any row past the first it would show up
                // in the asserted list as a value of its own.
                taps.add(-position);
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(200, 300));
        // Measuring and laying out here creates the child rows at once, so getChildCount and the
        // touch hit-testing both see them.
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 300);
        assertEquals(3, list.getChildCount());

        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 60, 0));
        // The up comes 50 ms after the down at the same point, so the pair is a short press and
        // counts as a click rather than a long click.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 60, 0));
        // a second tap soon after, on another row, is a tap of its own
        list.dispatchTouchEvent(MotionEvent.obtain(now + 100, now + 100, MotionEvent.ACTION_DOWN, 50, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now + 100, now + 150, MotionEvent.ACTION_UP, 50, 100, 0));
        assertEquals(Arrays.asList(1, 2), taps);
    }
}
