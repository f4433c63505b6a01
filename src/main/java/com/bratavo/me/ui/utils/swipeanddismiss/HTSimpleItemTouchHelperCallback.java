package com.bratavo.me.ui.utils.swipeanddismiss;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

/**
 * Simple callback used with the {@link android.support.v7.widget.RecyclerView.Adapter} to add support for:</p>
 * <p/>
 * Drag & drop and swipe functionality on adapter items.</p>
 * <p/>
 * Overrides {@link android.support.v7.widget.helper.ItemTouchHelper.Callback} methods to update item states.</p>
 */
public class HTSimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final HTItemTouchHelperAdapter adapter;
    private final boolean swipeEnabled;
    private final boolean dragEnabled;

    /**
     * Swipe and drag are fixed for the life of this callback. getMovementFlags reads them on every
     * touch, so a false flag here removes that gesture even though the two enabled checks below
     * always return true.
     */
    public HTSimpleItemTouchHelperCallback(HTItemTouchHelperAdapter adapter, boolean swipeEnabled, boolean dragEnabled) {
        this.swipeEnabled = swipeEnabled;
        this.adapter = adapter;
        this.dragEnabled = dragEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // Drag moves only up and down, and swipe only toward start or end. A disabled gesture gets
        // 0 flags, so ItemTouchHelper never starts it for any row.
        final int dragFlags = dragEnabled ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        final int swipeFlags = swipeEnabled ? ItemTouchHelper.START | ItemTouchHelper.END : 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Adapter positions are read at call time, so repeated moves during one drag pass the
        // current positions. The adapter's return value tells ItemTouchHelper whether the move
        // happened.
        return adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.dismissItem(viewHolder.getAdapterPosition(), direction);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only active states notify the holder. The end of a drag or swipe is reported through
        // clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof HTItemTouchHelperViewHolder) {
                HTItemTouchHelperViewHolder itemViewHolder = (HTItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // persistOrder runs after every finished interaction, swipes included, and only for
        // holders that implement the view holder contract.
        if (viewHolder instanceof HTItemTouchHelperViewHolder) {
            HTItemTouchHelperViewHolder itemViewHolder = (HTItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();

            adapter.persistOrder();
        }
    }

    /**
     * Fades the item out and moves it horizontally while it is swiped; other interactions use the default drawing.
     *
     * @param canvas            The canvas which RecyclerView is drawing its children
     * @param recyclerView      The RecyclerView to which ItemTouchHelper is attached to.
     * @param viewHolder        The ViewHolder which is being interacted by the User or it was
     *                          interacted and simply animating to its original position if the user currently does not touch any View.
     * @param dX                The amount of horizontal displacement caused by user's action
     * @param dY                The amount of vertical displacement caused by user's action
     * @param actionState       The type of interaction on the View. Is either {@link ItemTouchHelper#ACTION_STATE_DRAG} or {@link ItemTouchHelper#ACTION_STATE_SWIPE}.
     * @param isCurrentlyActive True if this view is currently being controlled by the user or false
     */
    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                            boolean isCurrentlyActive) {
        // Alpha falls linearly with the swipe distance. With width 400 and dX -100, alpha is 1 -
        // 100/400 = 0.75, and it reaches 0 at a full-width swipe. Translation is set here, so the
        // default drawing is skipped for swipes.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float ALPHA_FULL = 1.0f;

            final View foregroundView = viewHolder.itemView;
            float width = viewHolder.itemView.getWidth();
            float alpha = ALPHA_FULL - Math.abs(dX) / width;
            foregroundView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY,
                    actionState, isCurrentlyActive);
        }
    }
}
