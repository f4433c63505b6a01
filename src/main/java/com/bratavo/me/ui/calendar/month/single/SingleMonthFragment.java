/*
 * Shows one month of a calendar pager as a seven-column grid of days, filled with that month's
 * events and kept current by bus messages. newInstance packs the month and pager index into the
 * arguments Bundle, onCreate reads them back, and onCreateView builds the grid, weekday labels and
 * title. Once the activity exists, a loader fetches the month's events and hands them to
 * SingleMonthAdapter, which owns what the grid shows. Between onStart and onStop the fragment
 * listens for event, calendar and wipe messages and forwards each change to the adapter on the UI
 * thread. The parent fragment must implement both ChangeMonth and NavigateToEvent, since it is
 * cast to each.
 */
package com.bratavo.me.ui.calendar.month.single;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.database.DBInitializer;
import com.bratavo.me.database.loader.ColorLoader;
import com.bratavo.me.database.loader.EventsByMonthLoader;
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
import com.bratavo.me.ui.calendar.month.ChangeMonth;
import com.bratavo.me.ui.utils.infinitefragmentviewpager.InfiniteFragmentPagerFragment;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SingleMonthFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, MonthEventViewHolder.OnItemSelected, InfiniteFragmentPagerFragment
{
  /**
   * Full month name in the device locale as of class load, e.g. "March"; it is read only by
   * updateTitle.
   */
  private final static SimpleDateFormat format = new SimpleDateFormat("MMMM", Locale.getDefault());

  SingleMonthAdapter adapter;
  private RecyclerView recyclerView;
  private RecyclerView.LayoutManager layoutManager;

  /**
   * Empty list handed to the adapter when the view is created; loader results reach the adapter
   * through setMonth instead of this list.
   */
  private ArrayList<HTEvent> events;

  private Date                  month;
  private TextView              title;
  /**
   * Offset in months from the current month, as updateTitle uses it, and the value reported to the
   * pager through getIndex.
   */
  private int                   index;

  /**
   * Arguments travel in the Bundle so they survive the framework re-creating the fragment; these
   * keys must match the ones read in onCreate.
   */
  public static SingleMonthFragment newInstance(Date month, int index)
  {
    SingleMonthFragment fragment = new SingleMonthFragment();
    Bundle args = new Bundle();
    args.putSerializable("currentMonth", month);
    args.putInt("index", index);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Kept public and empty because the framework re-instantiates fragments through a no-argument
   * constructor.
   */
  public SingleMonthFragment()
  {
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (getArguments() != null)
    {
      this.month = (Date) getArguments().getSerializable("currentMonth");
      this.index = getArguments().getInt("index");
    }
    // Failing here stops a fragment built without newInstance from reaching setupViews and the
    // loader with a null month.
    if (month == null)
      throw new RuntimeException("SingleMonthFragment needs a month. Use SingleMonthFragment.newInstance()");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_calendar_month_single, container, false);

    // A fresh list for each view, so a re-created view starts empty until the loader delivers.
    events = new ArrayList<>();
    setupViews(view);
    updateTitle();

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // Id 13 must match the case in onCreateLoader, which throws for any other id; initLoader
    // reuses an existing loader with that id rather than starting a new one.
    getLoaderManager().initLoader(13, null, this);
  }

  private void setupViews(View view)
  {
    title = ((TextView) view.findViewById(R.id.txtTitle));

    recyclerView = ((RecyclerView) view.findViewById(R.id.rclMonth));
    recyclerView.setHasFixedSize(true);

    // Seven columns, one per weekday, matching the seven labels set below.
    layoutManager = new GridLayoutManager(getActivity(), 7);
    recyclerView.setLayoutManager(layoutManager);

    // Casting the parent to ChangeMonth here means hosting this fragment under any other parent
    // throws ClassCastException.
    adapter = new SingleMonthAdapter(events, month, ((ChangeMonth) getParentFragment()), this);

    recyclerView.setAdapter(adapter);

    // Setup day names

    ViewGroup dayNames = ((ViewGroup) view.findViewById(R.id.layDays));
    String[] dayLabelArray = getActivity().getResources().getStringArray(R.array.calendar_day_week_days);
    // calIter moves in step with i, so label i is dayLabelArray[i]; the array needs at least seven
    // entries and layDays at least seven TextView children.
    for (int i = 0, calIter = 0; i < 7; i++, calIter++)
    {
      ((TextView) dayNames.getChildAt(i)).setText(dayLabelArray[calIter % 7]);
    }
  }

  @Override
  public Loader<List<HTEvent>> onCreateLoader(int id, Bundle args)
  {
    switch (id)
    {
      case 13:
        return new EventsByMonthLoader(getActivity(), month);
      default:
        throw new IllegalArgumentException("Unsupported loader id: " + id);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public void onLoadFinished(Loader loader, Object data)
  {
    // The raw LoaderCallbacks signature receives Object, so this cast relies on loader 13 being
    // the only loader and returning List<HTEvent>.
    setEvents(loader, ((List<HTEvent>) data));
  }

  @SuppressWarnings("unchecked")
  public void setEvents(Loader<List<HTEvent>> loader, List<HTEvent> events)
  {
    // The adapter receives the loaded events together with this fragment's month.
    adapter.setMonth(events, month);
  }

  @Override
  public void onLoaderReset(Loader loader)
  { /* ignore */ }

  private void updateTitle()
  {
    // The title comes from today's month plus index, not from the month field; e.g. index 2 viewed
    // in March gives "May", and index -1 in January rolls back to "December".
    int baseMonth = getIndex();
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.MONTH, baseMonth);
    title.setText(format.format(cal.getTime()));
  }

  //region Getters & Setters
  public void setTitleAlpha(float alpha)
  {
    this.title.setAlpha(alpha);
  }

  @Override
  public int getIndex()
  {
    return index;
  }

  public void setMonth(Date date)
  {
    // Forwards to the adapter's date selection; the month this fragment shows does not change.
    this.adapter.selectDate(date);
  }
  //endregion

  //region OnItemSelected
  @Override
  public void onItemSelected(HTEvent event)
  {
    ((NavigateToEvent) getParentFragment()).navigateToEvent(event);
  }
  //endregion

  //region Events

  @Override
  public void onStart()
  {
    super.onStart();
    // Messages posted while the fragment is stopped are not delivered to it.
    HTApplication.getBus().register(this);
  }

  @Override
  public void onStop()
  {
    HTApplication.getBus().unregister(this);
    super.onStop();
  }

  @Subscribe
  public void eventCreated(EventCreated event)
  {
    // Events not visible in this month are ignored.
    if (!event.getEvent().isVisibleInMonth(month))
    {
      return;
    }

    // Repeating events whose repeat rule is the string "0" are skipped as well.
    if (event.getEvent().getRepeating() != HTRepeating.NEVER)
    {
      if (event.getEvent().getRepeatRule().equals("0"))
      {
        return;
      }
    }

    final HTEvent calEvent = event.getEvent();
    // The colour is loaded on the posting thread before the switch, so the adapter receives the
    // event already coloured.
    calEvent.setColor(new ColorLoader(getActivity(), calEvent.getCalendarId()).loadColor());
    // Otto delivers on the thread that posted the message, so adapter changes are moved to the UI
    // thread.
    getActivity().runOnUiThread(new Runnable()
    {
      @Override public void run()
      {
        adapter.addEvent(calEvent);
      }
    });
  }

  @Subscribe
  public void eventEdited(final EventEdited event)
  {
    // An edited event still visible here is updated in place; one no longer visible in this month
    // is removed, which covers events moved to another month.
    if (event.getEvent().isVisibleInMonth(month))
    {
      if (event.getEvent().getRepeating() != HTRepeating.NEVER)
      {
        // A visible repeating event with rule "0" returns here with neither update nor removal.
        if (event.getEvent().getRepeatRule().equals("0"))
        {
          return;
        }
      }

      final HTEvent calEvent = event.getEvent();
      calEvent.setColor(new ColorLoader(getActivity(), calEvent.getCalendarId()).loadColor());
      getActivity().runOnUiThread(new Runnable()
      {
        @Override public void run()
        {
          adapter.updateEvent(calEvent);
        }
      });
    }
    else
    {
      getActivity().runOnUiThread(new Runnable()
      {
        @Override public void run()
        {
          adapter.removeEvent(event.getEvent());
        }
      });
    }
  }

  @Subscribe
  public void eventDeleted(final EventDeleted event)
  {
    // Removal is requested without checking the month, unlike creation and editing.
    getActivity().runOnUiThread(new Runnable()
    {
      @Override public void run()
      {
        adapter.removeEvent(event.getEvent());
      }
    });
  }

  @Subscribe
  public void calendarEdited(CalendarEdited event)
  {
    final HTCalendar calendar = event.getCalendar();
    getActivity().runOnUiThread(new Runnable()
    {
      @Override public void run()
      {
        adapter.updateCalendar(calendar);
      }
    });
  }

  @Subscribe
  public void calendarDeleted(CalendarDeleted event)
  {
    final HTCalendar calendar = event.getCalendar();
    getActivity().runOnUiThread(new Runnable()
    {
      @Override public void run()
      {
        adapter.removeCalendar(calendar);
      }
    });
  }

  @Subscribe
  public void cleanEverything(DBInitializer.CleanEverything event)
  {
    getActivity().runOnUiThread(new Runnable()
    {
      @Override public void run()
      {
        // A database wipe empties the grid's events without starting a reload.
        adapter.clearEvents();
      }
    });
  }
  //endregion
}
