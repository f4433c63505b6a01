package com.bratavo.me.ui.track.today;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.calendar.utils.HTEventShowable;
import com.bratavo.me.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Adapter for the Today screen
 */
public class TodayAdapter extends RecyclerView.Adapter
        implements TodayEventViewHolder.OnTodayEventViewHolderEvent,
        TodaySimpleItemTouchHelperCallback.TodayItemTouchHelperAdapter,
        TodayTaskViewHolder.OnTodayTaskViewHolderEvent {

    /*
     * View types
     */
    private static final int VT_HEADER = 0;
    private static final int VT_TASK = 1;
    private static final int VT_EVENT = 2;

    /*
     * Adapter fields
     */
    private OnTodayEvent eventListener;
    private TodayDataChanged dataChangedListener;
    private List<HTTask> tasks;
    private List<HTEventShowable> events;

    /**
     * Creates a new TodayAdapter instance
     *
     * @param eventListener       The eventListener to bind this instance to
     * @param dataChangedListener The dataChangedListener to bind this instance to
     */
    public TodayAdapter(OnTodayEvent eventListener,
                        TodayDataChanged dataChangedListener) {
        // Layout is [task header][tasks][event header][events], and each header exists only while
        // its list is non-empty. With 3 tasks and 2 events that is 0 header, 1-3 tasks, 4 header,
        // 5-6 events, 7 items in all.
        super();

        this.eventListener = eventListener;
        this.dataChangedListener = dataChangedListener;
        tasks = new ArrayList<>();
        events = new ArrayList<>();
    }

    /**
     * Returns the viewType of an item
     *
     * @param position the item's position
     * @return the item's viewType
     */
    @Override
    public int getItemViewType(int position) {
        // Headers are checked first, because position 0 is a header whether or not there are
        // tasks.
        if (isTaskHeader(position)) {
            return VT_HEADER;
        }

        if (isTaskItem(position)) {
            return VT_TASK;
        }

        // Any position that is neither a header nor a task row is treated as an event.
        return VT_EVENT;
    }

    /**
     * Returns whether the given position is a header (Tasks or Events)
     *
     * @param position The position to check
     * @return True if it is, false otherwise
     */
    private boolean isTaskHeader(int position) {
        // Position 0 is always a header: the task header when tasks exist, otherwise the event
        // header.
        if (position == 0) {
            return true;
        }

        // The second header only exists when both lists are non-empty. It sits right after the
        // last task, e.g. position 4 with 3 tasks.
        if (tasks.size() > 0
                && events.size() > 0
                && position == tasks.size() + 1) {
            return true;
        }

        return false;
    }

    /**
     * Returns whether the given position is a task
     *
     * @param position The position to check
     * @return True if it is, false otherwise
     */
    private boolean isTaskItem(int position) {
        // Task rows occupy positions 1 to tasks.size(), after the task header.
        return tasks.size() > 0
                && position > 0
                && position < tasks.size() + 1;
    }

    /**
     * Creates ViewHolders
     *
     * @param parent   ViewGroup for the ViewHolder
     * @param viewType ViewType
     * @return A new ViewHolder instance
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VT_HEADER:
                return createHeaderViewHolder(parent);
            case VT_TASK:
                return createTaskViewHolder(parent);
            case VT_EVENT:
                return createEventViewHolder(parent);
            default:
                // Only the three VT_ values are ever returned by getItemViewType.
                throw new IllegalStateException("Unsupported viewType: " + viewType);
        }
    }

    /**
     * Creates HeaderViewHolders
     *
     * @param parent The parent ViewGroup
     * @return The new HeaderViewHolder instance
     */
    private RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_track_today_header, parent, false);
        return new TodayHeaderViewHolder(view);
    }

    /**
     * Creates TodayTaskViewHolders
     *
     * @param parent The parent ViewGroup
     * @return The new TaskViewHolder instance
     */
    private RecyclerView.ViewHolder createTaskViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_track_today_task, parent, false);
        return new TodayTaskViewHolder(view, this);
    }

    /**
     * Creates TodayEventViewHolders
     *
     * @param parent The parent ViewGroup
     * @return The new EventViewHolder instance
     */
    private RecyclerView.ViewHolder createEventViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_track_today_event, parent, false);
        return new TodayEventViewHolder(view, this);
    }

    /**
     * Binds data to a ViewHolder at the given position
     *
     * @param holder   The holder to bind
     * @param position The position of the data to use
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case VT_HEADER:
                bindHeader((TodayHeaderViewHolder) holder, position);
                break;
            case VT_TASK:
                bindTask((TodayTaskViewHolder) holder, position);
                break;
            case VT_EVENT:
                bindEvent((TodayEventViewHolder) holder, position);
                break;
        }
    }

    /**
     * Binds data to a TodayHeaderViewHolder
     *
     * @param holder   The holder to bind
     * @param position The position of the data to use
     */
    private void bindHeader(TodayHeaderViewHolder holder, int position) {
        // Position 0 with tasks present is the task header; every other header position shows the
        // event header.
        if (tasks.size() > 0 && position == 0) {
            holder.setHeaderType(TodayHeaderViewHolder.TYPE_TASK);
        } else {
            holder.setHeaderType(TodayHeaderViewHolder.TYPE_EVENT);
        }
    }

    /**
     * Binds data to a TodayTaskViewHolder
     *
     * @param holder   The holder to bind
     * @param position The position of the data to use
     */
    private void bindTask(TodayTaskViewHolder holder, int position) {
        // Subtracts one for the task header at position 0.
        HTTask task = tasks.get(position - 1);
        holder.bindTask(task);
    }

    /**
     * Binds data to a TodayEventViewHolder
     *
     * @param holder   The holder to bind
     * @param position The position of the data to use
     */
    private void bindEvent(TodayEventViewHolder holder, int position) {
        // Subtracts one for the event header, then tasks plus their header when shown. With 3
        // tasks, position 5 gives 5 - 1 - 4 = 0.
        int i = position - 1;
        if (tasks.size() > 0) {
            i -= tasks.size() + 1;
        }

        HTEventShowable event = events.get(i);
        holder.bindEvent(event);
    }

    /**
     * Returns the total item count
     *
     * @return The item count
     */
    @Override
    public int getItemCount() {
        // Must stay in step with isTaskHeader and isTaskItem, or positions map to the wrong list.
        int count = tasks.size();

        if (tasks.size() > 0) {
            //add header
            count++;
        }

        count += events.size();

        if (events.size() > 0) {
            //add header
            count++;
        }

        return count;
    }

    /**
     * Sets the data backing this adapter
     *
     * @param tasks  The list of tasks for today
     * @param events The list of events for today
     */
    public void setData(List<HTTask> tasks, List<HTEvent> events) {
        // The caller's task list is kept by reference and sorted in place below. Events are copied
        // into the adapter's own list in the order given.
        this.tasks = tasks;
        this.events.clear();
        addEvents(events);

        Collections.sort(this.tasks, new Comparator<HTTask>() {
            @Override
            public int compare(HTTask lhs, HTTask rhs) {
                // Flagged tasks come first.
                if (lhs.isFlagged() && !rhs.isFlagged()) return -1;
                if (!lhs.isFlagged() && rhs.isFlagged()) return 1;
                // Two non-repeating tasks are ordered by due date, which they must have.
                if (lhs.getRepeating() == HTRepeating.NEVER && rhs.getRepeating() == HTRepeating.NEVER) {
                    try {
                        return lhs.getDueDate().compareTo(rhs.getDueDate());
                    } catch (NullPointerException exception) {
                        // A missing due date is recorded in Crashlytics with the task id, then
                        // rethrown as IllegalStateException. Any other NullPointerException makes
                        // the pair compare as equal.
                        if (lhs.getDueDate() == null) {
                            Crashlytics.setString("taskId", lhs.getId());
                            throw new IllegalStateException("Today task without due date");
                        }

                        if (rhs.getDueDate() == null) {
                            Crashlytics.setString("taskId", rhs.getId());
                            throw new IllegalStateException("Today task without due date");
                        }
                        return 0;
                    }
                }
                // Tasks with the same repeating value are ordered by start date; otherwise
                // HTRepeating declaration order decides.
                if (lhs.getRepeating() == rhs.getRepeating()) {
                    return lhs.getStartDate().compareTo(rhs.getStartDate());
                }
                return lhs.getRepeating().ordinal() - rhs.getRepeating().ordinal();
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Adds a list of events to the list, adapting their times to today
     *
     * @param events The events to add
     */
    private void addEvents(List<HTEvent> events) {
        // Start of today, computed once for every event in the batch.
        Date time = TimeUtils.getStartOfDay(new Date());

        for (HTEvent event : events) {
            HTEventShowable showable = toShowable(time, event);
            this.events.add(showable);
        }
    }

    /**
     * Generates a showable for an event
     *
     * @param startOfDay The time to use as the startOfDay
     * @param event      The event to process
     * @return The showable event
     */
    private HTEventShowable toShowable(Date startOfDay, HTEvent event) {
        // Clamps a multi-day event to today. Starting 22:00 yesterday becomes 00:00 today, and
        // ending any day after today becomes the end of today.
        HTEventShowable showable = new HTEventShowable(event);

        //adapt it to today
        if (TimeUtils.getStartOfDay(showable.getStart()).before(startOfDay)) {
            showable.setStart(startOfDay);
        }
        if (TimeUtils.getStartOfDay(showable.getEnd()).after(startOfDay)) {
            showable.setEnd(TimeUtils.getEndOfDay(startOfDay));
        }

        return showable;
    }

    /**
     * A calendar event has been clicked
     *
     * @param event The clicked event
     */
    @Override
    public void onEventClicked(HTEvent event) {
        eventListener.onEventClicked(event);
    }

    /**
     * A task has been clicked
     *
     * @param task The clicked task
     */
    @Override
    public void onTaskClicked(HTTask task) {
        eventListener.onTaskClicked(task);
    }

    /**
     * Adds a new task to the list
     *
     * @param task The task to add
     */
    public void addTask(HTTask task) {
        tasks.add(task);

        if (tasks.size() == 1) {
            // The first task also brings its header, so positions 0 and 1 are inserted together.
            notifyItemRangeInserted(0, 2);
        } else {
            //just add this item, header is already there
            notifyItemInserted(tasks.size());
        }

        //make sure done count is correct
        if (task.isFlagged()) {
            dataChangedListener.onTaskDoneChanged(1);
        }

        dataChangedListener.onTaskCountChanged(tasks.size());
    }

    /**
     * Removes a task from the list
     *
     * @param task The task to remove
     */
    public void removeTask(HTTask task) {
        // Lookup uses HTTask.equals. The task count is reported even when the task was not found.
        int index = tasks.indexOf(task);

        if (index != -1) {
            //make sure done count is correct
            HTTask prevTask = tasks.get(index);
            // A flagged task is counted as done, so the done count drops by one.
            if (prevTask.isFlagged()) {
                dataChangedListener.onTaskDoneChanged(-1);
            }

            tasks.remove(index);

            if (tasks.size() > 0) {
                // Removing the last task also removes its header, hence the range 0-1.
                notifyItemRemoved(index + 1);
            } else {
                notifyItemRangeRemoved(0, 2);
            }
        }

        dataChangedListener.onTaskCountChanged(tasks.size());
    }

    /**
     * Updates a task's data
     *
     * @param task The task to update
     */
    public void updateTask(HTTask task) {
        int index = tasks.indexOf(task);

        if (index != -1) {
            //make sure done count is correct
            HTTask prevTask = tasks.get(index);
            // Done delta is old minus new: flagged to unflagged gives -1, unflagged to flagged +1,
            // unchanged 0.
            dataChangedListener.onTaskDoneChanged(
                    (prevTask.isFlagged() ? -1 : 0)//decrease old done
                            + (task.isFlagged() ? 1 : 0));//increase new done
            tasks.set(index, task);

            notifyItemChanged(index + 1);
        } else {
            //add new
            tasks.add(task);

            if (tasks.size() == 1) {
                notifyItemRangeInserted(0, 2);
            } else {
                //just add this item, header is already there
                notifyItemInserted(tasks.size());
            }

            //make sure done count is correct
            dataChangedListener.onTaskDoneChanged(
                    (task.isFlagged() ? 1 : 0));//increase new done
        }

        dataChangedListener.onTaskCountChanged(tasks.size());
    }

    /**
     * Adds a new calendar event
     *
     * @param event The event to add
     */
    public void addEvent(HTEvent event) {
        Date time = TimeUtils.getStartOfDay(new Date());
        HTEventShowable showable = toShowable(time, event);
        events.add(showable);

        // When tasks are shown the event header sits at tasks.size() + 1; otherwise it is at 0.
        int offset = 0;

        //check if header has to be shown
        if (tasks.size() > 0) {
            //task list is shown, add an extra space for the header
            offset += tasks.size() + 1;
        }

        //check if item has to be inserted
        if (events.size() == 1) {
            //we added the first event so we have to insert the header too
            notifyItemRangeInserted(offset, 2);
        } else {
            // Later events are sorted by start date, and the inserted position follows the sorted
            // index.
            Collections.sort(events, new Comparator<HTEventShowable>() {
                @Override
                public int compare(HTEventShowable lhs, HTEventShowable rhs) {
                    return lhs.getStartDate().compareTo(rhs.getStartDate());
                }
            });
            //offset it by +1 because of the header
            notifyItemInserted(offset + events.indexOf(showable) + 1);
        }

        // Reports the clamped duration of the new event.
        dataChangedListener.onEventTimeChanged(showable.getDurationMinutes());
    }

    /**
     * Removes a calendar event
     *
     * @param event The event to remove
     */
    public void removeEvent(HTEvent event) {
        // Lookup compares an HTEvent against HTEventShowable entries by equals. Its duration is
        // subtracted before removal.
        int index = events.indexOf(event);
        if (index != -1) {
            HTEventShowable showable = events.get(index);
            dataChangedListener.onEventTimeChanged(-showable.getDurationMinutes());
            events.remove(event);

            int offset = 0;

            //check if header has to be shown
            if (tasks.size() > 0) {
                //task list is shown, add an extra space for the header
                offset += tasks.size() + 1;
            }

            //check if items have to be removed
            if (events.size() == 0) {
                //we removed the last event so we have to remove the header too
                notifyItemRangeRemoved(offset, 2);
            } else {
                //offset it by +1 because of the header
                notifyItemRemoved(offset + index + 1);
            }
        }
    }

    /**
     * Updates a calendar event
     *
     * @param event The event to update
     */
    public void updateEvent(HTEvent event) {
        // A fresh showable is clamped to today and matched against the list by equals.
        Date time = TimeUtils.getStartOfDay(new Date());
        HTEventShowable showable = toShowable(time, event);

        int index = events.indexOf(showable);

        if (index != -1) {
            HTEventShowable prevShowable = events.get(index);
            // Reports only the difference between new and old durations.
            dataChangedListener.onEventTimeChanged(
                    showable.getDurationMinutes()
                            - prevShowable.getDurationMinutes());

            events.set(index, showable);

            // Re-sorts because a changed start can move the event.
            Collections.sort(events, new Comparator<HTEventShowable>() {
                @Override
                public int compare(HTEventShowable lhs, HTEventShowable rhs) {
                    return lhs.getStartDate().compareTo(rhs.getStartDate());
                }
            });

            int newIndex = events.indexOf(showable);

            int offset = 0;
            if (tasks.size() > 0) {
                //task list is shown, add an extra space for the header
                offset += tasks.size() + 1;
            }

            // Moves the row first when the sort changed its index, then refreshes it at the new
            // position.
            if (index != newIndex) {
                notifyItemMoved(offset + index + 1, offset + newIndex + 1);
            }
            notifyItemChanged(offset + newIndex + 1);
        } else {
            // An event not yet listed is added, which also reports its full duration.
            addEvent(event);
        }
    }

    /**
     * Updates the color of the events belonging to a calendar
     *
     * @param calendar The calendar whose color changed
     */
    public void updateCalendarColor(HTCalendar calendar) {
        int offset = 0;
        if (tasks.size() > 0) {
            //first header
            offset++;

            //tasks count
            offset += tasks.size();
        }

        for (int i = 0; i < events.size(); i++) {
            HTEventShowable event = events.get(i);
            // Events belong to a calendar when their calendar id equals the calendar's identifier.
            if (event.getCalendarId().equals(calendar.getIdentifier())) {
                // The loop stops at the first matching event that already has the colour, so later
                // events are not checked.
                if (event.getColor() == calendar.getColor()) {
                    break;
                }
                event.setColor(calendar.getColor());
                notifyItemChanged(offset + i + 1);
            }
        }
    }

    /**
     * Removes all events belonging to a calendar
     *
     * @param calendar The calendar whose events are removed
     */
    public void removeCalendarEvents(HTCalendar calendar) {
        int offset = 0;
        if (tasks.size() > 0) {
            //first header
            offset++;

            //tasks count
            offset += tasks.size();
        }

        // Walks backwards so each removal leaves the indices, and the offset + i + 1 positions, of
        // unvisited events unchanged.
        for (int i = events.size() - 1; i >= 0; i--) {
            HTEventShowable event = events.get(i);
            if (event.getCalendarId().equals(calendar.getIdentifier())) {
                events.remove(i);
                notifyItemRemoved(offset + i + 1);
                // After the last event is gone, its header at offset is removed as well.
                if (events.isEmpty()) {
                    notifyItemRemoved(offset);
                }
            }
        }
    }

    /**
     * The user swiped away a task, mark as done
     *
     * @param position The adapter position
     */
    @Override
    public void removeItem(int position) {
        // Only task rows can be swiped, so position - 1 is a task index.
        HTTask task = tasks.get(position - 1);
        // The task is marked done and saved before it leaves the list.
        saveTask(task);
        removeTask(task);
    }

    /**
     * Marks a task as done and updates it in the database
     *
     * @param task The task to mark as done
     */
    private void saveTask(HTTask task) {
        task.markDone();
        TaskContract.updateTask(task, HTApplication.getAppContext());
    }

    /**
     * Clears all the data of this adapter
     */
    public void clearAll() {
        tasks.clear();
        events.clear();
        notifyDataSetChanged();
    }

    /**
     * Listener for clicks on the items of this adapter
     */
    public interface OnTodayEvent {
        /**
         * A task has been clicked
         *
         * @param task The clicked task
         */
        void onTaskClicked(HTTask task);

        /**
         * A calendar event has been clicked
         *
         * @param event The clicked calendar event
         */
        void onEventClicked(HTEvent event);

    }

    /**
     * Listener for changes of the data shown by this adapter
     */
    public interface TodayDataChanged {
        /**
         * The total task count has changed
         *
         * @param count the task count
         */
        void onTaskCountChanged(int count);

        /**
         * The total event time has changed
         *
         * @param diffMinutes The count of how many minutes added/removed
         */
        void onEventTimeChanged(long diffMinutes);

        /**
         * The done task count has changed
         *
         * @param count How many done tasks were added/removed
         */
        void onTaskDoneChanged(int count);
    }
}
