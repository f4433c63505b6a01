/*
 * Enables long-press drag reordering of a left-menu list, with swiping switched off and the first
 * four rows fixed. ItemTouchHelper asks getMovementFlags which rows may move and forwards each
 * step of a drag to the adapter's moveItem. When the drag ends, it calls clearView, where the view
 * holder is reset and the adapter is told to persist the new order. Selection and clear callbacks
 * reach only holders that implement the left-menu view holder contract.
 */
package com.bratavo.me.ui.utils.swipeanddismiss.leftmenu;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Simple callback used with the {@link android.support.v7.widget.RecyclerView.Adapter} to add support for:</p>
 * <p/>
 * Drag & drop functionality on adapter items except it's headers.</p>
 * <p/>
 * Overrides {@link android.support.v7.widget.helper.ItemTouchHelper.Callback} methods to update item states.</p>
 */
public class HTLeftMenuSimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final HTLeftMenuItemTouchHelperAdapter adapter;

    public HTLeftMenuSimpleItemTouchHelperCallback(HTLeftMenuItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

            @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
        // Positions 0 to 3 get no drag direction, so they cannot be picked up; from position 4 on,
        // a row can be dragged up or down. For example, position 3 yields flags 0 and position 4
        // yields UP | DOWN.
        final int dragFlags = viewHolder.getAdapterPosition() <= 3 ? 0 : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, ViewHolder source, ViewHolder target) {
        // The adapter's boolean result is discarded, and true is always returned to
        // ItemTouchHelper.
        adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof HTLeftMenuItemTouchHelperViewHolder) {
                HTLeftMenuItemTouchHelperViewHolder itemViewHolder = (HTLeftMenuItemTouchHelperViewHolder) viewHolder;
                // Only holders at adapter position 5 or higher get onItemSelected; lower rows go
                // straight to the default handling without it.
                if (viewHolder.getAdapterPosition() >= 5) itemViewHolder.onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        if (viewHolder instanceof HTLeftMenuItemTouchHelperViewHolder) {
            HTLeftMenuItemTouchHelperViewHolder itemViewHolder = (HTLeftMenuItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();

            // Persisting runs after every interaction on a matching holder ends, with no check
            // that the row actually changed place.
            adapter.persistOrder();
        }
    }
}
