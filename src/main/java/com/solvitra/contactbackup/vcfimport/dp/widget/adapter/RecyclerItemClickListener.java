/*
 * Turns single taps on RecyclerView rows into a callback that gets the tapped row view and its
 * adapter position. Every touch event passes through onInterceptTouchEvent, where the gesture
 * detector watches it. The callback fires only when the detector reports a finished single tap
 * over a child. The listener never claims the events, so scrolling and the rows' own views keep
 * working.
 */
package com.solvitra.contactbackup.vcfimport.dp.widget.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports single taps on a RecyclerView's items with the tapped view and its adapter position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        // Returning true from onSingleTapUp makes gestureDetector.onTouchEvent return true on the
        // ACTION_UP that ends a tap. The other callbacks keep the SimpleOnGestureListener default
        // of false, so downs, scrolls and flings are not reported as clicks.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            int position = rv.getChildAdapterPosition(child);
            // NO_POSITION comes back for a row that is being removed, or when the adapter changed
            // and layout has not caught up; such taps are dropped.
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(child, position);
            }
        }
        // Returning false never intercepts, so the gesture still reaches the rows and the scroll
        // handling; the click is reported only by watching the events.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
