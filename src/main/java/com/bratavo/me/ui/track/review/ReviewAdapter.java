/*
 * Flattens a list of TrackData days into one RecyclerView list in which each day is a header row
 * followed by its visible task rows. Positions are mapped back to a day and a task index by
 * walking the days and adding each day's visible count plus one for its header, so every lookup is
 * linear in the number of days. Day headers report expand and collapse taps back here, and the
 * adapter turns them into range insert or remove notifications. Task taps are forwarded to the
 * listener given at construction.
 */
package com.bratavo.me.ui.track.review;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavo.me.R;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.track.TrackData;

import java.util.ArrayList;
import java.util.List;

public class ReviewAdapter extends RecyclerView.Adapter implements ReviewDayViewHolder.ExpandCollapseDay, ReviewTaskViewHolder.OnReviewTaskViewHolderEvent {

    /**
     * Receives task taps; the adapter passes itself to each task holder and relays the tap to this
     * listener.
     */
    private final ReviewTaskViewHolder.OnReviewTaskViewHolderEvent listener;
    /**
     * Owned by the adapter: setTracks copies into this list rather than keeping the caller's list.
     */
    private List<TrackData> tracks;

    public ReviewAdapter(ReviewTaskViewHolder.OnReviewTaskViewHolderEvent listener) {
        this.listener = listener;
        tracks = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // 0 marks a day header row and 1 a task row; onCreateViewHolder and onBindViewHolder both
        // rely on these two values.
        return isDayPosition(position) ? 0 : 1;
    }

    // each day takes one header row followed by its visible task rows
    private boolean isDayPosition(int position) {
        if (position == 0) return true;
        // Running index of the next day header. With visible counts 2 and 3, headers sit at 0 and
        // 3, and tasks sit at 1-2 and 4-6.
        int charged = 0;
        for (int i = 0; i < tracks.size(); i++) {
            charged += tracks.get(i).getVisibleCount() + 1;
            if (charged == position) {
                return true;
            } else if (charged > position) {
                return false;
            }
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_track_review_day, parent, false);
                holder = new ReviewDayViewHolder(view, this);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_track_review_task, parent, false);
                holder = new ReviewTaskViewHolder(view, this);
                break;
            default:
                throw new IllegalArgumentException("Type not supported: " + viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int dayIdx = getDayIndex(position);
        TrackData data = tracks.get(dayIdx);

        if (getItemViewType(position) == 0) {
            ((ReviewDayViewHolder) holder).bind(data);
        } else {
            int taskIdx = getTaskIndex(position);
            HTTask task = data.tasks.get(taskIdx);
            ((ReviewTaskViewHolder) holder).bind(task, data.date);
        }
    }

    private int getTaskIndex(int position) {
        int charged = 0;
        int result = 0;
        for (int i = 0; i < tracks.size(); i++) {
            int count = tracks.get(i).getVisibleCount() + 1;
            if (charged + count > position) {
                // The minus one skips the day's header row. With visible counts 2 and 3, position
                // 4 falls in day 1 (charged 3, count 4) and gives task 0.
                result = position - charged - 1;
                break;
            }
            charged += count;
        }
        return result;
    }

    private int getDayIndex(int position) {
        int charged = 0;
        int result = 0;
        // Moves past whole days while the next day still ends at or before position. For position
        // 4 with counts 2 and 3, this stops at day 1 after charging 3.
        while (charged + tracks.get(result).getVisibleCount() + 1 <= position) {
            charged += tracks.get(result).getVisibleCount() + 1;
            result++;
        }
        return result;
    }

    @Override
    public int getItemCount() {
        // One header row per day, plus task rows only for expanded days.
        int result = tracks.size();
        for (TrackData day : tracks) {
            if (day.expanded) result += day.getVisibleCount();
        }
        return result;
    }

    public void setTracks(List<TrackData> tracks) {
        // Clearing and refilling keeps the same list instance that the position helpers read.
        this.tracks.clear();
        this.tracks.addAll(tracks);
        notifyDataSetChanged();
    }

    @Override
    public void onDayExpanded(int pos, TrackData dayData) {
        // The day's task rows start directly after its header at pos.
        notifyItemRangeInserted(pos + 1, dayData.getTotalCount());
    }

    @Override
    public void onDayCollapsed(int pos, TrackData dayData) {
        notifyItemRangeRemoved(pos + 1, dayData.getTotalCount());
    }

    @Override
    public void onTaskClicked(HTTask task) {
        listener.onTaskClicked(task);
    }
}
