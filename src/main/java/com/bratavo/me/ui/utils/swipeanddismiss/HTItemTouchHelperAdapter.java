package com.bratavo.me.ui.utils.swipeanddismiss;

/**
 * Contract for a {@link android.support.v7.widget.RecyclerView.Adapter} that reacts to:
 *
 * Drag & drop and swipe actions on its items.
 */
public interface HTItemTouchHelperAdapter {

    /**
     * Callback that defines what happens when an item is dismissed.
     *
     * @param position the position of the item to be dismissed
     * @param direction the direction of the swipe
     */
    void dismissItem(int position, int direction);


    /**
     * Callback that allows to persist the new order after an item is moved.
     */
    void persistOrder();

    /**
     * Callback method that defines what happens when an item is moved from one position to another
     *
     * @param fromPosition the start position of the item
     * @param toPosition the end position of the item
     * @return true if the move has been handled
     */
    boolean moveItem(int fromPosition, int toPosition);
}
