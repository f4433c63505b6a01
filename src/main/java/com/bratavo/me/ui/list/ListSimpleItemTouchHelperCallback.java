/*
 * Handles drag-to-reorder and swipe gestures on list rows. It passes moves and swipes to the
 * adapter, and tells the view holder when a row is picked up or dropped. Vertical drags are always
 * allowed, but swipes in both directions only when allowMarkAsCompleted is set. With the quick
 * panel on, a START swipe sets swipedToPanel. The next clearView then skips restoring the row and
 * saving the order, and it resets the flag every time. While swiping, onChildDraw either fades and
 * slides the row, or for a negative dX with the quick panel on, limits the slide to the icon width
 * and draws the panel icon.
 */
package com.bratavo.me.ui.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.ui.utils.swipeanddismiss.HTItemTouchHelperAdapter;
import com.bratavo.me.ui.utils.swipeanddismiss.HTItemTouchHelperViewHolder;

public class ListSimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final HTItemTouchHelperAdapter adapter;
    private final boolean allowMarkAsCompleted;
    private final boolean hasQuickPanel;
    private boolean swipedToPanel;

    public ListSimpleItemTouchHelperCallback(HTItemTouchHelperAdapter adapter,
                                             boolean allowMarkAsCompleted,
                                             boolean hasQuickPanel) {
        this.allowMarkAsCompleted = allowMarkAsCompleted;
        this.adapter = adapter;
        this.hasQuickPanel = hasQuickPanel;
        this.swipedToPanel=false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Zero swipe flags block swiping even though isItemViewSwipeEnabled returns true.
        final int swipeFlags = allowMarkAsCompleted ? ItemTouchHelper.START | ItemTouchHelper.END : 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // The adapter's return value tells ItemTouchHelper whether the move took place.
        return adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Every swipe direction reaches dismissItem. Only a START swipe with the quick panel on
        // also marks the following clearView to be skipped.
        adapter.dismissItem(viewHolder.getAdapterPosition(), direction);
        if (hasQuickPanel) {
            if (direction == ItemTouchHelper.START) {
                swipedToPanel = true;
            }
        }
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
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only non-idle states pick the row up. Dropping it is handled in clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof HTItemTouchHelperViewHolder) {
                HTItemTouchHelperViewHolder itemViewHolder =
                        (HTItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        if (viewHolder instanceof HTItemTouchHelperViewHolder) {
            // After a quick-panel swipe, the row's onItemClear and the adapter's persistOrder are
            // both skipped.
            if (!swipedToPanel) {
                HTItemTouchHelperViewHolder itemViewHolder =
                        (HTItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemClear();
                adapter.persistOrder();
            }
        }

        // Reset on every clear, so the skip applies only to the gesture that set it.
        swipedToPanel=false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (hasQuickPanel) {
                if (dX > 0) {
                    translateItem(viewHolder, dX);
                } else {
                    drawPanelIcon(viewHolder, dX, c);
                }
            } else {
                translateItem(viewHolder, dX);
            }
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    private void drawPanelIcon(RecyclerView.ViewHolder viewHolder, float dX, Canvas c) {
        Bitmap bitmap = BitmapFactory.decodeResource(HTApplication.getAppContext().getResources(), R.drawable.ic_apps_blue_700_24dp);
        // Negative icon width, which caps how far left the row can slide. With a 48 px icon, a dX
        // of -120 becomes -48.
        float minSwipe = -bitmap.getWidth();
        dX = Math.max(dX, minSwipe);
        viewHolder.itemView.setTranslationX(dX);
        View itemView = viewHolder.itemView;
        Paint paint = new Paint();
        // The alpha grows with the slide. With minSwipe -48, a dX of 0 gives 255-255=0 (hidden),
        // -24 gives 255-127=128, and -48 gives 255 (opaque).
        paint.setAlpha(255 - (int) (255 * Math.abs((dX - minSwipe)/minSwipe)));
        // Draws the icon against the row's right edge, centered vertically in the row.
        c.drawBitmap(bitmap, itemView.getRight() - bitmap.getWidth(), itemView.getTop() + ((itemView.getBottom() - itemView.getTop() - bitmap.getHeight()) / 2.0f), paint);
    }

    private void translateItem(RecyclerView.ViewHolder viewHolder, float dX) {
        float width = (float) viewHolder.itemView.getWidth();
        // The row fades as it moves. On a 1000 px row, a dX of 250 gives alpha 0.75, and a
        // full-width dX gives 0.
        float alpha = 1.0f - Math.abs(dX) / width;
        viewHolder.itemView.setAlpha(alpha);
        viewHolder.itemView.setTranslationX(dX);
    }

}
