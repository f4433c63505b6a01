/*
 * Shows a list's tasks as a flat run of RecyclerView rows: each top-level task, followed by its
 * subtasks when it is expanded. `tasks` holds only top-level copies. getTaskAt, positionOf and
 * getItemCount all walk it in the same way to map rows to tasks, so every change to `tasks` or to
 * an expanded flag is paired with the matching notify call. Swipes and drags arrive through
 * dismissItem and moveItem. moveItem records swapped tasks in `moved`, and persistOrder writes
 * them out. addTask, removeTask and upsertTask apply outside changes one row at a time instead of
 * rebuilding.
 */
package com.bratavo.me.ui.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.list.focusfilter.FocusFilter;
import com.bratavo.me.ui.utils.swipeanddismiss.HTItemTouchHelperAdapter;
import com.bratavo.me.utils.AppData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One row per task the filter accepts, in position order, followed by the accepted subtasks of
 * each expanded task. The adapter keeps copies, so the list it was given is not changed.
 */
public class ListAdapter extends RecyclerView.Adapter<ListViewHolder>
        implements ListViewHolder.OnItemExpanded, HTItemTouchHelperAdapter {

    public interface QuickPanelInterface {
        void showTask(HTTask task);
    }

    /**
     * Top-level tasks only; a subtask lives inside its parent's copy and has a row only while that
     * parent is expanded.
     */
    private final List<HTTask> tasks = new ArrayList<>();
    private final FocusFilter filter;
    private final QuickPanelInterface quickPanel;
    private final ListViewHolder.OnItemSelected listener;
    // Tasks whose position changed while dragging, stored by persistOrder.
    private final Set<HTTask> moved = new HashSet<>();

    public ListAdapter(List<HTTask> tasks, FocusFilter filter, QuickPanelInterface quickPanel,
                       ListViewHolder.OnItemSelected listener) {
        this.filter = filter;
        this.quickPanel = quickPanel;
        this.listener = listener;
        buildTasks(tasks);
    }

    /**
     * A rejected task is dropped together with its subtasks. An accepted task is shown as the
     * filter maps it, with only its accepted subtasks.
     */
    private void buildTasks(List<HTTask> source) {
        tasks.clear();
        for (HTTask t : source) {
            if (filter.accepts(t)) {
                HTTask shown = new HTTask(filter.map(t));
                // Subtasks are tested on their own, but only under an accepted parent; an accepted
                // subtask of a rejected task is never shown.
                for (HTTask s : t.getSubtasks()) {
                    if (filter.accepts(s)) {
                        shown.addSubtask(s);
                    }
                }
                tasks.add(shown);
            }
        }
    }

    public void loadList(HTList list) {
        buildTasks(list.getTasks());
        // The whole row set is rebuilt, so one data-set change is reported instead of single
        // inserts and removals.
        notifyDataSetChanged();
    }

    private static int subRows(HTTask task) {
        // A collapsed task gives no rows for its subtasks, even when it has some.
        return task.isExpanded() ? task.getSubtasks().size() : 0;
    }

    private HTTask getTaskAt(int position) {
        int row = 0;
        // Example: A expanded with subtasks s0 and s1, then B, gives rows 0 A, 1 s0, 2 s1, 3 B.
        // Position 2 falls inside A's span (2 <= 0 + 2), so the result is s1 at index 2 - 0 - 1.
        // Position 3 skips A, moves row to 3 and returns B. A position past the end returns null.
        for (HTTask t : tasks) {
            if (row == position) {
                return t;
            }
            // For a collapsed task this span is empty, because position equal to row was handled
            // just above.
            if (position <= row + subRows(t)) {
                return t.getSubtasks().get(position - row - 1);
            }
            row += 1 + subRows(t);
        }
        return null;
    }

    /**
     * The row of a shown task or subtask, or -1.
     */
    private int positionOf(HTTask task) {
        int row = 0;
        for (HTTask t : tasks) {
            if (t.equals(task)) {
                return row;
            }
            int index = t.getSubtasks().indexOf(task);
            if (index != -1) {
                // A subtask under a collapsed parent has no row; callers then skip their notify
                // calls.
                return t.isExpanded() ? row + 1 + index : -1;
            }
            row += 1 + subRows(t);
        }
        return -1;
    }

    private HTTask parentOf(HTTask task) {
        for (HTTask t : tasks) {
            // Searches one level only, so only shown top-level tasks can be found as parents.
            if (t.getSubtasks().contains(task)) {
                return t;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (HTTask t : tasks) {
            count += 1 + subRows(t);
        }
        return count;
    }

    /**
     * 2 task, 4 subtask, as in the stacks.
     */
    @Override
    public int getItemViewType(int position) {
        // The number returned here is what onCreateViewHolder uses to choose the subtask or the
        // task card layout.
        return getTaskAt(position).hasParent() ? 4 : 2;
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 4 ? R.layout.stack_card_subtask : R.layout.stack_card_task;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ListViewHolder(view, listener, this);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        holder.bind(getTaskAt(position));
    }

    @Override
    public void onItemExpand(HTTask task, int position) {
        if (!task.isExpanded()) {
            // The flag is set before notifying, so getItemCount and getTaskAt already include the
            // new rows when RecyclerView asks for them.
            task.setExpanded(true);
            // The subtask rows start right after the parent's row.
            notifyItemRangeInserted(position + 1, task.getSubtasks().size());
        }
    }

    @Override
    public void onItemCollapse(HTTask task, int position) {
        if (task.isExpanded()) {
            task.setExpanded(false);
            // As in onItemExpand, the state changes first so the count already excludes the
            // removed rows.
            notifyItemRangeRemoved(position + 1, task.getSubtasks().size());
        }
    }

    /**
     * A swipe to the start opens the quick panel when it is enabled and leaves the row in place.
     * Any other swipe marks the task done, stores it and removes its row.
     */
    @Override
    public void dismissItem(int position, int direction) {
        Context context = HTApplication.getAppContext();
        HTTask task = getTaskAt(position);
        if (direction == ItemTouchHelper.START && AppData.isQuickPanelEnabled(context)) {
            quickPanel.showTask(task);
            // The row is rebound so it comes back into place after the swipe.
            notifyItemChanged(position);
        } else {
            task.markDone();
            // Stored before removeTask, which looks the task up by its current row.
            TaskContract.updateTask(task, context);
            removeTask(task);
        }
    }

    /**
     * Only top-level tasks with no subtasks showing trade places; they also trade positions.
     */
    @Override
    public boolean moveItem(int fromPosition, int toPosition) {
        HTTask from = getTaskAt(fromPosition);
        HTTask to = getTaskAt(toPosition);
        // Each task allowed here takes exactly one row and one entry in `tasks`, so one swap in
        // the list matches notifyItemMoved.
        if (from.hasParent() || to.hasParent() || subRows(from) > 0 || subRows(to) > 0) {
            return false;
        }
        int fromIndex = tasks.indexOf(from);
        int toIndex = tasks.indexOf(to);
        tasks.set(fromIndex, to);
        tasks.set(toIndex, from);
        // The stored position values are exchanged as well. Example: from at 3 and to at 5 end
        // with from at 5 and to at 3.
        int position = from.getPosition();
        from.setPosition(to.getPosition());
        to.setPosition(position);
        // A set, so a task swapped several times during one drag is written once.
        moved.add(from);
        moved.add(to);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void persistOrder() {
        // Copied and cleared before writing, so the set is empty again whatever the writes do.
        List<HTTask> toStore = new ArrayList<>(moved);
        moved.clear();
        for (HTTask task : toStore) {
            TaskContract.updateTask(task, HTApplication.getAppContext());
        }
    }

    /**
     * A top-level task goes before the first task with a higher position; a subtask goes under
     * its shown parent.
     */
    public void addTask(HTTask task) {
        if (task.hasParent()) {
            for (HTTask t : tasks) {
                // Matched by id against the shown parents; when no shown task has that id, the
                // subtask is not added.
                if (t.getId().equals(task.getParentId())) {
                    t.addSubtask(task);
                    if (t.isExpanded()) {
                        // Only an expanded parent has a row for the new subtask.
                        notifyItemInserted(positionOf(task));
                    }
                    break;
                }
            }
        } else {
            HTTask shown = new HTTask(task);
            int index = 0;
            // With <=, a task whose position equals others goes after them. Example: positions 1,
            // 3, 3, 7 and a new 3 give index 3, just before 7.
            while (index < tasks.size() && tasks.get(index).getPosition() <= shown.getPosition()) {
                index++;
            }
            tasks.add(index, shown);
            // The row is computed from the list, because expanded subtasks of earlier tasks push
            // it past the list index.
            notifyItemInserted(positionOf(shown));
        }
    }

    public void removeTask(HTTask task) {
        // Taken before the removal, since positionOf cannot find the task once it is gone.
        int position = positionOf(task);
        int index = tasks.indexOf(task);
        if (index != -1) {
            HTTask shown = tasks.remove(index);
            // An expanded task takes its subtask rows with it, so 1 + its subtask count rows are
            // removed.
            notifyItemRangeRemoved(position, 1 + subRows(shown));
        } else {
            HTTask parent = parentOf(task);
            if (parent != null) {
                parent.removeSubtask(task);
                // A subtask of a collapsed parent is removed from the data without a row
                // notification.
                if (position != -1) {
                    notifyItemRemoved(position);
                }
            }
        }
    }

    /**
     * Replaces the shown task with the same id, keeping its subtasks and expanded state, or adds
     * it when it is not shown.
     */
    public void upsertTask(HTTask task) {
        int index = tasks.indexOf(task);
        if (index != -1) {
            HTTask old = tasks.get(index);
            HTTask shown = new HTTask(task);
            // The old copy's subtasks and expanded flag are kept; the incoming task's own subtasks
            // are not used.
            shown.setSubtasks(old.getSubtasks());
            shown.setExpanded(old.isExpanded());
            tasks.set(index, shown);
            notifyItemChanged(positionOf(shown));
        } else {
            HTTask parent = parentOf(task);
            if (parent != null) {
                List<HTTask> subtasks = parent.getSubtasks();
                // A subtask is replaced in place in its parent's list, so its row number does not
                // change.
                subtasks.set(subtasks.indexOf(task), task);
                int position = positionOf(task);
                if (position != -1) {
                    notifyItemChanged(position);
                }
            } else {
                // Neither shown nor under a shown parent; for a subtask, addTask then finds no
                // parent and adds nothing.
                addTask(task);
            }
        }
    }
}
