/*
 * Shows one stored event, looked up by its id, and lets the user delete it, reschedule its start
 * and end, or ask the host activity to edit it. newInstance puts the id into the fragment
 * arguments, and onCreate reads it back. onCreateView binds the views and starts the loader, and
 * onLoadFinished either fills the views or tells the host the event is gone. While started, the
 * fragment is registered on the application bus, so edit and delete messages about the shown event
 * reload the data or finish the activity.
 */
package com.bratavo.me.ui.event;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.alarm.ScheduleTodayAndTomorrowAlarms;
import com.bratavo.me.database.contract.EventContract;
import com.bratavo.me.database.loader.FullEventLoader;
import com.bratavo.me.database.sync.gcm.message.event.EventDeleted;
import com.bratavo.me.database.sync.gcm.message.event.EventEdited;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTTag;
import com.bratavo.me.ui.BaseActivity;
import com.bratavo.me.ui.BaseFragment;
import com.bratavo.me.ui.dialog.SelectFromToDialog;
import com.bratavo.me.ui.utils.FlowLayout;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EventDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<HTEvent>, View.OnClickListener, SelectFromToDialog.FromToChanged {
    /**
     * Formats the full weekday, the stand-alone short month and a two-digit day, giving for
     * example "Monday Mar 05" in an English locale; the locale is fixed when the class loads.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE LLL dd", Locale.getDefault());
    /**
     * The kk pattern counts hours from 1 to 24, so 14:05 shows as "14:05" and midnight shows as
     * "24:00" rather than "00:00".
     */
    private static final SimpleDateFormat hourFormat = new SimpleDateFormat("kk:mm", Locale.getDefault());

    private static final String ARG_EVENT_ID = "event_id";
    /**
     * The id only has to be unique within this fragment's LoaderManager; onCreateLoader throws for
     * any other id.
     */
    private static final int LOADER_FULLEVENTS = 12;
    /**
     * Tag under which the reschedule dialog is added to the fragment manager.
     */
    private static final String DIALOG_FROMTO = "from_to_dialog";

    // Hour
    @Bind(R.id.imgHourSeparator)
    ImageView imgHourSeparator;
    @Bind(R.id.txtStartHour)
    TextView txtStartHour;
    @Bind(R.id.txtStartDay)
    TextView txtStartDay;
    @Bind(R.id.txtEndHour)
    TextView txtEndHour;
    @Bind(R.id.txtEndDay)
    TextView txtEndDay;
    @Bind(R.id.txtAllDay)
    TextView txtAllDay;
    @Bind(R.id.txtSingleDay)
    TextView txtSingleDay;
    // General
    @Bind(R.id.txtCalendarName)
    TextView txtCalendarName;
    @Bind(R.id.txtEventName)
    TextView txtEventName;
    @Bind(R.id.txtDescription)
    TextView txtDescription;
    @Bind(R.id.layTags)
    FlowLayout layTags;
    @Bind(R.id.txtLocation)
    TextView txtLocation;
    @Bind(R.id.txtAlarm)
    TextView txtAlarm;
    @Bind(R.id.txtRepeating)
    TextView txtRepeating;
    @Bind(R.id.fabReschedule)
    FloatingActionButton fabReschedule;
    @Bind(R.id.fabEdit)
    FloatingActionButton fabEdit;

    private String eventId;
    /**
     * Holds the most recently loaded event; it is null until the first onLoadFinished and is
     * replaced on every reload or matching edit message.
     */
    private HTEvent event;


    /* *********************************************************************************************
     * LIFECYCLE
     *********************************************************************************************/
    public EventDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * The id goes into the arguments bundle so that a fragment recreated by the system can read it
     * again in onCreate.
     */
    public static EventDetailsFragment newInstance(String eventId) {
        EventDetailsFragment fragment = new EventDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EVENT_ID, eventId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            eventId = getArguments().getString(ARG_EVENT_ID);
        }

        // An empty id fails at once, with a message pointing callers to newInstance.
        if (eventId.isEmpty()) {
            throw new RuntimeException("EventDetailsFragment needs an event id. Use EventDetailsFragment.newInstance()");
        }

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart pairs with unregistration in onStop, so the bus handlers below
        // only run while the fragment is started.
        HTApplication.getBus().register(this);
    }

    @Override
    public void onStop() {
        HTApplication.getBus().unregister(this);
        super.onStop();
    }


    /* *********************************************************************************************
     * MENU
     *********************************************************************************************/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_event_details, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            // The delete item is consumed here by returning true; every other item is passed to
            // the superclass.
            case R.id.menDelete:
                deleteEvent();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    private void deleteEvent() {
        // The event is marked for deletion before the host is told it was removed, and the cast
        // relies on the interface check done in onCreateView.
        EventContract.markForDeletion(this.event, getActivity());
        ((OnEventDetailsEvent) getActivity()).onEventRemoved();
    }


    /* *********************************************************************************************
     * VIEW
     *********************************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Validate
        if (!(getActivity() instanceof OnEventDetailsEvent)) {
            // Checking here, before the loader or any click can fire, means later casts of the
            // activity to OnEventDetailsEvent do not fail.
            throw new RuntimeException("Activity containing EventDetails must implement OnEventDetailsEvent interface");
        }

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_event_details, container, false);
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.event_details);
        }
        // The bound fields are null until this call, so the listeners are set after it and the
        // loader is started last, once its results can reach the views.
        ButterKnife.bind(this, view);
        fabReschedule.setOnClickListener(this);
        fabEdit.setOnClickListener(this);
        // initLoader reuses an existing loader with this id, for example after a configuration
        // change, instead of building a new one.
        getLoaderManager().initLoader(LOADER_FULLEVENTS, null, this);
        return view;
    }

    private void bindEventViews() {
        // Times
        bindTimes();

        // General
        txtEventName.setText(event.getTitle());
        txtCalendarName.setText(event.getCalendarName());
        // The description, location and alarm rows each collapse when their text is empty.
        setTextOrHide(txtDescription, event.getDescription());
        setTextOrHide(txtLocation, event.getLocation());
        setTextOrHide(txtAlarm, event.getAlarm().toString());
        bindRepeating();
        bindTags();
    }

    private void bindTimes() {
        // hide or show hours
        if (event.isAllDay()) {
            // INVISIBLE keeps the hour views' space in the layout, whereas the day views below use
            // GONE; the hour texts are still set even while hidden.
            imgHourSeparator.setVisibility(View.INVISIBLE);
            txtStartHour.setVisibility(View.INVISIBLE);
            txtEndHour.setVisibility(View.INVISIBLE);
            txtAllDay.setVisibility(View.VISIBLE);
        } else {
            imgHourSeparator.setVisibility(View.VISIBLE);
            txtStartHour.setVisibility(View.VISIBLE);
            txtEndHour.setVisibility(View.VISIBLE);
            txtAllDay.setVisibility(View.INVISIBLE);
        }
        txtStartHour.setText(hourFormat.format(event.getStartDate()));
        txtEndHour.setText(hourFormat.format(event.getEndDate()));

        // And the same with days
        if (event.isSingleDay()) {
            txtStartDay.setVisibility(View.GONE);
            txtEndDay.setVisibility(View.GONE);
            txtSingleDay.setVisibility(View.VISIBLE);
            txtSingleDay.setText(dateFormat.format(event.getStartDate()));
        } else {
            txtSingleDay.setVisibility(View.GONE);
            txtStartDay.setVisibility(View.VISIBLE);
            txtEndDay.setVisibility(View.VISIBLE);
            txtStartDay.setText(dateFormat.format(event.getStartDate()));
            txtEndDay.setText(dateFormat.format(event.getEndDate()));
        }
    }

    private void setTextOrHide(TextView target, String text) {
        if (text.isEmpty()) {
            target.setVisibility(View.GONE);
        } else {
            target.setVisibility(View.VISIBLE);
            target.setText(text);
        }
    }

    private void bindRepeating() {
        // Listed repeat modes index R.array.repeating by getValue(), so the array order must match
        // those values; a value of 2 would show the third string. NEVER and any unlisted value
        // hide the row.
        switch (event.getRepeating()) {
            case NEVER:
                txtRepeating.setVisibility(View.GONE);
                break;
            case EVERY_MONTH:
            case EVERY_DAY:
            case EVERY_YEAR:
            case EVERY_WEEK:
            case EVERY_LABORAL_DAY:
                String[] values = getResources().getStringArray(R.array.repeating);
                txtRepeating.setText(values[event.getRepeating().getValue()]);
                txtRepeating.setVisibility(View.VISIBLE);
                break;
            default:
                txtRepeating.setVisibility(View.GONE);
                break;
        }
    }

    private void bindTags() {
        // Clearing first keeps a reload from adding a second copy of every tag view.
        layTags.removeAllViews();
        if (event.getTags().size() > 0) {
            layTags.setVisibility(View.VISIBLE);
            for (HTTag tag : event.getTags()) {
                // Each tag gets its own inflated card_tag view, whose txtName shows the tag name.
                View tagView = LayoutInflater.from(getActivity()).inflate(R.layout.card_tag, null, false);
                ((TextView) tagView.findViewById(R.id.txtName)).setText(tag.getName());
                layTags.addView(tagView);
            }
        } else {
            layTags.setVisibility(View.GONE);
        }
    }


    /* *********************************************************************************************
     * DATA
     *********************************************************************************************/
    @Override
    public Loader<HTEvent> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_FULLEVENTS:
                // The loader is given the id read in onCreate, so a restart reloads the same
                // event.
                return new FullEventLoader(eventId, getActivity());
            default:
                throw new IllegalArgumentException("Unsupported loader id: " + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<HTEvent> loader, HTEvent data) {
        this.event = data;
        // A null result means the event can no longer be found, so the host is told it was removed
        // instead of the views being bound.
        if (this.event != null) {
            bindEventViews();
        } else {
            ((OnEventDetailsEvent) getActivity()).onEventRemoved();
        }
    }

    @Override
    public void onLoaderReset(Loader<HTEvent> loader) { }


    /* *********************************************************************************************
     * USER ACTIONS
     *********************************************************************************************/
    @Override
    public void onClick(View v) {
        // Both floating buttons share this listener and are told apart by view id.
        switch (v.getId()) {
            case R.id.fabReschedule:
                showRescheduleDialog();
                break;
            case R.id.fabEdit:
                editEvent();
                break;
        }
    }

    private void showRescheduleDialog() {
        // The dialog starts with the current start and end, and reports the user's choice back
        // through onFromToChanged on this fragment.
        SelectFromToDialog dialog = SelectFromToDialog.newInstance(event.getStartDate(), event.getEndDate(), this);
        dialog.show(getFragmentManager(), DIALOG_FROMTO);
    }

    /**
     * The chosen times are stored; the EventEdited this posts reloads the shown event.
     */
    @Override
    public void onFromToChanged(Date from, Date to) {
        // The in-memory event is changed before it is saved, and alarms are scheduled only after
        // the update so they use the new times.
        event.setStartDate(from);
        event.setEndDate(to);
        EventContract.updateEvent(event, getActivity());
        ScheduleTodayAndTomorrowAlarms.scheduleAlarms(getActivity());
    }

    private void editEvent() {
        ((OnEventDetailsEvent) getActivity()).onEditEvent(event);
    }

    @Subscribe
    public void eventEdited(final EventEdited eventEdited) {
        // Only messages about the shown event are acted on; restartLoader discards the old result
        // and loads again by eventId, which rebinds the views in onLoadFinished.
        if (eventEdited.getEvent().equals(this.event)) {
            this.event = eventEdited.getEvent();
            getLoaderManager().restartLoader(LOADER_FULLEVENTS, null, EventDetailsFragment.this);
        }
    }

    @Subscribe
    public void eventDeleted(final EventDeleted eventDeleted) {
        if(eventDeleted.getEvent().equals(this.event)) {
            // Otto calls subscribers on the thread that posted the message, so finishing the
            // activity is handed to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getActivity().finish();
                }
            });
        }
    }

    // Callbacks the hosting activity must implement
    public interface OnEventDetailsEvent {
        /**
         * Called after a delete from the menu, and when a load finds no event.
         */
        void onEventRemoved();
        /**
         * Receives the event that is currently loaded.
         */
        void onEditEvent(HTEvent event);
    }
}
