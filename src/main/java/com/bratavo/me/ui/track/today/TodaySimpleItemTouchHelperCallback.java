/*
 * Lets the user swipe task rows of the today list sideways to mark them done, and turns off moving
 * rows. getMovementFlags allows swiping in both horizontal directions only for holders whose view
 * type is 1. onSwiped passes the swiped holder's adapter position to removeItem.
 */
package com.bratavo.me.ui.track.today;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Callback that adds swipe-to-remove support
 */
public class TodaySimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /*
     * Adapter
     */
    private final TodayItemTouchHelperAdapter adapter;

    public TodaySimpleItemTouchHelperCallback(TodayItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        // Drag flags are zero, so long-press drag, though enabled below, moves no row.
        final int dragFlags = 0;
        final int swipeFlags;
        // The literal 1 must match TodayAdapter's VT_TASK. Headers (0) and events (2) get no swipe
        // flags.
        if (viewHolder.getItemViewType() == 1) {
            swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        } else {
            swipeFlags = 0;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // TodayAdapter subtracts 1 for the task header from this position to find the task it
        // saves and removes.
        adapter.removeItem(viewHolder.getAdapterPosition());
    }

    public interface TodayItemTouchHelperAdapter {
        /**
         * A task has been marked as done, remove it from the today screen list
         *
         * @param position The position of the item to remove
         */
        void removeItem(int position);
    }
}
