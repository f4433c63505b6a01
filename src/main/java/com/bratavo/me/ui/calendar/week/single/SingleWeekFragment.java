/*
 * Shows one page of the week pager: the week taken from the arguments, a title computed from the
 * page index, and a RecyclerView backed by SingleWeekAdapter. Events for the week arrive through
 * loader 13, whose result replaces everything in the adapter. While started, the fragment is
 * subscribed on the application bus, and each sync message about events or calendars becomes one
 * adapter call posted to the UI thread. Taps on event rows go out to the parent through
 * NavigateToEvent.
 */
package com.bratavo.me.ui.calendar.week.single;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.database.DBInitializer;
import com.bratavo.me.database.loader.ColorLoader;
import com.bratavo.me.database.loader.EventsByWeekLoader;
import com.bratavo.me.database.sync.gcm.message.calendar.CalendarDeleted;
import com.bratavo.me.database.sync.gcm.message.calendar.CalendarEdited;
import com.bratavo.me.database.sync.gcm.message.event.EventCreated;
import com.bratavo.me.database.sync.gcm.message.event.EventDeleted;
import com.bratavo.me.database.sync.gcm.message.event.EventEdited;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.ui.BaseFragment;
import com.bratavo.me.ui.calendar.NavigateToEvent;
import com.bratavo.me.ui.utils.infinitefragmentviewpager.InfiniteFragmentPagerFragment;
import com.bratavo.me.utils.AppData;
import com.bratavo.me.utils.TimeUtils;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SingleWeekFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, WeekEventViewHolder.OnItemSelected, InfiniteFragmentPagerFragment {

    /**
     * Day number and short month name in the device locale, shared by all instances.
     */
    private static final SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    SingleWeekAdapter adapter;
    /**
     * Empty when the view is made, so the adapter first shows seven placeholder rows until the
     * loader delivers.
     */
    private ArrayList<HTEvent> events;

    private Date week;
    private TextView titleView;
    /**
     * Weeks away from the current date, as passed by WeekAdapter; the title is computed from it.
     */
    private int index;

    /**
     * The raw loader result is treated as the List<HTEvent> that EventsByWeekLoader produces.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onEventsLoaded(loader, (List) data);
    }

    /**
     * Both values go into the arguments bundle, so onCreate finds them again when the fragment is
     * recreated.
     */
    public static SingleWeekFragment newInstance(Date currentWeek, int index) {
        SingleWeekFragment fragment = new SingleWeekFragment();
        Bundle args = new Bundle();
        args.putSerializable("currentWeek", currentWeek);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            week = (Date) getArguments().getSerializable("currentWeek");
            index = getArguments().getInt("index");
        }

        // A missing argument bundle leaves week null and fails here, before any view or loader
        // uses it.
        if (week == null) {
            throw new RuntimeException("SingleWeekFragment needs a week. Use SingleWeekFragment.newInstance()");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_calendar_week_single, container, false);

        events = new ArrayList<HTEvent>();

        initViews(fragmentView);

        updateTitle();

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Id 13 must match the case in onCreateLoader; any other id throws there.
        getLoaderManager().initLoader(13, null, this);
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.txtTitle);

        recyclerView = (RecyclerView) view.findViewById(R.id.rclSingleWeek);
        // Tells the RecyclerView its own size does not depend on the adapter's contents.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SingleWeekAdapter(events, week, this);
        recyclerView.setAdapter(adapter);
    }

    private void updateTitle() {
        // The title comes from the page index (weeks from today), not from week, and spans the
        // same days as the rows, from the week-start setting to the week's end.
        int offset = getIndex();
        int weekStartsOn = AppData.getWeekStartsOn(getActivity());

        Calendar date = Calendar.getInstance();
        date.add(Calendar.WEEK_OF_YEAR, offset);
        String firstDay = dayMonthFormat.format(TimeUtils.rewindToDayOfWeek(weekStartsOn, date.getTime()).getTime());
        String lastDay = dayMonthFormat.format(TimeUtils.getWeekEndCalendar(weekStartsOn, date.getTime()).getTime());

        titleView.setText(firstDay + " - " + lastDay);
    }

    @Override
    public Loader<List<HTEvent>> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 13:
                return new EventsByWeekLoader(getActivity(), week);
            default:
                throw new IllegalArgumentException("Unsupported loader id: " + id);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Replaces all rows in one refresh rather than merging with events already shown.
     */
    public void onEventsLoaded(Loader<List<HTEvent>> loader, List<HTEvent> loadedEvents) {
        adapter.replaceEvents(loadedEvents);
    }

    /**
     * Called by WeekFragment during a swipe to fade this page's title.
     */
    public void setTitleAlpha(float ratio) {
        titleView.setAlpha(ratio);
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void onItemSelected(HTEvent event) {
        ((NavigateToEvent) getParentFragment()).navigateToEvent(event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bus subscriptions are live only between onStart and onStop, so messages posted while the
        // page is stopped are not applied.
        HTApplication.getBus().register(this);
    }

    @Override
    public void onStop() {
        HTApplication.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void eventCreated(EventCreated msg) {
        // Only events shown in this week are added, and a repeating one only when its repeat rule
        // is not "0". The color is loaded from the event's calendar on the posting thread; the
        // adapter change runs on the UI thread because RecyclerView notifications must come from
        // there.
        if (msg.getEvent().isVisibleInWeek(week) && (msg.getEvent().getRepeating() == HTRepeating.NEVER || !msg.getEvent().getRepeatRule().equals("0"))) {
            final HTEvent event = msg.getEvent();
            event.setColor(new ColorLoader(getActivity(), event.getCalendarId()).loadColor());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.addEvent(event);
                }
            });
        }
    }

    @Subscribe
    public void eventEdited(final EventEdited msg) {
        // A visible event is refreshed, which may move it between days; one that no longer falls
        // in this week is removed, and a visible repeating event whose rule is "0" is ignored.
        if (msg.getEvent().isVisibleInWeek(week)) {
            if (msg.getEvent().getRepeating() == HTRepeating.NEVER || !msg.getEvent().getRepeatRule().equals("0")) {
                final HTEvent event = msg.getEvent();
                event.setColor(new ColorLoader(getActivity(), event.getCalendarId()).loadColor());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.refreshEvent(event);
                    }
                });
            }
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.removeEvent(msg.getEvent());
                }
            });
        }
    }

    @Subscribe
    public void eventDeleted(final EventDeleted msg) {
        // Removal is tried regardless of week; days that do not hold the event stay untouched.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.removeEvent(msg.getEvent());
            }
        });
    }

    @Subscribe
    public void calendarEdited(CalendarEdited msg) {
        // Applied to whichever rows come from a calendar with this identifier.
        final HTCalendar calendar = msg.getCalendar();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.onCalendarEdited(calendar);
            }
        });
    }

    @Subscribe
    public void calendarDeleted(CalendarDeleted msg) {
        final HTCalendar calendar = msg.getCalendar();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.onCalendarDeleted(calendar);
            }
        });
    }

    @Subscribe
    public void cleanEverything(DBInitializer.CleanEverything msg) {
        // Empties every day, leaving placeholder rows, without reloading.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.clearEvents();
            }
        });
    }
}
