/*
 * Shows one task as a row in a RecyclerView. The constructor binds the three labels through
 * ButterKnife and makes the whole row clickable. bindTask fills in the title, the detail text and
 * a due-date label, and a click passes the most recently bound task to the listener. The due-date
 * label's wording and colour come first from missed repeats, then from the day difference to the
 * due date.
 */
package com.bratavo.me.ui.track.today;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.utils.TimeUtils;

import java.util.Date;

public class TodayTaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private OnTodayTaskViewHolderEvent listener;
    private HTTask task;

    @Bind(R.id.txtDueDate)
    TextView txtDueDate;
    @Bind(R.id.txtTitle)
    TextView txtTitle;
    @Bind(R.id.txtListName)
    TextView txtListName;

    public TodayTaskViewHolder(View view, OnTodayTaskViewHolderEvent listener) {
        super(view);
        this.listener = listener;
        // Binding has to happen before bindTask runs, because the label fields stay null until
        // then.
        ButterKnife.bind(this, view);
        view.setOnClickListener(this);
    }

    public void bindTask(HTTask task) {
        // Stored so that onClick reports the task this recycled holder is currently showing.
        this.task = task;
        txtTitle.setText(task.getTitle());
        updateDueDate(task);
        txtListName.setText(task.getDetail());
    }

    // Shows missed repeats or the time until/past the due date; hides the label when there is no due date.
    private void updateDueDate(HTTask item) {
        int color = R.color.RED_500;
        String diffStr = "";
        Context ctx = HTApplication.getAppContext();

        // Missed repeats take priority over the due date, and a repeating task with no missed
        // repeats falls through to the due-date checks.
        if (item.getRepeating() != HTRepeating.NEVER && item.countMissedRepeats() > 0) {
            diffStr = ctx.getResources().getQuantityString(R.plurals.taskovertimes, item.countMissedRepeats(), item.countMissedRepeats());
            color = R.color.RED_500;
            txtDueDate.setTextColor(ContextCompat.getColor(ctx, color));
            txtDueDate.setText(diffStr);
            txtDueDate.setVisibility(View.VISIBLE);
        } else if (item.hasDueDate()) {
            Date now = new Date();
            Date due = item.getDueDate();
            if (due != null) {
                int diffDays = (int) TimeUtils.daysBetween(now, due);
                if (diffDays >= 0) {
                    // More than a week is shown in whole weeks using integer division, so 10 days
                    // gives 10 / 7 = 1 week and 15 days gives 2 weeks. From 1 to 7 days the label
                    // stays in days, and 0 reads as due today.
                    if (diffDays > 7) {
                        diffDays = diffDays / 7;
                        diffStr = ctx.getResources().getQuantityString(R.plurals.taskdueweeks, diffDays, diffDays);
                    } else if (diffDays > 0) {
                        diffStr = ctx.getResources().getQuantityString(R.plurals.taskduedays, diffDays, diffDays);
                    } else {
                        diffStr = ctx.getResources().getString(R.string.taskduetoday);
                    }
                    color = R.color.GREY_500;
                } else {
                    // A negative difference means the task is past due, so -3 becomes 3 for the
                    // red overdue wording.
                    diffDays = Math.abs(diffDays);
                    diffStr = ctx.getResources().getQuantityString(R.plurals.taskoverdue, diffDays, diffDays);
                    color = R.color.RED_500;
                }
                txtDueDate.setTextColor(ContextCompat.getColor(ctx, color));
                txtDueDate.setText(diffStr);
                txtDueDate.setVisibility(View.VISIBLE);
            }
        } else {
            txtDueDate.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        listener.onTaskClicked(task);
    }

    public interface OnTodayTaskViewHolderEvent {
        void onTaskClicked(HTTask task);
    }
}
