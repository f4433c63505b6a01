/*
 * Accepts a task only if holds() places it in this list and it is done, and hands accepted tasks
 * back as they are. The Parcel constructor and CREATOR rebuild the filter from the list that
 * FocusFilter writes.
 */
package com.bratavo.me.ui.list.focusfilter;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTTask;

/**
 * Completed tab: done tasks of this list or of a folder's lists. map returns tasks
 * unchanged.
 */
public class CompletedFilter extends FocusFilter {
	public CompletedFilter(HTList list) {
		super(list);
	}
	
	@Override
	public boolean accepts(HTTask model) {
		boolean hasToBeShown = true;
		
		if(!holds(model)) {
			hasToBeShown = false;
		} else {
			// An unfinished task is rejected here even when it belongs to the list.
			if(!model.isDone()) {
				hasToBeShown = false;
			}
		}
		
		return hasToBeShown;
	}

	@Override
	public HTTask map(HTTask model) {
		return model;
	}

    private CompletedFilter(Parcel in) {super(in);}

    public static final Parcelable.Creator<CompletedFilter> CREATOR = new Parcelable.Creator<CompletedFilter>() {
        public CompletedFilter createFromParcel(Parcel in) { return new CompletedFilter(in); }
        public CompletedFilter[] newArray(int size) { return new CompletedFilter[size]; }
    };
}
