/*
 * Feeds one day's events to a RecyclerView of AgendaEventViewHolder rows. Each event is wrapped in
 * an HTEventShowable whose start and end are clamped to the day, so a multi-day event shows only
 * its part of that day. The list is kept in order of start date. Bulk loads sort once after adding
 * all items. Single inserts and updates sort at once and report the index so rows animate.
 * Calendar changes recolour or drop the rows of that calendar.
 */
package com.bratavo.me.ui.calendar.agenda.single;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavo.me.R;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.ui.calendar.utils.HTEventShowable;
import com.bratavo.me.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SingleAgendaAdapter extends RecyclerView.Adapter {

    /**
     * Each element is built by toShowable, and the list order is the row order.
     */
    private List<HTEventShowable> events                               = new ArrayList<>();
    private AgendaEventViewHolder.OnItemSelected listener;
    /**
     * Always the start of the shown day, as set by the constructor and updateEvents.
     */
    private Date date;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AgendaEventViewHolder h = (AgendaEventViewHolder)holder;
        bindHolder(h, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public SingleAgendaAdapter(List<HTEvent> events, Date date, AgendaEventViewHolder.OnItemSelected listener) {

        super();
        this.listener = listener;
        this.date = TimeUtils.getStartOfDay(date);
        addEvents(events);

    }

    /**
     * Replaces the whole list, possibly for a different day, and redraws every row.
     */
    public void updateEvents(List<HTEvent> events, Date date) {
        this.events.clear();

        this.date = TimeUtils.getStartOfDay(date);
        addEvents(events);
        notifyDataSetChanged();
    }

    private void addEvents(List<HTEvent> events) {
        // Use the normal add to make sure dates are fixed.
        for (HTEvent e : events) {
            addEvent(e);
        }
        // Sorting once here avoids re-sorting after every add in the loop.
        Collections.sort(this.events, new Comparator<HTEventShowable>() {
            @Override
            public int compare(HTEventShowable lhs, HTEventShowable rhs) {
                return lhs.getStartDate().compareTo(rhs.getStartDate());
            }
        });
    }

    private int addEvent(HTEvent event) {
        return _addEvent(event, false);
    }

    /**
     * Returns the index of the new item: its position after sorting, or otherwise the end of the
     * list, where it was appended.
     */
    private int _addEvent(HTEvent event, boolean sort) {

        // This convert adjusts the date for multi-day events
        HTEventShowable item = toShowable(event);
        events.add(item);
        if (sort) {
            Collections.sort(events, new Comparator<HTEventShowable>() {
                @Override
                public int compare(HTEventShowable lhs, HTEventShowable rhs) {
                    return lhs.getStartDate().compareTo(rhs.getStartDate());
                }
            });
            return events.indexOf(item);
        }
        else {
            return events.size() - 1;
        }

    }

    /**
     * Clamping example for a day D: an event from 22:00 the day before to 01:00 on D is moved to
     * start at the beginning of D. An event running into the next day is cut to end at the end of
     * D. An event within D keeps its times.
     */
    private HTEventShowable toShowable(HTEvent event) {
        HTEventShowable item = new HTEventShowable(event);
        if (TimeUtils.getStartOfDay(item.getStart()).before(date)) {
            item.setStart(date);
        }
        if (TimeUtils.getStartOfDay(item.getEnd()).after(date)) {
            item.setEnd(TimeUtils.getEndOfDay(date));
        }
        return item;
    }

    public AgendaEventViewHolder inflateHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event, parent, false);
        AgendaEventViewHolder holder = new AgendaEventViewHolder(view, listener);
        return holder;

    }

    public void bindHolder(AgendaEventViewHolder holder, int position) {
        HTEventShowable item = this.events.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    public void addEventSorted(HTEvent event) {
        notifyItemInserted(_addEvent(event, true));
    }

    public void updateEvent(HTEvent event) {

        HTEventShowable item = toShowable(event);
        // Looks up the clamped wrapper, so a match depends on how HTEventShowable defines
        // equality.
        int oldIdx = this.events.indexOf(item);
        if (oldIdx == -1) {
            // Treat as new event
            addEventSorted(event);
        }
        else {
            // Removing the item first and re-adding it sorted finds its new position. A move is
            // reported only when the position changed, and the row is refreshed either way.
            this.events.remove(oldIdx);
            int newIdx = _addEvent(event, true);
            if (oldIdx != newIdx) {
                notifyItemMoved(oldIdx, newIdx);
            }
            notifyItemChanged(newIdx);
        }

    }

    public void removeEvent(HTEvent event) {
        int idx = this.events.indexOf(event);
        if (idx != -1) {
            this.events.remove(idx);
            notifyItemRemoved(idx);
        }
    }

    public void onCalendarUpdated(HTCalendar calendar) {

        // The items are HTEvents, so the colour is set on the row's item before the row is
        // redrawn.
        for (int i = 0; i < events.size(); i++) {
            HTEvent event = events.get(i);
            if (event.getCalendarId().equals(calendar.getIdentifier())) {
                event.setColor(calendar.getColor());
                notifyItemChanged(i);
            }
        }

    }

    public void onCalendarRemoved(HTCalendar calendar) {

        // Iterating backwards keeps the indices of rows not yet visited valid after each removal
        // and notification.
        for (int i = events.size() - 1; i >= 0; --i) {
            HTEvent event = events.get(i);
            if (event.getCalendarId().equals(calendar.getIdentifier())) {
                events.remove(i);
                notifyItemRemoved(i);
            }
        }

    }

    public void clear() {
        events.clear();
        notifyDataSetChanged();
    }

}
