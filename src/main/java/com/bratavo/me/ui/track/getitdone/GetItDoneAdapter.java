/*
 * Holds the tasks shown on the get-it-done screen and builds one GetItDoneViewHolder per row from
 * the card layout, giving each holder the same event listener so taps reach the owner. setTasks
 * replaces the whole list, reorders it and signals a full data change, and that signal is how
 * observers learn of new content.
 */
package com.bratavo.me.ui.track.getitdone;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavo.me.R;
import com.bratavo.me.model.HTTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetItDoneAdapter extends RecyclerView.Adapter<GetItDoneViewHolder> {
    private final GetItDoneViewHolder.OnGetItDoneViewHolderEvent eventListener;

    private List<HTTask> tasks;

    public GetItDoneAdapter(GetItDoneViewHolder.OnGetItDoneViewHolderEvent listener) {
        this.eventListener = listener;
        tasks = new ArrayList<>();
    }

    @Override
    public GetItDoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_track_today_task, parent, false);
        return new GetItDoneViewHolder(view, eventListener);
    }

    @Override
    public void onBindViewHolder(GetItDoneViewHolder holder, int position) {
        holder.setTask(tasks.get(position));
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    /**
     * Copies the given tasks into the adapter's own list, so sorting never reorders the caller's
     * list.
     */
    public void setTasks(List<HTTask> newTasks) {
        tasks.clear();
        tasks.addAll(newTasks);

        // Tasks with a due date come first, earliest due date first, then undated tasks by
        // ascending position. For example, A due tomorrow, B undated at position 2 and C undated
        // at position 0 sort to A, C, B.
        Collections.sort(tasks, new Comparator<HTTask>() {
            @Override
            public int compare(HTTask left, HTTask right) {
                if(left.hasDueDate() && right.hasDueDate())
                    return compareByDueDate(left, right);
                else if(left.hasDueDate() && !right.hasDueDate())
                    return -1;
                else if(!left.hasDueDate() && right.hasDueDate())
                    return 1;
                else
                    return compareByOrder(left, right);
            }

            // no due date, sort by order
            private int compareByOrder(HTTask left, HTTask right) {
                return left.getPosition() - right.getPosition();
            }

            // both has due date, sort by due date.
            private int compareByDueDate(HTTask left, HTTask right) {
                return left.getDueDate().compareTo(right.getDueDate());
            }
        });

        // Reports one general change rather than per-item events, which reaches the observer's
        // onChanged.
        notifyDataSetChanged();
    }
}
