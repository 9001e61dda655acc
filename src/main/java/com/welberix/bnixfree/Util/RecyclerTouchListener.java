/*
 * Turns raw touches on a RecyclerView into item click and long-click callbacks on a ClickListener.
 * Each event first reaches onInterceptTouchEvent, which finds the child view under the finger and
 * feeds the event to a GestureDetector. A completed single tap reports onClick with that child's
 * adapter position, while the detector's delayed long-press callback reports onLongClick.
 */
package com.welberix.bnixfree.Util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Permet la gestion du clic et du clic long
 * dans une RecyclerView
 */

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener
{
    private ClickListener clickListener;
    private GestureDetector gestureDetector;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener)
    {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                // Returning true only on the finger-up of a single tap makes
                // gestureDetector.onTouchEvent report true for that event, and that is what
                // triggers onClick in onInterceptTouchEvent.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
                // The long press fires later from the detector, outside onInterceptTouchEvent, so
                // the child view is located again from the event's coordinates.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null)
                    clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e))
            clickListener.onClick(child, rv.getChildAdapterPosition(child));
        // Returning false leaves the event with the RecyclerView, so scrolling and child handling
        // still work while taps are observed.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
