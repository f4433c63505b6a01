/*
 * Supplies the rows of a home-screen widget list showing today's tasks and events. loadData pulls
 * both lists from TrackTodayLoader at construction and again on each onDataSetChanged, clipping
 * events to today. Rows are laid out as an optional task header and the tasks, then an optional
 * event header and the events. getCount, isHeaderPosition, isTaskPosition and the fill methods all
 * derive indexes from this one layout, so a change to one must be mirrored in the others. Task and
 * event rows carry fill-in intents that WidgetTodayProvider's click broadcast reads.
 */
package com.bratavo.me.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.database.loader.TrackTodayLoader;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.calendar.utils.HTEventShowable;
import com.bratavo.me.ui.track.TrackData;
import com.bratavo.me.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WidgetTodayListProvider implements RemoteViewsService.RemoteViewsFactory {
    private List<HTTask> tasks;
    private List<HTEventShowable> events;

    private Context context = null;

    /**
     * Data is loaded immediately, so the lists are filled before any other factory method runs.
     */
    public WidgetTodayListProvider(Context context, Intent intent) {
        this.context = context;
        this.tasks = new ArrayList<>();
        this.events = new ArrayList<>();
        loadData();
    }

    private void loadData() {
        TrackData data = new TrackTodayLoader(context).load();
        tasks.clear();
        tasks.addAll(data.tasks);

        events.clear();
        addEvents(data.events);
    }

    private void addEvents(List<HTEvent> items) {
        Date today = TimeUtils.getStartOfDay(new Date());
        for (HTEvent item : items) {
            HTEventShowable event = createShowable(today, item);
            events.add(event);
        }
    }

    /**
     * Clips an event for display: a start on an earlier day becomes today's start, and an end on a
     * later day becomes today's end of day. An event running from yesterday evening to tomorrow
     * morning is therefore shown as spanning all of today.
     */
    private HTEventShowable createShowable(Date today, HTEvent item) {
        HTEventShowable event = new HTEventShowable(item);
        if (TimeUtils.getStartOfDay(event.getStart()).before(today))
            event.setStart(today);
        if (TimeUtils.getStartOfDay(event.getEnd()).after(today))
            event.setEnd(TimeUtils.getEndOfDay(today));
        return event;
    }

    @Override
    public int getCount() {
        // Each non-empty list adds one header row to its items. For example, 2 tasks and 3 events
        // give 3 + 4 = 7 rows, 0 tasks and 3 events give 4, and both lists empty give 0.
        int count = 0;
        if (tasks != null) {
            count = tasks.size();
            if (tasks.size() > 0)
                count++;//header
        }
        if (events != null) {
            count = count + events.size();
            if (events.size() > 0)
                count++;
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Type 1 is a header, 2 a task and 3 an event; the same number selects both the layout and
        // the fill method.
        int type = getViewType(position);
        RemoteViews row = new RemoteViews(context.getPackageName(), getLayoutForType(type));
        switch (type) {
            case 1:
                fillHeaderRow(row, position);
                break;
            case 2:
                fillTaskRow(row, position);
                break;
            case 3:
                fillEventRow(row, position);
                break;
        }
        return row;
    }

    private void fillEventRow(RemoteViews row, int position) {
        // Converts a list position to an event index by skipping the event header and, when tasks
        // exist, the task header plus every task. With 2 tasks, position 4 gives 4 - 1 - 3 = 0,
        // the first event.
        int i = position - 1;//header
        i = tasks.size() > 0 ? i - (tasks.size() + 1) : i;//after tasks and task header
        HTEventShowable event = events.get(i);

        row.setTextViewText(R.id.txtTitle, event.getTitle());

        String time = event.getTimeRange();
        row.setTextViewText(R.id.txtHour, time);
        if (event.getDescription().isEmpty()) {
            row.setViewVisibility(R.id.txtLocation, View.GONE);
        } else {
            row.setViewVisibility(R.id.txtLocation, View.VISIBLE);
            row.setTextViewText(R.id.txtLocation, event.getDescription());
        }
        setEventClickIntent(row, event);
    }

    /**
     * ITEM 3 marks an event click; this fill-in intent is merged into the list's broadcast
     * template, and WidgetTodayProvider.onReceive reads ITEM and EVENT from it.
     */
    private void setEventClickIntent(RemoteViews row, HTEventShowable event) {
        Intent intent = new Intent();
        intent.putExtra("ITEM", 3);
        intent.putExtra("EVENT", event);
        row.setOnClickFillInIntent(R.id.layCell, intent);
    }

    private void fillTaskRow(RemoteViews row, int position) {
        // Tasks start right after the task header at position 0, so position 1 maps to task index
        // 0.
        HTTask task = tasks.get(position - 1);//header

        row.setTextViewText(R.id.txtTitle, task.getTitle());

        //due date
        setDueDateText(row, task);

        //list
        row.setTextViewText(R.id.txtListName, task.getDetail());

        setTaskClickIntent(row, task);
    }

    private void setTaskClickIntent(RemoteViews row, HTTask task) {
        Intent intent = new Intent();
        intent.putExtra("ITEM", 2);
        intent.putExtra("TASK", task);
        row.setOnClickFillInIntent(R.id.layCell, intent);
    }

    /**
     * Missed repeats take precedence and show a red count. Otherwise a due date shows time left in
     * grey or time overdue in red, and a task without a due date hides the line.
     */
    private void setDueDateText(RemoteViews row, HTTask task) {
        String text;
        int color = R.color.RED_500;

        Context context = HTApplication.getAppContext();
        if (task.countMissedRepeats() > 0) {
            text = context.getResources().getQuantityString(R.plurals.taskovertimes, task.countMissedRepeats(), task.countMissedRepeats());
            row.setTextColor(R.id.txtDueDate, ContextCompat.getColor(context, R.color.RED_500));
            row.setTextViewText(R.id.txtDueDate, text);
            row.setViewVisibility(R.id.txtDueDate, View.VISIBLE);
        } else if (task.hasDueDate()) {
            Date today = new Date();
            Date date = task.getDueDate();

            // A task that reports a due date but returns null leaves the due-date view as the
            // layout defines it.
            if (date == null) return;

            int days = (int) TimeUtils.daysBetween(today, date);
            if (days >= 0) {//task has due date
                // More than seven days is shown in whole weeks rounded down, so 10 days reads as 1
                // week while exactly 7 days still reads as 7 days; 0 days uses the due-today text.
                if (days > 7) {
                    int weeks = days / 7;
                    text = context.getResources().getQuantityString(R.plurals.taskdueweeks, weeks, weeks);
                } else {
                    if (days > 0) {
                        text = context.getResources().getQuantityString(R.plurals.taskduedays, days, days);
                    } else {
                        text = context.getResources().getString(R.string.taskduetoday);
                    }
                }
                color = R.color.GREY_500;

            } else {//task is overdue
                // A negative day count is handled as overdue; its absolute value feeds the overdue
                // plural, and the red color set above is kept.
                days = Math.abs(days);
                text = context.getResources().getQuantityString(R.plurals.taskoverdue, days, days);
            }
            row.setTextColor(R.id.txtDueDate, ContextCompat.getColor(context, color));
            row.setTextViewText(R.id.txtDueDate, text);
            row.setViewVisibility(R.id.txtDueDate, View.VISIBLE);
        } else {
            row.setViewVisibility(R.id.txtDueDate, View.GONE);
        }
    }

    private void fillHeaderRow(RemoteViews row, int position) {
        // Position 0 is the task header only when tasks exist; any other header, including
        // position 0 with no tasks, is the event header.
        if (tasks.size() > 0 && position == 0) {
            row.setTextViewText(R.id.txtHeader, context.getResources().getString(R.string.track_today_list_header_task));
        } else {
            row.setTextViewText(R.id.txtHeader, context.getResources().getString(R.string.track_today_list_header_event));
        }
    }

    private int getLayoutForType(int type) {
        int layout = 0;
        switch (type) {
            case 1:
                layout = R.layout.widget_today_header;
                break;
            case 2:
                layout = R.layout.widget_today_task;
                break;
            case 3:
                layout = R.layout.widget_today_event;
                break;
        }
        return layout;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    private int getViewType(int position) {
        return isHeaderPosition(position) ? 1 : (isTaskPosition(position) ? 2 : 3);
    }

    /**
     * Position 0 is always a header; the only other header is the event header at tasks.size() +
     * 1, which exists only when both lists are non-empty.
     */
    private boolean isHeaderPosition(int position) {
        boolean isHeader = false;
        if (position == 0) {
            isHeader = true;
        } else {
            if (tasks.size() > 0) {
                if (events.size() > 0) {
                    if (position == tasks.size() + 1) isHeader = true;
                } else {
                    isHeader = false;
                }
            } else {
                isHeader = false;
            }
        }
        return isHeader;
    }

    private boolean isTaskPosition(int position) {
        // Positions 1 through tasks.size() are tasks; any position that is neither a header nor a
        // task is treated as an event.
        return tasks.size() > 0 && position > 0 && position < tasks.size() + 1;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public void onCreate() {
        HTApplication.getStaticAnalytics().logWidgetCreated();
    }

    @Override
    public void onDataSetChanged() {
        // Reloads both lists whenever the host signals a data change, so counts and positions
        // follow the new data.
        loadData();
    }

    @Override
    public void onDestroy() {
        HTApplication.getStaticAnalytics().logWidgetRemoved();
    }
}
