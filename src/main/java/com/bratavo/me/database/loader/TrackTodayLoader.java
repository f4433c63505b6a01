/*
 * Collects today's open tasks and today's events into one TrackData. onStartLoading forces
 * loadInBackground, which calls load(). load stamps the TrackData with the current Date and fills
 * tasks through loadTasks. It fills events through EventLoader, over the span from
 * TimeUtils.getDayStart to TimeUtils.getEndOfDay of that Date. Nothing is kept between loads.
 */
package com.bratavo.me.database.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.database.loader.FullTrackLoader.LoaderHelper;
import com.bratavo.me.ui.track.TrackData;
import com.bratavo.me.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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

        trackData.tasks.addAll(TrackGetItDoneLoader.queryTasks(null, getContext(), where, parameters));
    }
}
