/*
 * Month grid screen: on top of the shared list and loader it draws a six-row day grid, and a tap
 * on a day narrows the event list to that day. After each load CalendarBase calls
 * prepareCalendarView, which swaps in a fresh grid layout and fills the month's cells with
 * numbers, today's shade and up to four event markers from eventsList. It also greys the
 * neighbouring months' days and puts click listeners on the month's own cells. onClick maps a
 * cell's tag to a day, passes it to the adapter and NavData, and recolours the cells.
 * currentSelectedDay keeps the chosen cell's index so the highlight comes back after a redraw.
 */
package com.bratavo.me.content.calendar;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bratavo.me.R;
import com.bratavo.me.operations.Operation;
import com.bratavo.me.preferences.NavData;
import com.bratavo.me.preferences.SettingsData;
import com.bratavo.me.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

public class CalendarMonth extends CalendarBase implements View.OnClickListener,Operation.DeleteListener {
	/**
	 * Cells of the shown month in day order; each cell's Integer tag equals its index here, which
	 * is its day number minus one.
	 */
	ArrayList<View> monthDayViews = new ArrayList<View>();
	NavData navData;
	/**
	 * Index of the tapped cell, or -1 when none; used to re-highlight that cell after a redraw.
	 */
	int currentSelectedDay = -1;
	View selectedDay;
	/**
	 * The month the grid shows, held on its 1st; onClick derives the picked date from it.
	 */
	Calendar c;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		navData = new NavData(getActivity().getApplicationContext());
		return super.onCreateView(inflater, container, savedInstanceState);			
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Calendar time = Calendar.getInstance();
		time.setTime(DateUtils.getTodayDate());
		// Month mode moves one MONTH per arrow tap, with 'MMMM' as the main label and 'yyyy' as
		// the extra one.
		super.setActionBar("yyyy","MMMM", time, 1,
							Calendar.MONTH,2);
		//force set date to todays month
		date = (GregorianCalendar) Calendar.getInstance();
		date.setTime(DateUtils.getTodayDate());
		// Anchoring on the 1st stops monthly steps from clamping, as 31 January plus one month
		// would otherwise land at the end of February.
		date.set(Calendar.DATE, 1);
		super.onActivityCreated(savedInstanceState);
	}
	private void setListeners(ArrayList<View> monthDayViews) {
		for(View v :monthDayViews){			
			v.setOnClickListener(this);					 
		}
	}
	protected void prepareCalendarView(Calendar c) {
		//remove old invisible views
		resetCalendarToOriginalState();
		// Rebuilt from scratch because the old cells belonged to the discarded layout.
		monthDayViews = new ArrayList<View>();
		if(selectedDay !=null)
			selectedDay.setBackgroundColor(Color.parseColor("#88cbf3"));		
		this.c = c;
		ViewGroup v = (ViewGroup) getView();
		/*Set offset on numbers*/		
		c.set(Calendar.DATE, 1);
		// Column of the 1st, with Monday as column 0: DAY_OF_WEEK Sunday (1) maps to 6, and other
		// days subtract 2, so Wednesday (4) gives 2.
		int offset = c.get(Calendar.DAY_OF_WEEK);
		if(offset == 1)
			offset = 6;
		else
			offset -=2;
		int[] weeks = {R.id.week1,
						R.id.week2,
						R.id.week3,
						R.id.week4,
						R.id.week5,
						R.id.week6};
		int totalDays = c.getActualMaximum(Calendar.DATE);
		
		SettingsData data = new SettingsData(getActivity());
		int weekStartsOn = data.getWeeksStartOn();
		
		if(weekStartsOn!=0){
			getView().findViewById(R.id.sunForWeeksStartingOnSunday).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.sunForWeeksStartingOnMonday).setVisibility(View.GONE);
		}else{
			getView().findViewById(R.id.sunForWeeksStartingOnSunday).setVisibility(View.GONE);
			getView().findViewById(R.id.sunForWeeksStartingOnMonday).setVisibility(View.VISIBLE);
		}
		// Adding weekStartsOn shifts every cell right for Sunday-first grids; a Wednesday 1st
		// moves from column 2 to 3.
		offset = offset+weekStartsOn;
		// Cell index i runs across six rows of seven, at row i/7 and column i%7. With offset 2 and
		// 31 days, the 1st sits at row 0 column 2 and the 31st at i=32, row 4 column 4.
		for(int i=offset;i<totalDays + offset;i++){
			int targetWeek = Math.round(i/7);
			ViewGroup week = (ViewGroup) v.findViewById(weeks[targetWeek]);
			View dayView = week.getChildAt(i%7);
			//set a tag for this view
			dayView.setTag(monthDayViews.size());
			//save it for later
			monthDayViews.add(dayView);
			TextView day= (TextView) dayView.findViewById(R.id.dayNumber);
			day.setText(i-offset+1 +"");			
			day.setTextColor(Color.parseColor("#2D475F"));
			ViewGroup markers = (ViewGroup) dayView.findViewById(R.id.markers);
			// Each group holds one day's events; its first entry's monthDay is compared with the
			// two-digit day number, and at most four markers are made visible.
			for(ArrayList<Map> possibleDate : eventsList)
			{
				if(possibleDate.size()>0){
					if(possibleDate.get(0).get("monthDay").equals(String.format("%02d",(i-offset+1))))
					{
						for(int e=0;e<possibleDate.size() && e<4;e++)
							markers.getChildAt(e).setVisibility(View.VISIBLE);
					}
				}
			}
			Calendar today = Calendar.getInstance();
			today.setTime(DateUtils.getTodayDate());
			if(today.get(Calendar.YEAR) == c.get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == c.get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == i-offset+1){
				dayView.setBackgroundColor(Color.parseColor("#D7E2E9"));
				//mark the view as today so it keeps its own background
				dayView.setTag(R.string.isToday,"isToday");
			}
			else
				dayView.setBackgroundColor(Color.parseColor("#F2F6F8"));
			// Keeps c on the 1st for the today test and the month arithmetic below.
			c.set(Calendar.DATE, 1);
		}
		/*Highlight the previously selected day*/
		View selected = v.findViewWithTag(currentSelectedDay);
		// Tags are Integers, so the lookup finds the cell whose index equals currentSelectedDay;
		// -1 matches none.
		if(selected != null){
			selected.setBackgroundColor(Color.parseColor("#88cbf3"));
			TextView number= (TextView) selected.findViewById(R.id.dayNumber);
			number.setTextColor(Color.WHITE);
			ViewGroup markers = (ViewGroup) selected.findViewById(R.id.markers);
			for(int e=0;e<markers.getChildCount();e++)
				if(markers.getChildAt(e) instanceof ImageView){
					ImageView img = (ImageView) markers.getChildAt(e);
					img.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);				
				}
		}
		/*previous month*/
		c.add(Calendar.MONTH, -1);
		// Length of the previous month, read by stepping c back one month and then forward again.
		int totalDaysPrev = c.getActualMaximum(Calendar.DATE);
		c.add(Calendar.MONTH, 1);
		// Leading cells count down from the previous month's last day: offset 2 after a 30-day
		// month gives 29 and 30. They get no markers and no click listener.
		for(int i=offset-1;i>=0;i--){
			int targetWeek = Math.round(i/7);
			ViewGroup week = (ViewGroup) v.findViewById(weeks[targetWeek]);
			TextView day= (TextView) week.getChildAt(i%7).findViewById(R.id.dayNumber);
			day.setText(totalDaysPrev - (offset-i-1) +"");	
			day.setTextColor(Color.parseColor("#A8B6C7"));
			week.getChildAt(i%7).findViewById(R.id.markers).setVisibility(View.GONE);
		}
		// Trailing cells up to the 42nd are numbered 1, 2, ... for the following month.
		for(int i = totalDays + offset,e=1;i<42;i++,e++){
			int targetWeek = Math.round(i/7);
			ViewGroup week = (ViewGroup) v.findViewById(weeks[targetWeek]);
			TextView day=  (TextView) week.getChildAt(i%7).findViewById(R.id.dayNumber);
			day.setText(e + "");	
			day.setTextColor(Color.parseColor("#A8B6C7"));
			week.getChildAt(i%7).findViewById(R.id.markers).setVisibility(View.GONE);
		}
		// hide last row if month does not have sixth week
		v.findViewById(weeks[5]).setVisibility(totalDays + offset <=35?View.GONE:View.VISIBLE);
		setListeners(monthDayViews);
	}
	/*
	 *	Replaces the calendar view with a freshly inflated one
	 *	and clears the selected day.
	 */
	private void resetCalendarToOriginalState() {
		// The fresh layout goes back at the same child index, so the screen order is kept; the old
		// colours, tags, markers and listeners go with the removed view.
		View calendarView = getView().findViewById(R.id.calendarview);
		ViewGroup parent = (ViewGroup) calendarView.getParent();
		int index = parent.indexOfChild(calendarView);
		parent.removeView(calendarView); 
		calendarView = LayoutInflater.from(getActivity().getApplicationContext()).
												inflate(R.layout.calendar_view, parent, false);
		parent.addView(calendarView, index);
		// The stored day selection is cleared with every redraw.
		navData.setDaySelected(-1L);
	}
	@Override
	public void onClick(View view) {
		selectedDay = view;
		if(selectedDay.getTag() != null)
			currentSelectedDay = (Integer)selectedDay.getTag();
		// The tag set in prepareCalendarView is the zero-based day index, so index+1 is the day of
		// the month.
		int index = (Integer) view.getTag();
		adapterEvent.setMonthDayToShow(c,index+1);		
		// A clone is used so that c stays on the 1st.
		Calendar temporalCalendar = (Calendar)c.clone();
		temporalCalendar.set(Calendar.DATE,index+1);
		navData.setDaySelected(temporalCalendar.getTimeInMillis());
		//remove background and set default color to all
		for(View v:monthDayViews)
		{
			ViewGroup markers = (ViewGroup)v.findViewById(R.id.markers);
			TextView number= (TextView) v.findViewById(R.id.dayNumber);
			number.setTextColor(Color.parseColor("#2d475F"));
			for(int i=0;i<markers.getChildCount();i++){
				if(markers.getChildAt(i) instanceof ImageView){
					ImageView img = (ImageView) markers.getChildAt(i);
					img.setColorFilter(Color.parseColor("#48afed"));
				}		
			}		
			if(v.getTag(R.string.isToday)!=null)
				v.setBackgroundColor((Color.parseColor("#D7E2E9")));
			else
				v.setBackgroundColor(Color.parseColor("#F2F6F8"));
		}
		view.setBackgroundColor(Color.parseColor("#7DC4F1"));
		/*Set markers as white*/
		ViewGroup markers = (ViewGroup)view.findViewById(R.id.markers);
		for(int i=0;i<markers.getChildCount();i++){
			if(markers.getChildAt(i) instanceof ImageView){
				ImageView img = (ImageView) markers.getChildAt(i);
				img.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
			}		
		}
		// Groups are expanded again after the adapter is narrowed to one day.
		for(int i=0;i<listView.getExpandableListAdapter().getGroupCount();i++)
			listView.expandGroup(i);
		/*Highlight the selected day and set its number to white*/
		if(selectedDay!=null)
		{	
			selectedDay.setBackgroundColor(Color.parseColor("#88cbf3"));
			TextView num= (TextView) selectedDay.findViewById(R.id.dayNumber);
			num.setTextColor(Color.WHITE);			
		}
	}
	
	/**
	 * Switches between the event list and the month's empty placeholder.
	 */
	public void showEmptyRow(boolean hideList){
		if(hideList){			
			listView.setVisibility(View.GONE);
			getView().findViewById(R.id.no_events_month).setVisibility(View.VISIBLE);
		}else{			
			listView.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.no_events_month).setVisibility(View.GONE);
		}
	}
	@Override
	public void onDeleteDone(String response) {
		// A finished delete reloads the range, so the list and the markers drop the removed event.
		getLoaderManager().restartLoader(CALENDAR_LOADER_ID,null,this);
	}
	@Override
	public void onDeleteError(VolleyError error) {
	}
}
