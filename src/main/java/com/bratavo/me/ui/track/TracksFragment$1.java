/*
 * Observes a TracksFragment adapter and fades between the fragment's empty view and its track
 * list. onChanged picks the direction from the item count, while removals and insertions rerun it
 * only at the edges of an empty list.
 */
package com.bratavo.me.ui.track;

import com.bratavo.me.ui.utils.animation.HideAnimationListener;
import com.bratavo.me.ui.utils.animation.ShowAnimationListener;

class TracksFragment$1 extends android.support.v7.widget.RecyclerView.AdapterDataObserver {
	
	final TracksFragment fragment;
	
	TracksFragment$1(final TracksFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * Each branch fades one view out with a HideAnimationListener and the other in with a
	 * ShowAnimationListener, each listener bound to the view it animates.
	 */
	@Override
	public void onChanged() {
		if (fragment.adapter.getItemCount() > 0) {
			fragment.emptyView.animate().alpha(0.0f).setListener(new HideAnimationListener(fragment.emptyView));
			fragment.rclTracks.animate().alpha(1.0f).setListener(new ShowAnimationListener(fragment.rclTracks));
		}
		else {
			fragment.emptyView.animate().alpha(1.0f).setListener(new ShowAnimationListener(fragment.emptyView));
			fragment.rclTracks.animate().alpha(0.0f).setListener(new HideAnimationListener(fragment.rclTracks));
		}
	}
	
	@Override
	public void onItemRangeRemoved(final int positionStart, final int itemCount) {
		c(positionStart, itemCount);
	}
	
	/**
	 * Reruns the fade only when a removal leaves no rows; other removals leave the list showing.
	 */
	public void c(final int positionStart, final int itemCount) {
		if (fragment.adapter.getItemCount() == 0) {
			onChanged();
		}
	}
	
	@Override
	public void onItemRangeInserted(final int positionStart, final int itemCount) {
		b(positionStart, itemCount);
	}
	
	/**
	 * Reruns only when the count is exactly 1, so an insertion that takes an empty list straight
	 * to 2 or more rows does not rerun onChanged.
	 */
	public void b(final int positionStart, final int itemCount) {
		if (fragment.adapter.getItemCount() == 1) {
			onChanged();
		}
	}
}
