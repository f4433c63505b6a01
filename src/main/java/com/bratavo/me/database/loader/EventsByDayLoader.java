/*
 * Loads in the background the events of the day holding the given date. It hands EventLoader the
 * range from TimeUtils' day start to its end of day. visibleOnly is passed through and defaults to
 * true, so the result is the sorted, calendar-filtered list EventLoader builds.
 */
package com.bratavo.me.database.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.bratavo.me.model.HTEvent;
import com.bratavo.me.utils.TimeUtils;

import java.util.Date;
import java.util.List;

public class EventsByDayLoader extends AsyncTaskLoader
{
    private Date day;
    private boolean visibleOnly;

    @Override
    public Object loadInBackground()
    {
        return queryEvents();
    }

    public EventsByDayLoader(Context context, Date day)
    {
        this(context, day, true);
    }

    public EventsByDayLoader(Context context, Date day, boolean visibleOnly)
    {
        super(context);
        this.day = day;
        this.visibleOnly = visibleOnly;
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

    public List<HTEvent> queryEvents()
    {
        Date startDate = TimeUtils.getDayStart(day);
        Date endDate = TimeUtils.getEndOfDay(day);
        EventLoader loader = new EventLoader(visibleOnly);
        List<HTEvent> events =  loader.load(getContext(), startDate, endDate);
        return events;
    }
}
