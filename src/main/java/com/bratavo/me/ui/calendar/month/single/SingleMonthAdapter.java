/*
 * Lays out a month as a list of DayShowable cells followed by rows for the selected day's events.
 * buildDays makes the cells from the Monday on or before the 1st through the end of the week that
 * holds the month's last day. placeEvent then splits each event into per-day slices and files each
 * slice under its cell, sorted by start. selectedDay is shared by onDaySelected, selectDate,
 * setMonth and onBindViewHolder, and it decides how many event rows follow the grid. Every change
 * edits the cells in place and then calls notifyDataSetChanged.
 */
package com.bratavo.me.ui.calendar.month.single;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavo.me.R;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.ui.calendar.month.ChangeMonth;
import com.bratavo.me.ui.calendar.utils.DayShowable;
import com.bratavo.me.ui.calendar.utils.HTEventShowable;
import com.bratavo.me.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The month grid: whole weeks of day cells covering the month, then the events of the selected
 * day, one row each across the seven columns. Multi-day events are split into one slice per day.
 */
public class SingleMonthAdapter extends RecyclerView.Adapter implements MonthDayViewHolder.OnDaySelected {

    /**
     * Item view types: positions before days.size() are day cells, and the rest are event rows.
     */
    private static final int TYPE_DAY = 0;
    private static final int TYPE_EVENT = 1;

    /**
     * Always a whole number of weeks, so days.size() is a multiple of 7.
     */
    private List<DayShowable> days;
    private Date month;
    /**
     * Always one of the objects in days or null. Binding compares it by identity, and null means
     * no event rows.
     */
    private DayShowable selectedDay;
    private ChangeMonth changeMonth;
    private MonthEventViewHolder.OnItemSelected listener;

    public SingleMonthAdapter(List<HTEvent> events, Date month, ChangeMonth changeMonth, MonthEventViewHolder.OnItemSelected listener) {
        this.changeMonth = changeMonth;
        this.listener = listener;
        buildDays(month);
        distributeEvents(events);
    }

