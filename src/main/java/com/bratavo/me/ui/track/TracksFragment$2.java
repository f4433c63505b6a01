/*
 * Runnable that empties the fragment's adapter when run, which refreshes the whole list.
 */
package com.bratavo.me.ui.track;

class TracksFragment$2 implements java.lang.Runnable {
	
	final TracksFragment fragment;
	
	TracksFragment$2(final TracksFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		fragment.adapter.clearTracks();
	}
}
