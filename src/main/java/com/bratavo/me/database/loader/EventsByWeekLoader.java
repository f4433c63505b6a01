/*
 * Loads in the background the events of one week around the given date. TimeUtils bounds the week
 * using the user's week-start setting, and the query goes through an EventLoader limited to
 * visible calendars.
 */
package com.bratavo.me.database.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.bratavo.me.model.HTEvent;
import com.bratavo.me.utils.AppData;
import com.bratavo.me.utils.TimeUtils;

import java.util.Date;
import java.util.List;

public class EventsByWeekLoader extends AsyncTaskLoader
{
    private Date week;
    private int weekStart;

    @Override
    public Object loadInBackground()
    {
        return queryEvents();
    }

    public EventsByWeekLoader(Context context, Date week)
    {
        super(context);
        this.week = week;
        // The week-start setting is read once here, so a change made after construction only takes
        // effect in a new loader.
        weekStart = AppData.getWeekStartsOn(context);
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
        Date startDate = TimeUtils.getCalendarForDayOfWeek(week, weekStart).getTime();
        Date endDate = TimeUtils.getEndOfWeek(week, weekStart).getTime();

        EventLoader loader = new EventLoader();
        List<HTEvent> events =  loader.load(getContext(), startDate, endDate);
        return events;
    }
}
