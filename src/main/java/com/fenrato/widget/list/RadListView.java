package com.fenrato.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A vertical list that tells its ItemClickListeners of a tap or a long press on a row.
 */
public class RadListView extends RecyclerView {

    public interface ItemClickListener {
        void onItemClick(int position, MotionEvent motionEvent);

        void onItemLongClick(int position, MotionEvent motionEvent);
    }

    private final ArrayList<ItemClickListener> itemClickListeners = new ArrayList<ItemClickListener>();

    public RadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));

        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return notifyItemClick(e, false);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                notifyItemClick(e, true);
            }
        });
        // Without double-tap detection a second quick tap is a tap of its own.
        detector.setOnDoubleTapListener(null);
        // The detector sees every touch but takes none, so the rows and scrolling work as usual.
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
                detector.onTouchEvent(e);
                return false;
            }
        });
    }

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    private boolean notifyItemClick(MotionEvent e, boolean longPress) {
        View row = findChildViewUnder(e.getX(), e.getY());
        int position = row == null ? NO_POSITION : getChildAdapterPosition(row);
        if (position == NO_POSITION) {
            return false;
        }

        for (ItemClickListener listener : new ArrayList<ItemClickListener>(itemClickListeners)) {
            if (longPress) {
                listener.onItemLongClick(position, e);
            } else {
                listener.onItemClick(position, e);
            }
        }
        return true;
    }
}
