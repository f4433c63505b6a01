package com.bratavo.me.ui.dialog.datehourutils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.bratavo.me.utils.AppData;

public class SelectTimeFragment extends Fragment
{

	@Override
	public View onCreateView(
		LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState)
	{
		TimePicker timePicker = new TimePicker(getActivity());
		// The 12- or 24-hour display follows the app's stored preference.
		timePicker.setIs24HourView(AppData.is24HourFormat(getActivity()));

		return timePicker;
	}
}
