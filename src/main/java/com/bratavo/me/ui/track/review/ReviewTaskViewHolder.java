/*
 * Shows one task under a day: its title, its detail text, a flag icon, and a done or undone status
 * icon judged against the day being reviewed. It also shows a line describing lateness. A tap
 * passes the bound task to OnReviewTaskViewHolderEvent, which ReviewAdapter implements and relays
 * to its own listener.
 */
package com.bratavo.me.ui.track.review;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.utils.TimeUtils;

import java.util.Date;

public class ReviewTaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final OnReviewTaskViewHolderEvent listener;
    @Bind(R.id.txtDueDate) TextView txtDueDate;
    @Bind(R.id.txtTitle) TextView txtTitle;
    @Bind(R.id.txtListName) TextView txtListName;
    @Bind(R.id.imgFav) ImageView imgFav;
    @Bind(R.id.imgStatus) ImageView imgStatus;

    /**
     * The task last bound, sent on click; it is null before the first bind.
     */
    private HTTask task;

    public ReviewTaskViewHolder(View itemView, OnReviewTaskViewHolderEvent listener) {
        super(itemView);
        this.listener = listener;
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
    }

    public void bind(HTTask task, Date trackDate) {
        this.task = task;
        txtTitle.setText(task.getTitle());
        updateViews(task, trackDate);
        txtListName.setText(task.getDetail());
    }

    private void updateViews(HTTask task, Date trackDate) {
        Context context = HTApplication.getAppContext();
        txtTitle.setText(task.getTitle());
        txtListName.setText(task.getDetail());
        imgFav.setVisibility(task.isFlagged() ? View.VISIBLE : View.GONE);

        // The track date is reduced to its start, so a task done at or before that instant counts
        // as done for this day.
        Date trackDay = TimeUtils.getStartOfDay(trackDate);
        // Shows the done icon only when the task is done and its done date is on or before this
        // day's start.
        imgStatus.setImageResource(task.isDone() && task.getDoneDate().getTime() <= trackDay.getTime() ?
                R.drawable.ic_track_review_done_24dp : R.drawable.ic_track_review_undone_24dp);

        //populate overdue text
        if (task.isDone()) {
            Date doneDate = task.getDoneDate();
            // A task done exactly at this day's start shows no lateness line.
            if (doneDate.getTime() == TimeUtils.getStartOfDay(trackDate).getTime()) {
                txtDueDate.setVisibility(View.GONE);
            } else {
                //calc overdue time
                Date dueDate = task.getDueDate();
                // Lateness runs from the due date to the done date; a count of zero or less hides
                // the line.
                int overdueDays = (int) TimeUtils.daysBetween(dueDate, doneDate);

                if (overdueDays > 0) {
                    String temp = String.format(context.getString(R.string.track_review_overdue_done), overdueDays);
                    txtDueDate.setText(Html.fromHtml(temp));
                    txtDueDate.setVisibility(View.VISIBLE);
                } else {
                    //not overdue
                    txtDueDate.setVisibility(View.GONE);
                }
            }
        } else {
            // An unfinished task always shows the undone text, whatever its due date.
            txtDueDate.setVisibility(View.VISIBLE);
            txtDueDate.setText(R.string.track_review_overdue_undone);
        }
    }

    @Override
    public void onClick(View v) {
        listener.onTaskClicked(task);
    }

    public interface OnReviewTaskViewHolderEvent {
        void onTaskClicked(HTTask task);
    }
}
