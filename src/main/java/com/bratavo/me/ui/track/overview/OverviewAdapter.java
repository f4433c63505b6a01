/*
 * Feeds a RecyclerView with a flat list built from days: each TrackDataShowable in items yields
 * one header row, followed by its visible children, tasks first and then showable events. Row
 * positions are never stored; every lookup walks items and sums one header plus getVisibleCount()
 * per day. Mutations of tasks, events and calendars first edit a day's own lists, then find the
 * day's header with getShowablePosition and send targeted notify calls for the header and the
 * affected child row. Clicks from the three holder kinds come back through the adapter, which
 * expands or collapses days and passes task and event clicks to the OverviewEvent listener.
 */
package com.bratavo.me.ui.track.overview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavo.me.R;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.calendar.utils.HTEventShowable;
import com.bratavo.me.ui.track.TrackData;
import com.bratavo.me.ui.track.TrackDataShowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OverviewAdapter extends RecyclerView.Adapter implements OverviewDayViewHolder.ExpandCollapseDay,
        OverviewEventViewHolder.OnEventViewHolderEvent, OverviewTaskViewHolder.OnTaskViewHolderEvent {

    /**
     * Receives clicks on task and event rows; onEvent is handed the HTEventShowable of the clicked
     * row, not the event it was split from.
     */
    public interface OverviewEvent {
        void onEvent(HTEvent task);
        void onTask(HTTask task);
    }

    /**
     * Days in display order; each owns its tasks, events and showable events, and its expanded
     * flag decides whether its children take up rows.
     */
    private List<TrackDataShowable> items = new ArrayList<>();
    private OverviewEvent listener;

    public OverviewAdapter(OverviewEvent listener) {
        this.listener = listener;
    }

    /** Replaces the shown days with the given track data */
    public void setTrackData(List<TrackData> trackDatas) {
        // Old days are dropped with their expanded state, and a full refresh follows because any
        // position may have changed.
        items.clear();
        for (TrackData trackData : trackDatas) {
            TrackDataShowable showable = new TrackDataShowable(trackData);
            items.add(showable);
        }
        notifyDataSetChanged();
    }

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_DAY = 0;
    private static final int TYPE_TASK = 1;
    private static final int TYPE_EVENT = 2;

    @Override
    public int getItemViewType(int position) {
        // Headers are checked first; any other row is a task if its child index falls inside the
        // day's task list, otherwise an event.
        return isDayPosition(position) ? TYPE_DAY : isTaskPosition(position) ? TYPE_TASK : TYPE_EVENT;
    }

    /**
     * Walks the days summing header plus visible children; a position equal to the running total
     * is the next day's header. E.g. a first day with two visible children spans rows 0 to 2, so
     * position 3 hits 0 + 3 == 3 and is a header, while position 2 stops at 0 + 3 > 2 and is not.
     */
    private boolean isDayPosition(int position) {
        if (position == 0) return true;
        int actualPosition = 0;
        for (int i = 0; i < items.size(); i++) {
            TrackDataShowable cTrackData = items.get(i);
            int cItemVisibleSize = 1 + cTrackData.getVisibleCount();
            if (actualPosition + cItemVisibleSize == position) {
                return true;
            }
            if (actualPosition + cItemVisibleSize > position) {
                return false;
            }
            actualPosition += cItemVisibleSize;
        }
        return false;
    }

    private boolean isTaskPosition(int position) {
        // Row 0 is the first day's header, never a task.
        if (position == 0) return false;
        int accItems = 0;
        for (int i = 0; i < items.size(); i++) {
            TrackDataShowable cTrackData = items.get(i);
            int cItemVisibleSize = 1 + cTrackData.getVisibleCount();
            if (accItems + cItemVisibleSize == position) {
                return false;
            } else if (accItems + cItemVisibleSize > position) {
                // Children are ordered tasks first, so the child index alone decides the kind.
                // E.g. a first day spanning rows 0 to 3 with two tasks: position 3 gives child
                // index 3 - 0 - 1 = 2, which is not below 2, so it is an event row.
                int cItemPosition = position - accItems - 1;
                return cItemPosition < cTrackData.tasks.size();
            } else {
                accItems += cItemVisibleSize;
            }
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Each holder gets the adapter itself as its listener, so expand, collapse and item clicks
        // all route back here; a type other than the three constants throws.
        switch (viewType) {
            case TYPE_DAY:
                View viewDay = inflater.inflate(R.layout.row_track_overview_day, parent, false);
                viewHolder = new OverviewDayViewHolder(viewDay, this);
                break;
            case TYPE_TASK:
                View viewTask = inflater.inflate(R.layout.row_track_overview_task, parent, false);
                viewHolder = new OverviewTaskViewHolder(viewTask, this);
                break;
            case TYPE_EVENT:
                View viewEvent = inflater.inflate(R.layout.row_track_overview_event, parent, false);
                viewHolder = new OverviewEventViewHolder(viewEvent, this);
                break;
            default:
                throw new IllegalArgumentException("Type not supported: " + viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Day index and child index come from separate walks over items, and both expect the
        // position to be below getItemCount().
        int trackDataIndex = findTrackDataIndex(position);

        TrackDataShowable trackData = items.get(trackDataIndex);

        if (getItemViewType(position) == TYPE_DAY) {
            OverviewDayViewHolder viewHolder = (OverviewDayViewHolder) holder;
            viewHolder.bind(trackData);
        } else {
            int childIndex = findChildIndex(position);

            if (getItemViewType(position) == TYPE_TASK) {
                OverviewTaskViewHolder viewHolder = (OverviewTaskViewHolder) holder;
                HTTask task = trackData.tasks.get(childIndex);
                viewHolder.bind(task);
            } else if (getItemViewType(position) == TYPE_EVENT) {
                OverviewEventViewHolder viewHolder = (OverviewEventViewHolder) holder;
                childIndex -= trackData.tasks.size(); // remove tasks from the calculation, so it starts pointing to the first event and not the first child
                HTEventShowable eventShowable = trackData.showableEvents.get(childIndex);
                viewHolder.bind(eventShowable);
            }
        }
    }

    /**
     * Returns the offset of the position inside its day minus one for the header, so a day's first
     * child is 0; if no day contains the position, 0 is returned.
     */
    private int findChildIndex(int position) {
        int childIndex = 0;
        int actualPosition = 0;
        for (int i = 0; i < items.size(); i++) {
            TrackDataShowable cTrackData = items.get(i);
            int cItemSize = 1 + cTrackData.getVisibleCount();
            if (actualPosition + cItemSize > position) {
                childIndex = position - actualPosition - 1;
                break;
            } else {
                actualPosition += cItemSize;
            }
        }
        return childIndex;
    }

    /**
     * Stops at the first day whose span reaches past position; the position must lie inside the
     * summed spans, or items.get runs past the end of the list and throws
     * IndexOutOfBoundsException.
     */
    private int findTrackDataIndex(int position) {
        int actualPosition = 0;
        int itemIndex = 0;

        // skip every day that ends before the position
        while (actualPosition + 1 + items.get(itemIndex).getVisibleCount() <= position) {
            actualPosition += 1 + items.get(itemIndex).getVisibleCount();
            itemIndex++;
        }
        return itemIndex;
    }

    @Override
    public int getItemCount() {
        // One header row per day, plus the visible children of expanded days only.
        int size = items.size();
        for (TrackDataShowable item : items) {
            size += item.expanded ? item.getVisibleCount() : 0;
        }
        return size;
    }

    @Override
    public void expandDay(int position, TrackDataShowable trackData) {
        // The day holder calls this before flipping its expanded flag, and the range is the day's
        // total child count, starting right after its header. E.g. a header at 4 with three
        // children inserts rows 5 to 7.
        int startPositionToShow = position + 1;
        int totalItemsToShow = trackData.getTotalCount();
        notifyItemRangeInserted(startPositionToShow, totalItemsToShow);
    }

    @Override
    public void collapseDay(int position, TrackDataShowable trackData) {
        // Mirror of expandDay: removes getTotalCount() rows after the header, and the holder
        // clears the expanded flag once this returns.
        int positionStart = position + 1;
        int totalItemsToHide = trackData.getTotalCount();
        notifyItemRangeRemoved(positionStart, totalItemsToHide);
    }

    @Override
    public void onEventClick(HTEventShowable eventShowable) {
        listener.onEvent(eventShowable);
    }

    @Override
    public void onTaskClick(HTTask task) {
        listener.onTask(task);
    }

    public void addTask(HTTask task) {
        // Only the first day whose isTaskOnDay accepts the task gets it; if none does, nothing
        // changes. The header is refreshed for its counts, and for an expanded day a row is
        // inserted at header + tasks.size(), the slot of the last task. E.g. a header at 5 with
        // three tasks after adding inserts row 8.
        for (int i = 0; i < items.size(); i++) {
            TrackDataShowable trackData = items.get(i);
            if (trackData.isTaskOnDay(task)) {
                trackData.addTask(task);
                int trackDataPosition = getShowablePosition(trackData);
                notifyItemChanged(trackDataPosition);
                if (trackData.expanded) notifyItemInserted(trackDataPosition + trackData.tasks.size());
                return;
            }
        }
    }

    /**
     * Matches by identity, not equals; if searchFor is absent, the sum of every day's span is
     * returned.
     */
    private int getShowablePosition(TrackDataShowable searchFor) {
        // accumulate length of each showable until you find searchFor: that way you have the position of the showable and then the child you need
        int accPosition = 0;
        for (TrackDataShowable trackData : items) {
            if (searchFor == trackData) {
                return accPosition;
            }
            accPosition+= 1 + trackData.getVisibleCount(); // at least the title is always shown
        }
        return accPosition;
    }

    public void removeTask(HTTask task) {
        // Every day is checked; inside a day the scan runs from the end, so only the last task
        // equal to the given one is removed before the inner loop breaks. Its row is header + 1 +
        // j, and using the old index j is right because the rows before it do not move.
        for (int i = 0; i < items.size(); i++) {
            TrackDataShowable trackData = items.get(i);
            for (int j = trackData.tasks.size() - 1; j >= 0; j--) {
                HTTask currentTask = trackData.tasks.get(j);
                if (currentTask.equals(task)) {
                    trackData.tasks.remove(j);
                    int trackDataPosition = getShowablePosition(trackData);
                    notifyItemChanged(trackDataPosition);
                    if (trackData.expanded) notifyItemRemoved(trackDataPosition + 1 + j);
                    break;
                }
            }
        }
    }

    public void updateTask(HTTask task) {
        for (int i = 0; i < items.size(); i++) {
            TrackDataShowable trackData = items.get(i);
            boolean taskOnDay = trackData.isTaskOnDay(task);
            if (taskOnDay) {
                updateTaskInDay(task, trackData);
            } else { // if the task is not this day, it may be that was in this day before updating and then it must be removed
                removeTaskFromDay(task, trackData);
            }
        }
    }

    private void updateTaskInDay(HTTask task, TrackDataShowable trackData) {
        // A task equal to one already listed replaces it in place; only that child row is redrawn,
        // and only when the day is expanded.
        int indexOfTask = trackData.tasks.indexOf(task);
        if (indexOfTask != -1) {
            trackData.tasks.set(indexOfTask, task);
            if (trackData.expanded) notifyItemChanged(getShowablePosition(trackData) + 1 + indexOfTask);
        } else {
            // The task was not yet on this day: it is added and announced the same way as in
            // addTask.
            trackData.addTask(task);
            int trackDataPosition = getShowablePosition(trackData);
            notifyItemChanged(trackDataPosition);
            if (trackData.expanded) notifyItemInserted(trackDataPosition + trackData.tasks.size());
        }
    }

    private void removeTaskFromDay(HTTask task, TrackDataShowable trackData) {
        // Removes only the first equal task; indexOfTask is read before the list shifts, so header
        // + 1 + indexOfTask is the row that disappears.
        int indexOfTask = trackData.tasks.indexOf(task);
        if (indexOfTask != -1) {
            trackData.tasks.remove(indexOfTask);
            int trackDataPosition = getShowablePosition(trackData);
            notifyItemChanged(trackDataPosition);
            if (trackData.expanded) notifyItemRemoved(trackDataPosition + 1 + indexOfTask);
        }
    }

    /**
     * Each piece returned by HTEventShowable.split is placed on its own day, and a piece that
     * matches no loaded day is dropped.
     */
    public void addEvent(HTEvent event) {
        // first split multi event to show
        for (HTEventShowable showableEvent : HTEventShowable.split(event)) {
            addEventShowable(showableEvent);
        }
    }

    private void addEventShowable(HTEventShowable showableEvent) {
        // The first day whose isEventOnDay accepts the piece receives it.
        for (int i = 0; i < items.size(); i++) {
            TrackDataShowable trackData = items.get(i);
            if (trackData.isEventOnDay(showableEvent)) {
                insertEventInDay(showableEvent, trackData);
                return;
            }
        }
    }

    private void insertEventInDay(HTEventShowable event, TrackDataShowable trackData) {
        // actually add event to trackData
        trackData.showableEvents.add(event);
        // sort EventShowables by date
        Collections.sort(trackData.showableEvents, new Comparator<HTEventShowable>() {
            @Override
            public int compare(HTEventShowable lhs, HTEventShowable rhs) {
                // Collections.sort is stable, so a new event with the same start date as existing
                // ones ends up after them.
                return lhs.getStartDate().compareTo(rhs.getStartDate());
            }
        });
        // update UI
        int trackDataPosition = getShowablePosition(trackData);
        notifyItemChanged(trackDataPosition);
        if (trackData.expanded) {
            // The index is read after sorting, then offset past the header and all tasks, since
            // events follow tasks. E.g. a header at 2, one task and the event sorted to index 1
            // insert row 2 + 1 + 1 + 1 = 5.
            int showableEventPosition = trackData.showableEvents.indexOf(event);
            notifyItemInserted(trackDataPosition + 1 + trackData.tasks.size() + showableEventPosition);
        }
    }

    public void removeEvent(HTEvent event) {
        // Every day is searched because addEvent may have placed pieces of one event on several
        // days; each day drops at most the first entry equal to event.
        for (TrackDataShowable trackData : items) {
            removeEventFromDay(event, trackData);
        }
    }

    private boolean removeEventFromDay(HTEvent event, TrackDataShowable trackData) {
        int indexOfShowableEvent = trackData.showableEvents.indexOf(event);
        if (indexOfShowableEvent != -1) {
            trackData.showableEvents.remove(indexOfShowableEvent);

            // update UI
            int trackDataPosition = getShowablePosition(trackData);
            notifyItemChanged(trackDataPosition);
            if (trackData.expanded) {
                // Event rows sit after the header and all tasks, hence the 1 + tasks.size()
                // offset.
                notifyItemRemoved(trackDataPosition + 1 + trackData.tasks.size() + indexOfShowableEvent);
            }
            return true;
        }
        return false;
    }

    public void updateEvent(HTEvent event) {
        // an update is done by removing the event and adding it again
        removeEvent(event);
        addEvent(event);
    }

    public void onCalendarChanged(HTCalendar calendar) {
        // update color in events with calendar = calendar.identifier
        for (TrackDataShowable trackData : items) {
            updateCalendarEvents(calendar, trackData);
        }
    }

    private void updateCalendarEvents(HTCalendar calendar, TrackDataShowable trackData) {
        // The header position is looked up lazily, at most once, and only when an expanded day has
        // a matching event.
        int position = -1; // showablePosition
        for (int i = 0, size = trackData.showableEvents.size(); i < size; i++) {
            HTEventShowable currentEvent = trackData.showableEvents.get(i);
            // Events are matched by comparing their calendar id with the calendar's identifier.
            if (currentEvent.getCalendarId().equals(calendar.getIdentifier())) {
                // Only the colour changes, so rows keep their positions; header counts do not
                // depend on colour, and the header is not notified.
                currentEvent.setColor(calendar.getColor());
                if (trackData.expanded) {
                    if (position == -1) {
                        position = getShowablePosition(trackData);
                    }
                    notifyItemChanged(position + 1 + trackData.tasks.size() + i);
                }
            }
        }
    }

    public void onCalendarRemoved(HTCalendar calendar) {
        for (TrackDataShowable trackData : items) {
            removeCalendarEventsFromDay(calendar, trackData);
        }
    }

    private void removeCalendarEventsFromDay(HTCalendar calendar, TrackDataShowable trackData) {
        // Stays -1 until the first match, then holds the header row used both for child removals
        // and for the final header refresh.
        int position = -1;
        boolean removedAtLeastOne = false;
        for (int i = 0; i < trackData.showableEvents.size(); i++) {
            HTEventShowable currentEvent = trackData.showableEvents.get(i);
            if (currentEvent.getCalendarId().equals(calendar.getIdentifier())) {
                trackData.showableEvents.remove(i);
                removedAtLeastOne = true;
                if (position == -1) {
                    position = getShowablePosition(trackData);
                }
                if (trackData.expanded) {
                    // i is the index after earlier removals, matching rows already shifted by
                    // earlier notifyItemRemoved calls. E.g. with events [a, b, c] where a and b
                    // match, a goes at index 0, i steps back to 0, b now sits at 0 and is removed
                    // from the same row, and c stays.
                    notifyItemRemoved(position + 1 + trackData.tasks.size() + i);
                }
                i--; // the next event moved into this index
            }
        }
        if (removedAtLeastOne) { // if at least one is removed, the day header with the counts is refreshed as well
            notifyItemChanged(position);
        }
    }

    public void clear() {
        // Days stay in items, so their header rows remain with empty lists and their expanded
        // flags unchanged.
        for (TrackDataShowable trackData : items) {
            trackData.showableEvents.clear();
            trackData.events.clear();
            trackData.tasks.clear();
        }
        notifyDataSetChanged();
    }

}
