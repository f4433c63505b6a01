/*
 * Groups the tasks and events that fall on one date, together with an expanded flag that decides
 * whether the day's items count as visible. isTaskOnDay and isEventOnDay compare dates by calendar
 * day in the default time zone.
 */
package com.bratavo.me.ui.track;

import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.calendar.utils.HTEventShowable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrackData {
    public Date date;
    public List<HTTask> tasks;
    public List<HTEvent> events;
    public boolean expanded;

    public TrackData(Date date) {
        this.date = date;
        tasks = new ArrayList<>();
        events = new ArrayList<>();
        expanded = false;
    }

    /**
     * A collapsed day reports 0; an expanded day reports every task and event.
     */
    public int getVisibleCount() {
        return expanded ? getTotalCount() : 0;
    }

    public int getTotalCount() {
        return tasks.size() + events.size();
    }

    public boolean isTaskOnDay(HTTask task) {
        // A task without a due date is never on any day.
        return !task.hasDueDate() ? false : isSameDay(task.getDueDate());
    }

    public boolean isEventOnDay(HTEventShowable event) {
        return isSameDay(event.getStart());
    }

    private boolean isSameDay(Date date) {
        // Formatting both dates as yyyyMMdd compares year, month and day only, so 09:00 and 23:30
        // on the same date match.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(this.date).equals(sdf.format(date));
    }

    public void addTask(HTTask task) {
        tasks.add(task);
    }
}
