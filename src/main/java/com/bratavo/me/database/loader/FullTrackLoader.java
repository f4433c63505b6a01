/*
 * Loads a track's saved filter settings from the content provider and writes them into that same
 * HTTrack instance. Lists, tags and calendars are read by joining per-track link rows with the
 * item tables; energies and times are read directly as per-track rows. The nested helper then
 * builds SQL selection strings with positional "?" placeholders from those settings, runs task and
 * event queries, and merges their cursors with tag-link cursors into model lists. Every helper
 * that appends a clause also appends its arguments, so the order of calls decides the order of
 * both the text and the parameters.
 */
package com.bratavo.me.database.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.net.Uri;
import android.text.TextUtils;

import com.bratavo.me.database.contract.CalendarContract;
import com.bratavo.me.database.contract.EventContract;
import com.bratavo.me.database.contract.ListContract;
import com.bratavo.me.database.contract.TagContract;
import com.bratavo.me.database.contract.TagEventContract;
import com.bratavo.me.database.contract.TagTaskContract;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.database.contract.TrackEnergyContract;
import com.bratavo.me.database.contract.TrackTimeContract;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTEnergy;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTItem;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.model.HTTag;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.model.HTTime;
import com.bratavo.me.model.HTTrack;
import com.bratavo.me.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FullTrackLoader extends AsyncTaskLoader<HTTrack> {

    /**
     * Target of every load step; it is filled in place and the same object is returned, so the
     * caller's reference sees the loaded values.
     */
    private HTTrack track;

    /**
     * Runs on the loader's worker thread, so the content resolver queries below do not block the
     * UI thread.
     */
    @Override
    public HTTrack loadInBackground() {
        return loadAll();
	}

    public FullTrackLoader(HTTrack track, Context context) {
        super(context);
        this.track = track;
    }

    /**
     * Each step appends to the track's collections and none clears them first, so loading the same
     * track twice adds the entries again. The lists step runs only when the track does not show
     * done items.
     */
    public HTTrack loadAll() {
        if (!track.isShowDone()) {
            loadJoined(Element.LIST);
        }
        loadJoined(Element.TAG);
        loadJoined(Element.CALENDAR);
        loadRows(Element.ENERGY);
        loadRows(Element.TIME);
        return track;
    }

    /**
     * Both queries are sorted on their join column because CursorJoiner walks two cursors in
     * ascending key order. Only keys present in both cursors are used, and on a BOTH result the
     * item cursor sits on the matching row, so it can be read directly. Rows found in only one
     * cursor are skipped.
     */
    private void loadJoined(Element element) {
        Uri uri = element.getUri();
        String keyColumn = element.getKeyColumn();
        Uri itemUri = element.getItemUri();
        String itemKeyColumn = element.getItemKeyColumn();

        // The track id is appended as a path segment so the provider returns only this track's
        // link rows.
        Uri trackUri = Uri.withAppendedPath(uri, track.getId());
        Cursor trackCursor = getContext().getContentResolver().query(trackUri, null, null, null, keyColumn);
        Cursor itemCursor = getContext().getContentResolver().query(itemUri, null, null, null, itemKeyColumn);

        CursorJoiner joiner = new CursorJoiner(trackCursor, new String[]{keyColumn}, itemCursor, new String[]{itemKeyColumn});
        for (CursorJoiner.Result result : joiner) {
            switch (result) {
                case BOTH:
                    // List ids go into the included set, tag ids into the excluded set, and
                    // calendar ids into the projects set; the filter helpers below read these same
                    // sets.
                    switch (element) {
                        case LIST:
                            HTList list = ListContract.fromCursor(itemCursor);
                            track.getIncludedTags().add(list.getIdentifier());
                            break;
                        case TAG:
                            HTTag tag = TagContract.fromCursor(itemCursor);
                            track.getExcludedTags().add(tag.getIdentifier());
                            break;
                        case CALENDAR:
                            HTCalendar calendar = CalendarContract.fromCursor(itemCursor);
                            track.getProjects().add(calendar.getIdentifier());
                    }
                    break;
            }
        }
        // Both cursors are closed only after the join has finished, because the joiner reads from
        // them lazily while it is iterated.
        trackCursor.close();
        itemCursor.close();
    }

    /**
     * Reads every row of the track-specific table without a join. moveToFirst returning false on
     * an empty cursor skips the loop, so an empty table adds nothing.
     */
    private void loadRows(Element element) {
        Uri uri = Uri.withAppendedPath(element.getUri(), track.getId());
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                switch (element) {
                    case ENERGY:
                        HTEnergy energy = TrackEnergyContract.energyFromCursor(cursor);
                        track.getEnergies().add(energy);
                        break;
                    case TIME:
                        HTTime time = TrackTimeContract.readTime(cursor);
                        track.getTimes().add(time);
                        break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    public static class LoaderHelper {

        /**
         * Has no leading " AND ", so it must open the selection before any of the " AND ..."
         * helpers are called. The column name uses snake case, as the task-side helpers do.
         */
        public static void appendSyncActionFilter(StringBuilder where, List<String> parameters) {
            where.append("(sync_action <> ?)");
            parameters.add(HTItem.Action.TO_DELETE.toString());
        }

        public static void appendNotCompletedFilter(StringBuilder sq, List<String> parameters) {
            sq.append(" AND (completed <> ?)");
            parameters.add("1");
        }

        /**
         * A row passes if its repeating value equals the NEVER code or if it has a non-"0" parent
         * repeating task, so plain tasks and generated instances pass while repeating parents do
         * not.
         */
        public static void appendNonRepeatingFilter(StringBuilder sq, List<String> parameters) {
            sq.append(" AND ((repeating = ?) OR (father_repeating_task <> ?))");
            parameters.add(String.valueOf(HTRepeating.NEVER.getValue()));
            parameters.add("0");
        }

        /**
         * The current moment is formatted with the task date format, so rows whose repeating date
         * is later than now are excluded.
         */
        public static void appendRepeatingDateFilter(StringBuilder where, List<String> parameters) {
            where.append(" AND (repeating_date <= ?)");
            Date now = new Date();
            String formatted = TaskContract.formatDate(now);
            parameters.add(formatted);
        }

        /**
         * Only a non-empty included set appends a clause. Two ids "a" and "b" produce " AND
         * ((list_id = ?) OR (list_id = ?))" with parameters a, b. An empty set appends no text and
         * no parameters, even when the outer condition holds.
         */
        public static void appendListFilter(HTTrack track, StringBuilder where, List<String> parameters) {
            if (!track.isShowDone() || !track.getIncludedTags().isEmpty()) {
                StringBuilder listFilter = new StringBuilder();
                for (String identifier : track.getIncludedTags()) {
                    // TextUtils.isEmpty checks the builder's length, so the first id opens the
                    // extra outer parenthesis and later ids add " OR" terms. The parenthesis is
                    // closed after the loop.
                    if (TextUtils.isEmpty(listFilter)) {
                        listFilter.append("((list_id = ?)");
                    } else {
                        listFilter.append(" OR (list_id = ?)");
                    }
                    parameters.add(identifier);
                }
                if (!track.getIncludedTags().isEmpty()) {
                    listFilter.append(")");
                    where.append(" AND " + listFilter);
                }
            }
        }

        /**
         * Adds a starred = 1 requirement only when the track's include-overdue flag is set.
         */
        public static void appendStarredFilter(HTTrack track, StringBuilder where, List<String> parameters) {
            if (track.isIncludeOverdue()) {
                where.append(" AND " + "(starred = ?)");
                parameters.add("1");
            }
        }

        /**
         * Values are compared as strings of the energy's numeric value; two energies give " AND
         * ((energy = ?) OR (energy = ?))". An empty set leaves the query unfiltered by energy.
         */
        public static void appendEnergyFilter(HTTrack track, StringBuilder where, List<String> parameters) {
            if (!track.getEnergies().isEmpty()) {
                StringBuilder energyFilter = new StringBuilder();
                for (HTEnergy energy : track.getEnergies()) {
                    if (TextUtils.isEmpty(energyFilter)) {
                        energyFilter.append("((energy = ?)");
                    } else {
                        energyFilter.append(" OR (energy = ?)");
                    }
                    parameters.add(String.valueOf(energy.getValue()));
                }
                energyFilter.append(")");
                where.append(" AND " + energyFilter);
            }
        }

        /**
         * Works like the energy filter but matches on each time's minute count.
         */
        public static void appendTimeFilter(HTTrack track, StringBuilder where, List<String> parameters) {
            if (!track.getTimes().isEmpty()) {
                StringBuilder timeFilter = new StringBuilder();
                for (HTTime time : track.getTimes()) {
                    if (TextUtils.isEmpty(timeFilter)) {
                        timeFilter.append("((time = ?)");
                    } else {
                        timeFilter.append(" OR (time = ?)");
                    }
                    parameters.add(String.valueOf(time.getMinutes()));
                }
                timeFilter.append(")");
                where.append(" AND " + timeFilter);
            }
        }

        /**
         * NONE adds nothing. Any other range requires dued = 1 and always includes overdue tasks,
         * those due before the current date. TOMORROW adds an exact match on tomorrow. TODAY and
         * the NEXT_* ranges add an inclusive range from today to today plus getDayRange days. Any
         * other value keeps only the overdue part.
         */
        public static void appendDueDateFilter(HTTrack track, StringBuilder sql, List<String> parameters) {
            if (!track.getDueDateRange().equals(HTTrack.DueDateValues.NONE)) {
                StringBuilder subQuery = new StringBuilder();
                subQuery.append(" AND ((dued = ?) AND (");
                parameters.add("1");
                // This one calendar is reused for every date below, so each add moves the date
                // forward from now and the order of formatting matters.
                Calendar calendar = Calendar.getInstance();

                // add overdue
                subQuery.append("(due_date < ?)");

                String date = TaskContract.formatDate(calendar.getTime());
                parameters.add(date);

                switch (track.getDueDateRange()) {
                    case TOMORROW:
                        subQuery.append(" OR ");
                        subQuery.append("(due_date = ?)");
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                        date = TaskContract.formatDate(calendar.getTime());
                        parameters.add(date);
                        break;
                    case TODAY:
                    case TODAY_TOMORROW:
                    case NEXT_7_DAYS:
                    case NEXT_15_DAYS:
                    case NEXT_30_DAYS:
                        subQuery.append(" OR ");
                        subQuery.append("((due_date >= ?)");
                        subQuery.append(" AND (due_date <= ?))");

                        // Formatted before the calendar is advanced, so the lower bound of the
                        // range is today.
                        date = TaskContract.formatDate(calendar.getTime());
                        parameters.add(date);

                        calendar.add(Calendar.DAY_OF_YEAR, track.getDueDateRange().getDayRange());
                        date = TaskContract.formatDate(calendar.getTime());
                        parameters.add(date);
                        break;
                }
                // The closing "))" balances the "(" after the first AND and the "(" that opens the
                // overdue-or-range group.
                sql.append(subQuery + "))");
            }
        }

        /**
         * Compares against the start of today, not the current time, so tasks scheduled for any
         * time today still match if the stored value includes a time.
         */
        public static void appendScheduledDateFilter(StringBuilder sql, List<String> parameters) {
            sql.append(" AND (scheduled_date <= ?)");

            Date startOfToday = TimeUtils.getStartOfToday();
            String selected = TaskContract.formatDate(startOfToday);
            parameters.add(selected);
        }

        /**
         * Adds four parameters in this order: "1", the date, the NEVER code, and the date again.
         * The two halves are joined by OR inside one outer group.
         */
        public static void appendDueOnDateFilter(Date date, StringBuilder sql, List<String> parameters) {
            StringBuilder subQuery = new StringBuilder();
            subQuery.append(" AND (((dued = ?) AND (due_date = ?)) ");
            parameters.add("1");
            parameters.add(TaskContract.formatDate(date));

            // repeating tasks match on their repeating date instead of the due date
            subQuery.append("OR (");
            {
                // A task passes this half when its parent repeating task differs from the NEVER
                // code, and then it is matched on its repeating date.
                subQuery.append("(father_repeating_task <> ?) AND (repeating_date = ?)");
                parameters.add(String.valueOf(HTRepeating.NEVER.getValue()));
                parameters.add(TaskContract.formatDate(date));
            }
            subQuery.append("))");
            sql.append(subQuery + "");
        }

        /**
         * Adds four parameters in this order: "1", the date, "1", and the date again. A task is
         * selected if it is due on that date or was completed on it.
         */
        public static void appendDueOrCompletedOnDateFilter(Date start_selected, StringBuilder sql, List<String> parameters) {
            StringBuilder subQuery = new StringBuilder();
            subQuery.append(" AND (((dued = ?) AND (due_date = ?)) ");
            parameters.add("1");
            parameters.add(TaskContract.formatDate(start_selected));

            // completed tasks match on their completion date
            subQuery.append("OR (");
            {
                subQuery.append("(completed = ?) AND (completed_date = ?)");
                parameters.add("1");
                parameters.add(TaskContract.formatDate(start_selected));
            }
            subQuery.append("))");
            sql.append(subQuery);
        }

        /**
         * Event-side counterpart of appendSyncActionFilter, using the camel-case column name; it
         * also has no leading " AND " and must come first.
         */
        public static void appendSyncActionNotDeleted(StringBuilder sql, List<String> parameters) {
            sql.append("(syncAction <> ?)");
            parameters.add(HTItem.Action.TO_DELETE.toString());
        }

        /**
         * An event overlaps the day if it starts within it, ends within it, or starts before and
         * ends after it. For example, an event from the evening before until early on the date
         * matches through its end, and a three-day event around the date matches through the third
         * case. The last condition keeps events whose repeating value is 0 or whose repeatingEvent
         * is not 0.
         */
        public static void appendDayRangeFilter(Date date, StringBuilder sq, List<String> parameters) {
            Date dayStart = TimeUtils.getDayStart(date);
            Date dayEnd = TimeUtils.getEndOfDay(date);
            StringBuilder subQ = new StringBuilder();
            subQ.append("((" +
                    "((startDate >= ?" + ") AND (startDate <= ?" + ")) OR " +
                    "((endDate >= ?" + ") AND (endDate <= ?" + ")) OR " +
                    "((startDate < ?" + ") AND (endDate > ?" + ")))" +
                    " AND (" + "(repeating = ?) OR (repeatingEvent <> ?)" + ")" +
                    ")"
            );
            // The start and end pairs are added three times because each overlap case has its own
            // two placeholders. The two "0" values that follow fill the repeating placeholders.
            String start = EventContract.formatDateTime(dayStart);
            String end = EventContract.formatDateTime(dayEnd);
            parameters.add(start);
            parameters.add(end);
            parameters.add(start);
            parameters.add(end);
            parameters.add(start);
            parameters.add(end);
            parameters.add("0");
            parameters.add("0");
            sq.append(" AND " + subQ);
        }

        /**
         * The parameter list is turned into an array in insertion order, so it must match the
         * order of the "?" marks in the selection. Sorting by s_id is what joinTasks needs for its
         * CursorJoiner.
         */
        public static Cursor queryTasks(Context context, StringBuilder where, List<String> params) {
            String[] args = params.toArray(new String[params.size()]);
            return context.getContentResolver().query(TaskContract.taskUri, null, where.toString(), args, "s_id");
        }

        public static Cursor queryLists(Context context) {
            return context.getContentResolver().query(ListContract.listUri, null, null, null, null);
        }

        /**
         * Sorted by s_id for the same reason, so joinEvents can join these rows with the tag-link
         * rows.
         */
        public static Cursor queryEvents(Context context, StringBuilder where, List<String> params) {
            String[] args = params.toArray(new String[params.size()]);
            return context.getContentResolver().query(EventContract.eventUri, null, where.toString(), args, "s_id");
        }

        public static Cursor queryCalendars(Context context) {
            return context.getContentResolver().query(CalendarContract.calendarUri, null, null, null, null);
        }

        public static Cursor queryTaskTags(HTTrack track, Context context) {
            return queryByTags(track, context, "tagId", TagTaskContract.baseUri, "taskId");
        }

        public static Cursor queryEventTags(HTTrack track, Context context) {
            return queryByTags(track, context, "tagId", TagEventContract.baseUri, "eventId");
        }

        /**
         * Returns null when the track excludes no tags, and the join methods treat null as "no tag
         * filtering". Here tagId is the name of the column being compared, and the link rows are
         * ordered by the task or event id column so they can be joined against s_id.
         */
        public static Cursor queryByTags(HTTrack track, Context context, String tagId, Uri uri, String orderBy) {
            Cursor byTags = null;
            if (!track.getExcludedTags().isEmpty()) {
                StringBuilder builder = new StringBuilder();
                List<String> arguments = new ArrayList<String>();
                for (String tag : track.getExcludedTags()) {
                    if (TextUtils.isEmpty(builder)) {
                        builder.append("((" + tagId + " = ?)");
                    } else {
                        builder.append(" OR (" + tagId + " = ?)");
                    }
                    arguments.add(tag);
                }
                builder.append(")");

                String[] args = arguments.toArray(new String[arguments.size()]);
                byTags = context.getContentResolver().query(uri, null, builder.toString(), args, orderBy);
            }
            return byTags;
        }

        /**
         * The do-while reads the current row before moving, so the cursor must already be on a
         * row, for example after a moveToFirst that returned true. The cursor is closed here, and
         * a duplicate identifier overwrites the earlier entry.
         */
        public static void putLists(Map<String, HTList> lists, Cursor listsCursor) {
            do {
                HTList item = ListContract.fromCursor(listsCursor);
                lists.put(item.getIdentifier(), item);
            } while (listsCursor.moveToNext());
            listsCursor.close();
        }

        /**
         * With a tag cursor, a task is kept only when its s_id also appears among the tag-link
         * rows (BOTH). Tasks with no link row (LEFT) match no case and are dropped. Without a tag
         * cursor, every task row is added, and the task cursor must already be on a row.
         */
        public static void joinTasks(List<HTTask> tasks, Cursor tasksCursor, Map<String, HTList> lMap, Cursor ttCursor) {
            ArrayList<HTTask> filtered = new ArrayList<HTTask>();
            ArrayList<HTTask> filteredUntagged = new ArrayList<HTTask>();

            if (ttCursor != null) {
                CursorJoiner joiner = new CursorJoiner(tasksCursor, new String[]{"s_id"}, ttCursor, new String[]{"taskId"});
                for (CursorJoiner.Result result : joiner) {
                    switch (result) {
                        case RIGHT:
                            break;
                        case BOTH:
                            addTask(tasks, tasksCursor, lMap, filtered, filteredUntagged);
                            break;
                    }
                }
                ttCursor.close();
            } else {
                do {
                    addTask(tasks, tasksCursor, lMap, filtered, filteredUntagged);
                } while (tasksCursor.moveToNext());
            }
            tasksCursor.close();
        }

        /**
         * The list for each task's label must be in the map, since its title is read without a
         * null check and becomes the task's detail.
         */
        private static void addTask(List<HTTask> tasks, Cursor tasksCursor, Map<String, HTList> lMap, ArrayList<HTTask> filtered, ArrayList<HTTask> filteredUntagged) {
            HTTask task = TaskContract.fromCursor(tasksCursor);
            HTList list = lMap.get(task.getLabel());
            task.setDetail(list.getTitle());
            tasks.add(task);
        }

        /**
         * Keyed by calendar identifier. The cursor must already be on a row and is closed here.
         */
        public static void putCalendars(Map<String, HTCalendar> cMap, Cursor calCursor) {
            do {
                HTCalendar cal = CalendarContract.fromCursor(calCursor);
                cMap.put(cal.getIdentifier(), cal);
            } while (calCursor.moveToNext());
            calCursor.close();
        }

        /**
         * Events with no matching tag-link row (LEFT) go through the project filter in
         * addTrackedEvent. Events with a link row (BOTH) are added unconditionally. Without a tag
         * cursor every event is added with no project filter, and the event cursor must already be
         * on a row.
         */
        public static void joinEvents(HTTrack track, List<HTEvent> events, Cursor eventsCursor, Map<String, HTCalendar> cMap, Cursor teCursor) {
            if (teCursor != null) {
                CursorJoiner joiner = new CursorJoiner(eventsCursor, new String[]{"s_id"}, teCursor, new String[]{"eventId"});
                for (CursorJoiner.Result result : joiner) {
                    switch (result) {
                        case LEFT:
                            addTrackedEvent(track, events, eventsCursor, cMap);
                            break;
                        case RIGHT:
                            break;
                        case BOTH:
                            addEvent(track, events, eventsCursor, cMap);
                            break;
                    }
                }
                teCursor.close();
            } else {
                do {
                    addEvent(track, events, eventsCursor, cMap);
                } while (eventsCursor.moveToNext());
            }
            eventsCursor.close();
        }

        private static void addTrackedEvent(HTTrack track, List<HTEvent> events, Cursor eventsCursor, Map<String, HTCalendar> cMap) {
            HTEvent event = EventContract.fromCursor(eventsCursor);

            // An event is kept when the track shows empty items, when it has no project
            // restriction, or when the event's calendar is among the selected projects. A kept
            // event's calendar must be in the map.
            if (track.isShowEmpty() || track.getProjects().isEmpty() || track.getProjects().contains(event.getCalendarId())) {
                HTCalendar calendar = cMap.get(event.getCalendarId());
                event.setCalendarName(calendar.getDescription());
                event.setColor(calendar.getColor());
                events.add(event);
            }
        }

        /**
         * Copies the calendar's description and color onto the event. The event's calendar must be
         * in the map, because the lookup result is used without a null check.
         */
        private static void addEvent(HTTrack track, List<HTEvent> events, Cursor eventsCursor, Map<String, HTCalendar> cMap) {
            HTEvent event = EventContract.fromCursor(eventsCursor);
            HTCalendar calendar = cMap.get(event.getCalendarId());
            event.setCalendarName(calendar.getDescription());
            event.setColor(calendar.getColor());
            events.add(event);
        }
    }
}
