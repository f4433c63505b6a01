/*
 * Builds a week of TrackData from the given date. For each of seven consecutive days it queries
 * the open tasks due that day and the events between TimeUtils.getDayStart and
 * TimeUtils.getEndOfDay of that date. As a loader, onStartLoading forces loadInBackground, which
 * calls load(), and load can also be called directly. firstDay is set once in the constructor and
 * is only read.
 */
package com.bratavo.me.database.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.bratavo.me.database.loader.FullTrackLoader.LoaderHelper;
import com.bratavo.me.ui.track.TrackData;
import com.bratavo.me.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Loads one TrackData for each of the 7 days from firstDay: the open tasks due that day and the
 * events on that day.
 */
public class TrackUpcomingLoader extends AsyncTaskLoader
{
    private Date firstDay;

    @Override
    public Object loadInBackground()
    {
        return load();
    }

    public TrackUpcomingLoader(Context context, Date firstDay)
    {
        super(context);
        this.firstDay = firstDay;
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
        List<TrackData> days = new ArrayList<TrackData>();
        Calendar day = Calendar.getInstance();
        // Each TrackData date keeps firstDay's time of day. The event range is cut from that date
        // by the TimeUtils calls.
        day.setTime(firstDay);
        for (int i = 0; i < 7; i++)
        {
            TrackData trackData = new TrackData(day.getTime());
            loadTasks(trackData);
            trackData.events.addAll(new EventLoader().load(getContext(), TimeUtils.getDayStart(trackData.date), TimeUtils.getEndOfDay(trackData.date)));
            days.add(trackData);
            // Stepping by DAY_OF_YEAR lets Calendar roll over month and year ends: a start of 28
            // December yields 28 December to 3 January.
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        return days;
    }

    private void loadTasks(TrackData trackData)
    {
        // A fresh clause and parameter list are built per day because the due-date filter changes
        // with trackData.date.
        StringBuilder where = new StringBuilder();
        List<String> parameters = new ArrayList<String>();
        LoaderHelper.appendSyncActionFilter(where, parameters);
        LoaderHelper.appendNotCompletedFilter(where, parameters);
        LoaderHelper.appendDueOnDateFilter(trackData.date, where, parameters);
        trackData.tasks.addAll(TrackGetItDoneLoader.queryTasks(null, getContext(), where, parameters));
    }
}
