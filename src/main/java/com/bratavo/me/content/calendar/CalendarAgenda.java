/*
 * Day view of the calendar: it clears any stored day selection, then sets up CalendarBase in mode
 * 0 starting from today. Each arrow tap moves one DATE, the main label uses 'MMM d, yyyy' and the
 * extra label uses 'EEEE'. A finished delete restarts the shared loader.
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

public class CalendarAgenda extends CalendarBase implements Operation.DeleteListener{
	String TAG ="CalendarAgenda";
	public CalendarAgenda(){
		
	}
	public CalendarAgenda(boolean expand){
		// Turns on the embedded mode described in CalendarBase: no custom action bar, and the list
		// height is fitted to its children.
		shouldExpand = true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NavData navData = new NavData(getActivity().getApplicationContext());
		// -1 marks that no day is selected.
		navData.setDaySelected(-1L);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Calendar time = Calendar.getInstance();
		time.setTime(DateUtils.getTodayDate());
		super.setActionBar("EEEE","MMM d, yyyy",time,1,Calendar.DATE,0);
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
