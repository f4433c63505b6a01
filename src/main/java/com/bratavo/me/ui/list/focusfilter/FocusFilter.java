package com.bratavo.me.ui.list.focusfilter;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTTask;

/**
 * Base for tab filters: accepts picks the tasks a tab shows and map picks what is displayed for
 * each. Only the list is parcelled, so subclass state is lost on restore.
 */
public abstract class FocusFilter implements Parcelable {
	public abstract boolean accepts(HTTask model);
	public abstract HTTask map(HTTask model);

	protected final HTList list;

	protected FocusFilter(final HTList list) {
		this.list = list;
	}

    /**
     * A task belongs here when it is in this list or, for a folder, in any list: the folder's
     * screens sort the tasks into its lists by their list id.
     */
    protected boolean holds(HTTask model) {
        return list.isStack() || list.getIdentifier().equals(model.getLabel());
    }

    /**
     * Sets the identifier that accepts compares task labels with, not the title.
     */
    public void renameList(String newName) {
        list.setIdentifier(newName);
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(list, 0);
	}

    /**
     * Must read exactly what writeToParcel wrote, with HTList's class loader.
     */
    protected FocusFilter(Parcel in) {
        list = in.readParcelable(HTList.class.getClassLoader());
    }

}
