/*
 * Shows one list's sub-lists, after a FocusFilter, as RecyclerView rows. The constructor and
 * updateList build a filtered copy of the list. Each position is mapped back to its header, task,
 * subtask or expand row by walking that copy and adding up per-list row counts from listRowCount.
 * expandedFlags, one entry per sub-list in the same order, chooses between all tasks and the first
 * two; each task's own expanded state chooses whether its subtasks get rows. Edits change the copy
 * and then send notify calls worked out from the same counts, taken before or after the change as
 * each edit needs.
 */
package com.bratavo.me.ui.stack;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.list.ListViewHolder;
import com.bratavo.me.ui.list.ListViewHolder.OnItemSelected;
import com.bratavo.me.ui.list.focusfilter.FocusFilter;
import com.bratavo.me.ui.utils.swipeanddismiss.HTItemTouchHelperAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Flattens sub-lists into rows. Each sub-list has a header, its visible tasks, each expanded task's
 * subtasks, and an expand row when it is collapsed with more than two tasks. Example: 4 tasks,
 * collapsed, first task expanded with 3 subtasks: 1 + 2 + 3 + 1 = 7 rows.
 */
public class StackAdapter extends RecyclerView.Adapter implements ListViewHolder.OnItemExpanded,
        ExpandViewHolder.OnExpandList, HTItemTouchHelperAdapter {

    /**
     * The filtered copy that every position calculation walks; buildFilteredList replaces it
     * whole.
     */
    private HTList filteredList;
    private final FocusFilter filter;
    private final OnItemSelected listener;
    /**
     * Entry i belongs to sub-list i and must be added, removed and cleared together with it; true
     * shows every task.
     */
    private final List<Boolean> expandedFlags;

    public StackAdapter(HTList list, FocusFilter filter, OnItemSelected listener) {

        this.filteredList = new HTList(list);
        // The filter is set before buildFilteredList, which reads it.
        this.filter = filter;
        buildFilteredList(list);

        this.listener = listener;
        this.expandedFlags = new ArrayList<>();
        for (HTList l : filteredList.getSubLists()) {
            // Lists of at most two tasks start expanded since they need no expand row; example: 2
            // tasks gives true, 3 gives false.
            expandedFlags.add(l.getTaskCount() <= 2);
        }
    }

    private void buildFilteredList(HTList list) {

        filteredList = new HTList(list);

        // Every sub-list is kept, even with no accepted task, so each keeps its header row. A
        // task's subtasks are only looked at when the task itself is accepted.
        for (HTList l : list.getSubLists()) {

            HTList filtered = new HTList(l);
            filteredList.addSubList(filtered);

            for (HTTask t : l.getTasks()) {
                HTTask tFiltered = new HTTask(t);

                if (filter.accepts(t)) {
                    filtered.addTask(tFiltered);

                    for (HTTask s : t.getSubtasks()) {
                        if (filter.accepts(s)) {
                            tFiltered.addSubtask(s);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Stays 0 when position is past the last row.
        int viewType = 0;

        int listCount = filteredList.getSubListCount();
        int listStartRow = 0;
        // Example with the layout from the class comment starting at row 0: row 0 is the header
        // (1), row 1 the first task (2), rows 2 to 4 its subtasks (4), row 5 the second task (2)
        // and row 6 the expand row (3).
        for (int li = 0; li < listCount; ++li) {

            HTList l = filteredList.getSubList(li);
            int listRows = listRowCount(li, l);

            if (listStartRow == position) {
                //it is a list
                viewType = 1;
                break;
            }

            if (hasExpandRow(li) && listStartRow + listRows - 1 == position) {
                //expand row
                viewType = 3;
                break;
            }

            if (listStartRow + listRows > position) {
                //this list will contain the task or subtask
                //rows for this list starts with a list row
                int listRow = 1;
                listStartRow += listRow;
                for (int ti = 0; ti < l.getTasks().size(); ++ti) {
                    HTTask t = l.getTask(ti);
                    // Tasks that are not expanded show no subtask rows.
                    int subTaskCount = t.isExpanded() ? t.getSubtasks().size() : 0;
                    int taskRow = listStartRow;

                    if (taskRow == position) {
                        //it is a task
                        viewType = 2;
                        break;
                    }

                    if (taskRow + subTaskCount + 1 > position) {
                        //it is a subtask
                        viewType = 4;
                        break;
                    }

                    listStartRow += 1 + subTaskCount; //task row + subtask rows
                }
                // The position lies in this list, so no later list is examined.
                break;
            }

            listStartRow += listRows;
        }

        return viewType;
    }

    private boolean hasExpandRow(int li) {
        // Example: 3 tasks collapsed gives an expand row; the same list expanded, or one with 2
        // tasks, does not.
        return !expandedFlags.get(li) && filteredList.getSubLists().get(li).getTaskCount() > 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        //view types: 1 list header, 2 task, 3 expand row, 4 subtask
        switch (viewType) {
            case 1: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_stack_list, parent, false);
                viewHolder = new StackListViewHolder(view);
                break;
            }
            case 2: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.stack_card_task, parent, false);
                // Task and subtask rows share ListViewHolder and report expand and collapse back
                // to this adapter.
                viewHolder = new ListViewHolder(view, listener, this);
                break;
            }
            case 3: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.stack_expand_list, parent, false);
                viewHolder = new ExpandViewHolder(view, this);
                break;
            }
            case 4: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.stack_card_subtask, parent, false);
                viewHolder = new ListViewHolder(view, listener, this);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from position, so the casts match the holder onCreateViewHolder
        // made for that type.
        switch (getItemViewType(position)) {
            case 1:
                bindStackList((StackListViewHolder) holder, position);
                break;
            case 2:
            case 4:
                bindTask((ListViewHolder) holder, position);
                break;
            case 3:
                bindExpand((ExpandViewHolder) holder, position);
                break;
        }
    }

    private void bindStackList(StackListViewHolder holder, int position) {
        holder.bindList(getListAt(position));
    }

    @Nullable
    private HTList getListAt(int position) {

        HTList list = null;

        int listCount = filteredList.getSubListCount();
        int listStartRow = 0;
        for (int li = 0; li < listCount; ++li) {
            HTList l = filteredList.getSubList(li);
            int listRows = listRowCount(li, l);

            // Matches any row of the list, so this serves both header and expand rows; past the
            // last row it returns null.
            if (listStartRow + listRows > position) {
                list = l;
                break;
            }

            listStartRow += listRows;
        }
        return list;
    }

    private void bindTask(ListViewHolder holder, int position) {
        holder.bind(getTaskAt(position));
    }

    @Nullable
    private HTTask getTaskAt(int position) {
        HTTask task = null;

        int listCount = filteredList.getSubListCount();
        int listStartRow = 0;
        for (int li = 0; li < listCount; ++li) {
            HTList l = filteredList.getSubList(li);
            int listRows = listRowCount(li, l);

            if (listStartRow + listRows > position) {
                // Example: a list starting at row 7 and position 9 gives task row 1, counted after
                // the header. A header position gives -1, for which findTask returns null.
                int taskRow = position - listStartRow - 1;
                task = findTask(l, taskRow);
                break;
            }

            listStartRow += listRows;
        }
        return task;
    }

    private HTTask findTask(HTList l, int taskRow) {
        int currentRow = 0;
        // Each task takes at least one row, so the task index never needs to go beyond taskRow.
        for (int ti = 0; ti <= taskRow; ++ti) {
            HTTask t = l.getTask(ti);
            int subRowCount = t.isExpanded() ? t.getSubtasks().size() : 0;

            if (currentRow == taskRow) {
                return t;
            }

            if (currentRow + subRowCount + 1 > taskRow) {
                // Example: taskRow 2, first task expanded with 3 subtasks gives that task's subtask
                // at index 1.
                return t.getSubtasks().get(taskRow - currentRow - 1);
            }

            currentRow += 1 + subRowCount;
        }
        return null;
    }

    private int listRowCount(int li, HTList l) {
        // Collapsed lists show only their first two tasks. Example: 5 tasks, second one expanded
        // with 1 subtask: 2 + 1 header + 1 subtask + 1 expand row = 5.
        int taskRows = expandedFlags.get(li) ? l.getTaskCount() : Math.min(2, l.getTaskCount());
        int listRows = taskRows + 1; //+1 for the heading row
        for (int ti = 0; ti < taskRows; ++ti) {
            HTTask t = l.getTask(ti);
            if (t.isExpanded()) {
                listRows += t.getSubtasks().size();
            }
        }
        if (hasExpandRow(li)) {
            ++listRows;
        }
        return listRows;
    }

    private void bindExpand(ExpandViewHolder holder, int position) {
        // getListAt gives the sub-list this expand row ends, so a click expands that list.
        holder.setList(getListAt(position));
    }

    @Override
    public int getItemCount() {
        // Sums, per list, the header, the visible task and subtask rows, and the expand row, which
        // is the same total as listRowCount. Example from the class comment: 5 + 1 + 1 = 7.
        int c = 0;
        for (int i = 0; i < filteredList.getSubLists().size(); ++i) {
            c += rowCountOf(i) + 1;
            if (hasExpandRow(i)) {
                c += 1;
            }
        }
        return c;
    }

    private int rowCountOf(int i) {
        return countVisibleRows(i, true);
    }

    private int countVisibleRows(int i, boolean includeSubs) {
        int c = 0;
        HTList l = filteredList.getSubList(i);
        // With includeSubs false, only visible task rows are counted; positionOfTask uses that as
        // its task bound. Example: collapsed, 4 tasks, first expanded with 3 subtasks gives 5
        // rows, or 2 without subtasks.
        int taskCount = expandedFlags.get(i) ? l.getTaskCount() : Math.min(2, l.getTaskCount());
        for (int j = 0; j < taskCount; ++j) {
            ++c;
            if (includeSubs && l.getTasks().get(j).isExpanded()) {
                c += l.getTasks().get(j).getSubtasks().size();
            }
        }
        return c;
    }

    @Override
    public void onItemExpand(HTTask task, int position) {
        // The guard makes a repeated expand do nothing. Subtask rows are inserted right after the
        // task's row at position; example: a task at row 4 with 3 subtasks inserts rows 5 to 7.
        if (!task.isExpanded()) {
            task.setExpanded(true);
            notifyItemRangeInserted(position + 1, task.getSubtasks().size());
        }
    }

    @Override
    public void onItemCollapse(HTTask task, int position) {
        if(task.isExpanded()) {
            task.setExpanded(false);
            // Removes the same rows onItemExpand inserted, right after the task's row.
            notifyItemRangeRemoved(position + 1, task.getSubtasks().size());
        }
    }

    public void updateList(HTList list) {
        buildFilteredList(list);
        // Flags are rebuilt from the new copy, so lists the user expanded fall back to collapsed
        // when they have more than two tasks.
        expandedFlags.clear();
        for (HTList l : filteredList.getSubLists()) {
            expandedFlags.add(l.getTaskCount() <= 2);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onExpand(HTList list) {

        int listIndex = filteredList.getSubLists().indexOf(list);
        if (!expandedFlags.get(listIndex)) {
            // Position and shown rows are read while the flag is still false; the inserted count
            // is read after it is set. Example: a header at row 10 with two shown tasks and no
            // subtasks puts the expand row at 13; with 5 tasks, 3 rows are inserted at 13.
            int listPosition = positionOfList(list);
            int shownRows = countVisibleRows(listIndex, true);
            expandedFlags.set(listIndex, true);

            // listPosition + 1 + shownRows is the expand row, after the header and the rows of the
            // two visible tasks. The hidden tasks and their subtask rows take its place.
            notifyItemRemoved(listPosition + 1 + shownRows);
            notifyItemRangeInserted(listPosition + 1 + shownRows,
                    countVisibleRows(listIndex, true) - shownRows);
        }
    }

    /**
     * Each earlier list counts its header, visible task rows, their expanded subtask rows and expand
     * row.
     */
    private int positionOfList(HTList list) {
        // Returns the header row of the list; when no sub-list equals it, the result is the full
        // row count.
        int pos = 0;
        int listCount = filteredList.getSubListCount();
        for (int i = 0; i < listCount; ++i) {
            HTList l = filteredList.getSubList(i);
            if (l.equals(list)) {
                break;
            }
            pos += listRowCount(i, l);
        }
        return pos;
    }

    private int positionOfTask(HTTask task) {
        // Counts rows the same way as getItemCount but stops at the task, walking only visible
        // tasks and the subtasks of expanded ones. A task with no row, hidden in a collapsed list,
        // under a collapsed task or absent, gets the total row count, so callers compare the
        // result with getItemCount. Example: header 0, task 1 with subtasks at 2 to 4, next task
        // 5.
        int pos = 0;
        int listCount = filteredList.getSubListCount();
        for (int i = 0; i < listCount; ++i) {
            HTList l = filteredList.getSubList(i);
            ++pos; //list row
            int taskCount = countVisibleRows(i, false);
            for (int ti = 0; ti < taskCount; ++ti) {
                HTTask t = l.getTask(ti);
                if (t.equals(task)) {
                    return pos;
                }
                for (int si = 0; t.isExpanded() && si < t.getSubtasks().size(); ++si) {
                    ++pos;
                    if (t.getSubtasks().get(si).equals(task)) {
                        return pos;
                    }
                }
                ++pos;
            }
            if (hasExpandRow(i)) {
                ++pos; //expand row
            }
        }
        return pos;
    }

    @Override
    public void dismissItem(int position, int direction) {
        // A swipe marks the task done and saves it, then removes its rows from the adapter.
        HTTask task = getTaskAt(position);
        deleteTask(task);
        removeTask(task);
    }

    @Override
    public boolean moveItem(int fromPosition, int toPosition) {
        // Reports every drag as refused; the order never changes here.
        return false;
    }

    @Override
    public void persistOrder() {

    }

    private void deleteTask(HTTask task) {
        task.markDone();
        TaskContract.updateTask(task, HTApplication.getAppContext());
    }

    public void removeTask(HTTask task) {
        FIND_TASK:
        for (HTList l : filteredList.getSubLists()) {
            for (HTTask t : l.getTasks()) {
                // Matching is by id, so a task object from elsewhere finds the adapter's own copy.
                // All positions and counts are read before the task is removed.
                if (t.getId().equals(task.getId())) {
                    int pos = positionOfTask(t);
                    int li = filteredList.getSubLists().indexOf(l);
                    int listPos = positionOfList(l);
                    int oldRows = listRowCount(li, l);
                    boolean hadExpand = hasExpandRow(li);
                    // A hidden task has no rows; a shown one has its own row and, when expanded, its
                    // subtask rows.
                    int taskRows = pos < getItemCount() ? 1 + (t.isExpanded() ? t.getSubtasks().size() : 0) : 0;
                    l.removeTask(t);
                    notifyItemRangeRemoved(pos, taskRows);
                    if (hadExpand) {
                        // The expand row gives way to the rows that now end the list.
                        int keptRows = oldRows - taskRows - 1;
                        // Example: list header at row 10, 4 tasks collapsed, first shown task
                        // without subtasks removed: oldRows 4, keptRows 2. Row 11 is removed, then
                        // the expand row now at 12 is removed, and 2 rows are inserted at 12 for
                        // the newly shown task and the new expand row.
                        notifyItemRemoved(listPos + keptRows);
                        notifyItemRangeInserted(listPos + keptRows, listRowCount(li, l) - keptRows);
                    }
                    // The labelled break leaves the loops at the first id match, before the
                    // modified task list is iterated further.
                    break FIND_TASK;
                }
                for (HTTask s : t.getSubtasks()) {
                    if (s.getId().equals(task.getId())) {
                        int pos = positionOfTask(s);
                        // A subtask of a hidden or collapsed task has no row.
                        boolean shown = pos < getItemCount();
                        t.getSubtasks().remove(s);
                        if (shown) {
                            notifyItemRemoved(pos);
                        }
                        break FIND_TASK;
                    }
                }
            }
        }
    }

    /**
     * add task to list
     * @param task
     */
    public void addTask(HTTask task, int listIndex) {
        HTList l = filteredList.getSubLists().get(listIndex);
        l.addTask(task);
        // The position is read after adding, so a shown task gets its new row.
        int pos = positionOfTask(task);
        // A hidden task or a subtask of a collapsed task has no row; the expand row may appear.
        if (pos < getItemCount()) {
            notifyItemInserted(pos);
        } else {
            notifyDataSetChanged();
        }
    }

    public void updateTask(HTTask task) {
        FIND_TASK:
        for (HTList l : filteredList.getSubLists()) {
            for (HTTask t : l.getTasks()) {
                if (t.getId().equals(task.getId())) {
                    // The incoming task takes over the stored tags, subtasks and expanded state,
                    // so the row counts stay as they were and only one row changes.
                    int index = l.getTasks().indexOf(t);
                    task.setTags(t.getTags());
                    task.setSubtasks(t.getSubtasks());
                    task.setExpanded(t.isExpanded());
                    l.getTasks().set(index, task);
                    notifyItemChanged(positionOfTask(t));
                    break FIND_TASK;
                } else {
                    for (HTTask s : t.getSubtasks()) {
                        if (s.getId().equals(task.getId())) {
                            // A matching subtask is swapped inside its parent, and the parent's
                            // row is the one refreshed.
                            int index = t.getSubtasks().indexOf(s);
                            task.setTags(s.getTags());
                            task.setSubtasks(s.getSubtasks());
                            t.getSubtasks().set(index, task);
                            notifyItemChanged(positionOfTask(t));
                            break FIND_TASK;
                        }
                    }
                }
            }
        }
    }

    /**
     * add list to adapter
     * @param list
     */
    public void addList(HTList list) {
        // A copy, as in replaceList: the message's list is shared by every tab.
        list = new HTList(list);
        filteredList.addSubList(list);
        // The flag is appended beside the list, keeping the index pairing, with the same rule as
        // the constructor.
        expandedFlags.add(list.getTaskCount() <= 2);
        notifyItemInserted(positionOfList(list));
    }

    public void removeList(HTList list) {
        int listIndex = filteredList.getSubLists().indexOf(list);
        if (listIndex != -1) {
            int position = positionOfList(list);
            // rowCountOf excludes the header, hence + 1 below. The expand row is added to it.
            int listRow = rowCountOf(listIndex) + (hasExpandRow(listIndex) ? 1 : 0);
            filteredList.getSubLists().remove(list);
            // remove(int) removes by index, not by Boolean value, so the flag paired with the list
            // is the one removed.
            expandedFlags.remove(listIndex);
            notifyItemRangeRemoved(position, listRow + 1);
        }
    }

    public void replaceList(HTList list) {
        // Every tab gets the same message list, so each keeps a copy of its own.
        list = new HTList(list);
        int listIndex = filteredList.getSubLists().indexOf(list);
        if (listIndex != -1) {
            int position = positionOfList(list);
            // The copy keeps the adapter's filtered tasks, so rows and expanded states stay; only
            // the header row is refreshed.
            list.setTasks(filteredList.getSubList(listIndex).getTasks());
            filteredList.getSubLists().set(listIndex, list);
            notifyItemChanged(position);
        }
    }
}
