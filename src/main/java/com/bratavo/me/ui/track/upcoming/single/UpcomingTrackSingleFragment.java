/*
 * Shows the tasks and events of one seven-day window in a list, with a date-range title, as one
 * page of an infinite pager. newInstance packs the first day and a pager position into the
 * arguments, and onCreate reads them back and derives lastDay. onCreateView binds views, builds
 * the adapter and starts loader 1, whose TrackUpcomingLoader result fills the adapter. While
 * started, the fragment listens on the application bus for task, event, calendar and wipe messages
 * and applies each change to the adapter on the UI thread. Clicks from the adapter go to the host
 * activity through NavigateTo.
 */
package com.bratavo.me.ui.track.upcoming.single;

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
import com.bratavo.me.database.loader.TrackUpcomingLoader;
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
import com.bratavo.me.ui.BaseFragment;
import com.bratavo.me.ui.track.TrackData;
import com.bratavo.me.ui.utils.infinitefragmentviewpager.InfiniteFragmentPagerFragment;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UpcomingTrackSingleFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks,
        UpcomingAdapterSingle.UpcomingEvent,
        InfiniteFragmentPagerFragment {

    // Save dates of the first and the last of the 7 represented days

    private final static String FIRST_DAY = "firstDay";
    /**
     * Bundle key for the pager position that getIndex reports.
     */
    public final static String GLOBAL_POSITION = "globalPosition";
    /**
     * Window bounds: firstDay comes from the arguments and lastDay is six days later, so the
     * window covers seven days inclusive.
     */
    private Date firstDay;
    private Date lastDay;
    private int globalPosition;

    /**
     * Callbacks the host activity must implement; onCreateView checks for it before any click can
     * be forwarded.
     */
    public interface NavigateTo {

        public void openTask(HTTask task);

        public void openEvent(HTEvent event);
    }

    @Bind(R.id.rclUpcoming)
    RecyclerView rclUpcoming;
    UpcomingAdapterSingle adapter;
    private RecyclerView.LayoutManager layoutManager;

    @Bind(R.id.txtTitle)
    TextView txtTitle;

    /**
     * Serializable is used for the Date so it can be read back in onCreate; a null dateFrom makes
     * onCreate throw.
     */
    public static BaseFragment newInstance(Date dateFrom, int globalPosition) {
        Bundle args = new Bundle();
        args.putSerializable(FIRST_DAY, dateFrom);
        args.putInt(GLOBAL_POSITION, globalPosition);

        UpcomingTrackSingleFragment f = new UpcomingTrackSingleFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments firstDay stays null and the check below throws, so fragments must be
        // built through newInstance.
        if (getArguments() != null) {
            firstDay = (Date) getArguments().getSerializable(FIRST_DAY);
            globalPosition = getArguments().getInt(GLOBAL_POSITION);
        }

        if (firstDay == null) {
            throw new IllegalStateException(
                    "UpcomingTrackFragment needs a date. Use UpcomingTrackFragment.newInstance()");
        }

        // Adding days via DAY_OF_YEAR rolls over month and year ends; lastDay is used only for the
        // bus-message range checks.
        Calendar c = Calendar.getInstance();
        c.setTime(firstDay);
        c.add(Calendar.DAY_OF_YEAR, 6);
        lastDay = c.getTime();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to onStart/onStop, so bus messages are handled only while the
        // fragment is started and getActivity() is attached.
        HTApplication.getBus().register(this);
    }

    @Override
    public void onStop() {
        HTApplication.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The casts in onTaskSelected and onEventSelected rely on this check.
        if (!(getActivity() instanceof NavigateTo)) {
            throw new RuntimeException("Activity containing UpcomingTrackFragment must implement NavigateTo interface");
        }

        View v = inflater.inflate(R.layout.fragment_track_upcoming_single, container, false);
        ButterKnife.bind(this, v);

        // Update title
        updateTitle();

        // Layout manager
        layoutManager = new LinearLayoutManager(getActivity());
        rclUpcoming.setLayoutManager(layoutManager);

        // Adapter
        adapter = new UpcomingAdapterSingle(this);
        rclUpcoming.setAdapter(adapter);

        // Loader
        getLoaderManager().initLoader(1, null, this);

        return v;
    }

    /**
     * The title end is firstDay plus seven days, not lastDay. If firstDay is the 3rd of a month,
     * the end is the 10th, the months match, and the text reads like "Mar 03 - 10" in an English
     * locale. If firstDay is the 28th of a 31-day month, the end is the 4th of the next month, so
     * the else branch repeats the month: "Mar 28 - Apr 04".
     */
    private void updateTitle() {
        Calendar firstCal = Calendar.getInstance();
        firstCal.setTime(firstDay);

        Calendar lastCal = (Calendar) firstCal.clone();
        lastCal.add(Calendar.DAY_OF_YEAR, 7);

        String headerText;
        if (firstCal.get(Calendar.MONTH) == lastCal.get(Calendar.MONTH)) {
            // "LLL" is the stand-alone abbreviated month name, printed once before the first day.
            SimpleDateFormat monthFormat = new SimpleDateFormat("LLL", Locale.getDefault());
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());

            headerText = monthFormat.format(firstCal.getTime()) + " " + dayFormat.format(firstCal.getTime()) + " - " +
                    dayFormat.format(lastCal.getTime());
        } else {
            SimpleDateFormat monthFormat = new SimpleDateFormat("LLL dd", Locale.getDefault());

            headerText = monthFormat.format(firstCal.getTime()) + " - " + monthFormat.format(lastCal.getTime());
        }

        txtTitle.setText(headerText);
    }

    @Override
    public Loader<List<TrackData>> onCreateLoader(int id, Bundle args) {
        // Id 1 matches the initLoader call in onCreateView; any other id is rejected.
        switch (id) {
            case 1:
                return new TrackUpcomingLoader(getActivity(), firstDay);
            default:
                throw new IllegalArgumentException("Unsupported loader id: " + id);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks signature forces an unchecked cast to the list type that
        // TrackUpcomingLoader delivers.
        showTracks(loader, (List<TrackData>) data);
    }

    public void showTracks(Loader<List<TrackData>> loader, List<TrackData> data) {
        adapter.setTrackData(data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onTaskSelected(HTTask task) {
        ((NavigateTo) getActivity()).openTask(task);
    }

    @Override
    public void onEventSelected(HTEvent event) {
        ((NavigateTo) getActivity()).openEvent(event);
    }

    @Override
    public int getIndex() {
        return globalPosition;
    }

    /**
     * txtTitle is only set after onCreateView binds, so the pager must call this once the view
     * exists.
     */
    public void setTitleAlpha(float value) {
        txtTitle.setAlpha(value);
    }

    @Subscribe
    public void taskCreated(TaskCreated message) {
        final HTTask task = message.getTask();

        // If task has due date and it is in the interval we show, add it to the main list
        if (task.hasDueDate()) {
            // Formatting as fixed-width yyyyMMdd drops the time of day, and string order then
            // matches calendar order. A due date late on the last day therefore formats equal to
            // lastDayStr, compareTo returns 0, and the task still counts as inside. Both ends are
            // inclusive.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String firstDayStr = dateFormat.format(firstDay);
            String lastDayStr = dateFormat.format(lastDay);
            String dueDate = dateFormat.format(task.getDueDate());
            if (firstDayStr.compareTo(dueDate) <= 0 && lastDayStr.compareTo(dueDate) >= 0) {
                // Bus handlers may run on the posting thread, so adapter changes are handed to the
                // UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addTask(task);
                    }
                });
            }
        }
    }

    @Subscribe
    public void taskDeleted(TaskDeleted message) {
        final HTTask task = message.getTask();

        // Removal is unconditional; a task this page does not show is simply passed to the adapter
        // anyway.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.removeTask(task);
            }
        });
    }

    @Subscribe
    public void taskEdited(TaskEdited message) {
        final HTTask task = message.getTask();

        // Flag indicating if the task has to be removed
        boolean remove = false;

        // Tasks without a due date, or whose new due date falls outside the window, end up in the
        // remove branch, so an edit can move a task off this page.
        if (task.hasDueDate()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String firstDayStr = dateFormat.format(firstDay);
            String lastDayStr = dateFormat.format(lastDay);
            String dueDate = dateFormat.format(task.getDueDate());

            // If the task is still inside this interval refresh it, otherwise remove it
            if (firstDayStr.compareTo(dueDate) <= 0 && lastDayStr.compareTo(dueDate) >= 0) {
                // refreshTask is used rather than addTask for a task still inside the window.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.refreshTask(task);
                    }
                });
            } else {
                remove = true;
            }
        } else {
            remove = true;
        }

        if (remove) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.removeTask(task);
                }
            });
        }
    }

    @Subscribe
    public void eventCreated(EventCreated message) {
        final HTEvent event = message.getEvent();

        // If event is in the interval we show, add it to the main list
        if (event.overlapsRange(firstDay, lastDay) && (message.getEvent().getRepeating() == HTRepeating.NEVER || !message.getEvent().getRepeatRule().equals("0"))) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.addEvent(event);
                }
            });
        }
    }

    @Subscribe
    public void eventEdited(final EventEdited message) {
        // An event that overlaps but repeats with rule "0" falls through both branches, so the
        // adapter is neither updated nor cleared for it.
        if (message.getEvent().overlapsRange(firstDay, lastDay)) {
            if (message.getEvent().getRepeating() == HTRepeating.NEVER || !message.getEvent().getRepeatRule().equals("0")) {
                HTEvent event = message.getEvent();
                // The color is looked up by calendar id on the handler's thread, before the UI
                // post, so the replaced item is drawn with the calendar's current color.
                event.setColor(new ColorLoader(getActivity(), event.getCalendarId()).loadColor());
                // A final copy is needed for the anonymous Runnable to capture the event.
                final HTEvent event2 = event;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.replaceEvent(event2);
                    }
                });
            }
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An event edited out of the window is removed from this page.
                    adapter.removeEvent(message.getEvent());
                }
            });
        }
    }

    @Subscribe
    public void eventDeleted(final EventDeleted message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The message is captured as final so the Runnable can read the event later.
                adapter.removeEvent(message.getEvent());
            }
        });
    }

    @Subscribe
    public void calendarEdited(final CalendarEdited message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Calendar-level changes are left to the adapter to spread to every shown item of
                // that calendar.
                adapter.updateCalendar(message.getCalendar());
            }
        });
    }

    @Subscribe
    public void calendarDeleted(final CalendarDeleted message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.removeCalendar(message.getCalendar());
            }
        });
    }

    @Subscribe
    public void cleanEverything(DBInitializer.CleanEverything message) {
        // A database wipe empties the adapter without reloading, so the list stays empty until new
        // data arrives.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.clearAll();
            }
        });
    }
}
