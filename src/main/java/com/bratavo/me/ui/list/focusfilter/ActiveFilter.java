package com.bratavo.me.ui.list.focusfilter;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTTask;

import java.util.Date;

/**
 * Active tab: unfinished tasks of this list, minus scheduled tasks whose reminder is still ahead.
 * Repeating tasks show once an occurrence is open and started.
 */
public class ActiveFilter extends FocusFilter {
	public ActiveFilter(HTList list) {
		super(list);
	}
	
	@Override
	public boolean accepts(HTTask model) {
		
		boolean hasToBeShown = true;
		
		// Shown if any unfinished occurrence started before now; the loop stops at the first one.
		if (model.hasRepeatingTasks()) {
			final Date now = new Date();
			boolean hasRepeatingTaskBefore = false;

			for (int idx = 0; hasRepeatingTaskBefore == false && idx < model.getRepeatingTaskCount(); idx++) {
				final HTTask task = model.getRepeatingTask(idx);
				if (!task.isDone()) {
					if (task.getStartDate().before(now))
						hasRepeatingTaskBefore = true;
				}
			}
			
			if(!hasRepeatingTaskBefore || !holds(model)) hasToBeShown = false;
		} else {
			if (!holds(model)) {
				hasToBeShown = false;
			} else {
				if (model.isDone()) {
					hasToBeShown = false;
				} else {
                    // A scheduled task with a reminder at or after now stays hidden until that time
                    // passes.
                    if (model.isScheduled() && !model.getReminderDate().before(new Date())){
                        hasToBeShown = false;
                    }
				}
			}
		}
		
		return hasToBeShown;
	}

	/**
	 * A repeating task is displayed as its next occurrence; others are returned as they are.
	 */
	@Override
	public HTTask map(HTTask model) {
		HTTask task = model;

		if (model.hasRepeatingTasks()) {
			task = model.getNextRepeatingTask();
		}
		
		return task;
	}

    private ActiveFilter(Parcel in) {super(in);}

    public static final Parcelable.Creator<ActiveFilter> CREATOR = new Parcelable.Creator<ActiveFilter>() {
        public ActiveFilter createFromParcel(Parcel in) { return new ActiveFilter(in); }
        public ActiveFilter[] newArray(int size) { return new ActiveFilter[size]; }
    };
}
