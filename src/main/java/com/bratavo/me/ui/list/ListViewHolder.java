/*
 * Binds one task to a list row: the title, an optional description, a due or overdue label, and an
 * expand button for top-level tasks with subtasks. A click on the expand button goes to
 * OnItemExpanded with the adapter position and animates the icon, and any other click goes to
 * OnItemSelected. When a drag or swipe picks the row up, onItemSelected raises or greys it and
 * collapses a task with subtasks. It remembers whether the task was expanded, so onItemClear can
 * restore both the look and the expansion. Click and touch callbacks use the task stored by bind.
 */
package com.bratavo.me.ui.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.utils.animation.ChangeImageAnimation;
import com.bratavo.me.ui.utils.swipeanddismiss.HTItemTouchHelperViewHolder;
import com.bratavo.me.utils.TimeUtils;

import java.util.Date;

public class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, HTItemTouchHelperViewHolder {

    private OnItemSelected onItemSelectedListener;
    private OnItemExpanded onItemExpandedListener;
    private TextView titleView;
    private TextView descriptionView;
    private HTTask task;
    private TextView dueDateView;
    private ImageButton expandButton;
    /**
     * Set only in onItemSelected for a task with subtasks, and read in onItemClear to re-expand
     * it.
     */
    private boolean wasExpanded;
    /**
     * Saved only below Lollipop, where the background stands in for elevation.
     */
    Drawable originalBackground;

    public interface OnItemSelected {
        void onItemSelected(HTTask task);
    }

    public interface OnItemExpanded {
        void onItemExpand(HTTask task, int position);
        void onItemCollapse(HTTask task, int position);
    }

    public ListViewHolder(View itemView,
                          OnItemSelected onItemSelectedListener,
                          OnItemExpanded onItemExpandedListener) {
        super(itemView);

        itemView.setOnClickListener(this);
        titleView = (TextView) itemView.findViewById(R.id.txtTitle);
        descriptionView = (TextView) itemView.findViewById(R.id.txtDescription);
        dueDateView = (TextView) itemView.findViewById(R.id.txtDueDate);
        expandButton = (ImageButton) itemView.findViewById(R.id.imgExpand);

        // The layout may have no expand button, so every use of it checks for null.
        if (expandButton != null) {
            expandButton.setOnClickListener(this);
        }

        this.onItemSelectedListener = onItemSelectedListener;
        this.onItemExpandedListener = onItemExpandedListener;
    }

    public void bind(HTTask task) {
        Context context = HTApplication.getAppContext();
        this.task = task;
        titleView.setText(task.getTitle());
        String descriptiontText = task.getDescription();
        // TextUtils.isEmpty covers both null and "", so either one hides the description.
        if (TextUtils.isEmpty(descriptiontText)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setText(descriptiontText);
            descriptionView.setVisibility(View.VISIBLE);
        }

        if (task.isDone()) {
            dueDateView.setVisibility(View.GONE);
        } else {
            // A repeating task shows its missed-repeat count in red and never shows the due-date
            // text.
            if (task.getRepeating() != HTRepeating.NEVER) {
                int missedRepeats = task.countMissedRepeats();
                String headsUpText = context.getResources()
                        .getQuantityString(R.plurals.taskovertimes, missedRepeats, missedRepeats);
                dueDateView.setTextColor(ContextCompat.getColor(context, R.color.RED_500));
                dueDateView.setText(headsUpText);
                dueDateView.setVisibility(View.VISIBLE);
            } else if (task.hasDueDate()) {
                Date now = new Date();
                Date dueDate = task.getDueDate();
                if (dueDate == null) {
                    // doesn't have due date
                } else {
                    // A zero or positive value counts as due, and a negative one as overdue.
                    int daysUntilDue = (int) TimeUtils.daysBetween(now, dueDate);
                    String headsUpText;
                    int color;
                    if (daysUntilDue >= 0) {
                        color = R.color.GREY_500;
                        // Above 7 days the label uses whole weeks, so 15 days shows as 2 weeks. 1
                        // to 7 days show as days, and 0 shows "due today".
                        if (daysUntilDue > 7) {
                            int weeks = (daysUntilDue / 7);
                            headsUpText = context.getResources()
                                    .getQuantityString(R.plurals.taskdueweeks, weeks, weeks);
                        } else {
                            if (daysUntilDue > 0) {
                                headsUpText = context.getResources()
                                        .getQuantityString(R.plurals.taskduedays, daysUntilDue, daysUntilDue);
                            } else {
                                headsUpText = context.getResources().getString(R.string.taskduetoday);
                            }
                        }
                    } else {
                        color = R.color.RED_500;
                        // Overdue days are shown as a positive count, so -3 becomes 3, in red.
                        int times = Math.abs(daysUntilDue);
                        headsUpText = context.getResources().getQuantityString(R.plurals.taskoverdue, times, times);
                    }
                    dueDateView.setTextColor(ContextCompat.getColor(context, color));
                    dueDateView.setText(headsUpText);
                    dueDateView.setVisibility(View.VISIBLE);
                }
            } else {
                dueDateView.setVisibility(View.GONE);
            }
        }

        if (expandButton != null) {
            // Only top-level tasks with subtasks get the button. isExpanded marks the row as
            // expanded, so it shows the "less" icon.
            if (!task.hasParent() && task.getSubtasks().size() > 0) {
                expandButton.setVisibility(View.VISIBLE);
                if (task.isExpanded()) {
                    expandButton.setImageResource(R.drawable.ic_expand_less_black_24dp);
                } else {
                    expandButton.setImageResource(R.drawable.ic_expand_more_black_24dp);
                }
            } else {
                expandButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The expand button has its own id. Any other click, such as on the row, falls to the
        // default branch.
        switch (v.getId()) {
            case R.id.imgExpand:
                if (task.isExpanded()) {
                    // The listener is called before the icon animation starts, with the position
                    // the row had at click time.
                    onItemExpandedListener.onItemCollapse(task, getAdapterPosition());
                    ChangeImageAnimation animation = new ChangeImageAnimation(expandButton, R.drawable.ic_expand_more_black_24dp);
                    animation.start();
                }
                else {
                    onItemExpandedListener.onItemExpand(task, getAdapterPosition());
                    ChangeImageAnimation animation = new ChangeImageAnimation(expandButton, R.drawable.ic_expand_less_black_24dp);
                    animation.start();
                }
                break;
            default:
                onItemSelectedListener.onItemSelected(task);
                break;
        }
    }

    @Override
    public void onItemSelected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the row is lifted by raising its z. Older versions grey the
            // background instead.
            itemView.animate().zBy(6);
        }
        else {
            originalBackground = itemView.getBackground();
            itemView.setBackgroundColor(Color.LTGRAY);
        }
        // A task with subtasks is collapsed while it is dragged, and its earlier expanded state is
        // kept.
        if (task.hasSubtasks()) {
            wasExpanded = task.isExpanded();
            onItemExpandedListener.onItemCollapse(task, getAdapterPosition());
        }
    }

    @Override
    public void onItemClear() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            itemView.animate().z(6);
        }
        else {
            // Puts back the background saved in onItemSelected below Lollipop.
            itemView.setBackgroundDrawable(originalBackground);
        }
        if (wasExpanded) {
            // Re-expands at the position after the drag, so the subtasks open where the row now
            // sits.
            onItemExpandedListener.onItemExpand(task, getAdapterPosition());
        }
    }

}
