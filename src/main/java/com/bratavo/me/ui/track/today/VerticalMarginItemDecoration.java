/*
 * Adds a fixed top margin above each list item whose adapter view type is 0. Items of any other
 * type, and views without an adapter position, get the default offsets.
 */
package com.bratavo.me.ui.track.today;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VerticalMarginItemDecoration extends RecyclerView.ItemDecoration {

    private int topMargin;

    public VerticalMarginItemDecoration(float topMargin) {
        // The pixel dimension is truncated to an int; for example, 16.7 becomes 16.
        this.topMargin = (int) topMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        // Views being removed or not yet bound have no position, so they keep the default offsets.
        if(position == RecyclerView.NO_POSITION){
            super.getItemOffsets(outRect, view, parent, state);
            return;
        }

        int viewType = adapter.getItemViewType(position);
        if(viewType == 0){
            outRect.top = topMargin;
        }else{
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
