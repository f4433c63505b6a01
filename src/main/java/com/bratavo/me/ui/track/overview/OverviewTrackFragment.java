/*
 * Shows the upcoming tasks and events of one track in a list, then keeps that list current as
 * changes arrive. onCreate reads the track from the fragment arguments and fixes a date window
 * that starts tomorrow. A loader fills the OverviewAdapter once, and bus handlers later add,
 * update or remove single items that fall inside the window, posting each adapter change to the UI
 * thread. Taps in the adapter come back through onTask and onEvent and are passed on to the
 * hosting activity, which must implement NavigateTo.
 */
package com.bratavo.me.ui.track.overview;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.database.DBInitializer;
import com.bratavo.me.database.loader.ColorLoader;
import com.bratavo.me.database.loader.TrackOverviewLoader;
import com.bratavo.me.database.sync.gcm.message.calendar.CalendarDeleted;
import com.bratavo.me.database.sync.gcm.message.calendar.CalendarEdited;
import com.bratavo.me.database.sync.gcm.message.event.EventCreated;
import com.bratavo.me.database.sync.gcm.message.event.EventDeleted;
import com.bratavo.me.database.sync.gcm.message.event.EventEdited;
import com.bratavo.me.database.sync.gcm.message.task.TaskCreated;
import com.bratavo.me.database.sync.gcm.message.task.TaskDeleted;
import com.bratavo.me.database.sync.gcm.message.task.TaskEdited;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.model.HTTrack;
import com.bratavo.me.ui.BaseFragment;
import com.bratavo.me.ui.track.TrackData;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A fragment that displays the overview of a track.
 */
public class OverviewTrackFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<TrackData>>, OverviewAdapter.OverviewEvent {

    /**
     * Only id accepted by onCreateLoader; any other id throws.
     */
    private static final int LOADER_ID_OVERVIEW = 1;

    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    private static final String ARGS_TRACK = "track";

    @Bind(R.id.rclOverview) RecyclerView rclOverview;
    @Bind(R.id.txtTitle) TextView txtTitle;

    /**
     * Set in onCreate, which throws if it is missing, so every later method can rely on it being
     * non-null.
     */
    private HTTrack track;
    private RecyclerView.LayoutManager layoutManager;
    OverviewAdapter adapter;

    /**
     * Window bounds computed once in onCreate; task handlers compare only their day part, while
     * event handlers pass them whole to overlapsRange.
     */
    private Date startDate;
    private Date endDate;

    /**
     * Contract for the host activity; onCreateView throws unless the activity implements it, which
     * makes the casts in onTask and onEvent hold.
     */
    public interface NavigateTo {
        public void openTask(HTTask task);
        public void navigateToEvent(HTEvent event);
    }

    /**
     * Construct an OverviewTrackFragment for the given track.
     *
     * @param track The track.
     *
     * @return An OverviewTrackFragment for the track.
     */
    public static BaseFragment newInstance(HTTrack track) {
        // The track goes into the arguments bundle rather than a field, so it is restored when the
        // system recreates the fragment.
        Bundle args = new Bundle();
        args.putParcelable(ARGS_TRACK, track);

        BaseFragment newFragment = new OverviewTrackFragment();
        newFragment.setArguments(args);

        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            track = getArguments().getParcelable(ARGS_TRACK);
        }

        if(track == null) {
            throw new IllegalStateException("OverviewTrackFragment needs a track. Use OverviewTrackFragment.newInstance()");
        }

        // calculate the start and end date for this track
        Calendar calendar = Calendar.getInstance();
        // The window begins tomorrow, keeping the current time of day.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        startDate = calendar.getTime();

        // Work-week trace: if tomorrow is Saturday, adding 2 gives Monday and adding 4 more gives
        // Friday; if tomorrow is Sunday, only 4 is added, giving Thursday.
        if(track.getPeriod() == HTTrack.Period.WORK_WEEK) {
            if(calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                calendar.add(Calendar.DAY_OF_YEAR, 2);
            }

            calendar.add(Calendar.DAY_OF_YEAR, 4);
        } else {
            // the start day counts as the first day of the period
            calendar.add(Calendar.DAY_OF_YEAR, track.getPeriod().getDayCount()-1);
        }

