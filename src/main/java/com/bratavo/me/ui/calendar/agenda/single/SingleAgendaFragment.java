/*
 * Shows one day's events in a list, loading them once through a loader and then keeping the list
 * current from bus messages. The loader hands the day's events to the adapter. An adapter observer
 * cross-fades between the list and an empty view whenever the item count crosses zero. While
 * started, the fragment is registered on the application bus, and each subscriber turns an event
 * or calendar message into an adapter change posted to the UI thread. The day and page index come
 * from the arguments set by newInstance, and onCreate requires the day before any view is built.
 */
package com.bratavo.me.ui.calendar.agenda.single;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.LayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.database.DBInitializer.CleanEverything;
import com.bratavo.me.database.loader.EventsByDayLoader;
import com.bratavo.me.database.loader.FullEventLoader;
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
import com.bratavo.me.ui.utils.animation.HideAnimationListener;
import com.bratavo.me.ui.utils.animation.ShowAnimationListener;
import com.bratavo.me.ui.utils.infinitefragmentviewpager.InfiniteFragmentPagerFragment;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SingleAgendaFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks,
        AgendaEventViewHolder.OnItemSelected,
        InfiniteFragmentPagerFragment {
    private LayoutManager layoutManager;
    SingleAgendaAdapter adapter;
    RecyclerView recyclerView;
    View emptyView;
    private ArrayList<HTEvent> events;
    private Date day;
    private TextView titleView;
    /**
     * Shared by all instances and built once with the default locale, so a title such as "Monday
     * 05 March" uses the device language at class load.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd MMMM", Locale.getDefault());
    /**
     * Page position in the pager, also used as the day offset for the title.
     */
    private int index;

    /**
     * Keeps exactly one of the list and the empty view showing: with items the empty view fades to
     * 0 and the list to 1, otherwise the reverse.
     */
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (adapter.getItemCount() > 0) {
                emptyView.animate().alpha(0f).setListener(new HideAnimationListener(emptyView));
                recyclerView.animate().alpha(1f).setListener(new ShowAnimationListener(recyclerView));
            } else {
                emptyView.animate().alpha(1f).setListener(new ShowAnimationListener(emptyView));
                recyclerView.animate().alpha(0f).setListener(new HideAnimationListener(recyclerView));
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // A count of 1 after an insert means the list has just gone from empty to non-empty,
            // so later inserts leave visibility as it is.
            if (adapter.getItemCount() == 1) { // first items
                onChanged();
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // Only a removal that empties the list brings the empty view back.
            if (adapter.getItemCount() == 0) { // last items
                onChanged();
            }
        }
    };

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // Unchecked cast, relying on onCreateLoader returning only EventsByDayLoader, which is
        // declared as a loader of an HTEvent list.
        updateEvents(loader, (List<HTEvent>) o);
    }

    /**
     * Day and index travel in the arguments bundle so they survive recreation of the fragment by
     * the system; onCreate reads them back under the same keys.
     */
    public static SingleAgendaFragment newInstance(Date currentDay, int index) {
        SingleAgendaFragment fragment = new SingleAgendaFragment();
        Bundle args = new Bundle();
        args.putSerializable("currentDay", currentDay);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.day = (Date) getArguments().getSerializable("currentDay");
            this.index = getArguments().getInt("index");
        }

        // Neither the loader nor the adapter can be built without a day, so creating the fragment
        // without these arguments fails at once.
        if(day == null )
            throw new RuntimeException("SingleAgendaFragment needs a day. Use SingleAgendaFragment.newInstance()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_agenda_single, container, false);
        // The list must exist before bindViews, because the adapter is constructed around it.
        this.events = new ArrayList<>();

        bindViews(view);
        updateTitle();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The id must match the case in onCreateLoader; initLoader reuses an existing loader with
        // that id instead of starting a new one.
        getLoaderManager().initLoader(13, null, this);
    }

    private void bindViews(final View v) {
        this.titleView = (TextView) v.findViewById(R.id.txtTitle);

        this.emptyView = v.findViewById(R.id.emptyView);
        this.recyclerView = (RecyclerView) v.findViewById(R.id.rclEvents);

        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(layoutManager);

        this.adapter = new SingleAgendaAdapter(this.events, this.day, this);
        this.recyclerView.setAdapter(adapter);

        // Calling onChanged by hand sets the starting visibility before any data or notification
        // arrives.
        adapter.registerAdapterDataObserver(adapterObserver);
        adapterObserver.onChanged();

    }

    public void setTitleAlpha(float alpha) {
        titleView.setAlpha(alpha);
    }

    // ------------------------------
    // ------ FRAGMENT METHODS ------
    // ------------------------------

    /**
     * Shows the date of this page: today plus the page index in days
     */
    private void updateTitle() {
        Calendar date = Calendar.getInstance();
        // With index 2 and today a Monday, the title shows Wednesday.
        date.add(Calendar.DAY_OF_YEAR, getIndex());
        titleView.setText(dateFormat.format(date.getTime()));
    }


    // ------------------------
    // ------ LOADERS ------
    // ------------------------

    @Override
    public Loader<List<HTEvent>> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 13:
                return new EventsByDayLoader(getActivity(), day);
            default:
                // Any other id is a programming error.
                throw new IllegalArgumentException("Unsupported loader id: " + id);
        }
    }

    public void updateEvents(Loader<List<HTEvent>> loader, List<HTEvent> data) {
        // The loader argument is unused; the adapter gets the list together with this fragment's
        // day.
        adapter.updateEvents(data, this.day);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public int getIndex() {
        return this.index;
    }

    // public interface implementation
    @Override
    public void onItemSelected(HTEvent event) {
        ((NavigateToEvent)getParentFragment()).navigateToEvent(event);
    }


    // Bus registration
    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to onStart and onStop, so messages arrive only while the fragment
        // is attached and getActivity() in the subscribers has an activity.
        HTApplication.getBus().register(this);
    }

    @Override
    public void onStop() {
        HTApplication.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void eventCreated(EventCreated event) {
        // Events on other days are ignored; non-repeating events, and repeating ones whose repeat
        // rule is not "0", are reloaded in full and inserted in sorted position.
        if (event.getEvent().isOnDay(this.day)) {
            if(event.getEvent().getRepeating() == HTRepeating.NEVER){
                // Reloads the full event by its identifier on the posting thread. Only the adapter
                // change is moved to the UI thread.
                final HTEvent htevent = new FullEventLoader(event.getEvent().getIdentifier(), getActivity()).load();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addEventSorted(htevent);
                    }
                });
            }
            else if(!event.getEvent().getRepeatRule().equals("0")){
                final HTEvent htevent = new FullEventLoader(event.getEvent().getIdentifier(), getActivity()).load();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addEventSorted(htevent);
                    }
                });
            }
        }
    }

    @Subscribe
    public void eventEdited(EventEdited event) {
        // An edited event still on this day is reloaded and replaced under the same conditions as
        // creation; an event no longer on this day is removed using the message's own copy,
        // without reloading.
        if (event.getEvent().isOnDay(this.day)) {
            if (event.getEvent().getRepeating() == HTRepeating.NEVER) {
                final HTEvent htevent = new FullEventLoader(event.getEvent().getIdentifier(), getActivity()).load();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.updateEvent(htevent);
                    }
                });
            }
            else if (!event.getEvent().getRepeatRule().equals("0")){
                final HTEvent htevent = new FullEventLoader(event.getEvent().getIdentifier(), getActivity()).load();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.updateEvent(htevent);
                    }
                });
            }
        } else {
            final HTEvent htevent = event.getEvent();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.removeEvent(htevent);
                }
            });
        }
    }

    @Subscribe
    public void eventDeleted(EventDeleted event) {
        // No day check is made, so every deletion is passed to the adapter.
        final HTEvent htevent = event.getEvent();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.removeEvent(htevent);
            }
        });
    }

    @Subscribe
    public void calendarEdited(CalendarEdited event) {
        // Calendar changes are passed on without any day filtering.
        final HTCalendar htCalendar = event.getCalendar();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.onCalendarUpdated(htCalendar);
            }
        });
    }

    @Subscribe
    public void calendarDeleted(CalendarDeleted event) {
        final HTCalendar htCalendar = event.getCalendar();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.onCalendarRemoved(htCalendar);
            }
        });
    }

    @Subscribe
    public void cleanEverything(CleanEverything event) {
        // Drops every listed event, on the UI thread like the other handlers.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.clear();
            }
        });
    }
}
