/*
 * Shows today's summary. On each resume it replaces the task list and agenda children with new
 * ones, then polls until both children have adapters and writes three counters: upcoming hours,
 * favourite tasks and the task count. itemPut saves an edited task through Operation. If the
 * task's repeating value changes, it first asks whether to apply the change to the whole series. A
 * successful put refreshes the counters.
 */
package com.bratavo.me.content;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.android.volley.VolleyError;
import com.bratavo.me.R;
import com.bratavo.me.adapter.EventAdapter;
import com.bratavo.me.adapter.TaskAdapter;
import com.bratavo.me.content.calendar.CalendarAgenda;
import com.bratavo.me.database.TaskTable;
import com.bratavo.me.model.Item;
import com.bratavo.me.model.Task;
import com.bratavo.me.operations.Operation;
import com.bratavo.me.utils.Utils;

import java.util.List;

public class TodayFragment extends BaseFragment implements Operation.PutListener {
	String TAG = "Today";
	CalendarAgenda events;
	ListFragment tasks;
	EventAdapter eventsAdapter = null;
	TaskAdapter tasksAdapter = null;
	private ActionBar actionBar;

	public TodayFragment() {

	}

	public TodayFragment(ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	/**
	 * Inflated with a null root, so layout parameters from the container are not applied to the
	 * returned view.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return LayoutInflater.from(getActivity()).inflate(R.layout.track_today,
				null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Clears the references to the children and their adapters so that GetInfoForActionBar has
		// to look them up again.
		tasks = null;
		events = null;
		eventsAdapter = null;
		tasksAdapter = null;
	}

	public void setActionBar() {
		Utils.setTodayActionBar(getActivity(),
				getSherlockActivity().getSupportActionBar());
		GetInfoForActionBar();
	}

	@Override
      public void onResume() {
		super.onResume();
		// Uses the manager that hosts this fragment, not its child manager, so the two children
		// sit beside it in the same manager. Any earlier ListFragment or CalendarAgenda is removed
		// first so that repeated resumes do not stack copies. The match is a substring test on the
		// class name.
		FragmentManager m = getFragmentManager();
		List<Fragment> fragmentList = m.getFragments();
		for (Object aFragmentList : fragmentList) {
			if ((aFragmentList != null && (aFragmentList.getClass().toString()
					.contains("ListFragment") || aFragmentList.getClass()
					.toString().contains("CalendarAgenda")))) {
                m.beginTransaction().remove((Fragment) aFragmentList).commit();
			}
		}
      // commitAllowingStateLoss does not throw if the activity state has already been saved. The
      // transaction may then be lost when the activity is restored.
      m.beginTransaction().add(R.id.tasksFragment, new ListFragment(true))
              .commitAllowingStateLoss();
      m.beginTransaction().add(R.id.eventFragment, new CalendarAgenda(true))
              .commitAllowingStateLoss();
      // This starts the polling in GetInfoForActionBar that fills the header counters.
      setActionBar();
	}

	// Retries until both child fragments have their adapters loaded.
	private void GetInfoForActionBar() {
		// The Handler is tied to the calling thread's looper, which is the main thread here, so
		// each retry runs on the UI thread.
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				GetInfoForActionBar();
			}
		};
		try {
			this.tasks = (ListFragment) getFragmentManager().findFragmentById(
					R.id.tasksFragment);
			events = (CalendarAgenda) getFragmentManager().findFragmentById(
					R.id.eventFragment);
			// events.getView() or tasks.getView() is null until that child has created its view.
			// The resulting NullPointerException goes to the catch below.
			eventsAdapter = (EventAdapter)((ExpandableListView) events.getView()
                    .findViewById(R.id.list)).getExpandableListAdapter();
            tasksAdapter = (TaskAdapter)((ListView) tasks.getView()
					.findViewById(R.id.list)).getAdapter();

			// All three must hold: the static loaded flag from ListFragment and both adapters.
			// Otherwise the counters are not written.
			if (ListFragment.isLoaded() && eventsAdapter != null && tasksAdapter != null) {

				float h = eventsAdapter.getTotalHours();
				// A total of -1 means an all-day entry and shows "All day". Any other value is
				// shown with one decimal, so 1.5 becomes "1.5h".
				String s = h == -1 ? "All day" : String.format("%.1fh", h);
				((TextView) getView().findViewById(R.id.upcomingHours))
						.setText(s);
				((TextView) getView().findViewById(R.id.favTasks))
						.setText(tasksAdapter.totalFavTasks + "");
				((TextView) getView().findViewById(R.id.tasks))
						.setText(tasksAdapter.getCount() + "");
			} else {
				// Polls again in 200 ms while the data is not ready yet.
				handler.postDelayed(runnable, 200);
			}
		} catch (NullPointerException e) {
			// Thrown while a child fragment or its view is not there yet. It is retried after 300
			// ms instead of 200, until this fragment is no longer added.
			if (isAdded()) handler.postDelayed(runnable, 300);
		}
	}

	public void itemPut(final Task myTask) {
		final Operation newCall = new Operation(getActivity(), this);
		// Reads the stored copy of the task by its id, to compare it with the edited one.
		final Task oldTask = TaskTable.getOne(getSherlockActivity(),
				"_id = '" + myTask.getId().toString() + "'");
		// The dialog appears only if the stored task repeats (value above 0) and the edit changes
		// that value. Confirming copies the new value onto the task named by getRepeatingTask and
		// puts that task instead of the edited one. Cancelling saves nothing. In every other case
		// the edited task is put directly.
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
						public void onClick(DialogInterface dialog, int which) {
							myTaskMaster.setRepeating(myTask.getRepeating());
							newCall.put(myTaskMaster);
						}
					});
			builder.setNegativeButton(
					getSherlockActivity().getResources().getString(
							R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create();
			builder.show();
		} else {
			newCall.put(myTask);
		}
	}

	public void updateHeader() {
        setActionBar();
	}

	@Override
	public void onPutDone(Item myItem) {
		// After a successful put, the action bar is rebuilt and the counters are polled again.
		setActionBar();
	}

	@Override
	public void onPutError(VolleyError error) {
		
	}
}
