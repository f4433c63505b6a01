/*
 * Shows today's tasks and events in a list under a header of totals (task count, flagged count,
 * event hours). Loader id 1 delivers a TrackData that fills both the header and the TodayAdapter.
 * After that, the adapter reports changes back through the TodayDataChanged callbacks, and bus
 * messages received between onStart and onStop add, update or remove single items. Full records
 * are loaded on the subscriber's thread, and every adapter change is posted to the UI thread. The
 * hosting activity must implement NavigateTo; onCreateView throws otherwise.
 */
package com.bratavo.me.ui.track.today;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.database.DBInitializer;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.database.loader.FullEventLoader;
import com.bratavo.me.database.loader.FullTaskLoader;
import com.bratavo.me.database.loader.TrackTodayLoader;
import com.bratavo.me.database.sync.gcm.message.calendar.CalendarDeleted;
import com.bratavo.me.database.sync.gcm.message.calendar.CalendarEdited;
import com.bratavo.me.database.sync.gcm.message.event.EventCreated;
import com.bratavo.me.database.sync.gcm.message.event.EventDeleted;
import com.bratavo.me.database.sync.gcm.message.event.EventEdited;
import com.bratavo.me.database.sync.gcm.message.task.TaskCreated;
import com.bratavo.me.database.sync.gcm.message.task.TaskDeleted;
import com.bratavo.me.database.sync.gcm.message.task.TaskEdited;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.BaseFragment;
import com.bratavo.me.ui.event.EventActivity;
import com.bratavo.me.ui.task.TaskActivity;
import com.bratavo.me.ui.track.TrackData;
import com.bratavo.me.ui.utils.animation.HideAnimationListener;
import com.bratavo.me.ui.utils.animation.ShowAnimationListener;
import com.squareup.otto.Subscribe;

import java.util.Date;

public class TrackTodayFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, TodayAdapter.OnTodayEvent, TodayAdapter.TodayDataChanged {

    @Bind(R.id.txtNumTasks) TextView txtNumTasks;

    @Bind(R.id.txtNumFavs) TextView txtNumFavs;

    @Bind(R.id.txtNumHours) TextView txtNumHours;

    @Bind(R.id.rclTrackToday) RecyclerView rclTrackToday;

    @Bind(R.id.fabAddEvent) FloatingActionButton fabAddEvent;

    @Bind(R.id.fabAddTask) FloatingActionButton fabAddTask;

    @Bind(R.id.fabMenu) FloatingActionMenu fabMenu;

    @Bind(R.id.emptyView) View emptyView;

    @Bind(R.id.todayView) View todayView;

    private RecyclerView.LayoutManager layoutManager;

    TodayAdapter adapter;

    /**
     * Number of flagged tasks shown in the header; reset by updateHeader and then adjusted by the
     * deltas passed to onTaskDoneChanged.
     */
    private int favCount;

    /**
     * Sum of today's event minutes shown as hours; set by updateHeader and then shifted by the
     * deltas passed to onEventTimeChanged.
     */
    private int eventMinutes;

