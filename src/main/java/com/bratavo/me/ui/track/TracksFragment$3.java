/*
 * Runnable that appends the track captured at construction to the fragment's adapter when run.
 */
package com.bratavo.me.ui.track;

class TracksFragment$3 implements java.lang.Runnable {
	
	final TracksFragment fragment;
	final com.bratavo.me.model.HTTrack track;
	
	TracksFragment$3(final TracksFragment fragment, final com.bratavo.me.model.HTTrack track) {
		this.fragment = fragment;
		this.track = track;
	}
	
	@Override
	public void run() {
		fragment.adapter.addTrack(track);
	}
}
