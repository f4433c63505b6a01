/*
 * Builds one SQL selection from the track's filters and runs it as a task query in the background.
 * load appends each filter to a shared where builder and parameter list, then hands both to
 * queryTasks. TrackOverviewLoader also calls queryTasks, with its own per-day selection.
 */
package com.bratavo.me.database.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.bratavo.me.database.loader.FullTrackLoader.LoaderHelper;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.model.HTTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the open tasks that match a get-it-done track's filters (lists, tags, starred, energy,
 * time and due range), each with its list title as detail. The order is left to the adapter.
 */
public class TrackGetItDoneLoader extends AsyncTaskLoader
{
    private HTTrack track;

    @Override
    public Object loadInBackground()
    {
        return load();
    }

    public TrackGetItDoneLoader(HTTrack track, Context context)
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

    public List<HTTask> load()
    {
        // A track from the track table comes without its links, so they are read first.
        new FullTrackLoader(track, getContext()).loadAll();

        StringBuilder where = new StringBuilder();
        List<String> parameters = new ArrayList<String>();
        // The where text and the parameter list go into every append together. The ? placeholders
        // must line up with the parameters in order, so both have to be grown by the same calls in
        // the same sequence.
        LoaderHelper.appendSyncActionFilter(where, parameters);
        LoaderHelper.appendNotCompletedFilter(where, parameters);
        LoaderHelper.appendNonRepeatingFilter(where, parameters);
        LoaderHelper.appendRepeatingDateFilter(where, parameters);
        LoaderHelper.appendListFilter(track, where, parameters);
        LoaderHelper.appendStarredFilter(track, where, parameters);
        LoaderHelper.appendEnergyFilter(track, where, parameters);
        LoaderHelper.appendTimeFilter(track, where, parameters);
        LoaderHelper.appendDueDateFilter(track, where, parameters);

        return queryTasks(track, getContext(), where, parameters);
    }

    /**
     * Runs the task query and joins it with the lists (for the detail) and, given a track, the
     * track's tags.
     */
    static List<HTTask> queryTasks(HTTrack track, Context context, StringBuilder where, List<String> parameters)
    {
        List<HTTask> tasks = new ArrayList<HTTask>();

        Map<String, HTList> lists = new HashMap<String, HTList>();
        // The lists are read into a map once per call, before the tasks, so that joinTasks can
        // look them up.
        Cursor listsCursor = LoaderHelper.queryLists(context);
        if (listsCursor.moveToFirst())
        {
            LoaderHelper.putLists(lists, listsCursor);
        }
        else
        {
            // An empty cursor is closed here; a non-empty one is handed to putLists.
            listsCursor.close();
        }

        Cursor tasksCursor = LoaderHelper.queryTasks(context, where, parameters);
        if (tasksCursor.moveToFirst())
        {
            // With a null track, null goes to joinTasks in place of the task tags; given a track,
            // its task tags are queried once per call.
            LoaderHelper.joinTasks(tasks, tasksCursor, lists, track == null ? null : LoaderHelper.queryTaskTags(track, context));
        }
        else
        {
            tasksCursor.close();
        }

        return tasks;
    }
}
