package com.bratavo.me.ui.track.today;

import com.bratavo.me.model.HTTask;

/**
 * Row-click callback that receives the task shown in the clicked row.
 */
public interface TodayTaskViewHolder$OnTodayTaskViewHolderEvent {
        void onTaskClicked(HTTask task);
    }
