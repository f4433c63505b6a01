/*
 * Keeps repeating tasks that holds() places in this list and that have no repeat parent, and
 * returns them as they are. The Parcel constructor and CREATOR rebuild the filter from the
 * parcelled list.
 */
package com.bratavo.me.ui.list.focusfilter;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.model.HTTask;

public class ProgrammedFilter extends FocusFilter {
	public ProgrammedFilter(HTList list) {
		super(list);
	}

	@Override
	public boolean accepts(HTTask model) {
		boolean hasToBeShown = true;
		
		if(!holds(model)) {
			hasToBeShown = false;
		} else {
			// A task that never repeats is rejected, and so is any task whose repeat parent id is
			// other than "0".
			if(model.getRepeating() == HTRepeating.NEVER || !model.getRepeatParentId().equals("0")) {
				hasToBeShown = false;
			}
		}
		
		return hasToBeShown;
	}

	@Override
	public HTTask map(HTTask model) {
		return model;
	}

    private ProgrammedFilter(Parcel in) {super(in);}

    public static final Parcelable.Creator<ProgrammedFilter> CREATOR = new Parcelable.Creator<ProgrammedFilter>() {
        public ProgrammedFilter createFromParcel(Parcel in) { return new ProgrammedFilter(in); }
        public ProgrammedFilter[] newArray(int size) { return new ProgrammedFilter[size]; }
    };
}
