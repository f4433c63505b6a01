/*
 * Runnable that finishes the SingleTrackActivity it holds when run.
 */
package com.bratavo.me.ui.track;

class SingleTrackActivity$1 implements java.lang.Runnable {
	
	final SingleTrackActivity activity;
	
	SingleTrackActivity$1(final SingleTrackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.finish();
	}
}
