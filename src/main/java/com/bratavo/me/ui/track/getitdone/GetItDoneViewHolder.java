/*
 * Binds one task to a get-it-done card: its title, its detail text as the list name, and a
 * due-date label whose wording and color depend on missed repeats and on the distance to the due
 * date. A tap reports the task last bound by setTask to the listener supplied by the adapter.
 */
package com.bratavo.me.ui.track.getitdone;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.utils.TimeUtils;

import java.util.Date;

public class GetItDoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    @Bind(R.id.txtDueDate) TextView txtDueDate;
    @Bind(R.id.txtTitle) TextView txtTitle;
    @Bind(R.id.txtListName) TextView txtListName;

    private HTTask task;
    private final OnGetItDoneViewHolderEvent listener;

    public GetItDoneViewHolder(View itemView, OnGetItDoneViewHolderEvent listener) {
        super(itemView);
        this.listener = listener;
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);

    }

    public void setTask(HTTask task) {
        this.task = task;

        txtTitle.setText(task.getTitle());
        updateDueDate(task);
        txtListName.setText(task.getDetail());
    }

    private void updateDueDate(HTTask task) {
        Context context = HTApplication.getAppContext();
        String text;
        int color;

        // Missed repeats take priority over any due date: a positive count shows a red label with
        // that count, so 3 picks the plural form for 3.
        if(task.countMissedRepeats() > 0) {
            color = R.color.RED_500;
            text = context.getResources().getQuantityString(R.plurals.taskovertimes, task.countMissedRepeats(), task.countMissedRepeats());

            txtDueDate.setTextColor(ContextCompat.getColor(context, color));
            txtDueDate.setText(text);
            txtDueDate.setVisibility(View.VISIBLE);
        } else if(task.hasDueDate()) {
            color = R.color.GREY_500;
            Date now = new Date();
            Date dueDate = task.getDueDate();

            // If hasDueDate is true but no date comes back, the method returns without touching
            // txtDueDate, so it keeps whatever the previous binding set.
            if(dueDate == null) {
                return;
            }

            // A negative value is shown in red as overdue, using its absolute number of days.
            // Above 7 it is shown in whole weeks by integer division, so 8 to 13 days read as 1
            // week and 14 as 2. From 1 to 7 it is shown as days, and 0 reads as due today, in
            // grey.
            int daysBetween = (int) TimeUtils.daysBetween(now, dueDate);
            if(daysBetween < 0) {
                color = R.color.RED_500;
                daysBetween = Math.abs(daysBetween);
                text = context.getResources().getQuantityString(R.plurals.taskoverdue, daysBetween, daysBetween);
            } else if(daysBetween > 7) {
                int weeksBetween = daysBetween / 7;
                text = context.getResources().getQuantityString(R.plurals.taskdueweeks, weeksBetween, weeksBetween);
            } else if(daysBetween > 0) {
                text = context.getResources().getQuantityString(R.plurals.taskduedays, daysBetween, daysBetween);
            } else {
                text = context.getResources().getString(R.string.taskduetoday);
            }

            txtDueDate.setTextColor(ContextCompat.getColor(context, color));
            txtDueDate.setText(text);
            txtDueDate.setVisibility(View.VISIBLE);
        } else {
            txtDueDate.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        listener.onTaskClicked(task);
    }

    public interface OnGetItDoneViewHolderEvent {
        void onTaskClicked(HTTask task);
    }
}
