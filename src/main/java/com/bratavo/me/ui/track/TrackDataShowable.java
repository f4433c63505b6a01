/*
 * Copies one TrackData day and swaps its raw events for HTEventShowable copies clipped to that
 * day's bounds. Counts and emptiness are then taken from the clipped list. The tasks list is
 * shared with the source day, not copied.
 */
package com.bratavo.me.ui.track;

import com.bratavo.me.model.HTEvent;
import com.bratavo.me.ui.calendar.utils.HTEventShowable;
import com.bratavo.me.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrackDataShowable extends TrackData {
    public List<HTEventShowable> showableEvents;

    public TrackDataShowable(TrackData trackDataDay) {
        super(trackDataDay.date);
        // Only the list reference is assigned, so tasks added through either object show up in
        // both.
        this.tasks = trackDataDay.tasks;

        loadShowableEvents(trackDataDay);
    }

    @Override
    public int getTotalCount() {
        // The inherited events list stays empty here, so counts come from showableEvents.
        return tasks.size() + showableEvents.size();
    }

    private void loadShowableEvents(TrackData trackDataDay) {
        Date startOfDay = TimeUtils.getStartOfDay(trackDataDay.date);
        showableEvents = new ArrayList<>();

        for (HTEvent event : trackDataDay.events)
            showableEvents.add(clipEventToDay(event, startOfDay));
    }

    /**
     * An event starting on an earlier day is moved to the day's start, and one ending on a later
     * day is cut at the day's end. For example, an event running from Monday 22:00 to Wednesday
     * 02:00, clipped to Tuesday, spans all of Tuesday.
     */
    private static HTEventShowable clipEventToDay(HTEvent event, Date dayStart) {
        HTEventShowable showableEvent = new HTEventShowable(event);

        if(TimeUtils.getStartOfDay(showableEvent.getStart()).before(dayStart))
            showableEvent.setStart(dayStart);

        if(TimeUtils.getStartOfDay(showableEvent.getEnd()).after(dayStart))
            showableEvent.setEnd(TimeUtils.getEndOfDay(dayStart));

        return showableEvent;
    }


    /**
     * The day is empty when it has neither tasks nor clipped events.
     */
    public boolean isEmpty() {
        return tasks.size() == 0 && showableEvents.size() == 0;
    }
}
