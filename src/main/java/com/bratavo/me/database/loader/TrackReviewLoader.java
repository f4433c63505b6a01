/*
 * Builds the day-by-day task history of a review track on a background thread. The loader
 * framework calls onStartLoading, which forces loadInBackground, which returns load(). load first
 * runs FullTrackLoader.loadAll on the track. It then walks a Calendar backwards from today one day
 * at a time. For each day it builds a fresh filter from the LoaderHelper appenders and runs the
 * query through TrackGetItDoneLoader.queryTasks. The only state is the track set in the
 * constructor.
 */
package com.bratavo.me.database.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.bratavo.me.database.loader.FullTrackLoader.LoaderHelper;
import com.bratavo.me.model.HTTrack;
import com.bratavo.me.ui.track.TrackData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Loads one TrackData per day of a review track's period, from today back to its first day. Each
 * day holds the track's tasks due or completed that day; events stay empty, since the review
 * shows tasks only.
 */
public class TrackReviewLoader extends AsyncTaskLoader
{
    private HTTrack track;

    @Override
    public Object loadInBackground()
    {
        return load();
    }

    public TrackReviewLoader(HTTrack track, Context context)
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

        // The same window as ReviewTrackFragment's title: today back to the period's first day.
        Calendar day = Calendar.getInstance();
        Calendar startCal = (Calendar) day.clone();
        // startCal is a clone of day, so both keep the same time of day. For a work week, a
        // Wednesday goes back 2 days to Monday and then 4 more, to the Thursday before, which
        // gives 7 days. A Sunday takes only the 4-day step, to Wednesday, which gives 5 days.
        if (track.getPeriod() == HTTrack.Period.WORK_WEEK)
        {
            if (startCal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
            {
                startCal.add(Calendar.DAY_OF_YEAR, -2);
            }
            startCal.add(Calendar.DAY_OF_YEAR, -5 + 1);
        }
        else
        {
            // With a day count of 7, startCal lands 6 days back, so the loop yields 7 days
            // counting today.
            startCal.add(Calendar.DAY_OF_YEAR, -track.getPeriod().getDayCount() + 1);
        }

        List<TrackData> days = new ArrayList<TrackData>();
        // day == startCal is not before it, so the start day is included. The next step back ends
        // the loop, and the list is ordered newest first.
        while (!day.before(startCal))
        {
            TrackData trackData = new TrackData(day.getTime());

            // These are rebuilt per day because each append adds to both the clause and the
            // parameters, and the date filter differs per day.
            StringBuilder where = new StringBuilder();
            List<String> parameters = new ArrayList<String>();
            LoaderHelper.appendSyncActionFilter(where, parameters);
            LoaderHelper.appendListFilter(track, where, parameters);
            LoaderHelper.appendStarredFilter(track, where, parameters);
            LoaderHelper.appendEnergyFilter(track, where, parameters);
            LoaderHelper.appendTimeFilter(track, where, parameters);
            LoaderHelper.appendDueOrCompletedOnDateFilter(day.getTime(), where, parameters);
            trackData.tasks.addAll(TrackGetItDoneLoader.queryTasks(track, getContext(), where, parameters));

            days.add(trackData);
            day.add(Calendar.DAY_OF_YEAR, -1);
        }
        return days;
    }
}