    // Switches between the empty view and the today view depending on the adapter content
    private RecyclerView.AdapterDataObserver emptyObserver = new RecyclerView.AdapterDataObserver(){
        // Runs on a full data change and from the range callbacks below, fading in whichever of
        // the two views matches the current item count.
        @Override public void onChanged() {
            if(adapter.getItemCount() > 0){
                emptyView.animate().alpha(0f)
                        .setListener(new HideAnimationListener(emptyView));
                todayView.animate().alpha(1f)
                        .setListener(new ShowAnimationListener(todayView));
            }else{
                emptyView.animate().alpha(1f)
                        .setListener(new ShowAnimationListener(emptyView));
                todayView.animate().alpha(0f)
                        .setListener(new HideAnimationListener(todayView));
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // After an insert, the views are re-evaluated only when the count is now exactly 2;
            // inserts that leave any other count keep the current view.
            if(adapter.getItemCount() == 2){
                onChanged();
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // After a removal, the switch runs only once the list is empty, so the empty view
            // fades in.
            if(adapter.getItemCount() == 0){
                onChanged();
            }
        }
    };

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The only loader created is TrackTodayLoader (id 1), so the result is always a TrackData.
        showData(loader, (TrackData) data);
    }

    /**
     * Arguments are an empty Bundle; the fragment needs no parameters.
     */
    public static TrackTodayFragment newInstance() {
        Bundle args = new Bundle();

        TrackTodayFragment fragment = new TrackTodayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Contract for the host activity; onEventClicked and onTaskClicked cast the activity to this
     * without further checks, which is safe only because onCreateView verifies it first.
     */
    public interface NavigateTo {
        void openEvent(HTEvent event);
        void openTask(HTTask task);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Bus subscriptions are active only while started, so the @Subscribe handlers below never
        // run after onStop unregisters.
        HTApplication.getBus().register(this);
    }

    @Override
    public void onStop() {
        HTApplication.getBus().unregister(this);

        super.onStop();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_track_today, container, false);

        // Checked before any setup so a wrongly hosted fragment fails immediately instead of at
        // the first item click.
        if(!(getActivity() instanceof NavigateTo)){
            throw new RuntimeException("Activity containing TrackTodayFragment must implement NavigateTo interface");
        }

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.track_today_title);

        // Binding must precede every use of the annotated views below.
        ButterKnife.bind(this, view);

        getAnalytics().logTrackTodayView();

        layoutManager = new LinearLayoutManager(getActivity());
        rclTrackToday.setLayoutManager(layoutManager);
        // The fragment serves both as the click listener and as the receiver of header-count
        // changes from the adapter.
        adapter = new TodayAdapter(this, this);
        rclTrackToday.setAdapter(adapter);
        // With the observer registered, the empty/list switch follows every later adapter change,
        // including the initial setData.
        adapter.registerAdapterDataObserver(emptyObserver);

        // Touch gestures on items are handled by a callback that acts directly on the adapter.
        ItemTouchHelper.Callback callback = new TodaySimpleItemTouchHelperCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(rclTrackToday);

        // The medium margin dimension becomes the top offset of items with view type 0.
        VerticalMarginItemDecoration marginItemDecoration = new VerticalMarginItemDecoration(getActivity().getResources().getDimension(R.dimen.medium_margin));
        rclTrackToday.addItemDecoration(marginItemDecoration);

        fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics are logged only when the click opens the menu, not when it closes it.
                if(!fabMenu.isOpened()){
                    getAnalytics().logAddSelectorClick();
                }
                fabMenu.toggle(true);
            }
        });
        fabAddEvent.setOnClickListener(this);
        fabAddTask.setOnClickListener(this);

        // Id 1 must match the case in onCreateLoader; the result arrives in onLoadFinished.
        getLoaderManager().initLoader(1, null, this);

        return view;
    }

    @Override
    public Loader<TrackData> onCreateLoader(int id, Bundle args) {
        switch(id){
            case 1: return new TrackTodayLoader(getActivity());
            // Any other id is rejected, since only one loader exists here.
            default: throw new IllegalArgumentException("Unsupported loader id: " + id);
        }
    }

    /**
     * The header is computed from the same TrackData before the adapter receives the lists.
     */
    public void showData(Loader<TrackData> loader, TrackData data) {
        updateHeader(data);

        adapter.setData(data.tasks, data.events);
    }

    private void updateHeader(TrackData data) {
        txtNumTasks.setText(String.valueOf(data.tasks.size()));

        // Counted from scratch on each load so that stale delta adjustments are discarded.
        favCount = 0;
        for (HTTask task : data.tasks) {
            if (task.isFlagged()) {
                favCount++;
            }
        }

        txtNumFavs.setText(String.valueOf(favCount));

        eventMinutes = 0;
        for(HTEvent event : data.events){
            eventMinutes += event.getTodayDurationMinutes();
        }
        // Clamped to one day: events summing 1500 minutes show as 1440 minutes, which is 24 hours.
        eventMinutes = Math.min(24*60, eventMinutes);

        // Float division keeps fractions; for example, 90 minutes becomes 1.5 before being
        // formatted with the resource format string.
        float minutes = eventMinutes / 60f;

        String hoursFormat = getResources().getString(R.string.track_today_header_events_duration_format);
        txtNumHours.setText(String.format(hoursFormat, minutes));
    }

    /**
     * Nothing is kept from the loader's data, so there is nothing to release.
     */
    @Override public void onLoaderReset(Loader loader) {}

    @Override public void onEventClicked(HTEvent event) {
        ((NavigateTo) getActivity()).openEvent(event);
    }

    @Override public void onTaskClicked(HTTask task) {
        ((NavigateTo) getActivity()).openTask(task);
    }

    /**
     * Each add button logs its click, opens the matching creation screen and closes the menu with
     * animation.
     */
    @Override public void onClick(View v) {
        switch(v.getId()){
            case R.id.fabAddTask:
                getAnalytics().logAddTaskSelectorClick();
                TaskActivity.startCreation(getActivity());
                fabMenu.close(true);
                break;
            case R.id.fabAddEvent:
                getAnalytics().logAddEventSelectorClick();
                EventActivity.start(getActivity());
                fabMenu.close(true);
                break;
        }
    }

    /**
     * The adapter's count replaces the header value directly.
     */
    @Override public void onTaskCountChanged(int count) {
        txtNumTasks.setText(String.valueOf(count));
    }

    /**
     * The change is a delta, for example +1 or -1, added to the running count.
     */
    @Override public void onTaskDoneChanged(int change) {
        favCount += change;
        txtNumFavs.setText(String.valueOf(favCount));
    }

    /**
     * The minutes value is a delta; with eventMinutes at 60, a change of -30 leaves 30, which is
     * shown as 0.5 hours.
     */
    @Override public void onEventTimeChanged(long minutes) {
        eventMinutes += minutes;

        float newMinutes = eventMinutes / 60f;

        String hoursFormat = getResources().getString(R.string.track_today_header_events_duration_format);
        txtNumHours.setText(String.format(hoursFormat, newMinutes));
    }

    @Subscribe
    public void cleanEverything(DBInitializer.CleanEverything event){
        // Bus handlers may run off the UI thread, so adapter changes are always posted with
        // runOnUiThread.
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                adapter.clearAll();
            }
        });
    }

    @Subscribe
    public void taskCreated(TaskCreated event){
        HTTask task = event.getTask();
        if(task.hasDueDate()){
            // The dates are compared as formatted strings; a result of zero or less means the task
            // is due today or earlier, so it belongs in today's list.
            String refDueDate = TaskContract.formatDate(new Date());
            String dueDate = TaskContract.formatDate(task.getDueDate());
            if(dueDate.compareTo(refDueDate) <= 0){
                // The full task is loaded synchronously on the handler's thread; a null result
                // adds nothing.
                FullTaskLoader loader = new FullTaskLoader(task.getId(), getActivity());
                final HTTask loadedTask = loader.load();
                if(loadedTask != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            adapter.addTask(loadedTask);
                        }
                    });
                }
            }
        }
    }

    @Subscribe
    public void taskDeleted(TaskDeleted event){
        final HTTask task = event.getTask();
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                // Removal is posted unconditionally; the adapter decides what to do when the task
                // is absent.
                adapter.removeTask(task);
            }
        });
    }

    @Subscribe
    public void taskEdited(TaskEdited event){
        final HTTask task = event.getTask();
        // The task is removed unless the check below shows it is due today or earlier.
        boolean remove = true;

        // Tasks due today or earlier stay in the list, all others are removed
        if(task.hasDueDate()){
            String refDueDate = TaskContract.formatDate(new Date());
            String dueDate = TaskContract.formatDate(task.getDueDate());
            if(dueDate.compareTo(refDueDate) <= 0){
                FullTaskLoader loader = new FullTaskLoader(task.getId(), getActivity());
                final HTTask loadedTask = loader.load();
                if(loadedTask != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            adapter.updateTask(loadedTask);
                        }
                    });
                }
                // Set even when the load returned null, so in that case the task is neither
                // updated nor removed.
                remove = false;
            }
        }

        if(remove){
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    adapter.removeTask(task);
                }
            });
        }
    }

    @Subscribe
    public void eventCreated(EventCreated event){
        HTEvent eventShort = event.getEvent();
        // Only events falling on the current day are added.
        if(eventShort.isOnDay(new Date())){
            // The full event is looked up by its identifier.
            FullEventLoader loader = new FullEventLoader(eventShort.getIdentifier(), getActivity());
            // Loaded synchronously before the add is posted to the UI thread.
            final HTEvent fullEvent = loader.load();
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    adapter.addEvent(fullEvent);
                }
            });
        }
    }

    @Subscribe
    public void eventDeleted(EventDeleted event){
        final HTEvent eventToUpdate = event.getEvent();
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                adapter.removeEvent(eventToUpdate);
            }
        });
    }

    @Subscribe
    public void eventEdited(EventEdited event){
        final HTEvent eventToUpdate = event.getEvent();
        boolean remove = true;

        // Only events of today that have not ended yet stay in the list
        if(eventToUpdate.isOnDay(new Date())){
            // An event of today whose end is at or before this moment counts as finished and is
            // removed.
            Date now = new Date();
            if(eventToUpdate.getEndDate().after(now)){
                FullEventLoader loader = new FullEventLoader(eventToUpdate.getIdentifier(), getActivity());
                final HTEvent fullEvent = loader.load();
                getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        adapter.updateEvent(fullEvent);
                    }
                });
                remove = false;
            }
        }

        if(remove){
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    adapter.removeEvent(eventToUpdate);
                }
            });
        }
    }

    @Subscribe
    public void calendarEdited(final CalendarEdited event){
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                // Events of the edited calendar are recoloured in place.
                adapter.updateCalendarColor(event.getCalendar());
            }
        });
    }

    @Subscribe
    public void calendarDeleted(final CalendarDeleted event){
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                // Every event belonging to the deleted calendar is dropped from the list.
                adapter.removeCalendarEvents(event.getCalendar());
            }
        });
    }
}
