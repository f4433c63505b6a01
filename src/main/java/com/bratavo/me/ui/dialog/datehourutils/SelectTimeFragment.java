/*
 * Shows an hour and minute picker, in 24-hour or 12-hour mode per app settings, that starts from
 * and writes back to the Calendar owned by the parent DateHourFragment.
 */
package com.bratavo.me.ui.dialog.datehourutils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.bratavo.me.utils.AppData;

import java.util.Calendar;

public class SelectTimeFragment extends Fragment
{

	@Override
	public View onCreateView(
		LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState)
	{
		TimePicker timePicker = new TimePicker(getActivity());
		timePicker.setIs24HourView(AppData.is24HourFormat(getActivity()));
		final Calendar calendar = ((DateHourFragment) getParentFragment()).getCalendar();
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
		{
			@Override
			public void onTimeChanged(
				TimePicker view,
				int hourOfDay,
				int minute)
			{
				// Only hour and minute change, so the day chosen on the date page is kept;
				// HOUR_OF_DAY is used because the listener reports 0 to 23 in both display modes.
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
			}
		});

		return timePicker;
	}
}
