/*
 * Spaces and decorates the rows of a RecyclerView backed by a TracksAdapter. getItemOffsets
 * reserves room above each row: the spacing for rows whose track hides scheduled items, and the
 * divider height for other top-level tracks. onDraw then paints the theme's list divider above
 * each top-level row. Both methods ask the adapter for the track at a row position, so the
 * adapter's row mapping must match what is laid out.
 */
package com.bratavo.me.ui.track;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Resolving listDivider against the context theme puts the divider drawable at index 0 of the
     * styled attributes.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private final int spacing;

    public DividerItemDecoration(Context context, float spacing) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        // The attribute array is returned once the drawable has been read, and the drawable
        // reference stays usable.
        styledAttributes.recycle();
        // The fractional part of the dimension is dropped, so 12.75 px becomes 12.
        this.spacing = (int) spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        TracksAdapter adapter = (TracksAdapter) parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);

        // Stack rows are tested first, so a top-level track that hides scheduled items gets the
        // spacing, not the divider height. Position 0, or NO_POSITION (-1) for a view being
        // removed, matches neither and keeps the default zero offsets.
        if(isStackItem(position, adapter))
            outRect.top = spacing;
        else if(isTopLevelItem(position, adapter))
            outRect.top = divider.getIntrinsicHeight();
        else
            super.getItemOffsets(outRect, view, parent, state);
    }

    // Draws the divider above every top-level track row
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();

        TracksAdapter adapter = (TracksAdapter) parent.getAdapter();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if(isTopLevelItem(parent.getChildAdapterPosition(child), adapter)) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The divider starts half the top margin above the child; for example, child top
                // 100 and top margin 16 put the divider at 92.
                final int top = child.getTop() - params.topMargin/2;
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    /**
     * True when the row shows a track from the adapter's own list rather than a child track.
     * contains uses equals, and the first row is always excluded.
     */
    private boolean isTopLevelItem(int position, TracksAdapter adapter) {
        if(position <= 0) return false;

        return adapter.getTracks().contains(adapter.getTrackAt(position));
    }

    /**
     * Checks only the hide-scheduled flag of the row's track, whether that track is top-level or a
     * child.
     */
    private boolean isStackItem(int position, TracksAdapter adapter) {
        if(position <= 0) return false;

        return adapter.getTrackAt(position).isHideScheduled();
    }
}
