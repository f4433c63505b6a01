/*
 * Shows upcoming tasks and events for a seven-day window, which can be moved one week at a time up
 * to four weeks ahead using arrows in a custom action bar. The date field anchors the window.
 * setDate turns it into the start_date and end_date strings that the two loaders' queries use.
 * When both the task and event results are present, fillView builds an UpcomingAdapter from them
 * and the conf map. A successful put, delete or quick action restarts both loaders, so the list
 * reloads after every change.
 */
package com.bratavo.me.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.android.volley.VolleyError;
import com.bratavo.me.R;
import com.bratavo.me.adapter.UpcomingAdapter;
import com.bratavo.me.database.ContentProviderDb;
import com.bratavo.me.database.TaskTable;
import com.bratavo.me.listener.EventEditListener;
import com.bratavo.me.listener.TaskEditListener;
import com.bratavo.me.loaders.CalendarLoader;
import com.bratavo.me.loaders.TaskLoader;
import com.bratavo.me.model.Item;
import com.bratavo.me.model.Task;
import com.bratavo.me.operations.Operation;
import com.bratavo.me.utils.DateUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpcomingFragment extends BaseFragment
		implements TaskEditListener.QuickActionTaskListener, EventEditListener.QuickActionEventListener,
		Operation.PutListener, Operation.DeleteListener, LoaderManager.LoaderCallbacks<Object> {
	String TAG = "Upcoming";
	List tasks;
	Cursor events;
	Calendar date;
	private String start_date = "";
	private String end_date = "";
	/**
	 * Remembers the index of the last clicked group. fillView expands it again after each reload.
	 */
	private int expandedGroup = 0;
    /**
     * Holds the display options (formats, increment, unit, mode and start dates) that are passed
     * to UpcomingAdapter.
     */
    private Map<String, Object> conf;
	/**
	 * Loader ids. onLoadFinished relies on them to tell the two results apart.
	 */
	final int TASK_LOADER = 1;
	final int EVENT_LOADER = 2;
	TextView dateInfoView;
	TextView extraDateInfoView;
	ImageView prev;
	ImageView next;
	private ActionBar actionBar;
	/**
	 * The number of weeks the window is ahead of today, kept between 0 and 4 by the arrow
	 * handlers.
	 */
	int counter = 0;
	/**
	 * Set by setDate to the day after date, which is the first day of the window.
	 */
	Calendar time;
	Activity activity;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The window is computed here, before onActivityCreated creates the loaders. Their queries
		// read start_date and end_date when they are built.
		date = Calendar.getInstance();
		date.setTime(DateUtils.getTodayDate());
		setDate(date);
		return LayoutInflater.from(getActivity()).inflate(R.layout.calendar_tab,
				null);
	}
	@Override
	public void onViewCreated(View view,
			Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        actionBar = getSherlockActivity().getSupportActionBar();
		// initLoader reuses an existing loader with the same id, so the same calls in setActionBar
		// do not start new queries.
		getLoaderManager().initLoader(TASK_LOADER, null, this);
		getLoaderManager().initLoader(EVENT_LOADER, null, this);
        // Configures an "upcoming" label, the "MMM" month format, a step of 7 Calendar.DATE units
        // and mode 1.
        setActionBar(
				getResources().getString(R.string.upcoming), "MMM", date, 7,
                Calendar.DATE, 1);
	}

    protected void setActionBar(String extraDataFormat, String dateFormat,
			Calendar startDate, Integer inc, Integer dateUnit, Integer mode) {
		conf = new HashMap<String, Object>();
		conf.put("dateFormat", dateFormat);
		conf.put("extraDateFormat", extraDataFormat);
		conf.put("increments", inc);
		conf.put("mode", mode);
		conf.put("calendarUnit", dateUnit);
		conf.put("startDate", startDate);
        setActionBar();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	private void setActionBar() {
		actionBar.setDisplayShowCustomEnabled(true);
		View actionbarView = LayoutInflater.from(getActivity()).inflate(
				R.layout.actionbar_calendar, null);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(actionbarView, layout);
		this.prev = (ImageView) actionbarView.findViewById(R.id.prev);
		this.next = (ImageView) actionbarView.findViewById(R.id.next);
		this.dateInfoView = (TextView) actionbarView
				.findViewById(R.id.DateInfo);
		this.extraDateInfoView = (TextView) actionbarView
				.findViewById(R.id.extraDateInfo);
		// Moves date to the Monday and then the Sunday of its own week, reads both day numbers,
		// and restores the original time. Which days those are depends on the locale's first day
		// of the week. fillView later replaces this range with the window's own days.
		long time = date.getTimeInMillis();
		date.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		String mon = String.format("%02d", date.get(Calendar.DATE));
		date.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		String sun = String.format("%02d", date.get(Calendar.DATE));
		date.setTimeInMillis(time);
		String dateInfo = DateUtils.getDateToString(date.getTime(),
				(String) conf.get("dateFormat"))
				+ " " + mon + "-" + sun;
		// Upper-cases the first character of the formatted month text.
		dateInfoView.setText(dateInfo.substring(0, 1).toUpperCase()
				+ dateInfo.substring(1));
		extraDateInfoView.setText((String) conf.get("extraDateFormat"));
		// The back arrow starts hidden because counter starts at 0.
		prev.setVisibility(View.INVISIBLE);
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (counter > 0) {
					Calendar helper = Calendar.getInstance();
					// Moves the window back 7 days. helper is a separate Calendar, so the value
					// stored in conf is not changed by later edits to date.
					date.add(Calendar.DATE, -7);
					helper.setTimeInMillis(date.getTimeInMillis());
					conf.put("startDate", helper);
					setDate(date);
                    restartView();
                    counter--;
					next.setVisibility(View.VISIBLE);
					if (counter == 0) {
						prev.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (counter < 4) {
					// Moves the window forward 7 days. Here conf gets the date object itself, so
					// later changes to date are also visible through conf.
					date.add(Calendar.DATE, 7);
					Calendar copy = date;
					Calendar helper = copy;
					conf.put("startDate", helper);
					setDate(date);
                    restartView();
                    counter++;
					prev.setVisibility(View.VISIBLE);
					if (counter == 4) {
						next.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
        // These calls only reconnect to the existing loaders. Reloading is done by restartView.
        getLoaderManager().initLoader(EVENT_LOADER, null, this);
        getLoaderManager().initLoader(TASK_LOADER, null, this);
    }

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the loaders only when none are running, so a load still in progress is not
		// restarted.
		if (!getLoaderManager().hasRunningLoaders()) {
			restartView();
		}
	}

	/**
	 * The window runs from c+1 to c+7 days. For example, if c is the 10th, start_date is the 11th
	 * and end_date is the 17th. c is moved forward 7 days to get end_date and then moved back, so
	 * the caller's date ends up unchanged.
	 */
	private void setDate(Calendar c) {
		time = Calendar.getInstance();
		time.setTimeInMillis(c.getTimeInMillis());
		time.add(Calendar.DATE, 1);
        start_date = DateUtils.getDateToString(time.getTime());
		c.add(Calendar.DATE, 7);
        end_date = DateUtils.getDateToString(c.getTime());
		c.add(Calendar.DATE, -7);
	}

	public void fillView() {
        conf.put("increments", 7);
        conf.put("calendarUnit", Calendar.DATE);
		// Stored under "start_date", a separate key from "startDate", and holds the window's first
		// day.
		conf.put("start_date", time);
        final ExpandableListView listView = (ExpandableListView) getView().findViewById(R.id.list);
		final UpcomingAdapter adapterEvent = new UpcomingAdapter(getActivity(),
                events, tasks, conf, this);
		listView.setAdapter(adapterEvent);
		listView.setGroupIndicator(null);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){

			@Override
			public boolean onGroupClick(ExpandableListView expandableListView,
					View view, int i, long l) {
				// On API 14 and above, the group expands with animation and only if it has
				// children. On older versions it expands regardless. Either way, clicking an open
				// group collapses it.
				if (Build.VERSION.SDK_INT >= 14) {
					UpcomingFragment.this.expandedGroup = i; 
					if (listView.isGroupExpanded(i))
					{
					    listView.collapseGroup(i);
					}
					else
					{
						if (listView.getExpandableListAdapter().getChildrenCount(i) > 0) {
							// Collapses every group first, so at most one group is open at a time.
							for (int g = 0; g < listView.getCount(); g++ ) {
								listView.collapseGroup(g);
							}
							listView.expandGroup(i,true);
						}
					}
				} else {
					if (listView.isGroupExpanded(i)) {
						listView.collapseGroup(i);
					} else {
						for (int g = 0; g < listView.getCount(); g++ ) {
							listView.collapseGroup(g);
						}
						listView.expandGroup(i);
					}
				}

			    // Returning true consumes the click, so the list's default expand and collapse
			    // does not also run.
			    return true;
			}
		});
        // Opens the remembered group again on the new adapter.
        listView.expandGroup(expandedGroup);

		getView().findViewById(R.id.calendarview).setVisibility(View.GONE);
        // Builds the header range from date+1 to date+7, matching the window. If date is the 10th,
        // the header shows "11-17" after the month.
        long time = date.getTimeInMillis();
		date.add(Calendar.DATE, 1);
		String mon = String.format("%02d", date.get(Calendar.DATE));
		date.add(Calendar.DATE, 6);
		String sun = String.format("%02d", date.get(Calendar.DATE));
        date.setTimeInMillis(time);
        String dateInfo = DateUtils.getDateToString(date.getTime(),
                (String) conf.get("dateFormat"))
                + " " + mon + "-" + sun;
		this.dateInfoView.setText(dateInfo.substring(0, 1).toUpperCase()
				+ dateInfo.substring(1));
		this.extraDateInfoView.setText((String) conf.get("extraDateFormat"));
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears both results so that onLoadFinished waits for both new results before calling
	 * fillView.
	 */
	public void restartView() {
		this.tasks = null;
		this.events = null;

		getLoaderManager().restartLoader(TASK_LOADER, null, this);
		getLoaderManager().restartLoader(EVENT_LOADER, null, this);
	}

	@Override
	public void onEventQuickActionDone() {
		restartView();
	}

	@Override
	public void onEventQuickActionError() {

	}

	@Override
	public void onTaskQuickActionDone() {
		restartView();
	}

	@Override
	public void onTaskQuickActionError() {

	}


	@Override
	public void onPutDone(Item myItem) {
		restartView();
	}

	@Override
	public void onPutError(VolleyError error) {

	}

	@Override
	public void onDeleteDone(String response) {
		restartView();

	}

	@Override
	public void onDeleteError(VolleyError error) {

	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// Ensures date is set even if this runs before onCreateView.
		if (this.date == null) {
			this.date = Calendar.getInstance();
		}
        Loader myLoader = null;
		switch (id) {
		case TASK_LOADER:
			// Selects non-repeating tasks due inside the window, plus repeating tasks whose
			// repeatingDate falls inside it.
			String query = String
					.format("(repeating = 0 AND due >= '%1$s' AND due <= '%2$s') OR(repeating <> 0 AND repeatingDate <= '%2$s' AND repeatingDate >= '%1$s')",
							start_date, end_date);
			myLoader = new TaskLoader(getActivity(), query);
			break;
		case EVENT_LOADER:
			Uri contentUri = Uri.withAppendedPath(
					ContentProviderDb.CONTENT_URI, "event");
			// Selects events that run across the window start or start inside the window, limited
			// to rows where repeating and repeatingEvent are either both set or both unset.
			query = String
					.format("((start_date <= '%1$s' AND end_date >= '%1$s') OR(start_date >= '%1$s' AND start_date <= '%2$s')) AND((repeating <> 0 AND repeatingEvent <> '0') OR(repeating = 0  AND repeatingEvent = '0'))",
                            start_date, end_date);
			myLoader = new CalendarLoader(getActivity(), contentUri, null,
					query);
			break;
		}
		return myLoader;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		switch (loader.getId()) {
		case TASK_LOADER:
			this.tasks = (List) data;
			break;
		case EVENT_LOADER:
			this.events = (Cursor) data;
			break;
		}
		// Only builds the list once both results are present, so a load that has only half
		// finished is never shown.
		if (this.tasks != null && this.events != null) {
			fillView();
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
	}

    /**
     * Works the same way as itemPut in TodayFragment. When a put succeeds, onPutDone restarts the
     * loaders.
     */
    public void itemPut(final Task myTask) {
        final Operation newCall = new Operation(getActivity(), this);
        final Task oldTask = TaskTable.getOne(getSherlockActivity(),
                "_id = '" + myTask.getId().toString() + "'");
        if ((oldTask.getRepeating() > 0)
                && (oldTask.getRepeating() != myTask.getRepeating())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getSherlockActivity(), R.style.AlertDialogHT);
            final Task myTaskMaster = TaskTable.getOne(
                    getSherlockActivity(), "_id = '" + myTask.getRepeatingTask() + "'");
            builder.setTitle(getSherlockActivity().getResources().getString(
                    R.string.repeating_dialog_title));
            builder.setCancelable(true);
            builder.setMessage(getSherlockActivity().getResources().getString(
                    R.string.change_all_serie_task));
            builder.setPositiveButton(
                    getSherlockActivity().getResources().getString(
                            R.string.done),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            myTaskMaster.setRepeating(myTask
                                    .getRepeating());
                            newCall.put(myTaskMaster);
                        }
                    });
            builder.setNegativeButton(
                    getSherlockActivity().getResources().getString(
                            R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create();
            builder.show();
        } else {
            newCall.put(myTask);
        }
    }
}
