/*
 * Decides, for each task, whether holds() places it in this list and whether it is flagged and not
 * done; only a task passing both checks is accepted. The Parcel constructor and CREATOR rebuild
 * the filter from the parcelled list.
 */
package com.bratavo.me.ui.list.focusfilter;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTTask;

/**
 * Starred tab: flagged, unfinished tasks of this list or of a folder's lists. map returns
 * them unchanged.
 */
public class StarredFilter extends FocusFilter {
	public StarredFilter(HTList list) {
		super(list);
	}
	
	@Override
	public boolean accepts(HTTask model) {
		boolean hasToBeShown = true;
		
		if(!holds(model)) {
			hasToBeShown = false;
		} else {
			// A flagged task disappears from this tab once it is marked done, and a task that is
			// not flagged is never accepted.
			if(!model.isFlagged() || model.isDone()) {
				hasToBeShown = false;
			}
		}
		
		return hasToBeShown;
	}

	@Override
	public HTTask map(HTTask model) {
		return model;
	}

    private StarredFilter(Parcel in) {super(in);}

    public static final Parcelable.Creator<StarredFilter> CREATOR = new Parcelable.Creator<StarredFilter>() {
        public StarredFilter createFromParcel(Parcel in)
                                        { return new StarredFilter(in); }
        public StarredFilter[] newArray(int size) {return new StarredFilter[size];}
    };
}
