package com.bratavo.me.ui.utils.swipeanddismiss.leftmenu;

/**
 * Contract for a {@link android.support.v7.widget.RecyclerView.Adapter} that reacts to:
 *
 * Drag & drop actions on its items.
 */
public interface HTLeftMenuItemTouchHelperAdapter {

    /**
     * Callback that allows to persist the new order after an item is moved.
     */
    void persistOrder();

    /**
     * Callback method that defines what happens when an item is moved from one position to another
     *
     * @param from the start position of the item
     * @param to the end position of the item
     * @return true if the move has been handled
     */
    boolean moveItem(int from, int to);
}
