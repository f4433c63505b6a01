/*
 * Builds a list of TrackData days for an overview track in the background. load first fills in the
 * track's links and sets the window of days. It then reads every calendar once and, for each day,
 * runs a task query and an event query as the track's content requires. Tasks reuse
 * TrackGetItDoneLoader.queryTasks with a due-on-day filter instead of a due range.
 */
package com.bratavo.me.database.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.bratavo.me.database.loader.FullTrackLoader.LoaderHelper;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTTrack;
import com.bratavo.me.ui.track.TrackData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads one TrackData per day of an overview track's period, from tomorrow on. Each day holds the
 * track's open tasks due that day and the events of the track's calendars on that day, as the
 * track's content asks.
 */
public class TrackOverviewLoader extends AsyncTaskLoader
{
    private HTTrack track;

    @Override
    public Object loadInBackground()
    {
        return load();
    }

    public TrackOverviewLoader(HTTrack track, Context context)
    {
        super(context);
        this.track = track;
    }

    @Override
    protected void onStartLoading()
    {
        forceLoad();
    }

    @Override
    protected void onStopLoading()
    {
        cancelLoad();
    }

    public List<TrackData> load()
    {
        new FullTrackLoader(track, getContext()).loadAll();

        // The same window as OverviewTrackFragment.onCreate: tomorrow to the period's last day.
        Calendar day = Calendar.getInstance();
        // Starts tomorrow at the current time of day. endCal is a copy that is moved forward, so
        // the loop's comparison includes the last day.
        day.add(Calendar.DAY_OF_YEAR, 1);
        Calendar endCal = (Calendar) day.clone();
        if (track.getPeriod() == HTTrack.Period.WORK_WEEK)
        {
            // For WORK_WEEK, the end is four days later when tomorrow is Sunday and six days later
            // otherwise. For example, a Monday tomorrow gives Monday to Sunday, seven days, and a
            // Sunday tomorrow gives Sunday to Thursday, five days.
            if (endCal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
            {
                endCal.add(Calendar.DAY_OF_YEAR, 2);
            }
            endCal.add(Calendar.DAY_OF_YEAR, 4);
        }
        else
        {
            // Other periods span getDayCount days counting tomorrow; a count of 7 moves the end
            // six days on.
            endCal.add(Calendar.DAY_OF_YEAR, track.getPeriod().getDayCount() - 1);
        }

        // EVENTS skips tasks and TASKS skips events; any other content value loads both.
        boolean withTasks = track.getContent() != HTTrack.Content.EVENTS;
        boolean withEvents = track.getContent() != HTTrack.Content.TASKS;

        Map<String, HTCalendar> calendars = new HashMap<String, HTCalendar>();
        // The calendars are read once here and shared by every day's event join.
        Cursor calendarsCursor = LoaderHelper.queryCalendars(getContext());
        if (calendarsCursor.moveToFirst())
        {
            LoaderHelper.putCalendars(calendars, calendarsCursor);
        }
        else
        {
            // An empty cursor is closed here; a non-empty one is handed to putCalendars.
            calendarsCursor.close();
        }

        List<TrackData> days = new ArrayList<TrackData>();
        // Each pass handles one day and then advances day, while endCal stays fixed.
        while (!day.after(endCal))
        {
            TrackData trackData = new TrackData(day.getTime());
            if (withTasks)
            {
                loadTasks(trackData);
            }
            if (withEvents)
            {
                loadEvents(trackData, calendars);
            }
            days.add(trackData);
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        return days;
    }

    private void loadTasks(TrackData trackData)
    {
        StringBuilder where = new StringBuilder();
        List<String> parameters = new ArrayList<String>();
        LoaderHelper.appendSyncActionFilter(where, parameters);
        LoaderHelper.appendNotCompletedFilter(where, parameters);
        LoaderHelper.appendListFilter(track, where, parameters);
        LoaderHelper.appendStarredFilter(track, where, parameters);
        LoaderHelper.appendEnergyFilter(track, where, parameters);
        LoaderHelper.appendTimeFilter(track, where, parameters);
        // Unlike TrackGetItDoneLoader.load, no repeating or non-repeating filter is appended here;
        // the single-day filter takes the place of the due range.
        LoaderHelper.appendDueOnDateFilter(trackData.date, where, parameters);
        trackData.tasks.addAll(TrackGetItDoneLoader.queryTasks(track, getContext(), where, parameters));
    }

    private void loadEvents(TrackData trackData, Map<String, HTCalendar> calendars)
    {
        StringBuilder where = new StringBuilder();
        List<String> parameters = new ArrayList<String>();
        LoaderHelper.appendSyncActionNotDeleted(where, parameters);
        LoaderHelper.appendDayRangeFilter(trackData.date, where, parameters);

        Cursor eventsCursor = LoaderHelper.queryEvents(getContext(), where, parameters);
        if (eventsCursor.moveToFirst())
        {
            // Events are joined with the shared calendar map and the track's event tags; on a day
            // with no events, the cursor is closed and nothing is added.
            LoaderHelper.joinEvents(track, trackData.events, eventsCursor, calendars, LoaderHelper.queryEventTags(track, getContext()));
        }
        else
        {
            eventsCursor.close();
        }
    }
}
