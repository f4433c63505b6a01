/*
 * Builds a calendar screen from three tabs: agenda, week and month. A FragmentTabHost, set up on
 * this fragment's child fragment manager, creates each tab's fragment class on demand. The
 * fetch-all callbacks are required by the interface but do nothing.
 */
package com.bratavo.me.content;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.android.volley.VolleyError;
import com.bratavo.me.R;
import com.bratavo.me.content.calendar.CalendarAgenda;
import com.bratavo.me.content.calendar.CalendarMonth;
import com.bratavo.me.content.calendar.CalendarWeek;
import com.bratavo.me.operations.Operation;

public class CalendarFragment extends BaseFragment implements Operation.FetchAllListener {
	String TAG = "Calendar";
	ActionBar actionBar;
	Operation myCall;

	/**
	 * The framework uses this no-argument constructor when it re-creates the fragment. In that
	 * case actionBar stays null.
	 */
	public CalendarFragment() {

	}

	public CalendarFragment(ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Uses the child fragment manager so the tab fragments are nested inside this fragment.
		// R.id.tabcontent is the container that shows the selected tab's fragment.
		FragmentTabHost tabHost = new FragmentTabHost(getActivity());
		tabHost.setup(getActivity(), getChildFragmentManager(),
				R.id.tabcontent);
		// Each tab gets a tag string, an indicator label read from resources, and null arguments
		// for its fragment class.
		tabHost.addTab(
				tabHost.newTabSpec("agenda").setIndicator(
						getString(R.string.agenda)), CalendarAgenda.class,
				null);
		tabHost.addTab(
				tabHost.newTabSpec("week").setIndicator(
						getString(R.string.week)), CalendarWeek.class, null);
		tabHost.addTab(
				tabHost.newTabSpec("month").setIndicator(
						getString(R.string.month)), CalendarMonth.class, null);
		return tabHost;

	}

	@Override
	public void onFetchAllDone() {
		
	}

	@Override
	public void onFetchAllError(VolleyError error) {
		
	}

}
