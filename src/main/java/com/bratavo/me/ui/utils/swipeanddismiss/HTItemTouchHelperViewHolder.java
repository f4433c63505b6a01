package com.bratavo.me.ui.utils.swipeanddismiss;

/**
 * Defines a simple contract for a list item view holder which listens to item state changes.
 *
 */
public interface HTItemTouchHelperViewHolder {

    /**
     * Method that is called when an item is selected.
     */
    public void onItemSelected();

    /**
     * Method that is called when an item is cleared.
     */
    public void onItemClear();
}
