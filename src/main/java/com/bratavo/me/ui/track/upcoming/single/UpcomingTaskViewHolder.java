/*
 * Shows one task's title in the upcoming list. A tap anywhere on the row passes the task from the
 * latest showTask call to the OnTaskViewHolderEvent listener. This keeps clicks tied to whatever
 * the recycled holder currently displays.
 */
package com.bratavo.me.ui.track.upcoming.single;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.R;
import com.bratavo.me.model.HTTask;

public class UpcomingTaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @Bind(R.id.txtTitle) TextView txtTitle;

    public interface OnTaskViewHolderEvent {
        void onTaskClicked(HTTask task);
    }

    private OnTaskViewHolderEvent listener;
    private HTTask task;

    public UpcomingTaskViewHolder(View itemView, OnTaskViewHolderEvent listener) {
        super(itemView);
        this.listener = listener;
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
    }

    public void showTask(HTTask task) {
        this.task = task;

        txtTitle.setText(task.getTitle());
    }

    @Override
    public void onClick(View v) {
        // Reports the stored task, which is null if showTask has not run yet.
        listener.onTaskClicked(task);
    }
}
