/*
 * Callback a host activity implements so TracksFragment can hand it a clicked track to open.
 */
package com.bratavo.me.ui.track;

public interface TracksFragment$NavigateTo {
	
	public abstract void openTrack(com.bratavo.me.model.HTTrack track);
}
