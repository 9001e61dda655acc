/*
 * Base for swipe handling in a list: dragging is switched off and only leftward swipes are
 * reported, leaving onSwiped to the subclass.
 */
package com.welberix.bnixfree.Util;

import android.content.Context;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of the list swiped to the left asks to be deleted: the screen says what onSwiped does.
 * Rows can't be moved.
 */
public abstract class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

    public final Context context;

    public SwipeToDeleteCallback(Context context) {
        // With 0 drag directions, ItemTouchHelper never starts a drag, so onMove is never asked to
        // move a row.
        super(0, ItemTouchHelper.LEFT);
        this.context = context;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }
}
