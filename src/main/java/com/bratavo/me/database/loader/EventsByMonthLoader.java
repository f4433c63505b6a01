/*
 * Loads in the background the events of the month holding the given date. It queries from
 * TimeUtils' first day of that month to the month's end, through an EventLoader with default
 * settings, so only visible calendars count. Each start forces a new query and each stop cancels
 * it.
 */
package com.bratavo.me.database.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.bratavo.me.model.HTEvent;
import com.bratavo.me.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventsByMonthLoader extends AsyncTaskLoader
{
    private Date month;

    @Override
    public Object loadInBackground()
    {
        return queryEvents();
    }

    public EventsByMonthLoader(Context context, Date month)
    {
        super(context);
        this.month = month;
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
        Calendar first = TimeUtils.getFirstDayOfMonth(month);
        Calendar last = TimeUtils.getEndOfMonth(month);
        EventLoader loader = new EventLoader();
        List<HTEvent> events =  loader.load(getContext(), first.getTime(), last.getTime());
        return events;
    }
}
