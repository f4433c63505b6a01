/*
 * Shows a calendar date picker that edits the Calendar owned by the parent DateHourFragment in
 * place, with the earliest date taken from the arguments set by newInstance.
 */
package com.bratavo.me.ui.dialog.datehourutils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import com.bratavo.me.utils.AppData;

import java.util.Calendar;

public class SelectDateFragment extends Fragment
{

	public static SelectDateFragment newInstance(
		long from)
	{
		Bundle args = new Bundle();
		args.putLong("minDate", from);

		SelectDateFragment pageFragment = new SelectDateFragment();
		pageFragment.setArguments(args);
		return pageFragment;
	}

	@Override
	public View onCreateView(
		LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState)
	{
		CalendarView calendarView = new CalendarView(getActivity());
		// set the first day of the week to start on
		calendarView.setFirstDayOfWeek(AppData.getWeekStartsOn(getActivity()));
		calendarView.setMinDate(getArguments().getLong("minDate"));
		final Calendar calendar = ((DateHourFragment) getParentFragment()).getCalendar();
		// A stored time earlier than the minimum is shown as the minimum, since the view only
		// accepts dates in range; the Calendar itself keeps its value until a day is picked.
		calendarView.setDate(Math.max(calendar.getTimeInMillis(), calendarView.getMinDate()));
		calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener()
		{
			@Override
			public void onSelectedDayChange(
				CalendarView view,
				int year,
				int month,
				int dayOfMonth)
			{
				// Only year, month and day change, so the hour and minute set on the time page are
				// kept.
				calendar.set(year, month, dayOfMonth);
			}
		});
		calendarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return calendarView;
	}
}
