/*
 * Displays one task row by its title and keeps the bound HTTask, so a click forwards that task to
 * the OnTaskViewHolderEvent listener, such as OverviewAdapter, which hands it to its own listener.
 */
package com.bratavo.me.ui.track.overview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.R;
import com.bratavo.me.model.HTTask;

public class OverviewTaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @Bind(R.id.txtTitle) TextView txtTitle;

    private HTTask task;

    private OnTaskViewHolderEvent listener;

    public OverviewTaskViewHolder(View view, OnTaskViewHolderEvent listener) {
        super(view);
        this.listener = listener;
        ButterKnife.bind(this, view);
        view.setOnClickListener(this);
    }

    public void bind(HTTask task) {
        this.task = task;
        txtTitle.setText(task.getTitle());
    }

    @Override
    public void onClick(View v) {
        // task is whatever the last bind set, so a recycled holder reports the row it currently
        // shows.
        listener.onTaskClick(task);
    }

    public interface OnTaskViewHolderEvent {
        public void onTaskClick(HTTask task);
    }
}
