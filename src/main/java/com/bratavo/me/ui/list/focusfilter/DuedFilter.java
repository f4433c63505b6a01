/*
 * Keeps unfinished tasks that have a due date and that holds() places in this list, or any such
 * task for a folder, and returns them as they are. A task is rejected as soon as it fails the list
 * check, has no due date or is done.
 */
package com.bratavo.me.ui.list.focusfilter;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTTask;

public class DuedFilter extends FocusFilter {
	public DuedFilter(HTList list) {
		super(list);
	}

	@Override
	public boolean accepts(HTTask model) {
		boolean hasToBeShown = true;
		
		if(!holds(model)) {
			hasToBeShown = false;
		} else {
			if(!model.hasDueDate() || model.isDone()) {
				hasToBeShown = false;
			}
		}
		
		return hasToBeShown;
	}

	@Override
	public HTTask map(HTTask model) {
		return model;
	}

    private DuedFilter(Parcel in) {super(in);}

    public static final Parcelable.Creator<DuedFilter> CREATOR = new Parcelable.Creator<DuedFilter>() {
        public DuedFilter createFromParcel(Parcel in) { return new DuedFilter(in); }
        public DuedFilter[] newArray(int size) { return new DuedFilter[size]; }
    };
}