    private void buildDays(Date month) {
        this.month = month;
        days = new ArrayList<>();
        // Cleared here because the old cell objects are discarded; setMonth restores the selection
        // by date afterwards.
        selectedDay = null;

        // The grid starts on Monday, as the day names above it do (calendar_day_week_days), and
        // ends with the week that holds the month's last day.
        Calendar day = TimeUtils.rewindToDayOfWeek(Calendar.MONDAY, TimeUtils.getFirstDayOfMonth(month).getTime());
        Date endOfMonth = TimeUtils.getEndOfMonth(month).getTime();
        // The loop keeps going while the cell is not past the month's end or the last week is
        // still incomplete. For a 31-day month starting on a Wednesday, that gives 2 leading days
        // plus 31, which is 33, then 2 more to close the week, for 35 cells.
        while (!day.getTime().after(endOfMonth) || days.size() % 7 != 0) {
            DayShowable cell = new DayShowable(day.getTime());
            days.add(cell);
            // Today starts selected on its own month's page.
            if (cell.isToday() && cell.isInSameMonth(month)) {
                selectedDay = cell;
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Linear scan by calendar day; returns null when the date falls outside the grid.
     */
    private DayShowable findDay(Date date) {
        for (DayShowable day : days) {
            if (day.isSameDay(date)) {
                return day;
            }
        }
        return null;
    }

    private void distributeEvents(List<HTEvent> events) {
        for (HTEvent event : events) {
            placeEvent(event);
        }
    }

    private void placeEvent(HTEvent event) {
        // Slices whose day is not in the grid are dropped, so an event crossing into the next
        // month only shows on the visible days.
        for (HTEventShowable slice : HTEventShowable.split(event)) {
            DayShowable day = findDay(slice.getStart());
            if (day != null) {
                day.addEvent(slice);
                // The cell's list is re-sorted after every insert, so event rows always appear in
                // start order whatever order the events arrive in.
                Collections.sort(day.getEvents(), new Comparator<HTEventShowable>() {
                    @Override
                    public int compare(HTEventShowable lhs, HTEventShowable rhs) {
                        return lhs.getStart().compareTo(rhs.getStart());
                    }
                });
            }
        }
    }

    /**
     * New events for the page; the selected day stays selected.
     */
    public void setMonth(List<HTEvent> events, Date month) {
        // The date is kept rather than the cell, because buildDays replaces every cell object. If
        // that date is absent from the new grid, findDay yields null and nothing is selected.
        Date selected = selectedDay != null ? selectedDay.getDate() : null;
        buildDays(month);
        if (selected != null) {
            selectedDay = findDay(selected);
        }
        distributeEvents(events);
        notifyDataSetChanged();
    }

    public void selectDate(Date date) {
        // A date outside the grid clears the selection, which removes all event rows.
        selectedDay = findDay(date);
        notifyDataSetChanged();
    }

    /**
     * A day of this month shows its events; a day of the month before or after pages there.
     */
    @Override
    public void onDaySelected(DayShowable day) {
        if (day.isInSameMonth(month)) {
            selectedDay = day;
            notifyDataSetChanged();
        } else if (day.getDate().before(month)) {
            changeMonth.moveToPreviousMonth(day.getDate());
        } else {
            changeMonth.moveToNextMonth(day.getDate());
        }
    }

    public void addEvent(HTEvent event) {
        placeEvent(event);
        notifyDataSetChanged();
    }

    public void updateEvent(HTEvent event) {
        // Dropping before placing moves the slices when the event's dates have changed, instead of
        // leaving stale copies on the old days.
        dropEvent(event);
        placeEvent(event);
        notifyDataSetChanged();
    }

    public void removeEvent(HTEvent event) {
        dropEvent(event);
        notifyDataSetChanged();
    }

    private void dropEvent(HTEvent event) {
        // Slices compare equal to their event, so every slice of it goes.
        for (DayShowable day : days) {
            // Each remove call deletes one match, so the loop repeats until the day holds no more
            // slices of this event.
            while (day.getEvents().remove(event)) {
            }
        }
    }

    public void updateCalendar(HTCalendar calendar) {
        for (DayShowable day : days) {
            for (HTEventShowable event : day.getEvents()) {
                // Recolours the slices in place; the events themselves are not reloaded.
                if (event.getCalendarId().equals(calendar.getIdentifier())) {
                    event.setColor(calendar.getColor());
                }
            }
        }
        notifyDataSetChanged();
    }

    public void removeCalendar(HTCalendar calendar) {
        for (DayShowable day : days) {
            // Walking backwards keeps the remaining indices valid after each removal, so no slice
            // is skipped.
            for (int i = day.getEventCount() - 1; i >= 0; i--) {
                if (day.getEvent(i).getCalendarId().equals(calendar.getIdentifier())) {
                    day.getEvents().remove(i);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void clearEvents() {
        for (DayShowable day : days) {
            day.getEvents().clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A day takes one column of the grid, an event row the whole width.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getItemViewType(position) == TYPE_DAY ? 1 : layoutManager.getSpanCount();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return position < days.size() ? TYPE_DAY : TYPE_EVENT;
    }

    @Override
    public int getItemCount() {
        // For example, 35 day cells and a selected day with 3 events give 38 items.
        return days.size() + (selectedDay != null ? selectedDay.getEventCount() : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_DAY:
                View dayView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_month_day, parent, false);
                return new MonthDayViewHolder(dayView, this);
            case TYPE_EVENT:
                View eventView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_month_event, parent, false);
                return new MonthEventViewHolder(eventView, listener);
            default:
                throw new IllegalStateException("Unsupported viewholder type: " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions past the grid index into the selected day's events by offset: with 35 days,
        // position 37 binds event 2.
        if (position < days.size()) {
            DayShowable day = days.get(position);
            ((MonthDayViewHolder) holder).bind(day, month, day == selectedDay);
        } else {
            ((MonthEventViewHolder) holder).bind(selectedDay.getEvent(position - days.size()));
        }
    }
}