        // For other periods a day count of 7 gives tomorrow plus 6, so both end days are counted
        // and the window is seven days long.
        endDate = calendar.getTime();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Handlers use getActivity() and the adapter, so they are only registered while the
        // fragment is started.
        HTApplication.getBus().register(this);
    }

    @Override
    public void onStop() {
        HTApplication.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built in onCreateView, which runs before this, so onLoadFinished always
        // has an adapter to fill.
        getLoaderManager().initLoader(LOADER_ID_OVERVIEW, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(!(getActivity() instanceof NavigateTo)) {
            throw new RuntimeException("Activity containing OverviewTrackFragment must implement NavigateTo interface");
        }

        View root = inflater.inflate(R.layout.fragment_track_overview_single, container, false);
        // Views must be bound before updateTitle writes into txtTitle.
        ButterKnife.bind(this, root);

        updateTitle();

        // init the overview adapter
        layoutManager = new LinearLayoutManager(getActivity());
        rclOverview.setLayoutManager(layoutManager);

        adapter = new OverviewAdapter(this);
        rclOverview.setAdapter(adapter);

        return root;
    }

    /**
     * Repeats the window arithmetic of onCreate on fresh Calendar objects to build the header
     * text.
     */
    private void updateTitle() {
        // calculate the start and end date for this track
        Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.DAY_OF_YEAR, 1);

        // Cloned so that moving the end does not also move the start.
        Calendar endDate = (Calendar)startDate.clone();

        if(track.getPeriod() == HTTrack.Period.WORK_WEEK) {
            if(endDate.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                endDate.add(Calendar.DAY_OF_YEAR, 2);
            }

            endDate.add(Calendar.DAY_OF_YEAR, 4);
        } else {
            // the start day counts as the first day of the period
            endDate.add(Calendar.DAY_OF_YEAR, track.getPeriod().getDayCount() - 1);
        }

        String title;
        // Only the month fields are compared. In an English locale, a window inside one month
        // reads like "Mar 03 - 09", and one spanning two months reads like "Mar 29 - Apr 04".
        if(startDate.get(Calendar.MONTH) == endDate.get(Calendar.MONTH)) {
            // same month
            SimpleDateFormat formatter = new SimpleDateFormat("LLL", Locale.getDefault());
            SimpleDateFormat dayFormatter = new SimpleDateFormat("dd", Locale.getDefault());

            title = formatter.format(startDate.getTime()) + " " +
                    dayFormatter.format(startDate.getTime()) + " - " +
                    dayFormatter.format(endDate.getTime());
        } else {
            // different months
            SimpleDateFormat formatter = new SimpleDateFormat("LLL dd", Locale.getDefault());
            title = formatter.format(startDate.getTime()) + " - " +
                    formatter.format(endDate.getTime());
        }

        txtTitle.setText(title);
    }

    @Override
    public Loader<List<TrackData>> onCreateLoader(int id, Bundle args) {

        switch(id) {
            case LOADER_ID_OVERVIEW:
                return new TrackOverviewLoader(track, getActivity());
        }

        throw new IllegalArgumentException("Unsupported loader id: "+id);
    }

    @Override
    public void onLoadFinished(Loader<List<TrackData>> loader, List<TrackData> data) {
        setTrackData(loader, data);
    }

    /**
     * Hands the loaded list to the adapter, which takes it as its content.
     */
    public void setTrackData(Loader<List<TrackData>> loader, List<TrackData> data) {
        adapter.setTrackData(data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * The cast is safe because of the check in onCreateView.
     */
    @Override
    public void onTask(HTTask task) {
        ((NavigateTo)getActivity()).openTask(task);
    }

    @Override
    public void onEvent(HTEvent event) {
        ((NavigateTo)getActivity()).navigateToEvent(event);
    }

    @Subscribe
    public void taskCreated(TaskCreated event) {
        final HTTask task = event.getTask();

        // Tasks without a due date never appear in the overview, so they are ignored.
        if(!task.hasDueDate()) {
            return;
        }

        // Formatting to yyyyMMdd drops the time of day, and these strings sort in date order. A
        // task due tomorrow at 08:00 therefore still matches a startDate of tomorrow at 15:00.
        SimpleDateFormat compare = new SimpleDateFormat("yyyyMMdd");
        String start = compare.format(startDate);
        String end = compare.format(endDate);
        String due = compare.format(task.getDueDate());

        if(start.compareTo(due) <= 0 && end.compareTo(due) >= 0) {
            // Otto delivers on the posting thread, which may not be the UI thread, so adapter
            // changes are posted to it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.addTask(task);
                }
            });
        }
    }

    @Subscribe
    public void taskDeleted(TaskDeleted event) {
        final HTTask task = event.getTask();
        // Removal does not check the window; the adapter receives every deleted task.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.removeTask(task);
            }
        });
    }

    @Subscribe
    public void taskEdited(TaskEdited event) {
        final HTTask task = event.getTask();

        // Stays true when the task lost its due date or its due day moved outside the window, so
        // the task is removed instead of updated.
        boolean hide = true;
        if(task.hasDueDate()) {
            SimpleDateFormat compare = new SimpleDateFormat("yyyyMMdd");
            String start = compare.format(startDate);
            String end = compare.format(endDate);
            String due = compare.format(task.getDueDate());

            if(start.compareTo(due) <= 0 && end.compareTo(due) >= 0) {
                hide = false;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.updateTask(task);
                    }
                });
            }
        }

        if(hide) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.removeTask(task);
                }
            });
        }
    }

    @Subscribe
    public void eventCreated(EventCreated event) {
        final HTEvent htEvent = event.getEvent();

        // Events are checked against the full timestamps of the window, not just the day.
        if(htEvent.overlapsRange(startDate, endDate)) {
            // An event is added if it does not repeat, or if its repeat rule is not "0". Because
            // of short-circuiting, getRepeatRule is only called for repeating events.
            if(event.getEvent().getRepeating() == HTRepeating.NEVER ||
                    !event.getEvent().getRepeatRule().equals("0")) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addEvent(htEvent);
                    }
                });
            }
        }
    }

    @Subscribe
    public void eventEdited(final EventEdited event) {
        if(event.getEvent().overlapsRange(startDate, endDate)) {
            if(event.getEvent().getRepeating() == HTRepeating.NEVER ||
                    !event.getEvent().getRepeatRule().equals("0")) {

                final HTEvent htEvent = event.getEvent();
                // Before the update is posted, the event's color is reloaded from its calendar on
                // the handler's thread.
                ColorLoader colorLoader = new ColorLoader(getActivity(), htEvent.getCalendarId());
                htEvent.setColor(colorLoader.loadColor());

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.updateEvent(htEvent);
                    }
                });
            }
        } else {
            // An edited event that no longer overlaps the window is removed.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.removeEvent(event.getEvent());
                }
            });
        }
    }

    @Subscribe
    public void eventDeleted(final EventDeleted event) {
        // Deleted events are removed without checking the window.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.removeEvent(event.getEvent());
            }
        });
    }

    @Subscribe
    public void calendarEdited(final CalendarEdited event) {
        // Calendar changes go to the adapter, which applies them to the items of that calendar.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.onCalendarChanged(event.getCalendar());
            }
        });
    }

    @Subscribe
    public void calendarDeleted(final CalendarDeleted event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.onCalendarRemoved(event.getCalendar());
            }
        });
    }

    @Subscribe
    public void cleanEverything(DBInitializer.CleanEverything cleanEverything) {
        // Empties the list without restarting the loader, so the list stays empty until new
        // messages add items.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.clear();
            }
        });
    }
}
