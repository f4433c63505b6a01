package com.bratavo.me.database.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.database.loader.FullTrackLoader.LoaderHelper;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.track.TrackData;
import com.bratavo.me.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads today: the open tasks due today or earlier, each with its list title as detail, and the
 * events of today. The widget calls load() directly.
 */
public class TrackTodayLoader extends AsyncTaskLoader
{
    @Override
    public Object loadInBackground()
    {
        return load();
    }

    public TrackTodayLoader(Context context)
    {
        super(context);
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

    public TrackData load()
    {
        Date today = new Date();
        TrackData trackData = new TrackData(today);
        loadTasks(trackData);
        trackData.events.addAll(new EventLoader().load(getContext(), TimeUtils.getDayStart(today), TimeUtils.getEndOfDay(today)));
        return trackData;
    }

    private void loadTasks(TrackData trackData)
    {
        StringBuilder where = new StringBuilder();
        List<String> parameters = new ArrayList<String>();
        LoaderHelper.appendSyncActionFilter(where, parameters);
        LoaderHelper.appendNotCompletedFilter(where, parameters);
        LoaderHelper.appendNonRepeatingFilter(where, parameters);
        // Due today or earlier, as TrackTodayFragment keeps tasks from the bus.
        where.append(" AND (dued = ?) AND (due_date <= ?)");
        parameters.add("1");
        parameters.add(TaskContract.formatDate(trackData.date));

        trackData.tasks.addAll(queryTasks(getContext(), where, parameters));
    }

    /**
     * Runs the task query and gives each task its list title as detail.
     */
    static List<HTTask> queryTasks(Context context, StringBuilder where, List<String> parameters)
    {
        List<HTTask> tasks = new ArrayList<HTTask>();

        Map<String, HTList> lists = new HashMap<String, HTList>();
        Cursor listsCursor = LoaderHelper.queryLists(context);
        if (listsCursor.moveToFirst())
        {
            LoaderHelper.putLists(lists, listsCursor);
        }
        else
        {
            listsCursor.close();
        }

        Cursor tasksCursor = LoaderHelper.queryTasks(context, where, parameters);
        if (tasksCursor.moveToFirst())
        {
            LoaderHelper.joinTasks(tasks, tasksCursor, lists, null);
        }
        else
        {
            tasksCursor.close();
        }

        return tasks;
    }
}
