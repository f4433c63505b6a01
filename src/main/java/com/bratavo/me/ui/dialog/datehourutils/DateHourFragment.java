/*
 * Hosts a tabbed pager with a date page and a time page for one end of a from-to range. The
 * position passed to newInstance is kept in the arguments, and getCalendar uses it to ask the
 * parent SelectFromToDialog for the shared Calendar, which the child date and time fragments read
 * and change in place. The fragment must therefore sit inside a SelectFromToDialog, and
 * getCalendar needs the arguments set by newInstance.
 */
package com.bratavo.me.ui.dialog.datehourutils;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.R;
import com.bratavo.me.ui.dialog.SelectFromToDialog;

import java.util.Calendar;

public class DateHourFragment extends Fragment
{

	private FragmentPagerAdapter adapter;

	@Bind(R.id.indicator) TabLayout indicator;
	@Bind(R.id.pgrDateHour) ViewPager pgrDateHour;

	/**
	 * position is the page of the SelectFromToDialog this fragment sits in: 0 from, 1 to.
	 */
	public static DateHourFragment newInstance(
		int position)
	{
		Bundle args = new Bundle();
		args.putInt("position", position);

		DateHourFragment fragment = new DateHourFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The time this page's date and time pickers show and change.
	 */
	public Calendar getCalendar()
	{
		return ((SelectFromToDialog) getParentFragment()).getCalendar(getArguments().getInt("position"));
	}

	@Override
	public View onCreateView(
		LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState)
	{
		View fragmentLayout = inflater.inflate(R.layout.fragment_select_date_hour, container, false);
		ButterKnife.bind(this, fragmentLayout);

		// The child fragment manager is used because the pages are nested inside this fragment.
		adapter = new DateHourAdapter(getChildFragmentManager());

		pgrDateHour.setAdapter(adapter);
		indicator.setupWithViewPager(pgrDateHour);

		return fragmentLayout;
	}

}
