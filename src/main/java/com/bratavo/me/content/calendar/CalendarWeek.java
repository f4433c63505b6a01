/*
 * Week view: clears the stored day selection and sets up CalendarBase in mode 1, moving seven days
 * per arrow tap. The main label uses 'MMM', followed by the week's first and last day numbers, and
 * the extra label uses 'yyyy'. A finished delete restarts the shared loader so the week reloads.
 */
package com.bratavo.me.content.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.bratavo.me.operations.Operation;
import com.bratavo.me.preferences.NavData;
import com.bratavo.me.utils.DateUtils;

import java.util.Calendar;

public class CalendarWeek extends CalendarBase implements Operation.DeleteListener{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {			
		NavData navData = new NavData(getActivity().getApplicationContext());
		navData.setDaySelected(-1L);
		return super.onCreateView(inflater, container, savedInstanceState);			
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Calendar time = Calendar.getInstance();
		time.setTime(DateUtils.getTodayDate());
		super.setActionBar("yyyy","MMM", time, 7,
							Calendar.DATE,1);
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onDeleteDone(String response) {
		getLoaderManager().restartLoader(CALENDAR_LOADER_ID,null,this);
	}
	@Override
	public void onDeleteError(VolleyError error) {		
	}
}
