/*
 * Runnable that removes the captured track from the fragment's adapter when run; removeTrack
 * ignores a track that is not in the list.
 */
package com.bratavo.me.ui.track;

class TracksFragment$4 implements java.lang.Runnable {
	
	final TracksFragment fragment;
	final com.bratavo.me.model.HTTrack track;
	
	TracksFragment$4(final TracksFragment fragment, final com.bratavo.me.model.HTTrack track) {
		this.fragment = fragment;
		this.track = track;
	}
	
	@Override
	public void run() {
		fragment.adapter.removeTrack(track);
	}
}
