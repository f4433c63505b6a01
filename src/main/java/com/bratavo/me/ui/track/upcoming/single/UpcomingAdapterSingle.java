/*
 * Flattens a list of days into RecyclerView rows. Each TrackDataShowable contributes a header row
 * followed by its visible item rows, tasks first and then events, and view types 0, 1 and 2 pick
 * header, task and event holders. Row positions are recomputed by walking the days and summing 1
 * plus getVisibleCount, so every change to a day's lists is followed by notifications computed the
 * same way. Task and event edits update the matching day's lists and refresh its header with
 * notifyItemChanged. They insert, remove or change the item row only when that day is expanded.
 * Row clicks are passed on to the UpcomingEvent listener.
 */
package com.bratavo.me.ui.track.upcoming.single;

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

public class UpcomingAdapterSingle extends RecyclerView.Adapter implements
		UpcomingDayViewHolder.ExpandCollapseDay,
		UpcomingEventViewHolder.OnEventViewHolderEvent,
		UpcomingTaskViewHolder.OnTaskViewHolderEvent {

	/**
	 * One entry per day in display order, rebuilt by setTrackData.
	 */
	private List<TrackDataShowable> showables;
	private UpcomingAdapterSingle.UpcomingEvent listener;

	public UpcomingAdapterSingle(UpcomingAdapterSingle.UpcomingEvent listener) {
		showables = new ArrayList<>();
		this.listener = listener;
	}

	public void setTrackData(List<TrackData> data) {
		showables.clear();
		for (TrackData td : data) {
			TrackDataShowable p = new TrackDataShowable(td);
			showables.add(p);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		if (isDayHeader(position)) {
			return 0;
		} else if (isTaskRow(position)) {
			return 1;
		} else {
			return 2;
		}
	}

	/**
	 * Layout example: day A with 2 visible items and day B with 1 give row 0 as A's header, rows 1
	 * and 2 as A's items, row 3 as B's header and row 4 as B's item. For position 3 the running
	 * sum after A is 3, equal to the position, so it is a header. For position 2 the sum 3 is
	 * already past it, so it is not.
	 */
	private boolean isDayHeader(int position) {
		if (position == 0) {
			return true;
		}

		int sumPosition = 0;
		for (int i = 0; i < showables.size(); i++) {
			TrackDataShowable dataShowable = showables.get(i);
			sumPosition += 1 + dataShowable.getVisibleCount();
			if (sumPosition == position) {
				return true;
			} else if (sumPosition > position) {
				return false;
			}
		}

		return false;
	}

	private boolean isTaskRow(int position) {
		if (position == 0) {
			return false;
		}

		int sumPosition = 0;
		for (int i = 0; i < showables.size(); i++) {
			TrackDataShowable dataShowable = showables.get(i);
			sumPosition += 1 + dataShowable.getVisibleCount();
			if (sumPosition == position) {
				return false;
			} else if (sumPosition > position) {
				// Subtracting the day's header row gives the offset inside its items. Position 2
				// in the example above is offset 1, which is a task if the day has at least 2
				// tasks and an event otherwise.
				int itemPosition = position - (sumPosition - dataShowable.getVisibleCount() - 1) - 1;
				return itemPosition < dataShowable.tasks.size();
			}
		}

		return false;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;
		View view;
		switch (viewType) {
			case 0:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_track_upcoming_day, parent, false);
				viewHolder = new UpcomingDayViewHolder(view, this);
				break;
			case 1:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_track_upcoming_task, parent, false);
				viewHolder = new UpcomingTaskViewHolder(view, this);
				break;
			case 2:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_track_upcoming_event, parent, false);
				viewHolder = new UpcomingEventViewHolder(view, this);
				break;
			default:
				throw new IllegalArgumentException("Type not supported: " + viewType);
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		UpcomingDayViewHolder dayViewHolder;
		UpcomingTaskViewHolder taskViewHolder;
		UpcomingEventViewHolder eventViewHolder;
		int showablePosition = findShowableIndex(position);
		TrackDataShowable dataShowable = showables.get(showablePosition);
		if (getItemViewType(position) == 0) {
			dayViewHolder = (UpcomingDayViewHolder) holder;
			dayViewHolder.showDay(dataShowable);
		} else {
			int itemPosition = findItemOffset(position);
			if (getItemViewType(position) == 1) {
				taskViewHolder = (UpcomingTaskViewHolder) holder;
				taskViewHolder.showTask(dataShowable.tasks.get(itemPosition));
			} else if (getItemViewType(position) == 2) {
				eventViewHolder = (UpcomingEventViewHolder) holder;
				// Events follow the tasks, so offset 3 with 2 tasks binds showableEvents index 1.
				eventViewHolder.showEvent(dataShowable.showableEvents.get(itemPosition - dataShowable.tasks.size()));
			}
		}
	}

	/**
	 * Returns the first day whose running row sum passes the position, meaning the day block that
	 * contains it. The position must lie inside the rows, since the loop has no other stop and
	 * showables.get throws past the end.
	 */
	private int findShowableIndex(int position) {
		int sumPosition = 0;
		int selectedIndex = 0;
		do {
			TrackDataShowable dataShowable = showables.get(selectedIndex);
			sumPosition += 1 + dataShowable.getVisibleCount();
			if (sumPosition > position) {
				break;
			}
			selectedIndex++;
		} while (true);
		return selectedIndex;
	}

	private int findItemOffset(int position) {
		int sumPosition = 0;
		for (int i = 0; i < showables.size(); i++) {
			TrackDataShowable dataShowable = showables.get(i);
			sumPosition += 1 + dataShowable.getVisibleCount();
			if (sumPosition > position) {
				// Same offset formula as isTaskRow; 0 is returned when the position is past every
				// day.
				return position - (sumPosition - dataShowable.getVisibleCount() - 1) - 1;
			}
		}
		return 0;
	}

	@Override
	public int getItemCount() {
		int count = showables.size(); //It takes one row every day to show next days
		// Item rows are added only for expanded days, so a fully collapsed list has exactly one
		// row per day.
		for (TrackDataShowable dataShowable : showables) {
			if (dataShowable.expanded)
				count += dataShowable.getVisibleCount();
		}
		return count;
	}

	@Override
	public void expandDay(int position, TrackDataShowable dataShowable) {
		// The day's item rows sit right after its header at position, hence position + 1.
		notifyItemRangeInserted(position + 1, dataShowable.getTotalCount());
	}

	@Override
	public void collapseDay(int position, TrackDataShowable dataShowable) {
		notifyItemRangeRemoved(position + 1, dataShowable.getTotalCount());
	}

	@Override
	public void onEventClicked(HTEventShowable event) {
		listener.onEventSelected(event);
	}

	@Override
	public void onTaskClicked(HTTask task) {
		listener.onTaskSelected(task);
	}

	public void addTask(HTTask task) {
		for (int i = 0; i < showables.size(); i++) {
			TrackDataShowable showable = showables.get(i);
			// Only the first day that accepts the task receives it.
			if (showable.isTaskOnDay(task)) {
				showable.addTask(task);
				int position = positionOf(showable);
				notifyItemChanged(position);
				if (showable.expanded) {
					// The row notified is header position plus tasks.size(), the last task row: a
					// header at 4 with 3 tasks after adding gives row 7.
					notifyItemInserted(position + showable.tasks.size());
				}
				break;
			}
		}
	}

	/**
	 * Counts the rows of every day before the given one, matched by identity; a day not in the
	 * list yields the sum over all days.
	 */
	private int positionOf(TrackDataShowable showable) {
		int finalPosition = 0;
		for (TrackDataShowable d : showables) {
			if (showable == d) break;
			finalPosition = finalPosition + 1 + d.getVisibleCount();
		}
		return finalPosition;
	}

	public void removeTask(HTTask task) {
		for (int i = 0; i < showables.size(); i++) {
			TrackDataShowable showable = showables.get(i);
			boolean found = false;
			// Scans from the end and removes the first equal task in each day, then stops scanning
			// that day; later days are still searched.
			for (int j = showable.tasks.size()-1; j >= 0; j--) {
				if (showable.tasks.get(j).equals(task)) {
					found = true;
				}

				if (found) {
					showable.tasks.remove(j);
					int position = positionOf(showable);
					notifyItemChanged(position);
					if (showable.expanded) {
						// Task j sits one row after the header plus j.
						notifyItemRemoved(position + 1 + j);
					}
					break;
				}
			}
		}
	}

	/**
	 * Runs over all days so that a task whose date changed is updated on its new day and dropped
	 * from any other day.
	 */
	public void refreshTask(HTTask task){
		for (int i = 0; i<showables.size(); i++){
			TrackDataShowable showable = showables.get(i);
			if(showable.isTaskOnDay(task)){ //Onto the right bucket
				updateTaskIn(task, showable);
			}else{ //However, is the not-changed task currently in other bucket? If so remove it
				removeTaskFrom(task, showable);
			}
		}
	}

	private void updateTaskIn(HTTask task, TrackDataShowable showable){
		int index = showable.tasks.indexOf(task);
		if(index!=-1){//Task is already on the right bucket
			showable.tasks.set(index, task);
			if (showable.expanded) {
				notifyItemChanged(positionOf(showable) + 1 + index);
			}
		}else{//Added at the end
			showable.addTask(task);
			int position = positionOf(showable);
			notifyItemChanged(position);
			if (showable.expanded) {
				notifyItemInserted(position + showable.tasks.size());
			}
		}
	}

	private void removeTaskFrom(HTTask task, TrackDataShowable showable){
		int index = showable.tasks.indexOf(task);
		if(index!=-1){//The task was previously in this other bucket; remove it.
			showable.tasks.remove(index);
			int position = positionOf(showable);
			notifyItemChanged(position);
			if (showable.expanded) {
				notifyItemRemoved(position + 1 + index);
			}
		}
	}

	public void addEvent(HTEvent event) {
		// Each piece returned by split is placed separately, on the first day that accepts it.
		List<HTEventShowable> splits = HTEventShowable.split(event);
		for (HTEventShowable showable : splits) {
			addEventShowable(showable);
		}
	}

	private void addEventShowable(HTEventShowable newEvent) {
		for (int i = 0; i < showables.size(); i++) {
			TrackDataShowable showable = showables.get(i);
			if (showable.isEventOnDay(newEvent)) {
				insertEventInto(newEvent, showable);
				break;
			}
		}
	}

	private void insertEventInto(HTEventShowable event, TrackDataShowable dataShowable) {
		dataShowable.showableEvents.add(event);
		// Sorting by start date keeps events in time order, so the index found after sorting is
		// the event's place within the day: a header at 0, 2 tasks and index 1 give row 4.
		Collections.sort(dataShowable.showableEvents, new Comparator<HTEventShowable>() {
			@Override
			public int compare(HTEventShowable eventShowable, HTEventShowable eventShowable2) {
				return eventShowable.getStartDate().compareTo(eventShowable2.getStartDate());
			}
		});
		int position = positionOf(dataShowable);
		notifyItemChanged(position);
		if (dataShowable.expanded) {
			int eventPosition = dataShowable.showableEvents.indexOf(event);
			notifyItemInserted(position + 1 + dataShowable.tasks.size() + eventPosition);
		}
	}

	/**
	 * Removes the event from every day, not only the first.
	 */
	public void removeEvent(HTEvent event) {
		for (TrackDataShowable d : showables) {
			removeEventFrom(event, d);
		}
	}

	private boolean removeEventFrom(HTEvent event, TrackDataShowable dataShowable) {
		boolean found = false;
		int index = dataShowable.showableEvents.indexOf(event);
		if (index != -1) {
			found = true;
			dataShowable.showableEvents.remove(index);
			int position = positionOf(dataShowable);
			notifyItemChanged(position);
			if (dataShowable.expanded) {
				notifyItemRemoved(position + 1 + dataShowable.tasks.size() + index);
			}
		}
		return found;
	}

	/**
	 * Removing before adding lets a retimed event land re-sorted on its new day.
	 */
	public void replaceEvent(HTEvent mappedEvent) {
		removeEvent(mappedEvent);
		addEvent(mappedEvent);
	}

	public void updateCalendar(HTCalendar calendar) {
		for (TrackDataShowable dataShowable : showables) {
			updateCalendarEvents(calendar, dataShowable);
		}
	}

	private void updateCalendarEvents(HTCalendar calendar, TrackDataShowable dataShowable) {
		int position = -1;
		for (int i = 0; i < dataShowable.showableEvents.size(); i++) {
			HTEventShowable event = dataShowable.showableEvents.get(i);
			// Events are matched by comparing their calendar id with the calendar's identifier. The
			// colour is always set, but rows are refreshed only for expanded days.
			if (event.getCalendarId().equals(calendar.getIdentifier())) {
				event.setColor(calendar.getColor());
				if (dataShowable.expanded) {
					// The header position is looked up once, on the first matching event of an
					// expanded day.
					if (position == -1) {
						position = positionOf(dataShowable);
					}
					notifyItemChanged(position + 1 + dataShowable.tasks.size() + i);
				}
			}
		}
	}

	public void removeCalendar(HTCalendar event) {
		for (TrackDataShowable d : showables) {
			removeCalendarEvents(event, d);
		}
	}

	private void removeCalendarEvents(HTCalendar calendar, TrackDataShowable dataShowable) {
		boolean wasChanged = false;
		int position = -1;
		for (int i = 0; i < dataShowable.showableEvents.size(); i++) {
			HTEventShowable event = dataShowable.showableEvents.get(i);
			if (event.getCalendarId().equals(calendar.getIdentifier())) {
				wasChanged = true;
				// The removal reports the row at the current i because earlier removals were
				// already reported, so the adapter's rows shift in step with showableEvents.
				dataShowable.showableEvents.remove(i);
				if (position == -1) {
					position = positionOf(dataShowable);
				}
				if (dataShowable.expanded) {
					notifyItemRemoved(position + 1 + dataShowable.tasks.size() + i);
				}
				// The next event has moved into this index
				i--;
			}
		}
		// The header is refreshed once, after all of the day's removals, and its position is
		// unchanged because earlier days were not touched.
		if (wasChanged) {
			notifyItemChanged(position);
		}
	}

	/**
	 * Day entries are kept, so the headers remain and only the item lists are emptied before the
	 * full refresh.
	 */
	public void clearAll() {
		for (TrackDataShowable dataShowable : showables) {
			dataShowable.showableEvents.clear();
			dataShowable.events.clear();
			dataShowable.tasks.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Receives taps on task and event rows, forwarded by onTaskClicked and onEventClicked.
	 */
	public interface UpcomingEvent {
		void onEventSelected(HTEvent event);
		void onTaskSelected(HTTask task);
	}
}
