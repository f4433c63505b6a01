/*
 * Lays out one week's events as a single flat RecyclerView list: seven DayShowable days from the
 * configured week start, each giving one row per event or, when it has none, one placeholder row.
 * Every position lookup walks the days summing max(eventCount, 1), so a day's first row sits at
 * the row total of the days before it. Events are split into HTEventShowable pieces, filed under
 * the day whose yyyyMMdd matches their start and kept sorted by start; bulk loads refresh the
 * whole list, while single creates, edits, deletes and calendar changes send per-row notifications
 * computed from those same offsets.
 */
package com.bratavo.me.ui.calendar.week.single;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.ui.calendar.utils.DayShowable;
import com.bratavo.me.ui.calendar.utils.HTEventShowable;
import com.bratavo.me.utils.AppData;
import com.bratavo.me.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SingleWeekAdapter extends RecyclerView.Adapter {

    /**
     * Filled with seven entries once, in the constructor; afterwards only their event lists
     * change.
     */
    private List<DayShowable> days;

    private Date date;
    private WeekEventViewHolder.OnItemSelected listener;

    public SingleWeekAdapter(List<HTEvent> events, Date date, WeekEventViewHolder.OnItemSelected listener) {
        this.date = date;

        days = new ArrayList<DayShowable>();
        Calendar day = Calendar.getInstance();
        // The first day is date rewound to the week-start setting; each later day adds one to
        // DAY_OF_WEEK, which Calendar.add carries into the next month or year.
        day.setTime(TimeUtils.rewindToDayOfWeek(AppData.getWeekStartsOn(HTApplication.getAppContext()), date).getTime());
        for (int i = 0; i < 7; i++) {
            days.add(new DayShowable(day.getTime()));
            day.add(Calendar.DAY_OF_WEEK, 1);
        }

        this.listener = listener;
        // Initial events are placed with notify false, since no rows have been bound yet.
        distributeEvents(events);
    }

    /**
     * Clears every day before refilling, then refreshes all rows at once because distributeEvents
     * sends no per-row notifications.
     */
    public void replaceEvents(List<HTEvent> events) {
        for (DayShowable day : days) {
            day.getEvents().clear();
        }

        distributeEvents(events);

        notifyDataSetChanged();
    }

    private void distributeEvents(List<HTEvent> events) {
        List<HTEventShowable> eventShowables = new ArrayList<HTEventShowable>();
        convertEvents(events, eventShowables);
        placeEvents(eventShowables, false);
    }

    /**
     * For each piece, offset ends as the position of the matching day's first row, each earlier
     * day adding max(eventCount, 1): counts 2, 0 put the third day at 2 + 1 = 3. A piece whose
     * start date is none of the seven days is dropped.
     */
    private void placeEvents(List<HTEventShowable> eventShowables, boolean notify) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        for (HTEventShowable event : eventShowables) {
            String strEventDate = sdf.format(event.getStart());
            int offset = 0;
            for (DayShowable day : days) {
                if (strEventDate.equals(sdf.format(day.getDate()))) {
                    placeEvent(event, day, offset, notify);
                } else {
                    offset += Math.max(day.getEventCount(), 1);
                }
            }
        }
    }

    /**
     * Keeps the day sorted by start and reports the row change; with notify false the caller must
     * refresh the list itself.
     */
    private void placeEvent(HTEventShowable event, DayShowable day, int offset, boolean notify) {
        day.addEvent(event);
        Collections.sort(day.getEvents(), new Comparator<HTEventShowable>() {
            @Override
            public int compare(HTEventShowable lhs, HTEventShowable rhs) {
                return lhs.getStart().compareTo(rhs.getStart());
            }
        });

        if (notify) {
            if (day.getEventCount() > 1) {
                // A second or later event adds a row at its sorted place; if it went in first, the
                // row that held first place, now one below, is rebound, since bind is told whether
                // a row is its day's first.
                int index = day.getEvents().indexOf(event);
                notifyItemInserted(offset + index);
                if (index == 0) {
                    notifyItemChanged(index + offset + 1);
                }
            } else {
                // The day's empty placeholder row becomes the event row
                notifyItemChanged(offset);
            }
        }
    }

    private void convertEvents(List<HTEvent> events, List<HTEventShowable> eventShowables) {
        for (HTEvent event : events) {
            convertEvent(event, eventShowables);
        }
    }

    private void convertEvent(HTEvent event, List<HTEventShowable> eventShowables) {
        HTEventShowable.splitInto(event, eventShowables);
    }

    /**
     * Type 1 is an event row and 2 a day's placeholder; 0 is returned only for a position past the
     * last row, and onCreateViewHolder rejects it.
     */
    @Override
    public int getItemViewType(int position) {
        int eventCount = 0;
        int itemType = 0;
        for (DayShowable day : days) {
            if (eventCount + Math.max(day.getEventCount(), 1) > position) {
                itemType = day.getEventCount() > 0 ? 1 : 2;
                break;
            }
            eventCount += Math.max(day.getEventCount(), 1);
        }

        return itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case 1:
                View eventView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_week_event, parent, false);
                viewHolder = new WeekEventViewHolder(eventView, listener);
                break;
            case 2:
                View dummyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_week_event_empty, parent, false);
                viewHolder = new WeekDummyEventViewHolder(dummyView);
                break;
            default:
                throw new IllegalStateException("Unsupported viewholder type: " + viewType);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Same walk as getItemViewType, so the holder class matches: counts 2, 0, 1 map position 2
        // to the second day's placeholder and position 3 to the third day's event 0, bound as
        // first.
        int eventCount = 0;
        for (DayShowable day : days) {
            if (eventCount + Math.max(day.getEventCount(), 1) > position) {
                if (day.getEventCount() > 0) {
                    int entryPosition = position - eventCount;
                    ((WeekEventViewHolder) holder).bind(day.getEvent(entryPosition), entryPosition == 0);
                } else {
                    ((WeekDummyEventViewHolder) holder).bindDate(day.getDate());
                }
                break;
            }
            eventCount += Math.max(day.getEventCount(), 1);
        }
    }

    @Override
    public int getItemCount() {
        // Each day counts at least one row, so an empty week still has seven placeholder rows.
        int count = 0;

        for (DayShowable day : days) {
            count += Math.max(day.getEventCount(), 1);
        }

        return count;
    }

    /**
     * Unlike replaceEvents, notifies each inserted or changed row instead of the whole list.
     */
    public void addEvent(HTEvent event) {
        List<HTEventShowable> eventShowables = new ArrayList<HTEventShowable>();
        convertEvent(event, eventShowables);
        placeEvents(eventShowables, true);
    }

    public void refreshEvent(HTEvent event) {
        List<HTEventShowable> eventShowables = new ArrayList<HTEventShowable>();
        convertEvent(event, eventShowables);
        reorderEvents(eventShowables);
    }

    /**
     * For each piece every day is checked: a day not holding it gets it only if its date matches
     * the piece's start, and a day holding it (found by indexOf, so by HTEventShowable equality)
     * updates or drops it. Offset advances after the day's change, so it uses the day's new row
     * count.
     */
    private void reorderEvents(List<HTEventShowable> eventShowables) {
        Collections.reverse(eventShowables);

        for (HTEventShowable event : eventShowables) {
            int offset = 0;
            for (DayShowable day : days) {
                int index = day.getEvents().indexOf(event);
                if (index == -1) {
                    addEventToDay(event, day, offset);
                } else {
                    updateEventInDay(event, day, index, offset);
                }
                offset += Math.max(day.getEventCount(), 1);
            }
        }
    }

    /**
     * If the piece still starts on this day it is replaced and resorted; otherwise it leaves this
     * day.
     */
    private void updateEventInDay(HTEventShowable event, DayShowable day, int index, int offset) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        if (sdf.format(event.getStart()).equals(sdf.format(day.getDate()))) {
            day.getEvents().set(index, event);
            Collections.sort(day.getEvents(), new Comparator<HTEventShowable>() {
                @Override
                public int compare(HTEventShowable lhs, HTEventShowable rhs) {
                    return lhs.getStart().compareTo(rhs.getStart());
                }
            });
            if (day.getEventCount() > 1) {
                int newIndex = day.getEvents().indexOf(event);
                // The move is reported from the old to the new sorted place before the row is
                // rebound; if the piece became first, the next row lost first place and is
                // rebound, and if it was first, the row now at the day's top is rebound.
                if (index != newIndex) {
                    notifyItemMoved(offset + index, offset + newIndex);
                }
                notifyItemChanged(offset + newIndex);
                if (newIndex == 0) {
                    notifyItemChanged(offset + newIndex + 1);
                }
                if (index == 0) {
                    notifyItemChanged(offset + index);
                }
            } else {
                notifyItemChanged(offset);
            }
        } else {
            day.getEvents().remove(event);
            if (day.getEventCount() > 0) {
                notifyItemRemoved(offset + index);
            } else {
                // The removed piece was the day's only one, so its row stays as the placeholder
                // and is only changed.
                notifyItemChanged(offset);
            }
        }
    }

    /**
     * Places the piece only on the day whose yyyyMMdd matches its start, returning whether it did.
     */
    private boolean addEventToDay(HTEventShowable event, DayShowable day, int offset) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        if (sdf.format(event.getStart()).equals(sdf.format(day.getDate()))) {
            placeEvent(event, day, offset, true);

            return true;
        }

        return false;
    }

    /**
     * Every day holding the event loses it; when events remain its row is removed and, if it was
     * first, the new first row at that same position is rebound; an emptied day keeps its row as
     * the placeholder.
     */
    public void removeEvent(HTEvent event) {
        int offset = 0;
        for (DayShowable day : days) {
            int index = day.getEvents().indexOf(event);
            if (index != -1) {
                // Remove the event from day collection
                day.getEvents().remove(event);
                if (day.getEventCount() > 0) {
                    notifyItemRemoved(offset + index);
                    if (index == 0) {
                        notifyItemChanged(offset + index);
                    }
                } else {
                    notifyItemChanged(offset);
                }
            }
            offset += Math.max(day.getEventCount(), 1);
        }
    }

    /**
     * Recolors every shown piece from the edited calendar and rebinds its row; row counts do not
     * change.
     */
    public void onCalendarEdited(HTCalendar calendar) {
        int offset = 0;
        for (DayShowable day : days) {
            for (int i = 0; i < day.getEventCount(); i++) {
                HTEventShowable event = day.getEvent(i);
                if (event.getCalendarId().equals(calendar.getIdentifier())) {
                    event.setColor(calendar.getColor());
                    notifyItemChanged(offset + i);
                }
            }
            offset += Math.max(day.getEventCount(), 1);
        }
    }

    public void onCalendarDeleted(HTCalendar calendar) {
        int offset = 0;
        for (DayShowable day : days) {
            // Walks each day backwards so a removal does not shift the indices, and rows offset +
            // i, still to be visited. Removing a day's last piece sends no removal, as its row
            // becomes the placeholder; whenever index 0 goes, the row at the day's top is changed,
            // e.g. a day with one piece keeps one row that turns into the placeholder.
            for (int i = day.getEventCount() - 1; i >= 0; i--) {
                HTEventShowable event = day.getEvent(i);
                if (event.getCalendarId().equals(calendar.getIdentifier())) {
                    day.removeEvent(event);
                    if (day.getEventCount() > 0) {
                        notifyItemRemoved(offset + i);
                    }

                    if (i == 0) {
                        notifyItemChanged(offset);
                    }
                }
            }
            offset += Math.max(day.getEventCount(), 1);
        }
    }

    /**
     * Leaves seven empty days, so the list redraws as seven placeholder rows.
     */
    public void clearEvents() {
        for (DayShowable day : days) {
            day.getEvents().clear();
        }
        notifyDataSetChanged();
    }
}
