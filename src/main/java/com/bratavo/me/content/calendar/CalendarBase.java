/*
 * Shared fragment logic for the day, week and month calendar screens. A subclass calls
 * setActionBar with its formats, step size and mode; setActionBar stores them in conf, fillView
 * computes the start_date/end_date range, and then the loader starts. onCreateLoader turns that
 * range into a SQL selection, and onLoadFinished rebuilds the EventAdapter, toggles the empty
 * view, expands the groups and refreshes the header labels. The prev/next arrows shift the shared
 * date field, recompute the range and restart the same loader; onResume, quick actions and deletes
 * also restart it. setActionBar reads getView(), actionBar and date, so it must run after
 * onCreateView.
 */
package com.bratavo.me.content.calendar;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.bratavo.me.R;
import com.bratavo.me.adapter.EventAdapter;
import com.bratavo.me.content.BaseFragment;
import com.bratavo.me.database.ContentProviderDb;
import com.bratavo.me.listener.EventEditListener;
import com.bratavo.me.loaders.CalendarLoader;
import com.bratavo.me.operations.Operation;
import com.bratavo.me.preferences.SettingsData;
import com.bratavo.me.utils.DateUtils;
import com.bratavo.me.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CalendarBase extends BaseFragment implements
LoaderManager.LoaderCallbacks<Cursor>,EventEditListener.QuickActionEventListener,Operation.DeleteListener{
	ExpandableListView listView;
	/**
	 * Single loader id shared by every calendar fragment; each refresh path restarts this id, so
	 * the newest range replaces the earlier query.
	 */
	static int CALENDAR_LOADER_ID = 2;
	public EventAdapter adapterEvent;
	Cursor events;
	BaseFragment self;
	TextView dateInfoView;
	TextView extraDateInfoView;
	ImageView prev,next;
	ActionBar actionBar;
	SimpleDateFormat sdf;
	/**
	 * Range bounds in DateUtils.getDateToString form; fillView writes them and onCreateLoader
	 * splices them into the selection.
	 */
	String start_date="",end_date="";
	/**
	 * When true, no custom action bar or arrows are built, the header labels are left untouched,
	 * and the list height is fitted to its children after each load.
	 */
	protected boolean shouldExpand = false;
	FrameLayout noEvents;
	GregorianCalendar date;
	View v;
	List<ArrayList<Map>> eventsList;
	/**
	 * Settings from setActionBar, keyed dateFormat, extraDateFormat, increments, mode,
	 * calendarUnit, startDate and start; mode 0 is day, 1 week and 2 month. The map is also handed
	 * to each new EventAdapter.
	 */
	private Map<String,Object> conf; 
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every return to the screen so that changes made elsewhere show up.
		getLoaderManager().restartLoader(CALENDAR_LOADER_ID,null,this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		actionBar = getSherlockActivity().getSupportActionBar();
		/*--Expandable List View*/				
		v = inflater.inflate(R.layout.calendar_tab, container,false);
		self = this;
		listView = (ExpandableListView) v.findViewById(R.id.list);
		listView.setGroupIndicator(null);
		noEvents = (FrameLayout) v.findViewById(R.id.no_events);
		// The working date starts at today; fillView and the arrow handlers then move it in place.
		date = (GregorianCalendar) Calendar.getInstance();
		date.setTime(DateUtils.getTodayDate());
		return v;
	}
	
	protected void setActionBar(String extraDateFormat, String dateFormat,
			Calendar startDate, Integer increments, Integer calendarUnit,
			Integer mode) {
		conf = new HashMap<String, Object>();
		conf.put("dateFormat", dateFormat);
		conf.put("extraDateFormat", extraDateFormat);
		conf.put("increments", increments);
		conf.put("mode", mode);
		conf.put("calendarUnit", calendarUnit);
		conf.put("startDate", startDate);
		
		// Only month mode keeps the grid; the lookup needs getView(), so this must be called once
		// the view exists.
		if (mode != 2)
			getView().findViewById(R.id.calendarview).setVisibility(View.GONE);
		setActionBar();		
	}	
	private void setActionBar()
	{
		if(!shouldExpand)
		{				
			actionBar.setDisplayShowCustomEnabled(true);
			View actionbarView =  LayoutInflater.from(getActivity()).inflate(R.layout.actionbar_calendar,null);
			ActionBar.LayoutParams  layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
																		ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionbarView,layout);
			prev = (ImageView) actionbarView.findViewById(R.id.prev);
			next = (ImageView) actionbarView.findViewById(R.id.next);
			dateInfoView = (TextView) actionbarView.findViewById(R.id.DateInfo);	
			extraDateInfoView = (TextView) actionbarView.findViewById(R.id.extraDateInfo);
			//fill the views
			dateInfoView.setText(DateUtils.getTodayString((String) conf.get("dateFormat")));
			extraDateInfoView.setText(DateUtils.getTodayString((String) conf.get("extraDateFormat")));
			extraDateInfoView.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
			// Prev steps date back by increments units of calendarUnit (one MONTH in month mode,
			// seven DATE units in week mode), then recomputes the range and reloads.
			prev.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Calendar helper = Calendar.getInstance();
					/*Prev tapped*/
					date.add((Integer) conf.get("calendarUnit"),-((Integer) conf.get("increments")));
					Calendar copy = date;
					// startDate gets a separate Calendar holding the moved time.
					helper.setTimeInMillis(date.getTimeInMillis());
					conf.put("startDate",helper);
					fillView(date);
					// Month screens also redraw their grid for the new month.
					if (self instanceof CalendarMonth)
						((CalendarMonth)self).prepareCalendarView(copy);
					getLoaderManager().restartLoader(CALENDAR_LOADER_ID,null,CalendarBase.this);
				}
			});

			next.setOnClickListener(new View.OnClickListener() {

				@Override            
				public void onClick(View v) {
					Calendar helper = Calendar.getInstance();
					/*Next tapped*/
					date.add((Integer) conf.get("calendarUnit"),(Integer) conf.get("increments"));
					Calendar copy = date;
					// Here startDate is the date object itself, so later in-place changes to date
					// also show up in it.
					helper = copy;
					conf.put("startDate",helper);
					fillView(date);
					if (self instanceof CalendarMonth)
						((CalendarMonth)self).prepareCalendarView(copy);
					getLoaderManager().restartLoader(CALENDAR_LOADER_ID,null,CalendarBase.this);
				}
			});
		}

		// Runs in both modes, so the first query always has a range; initLoader reuses an existing
		// loader for this id instead of creating a new one.
		fillView(date);
		getLoaderManager().initLoader(CALENDAR_LOADER_ID,null,this);
	}
	
	private void fillView(Calendar date) {
		// start refers to the caller's Calendar, so the adjustments below also move the shared
		// date field.
		Calendar start = date;		
		switch (((Integer) conf.get("mode"))){
			/*day*/
			case 0:
				start_date = 
					 DateUtils.getDateToString(start.getTime());
				end_date = DateUtils.getDateToString(start.getTime());
			break;
			/*week*/
			case 1:		
				
				SettingsData data = new SettingsData(getActivity());
				int weekStartsOn = data.getWeeksStartOn();
				// weekStartsOn 1 gives Sunday-to-Saturday weeks; any other value gives
				// Monday-to-Sunday. setFirstDayOfWeek keeps the DAY_OF_WEEK jumps inside the same
				// week. Example, Monday start and Wednesday the 12th: start_date is the 10th,
				// end_date is the 16th, and start is left on the 16th.
				if(weekStartsOn == 1){
					start.setFirstDayOfWeek(Calendar.SUNDAY);
					start.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
					start_date = DateUtils.getDateToString(start.getTime());
					start.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
					end_date = DateUtils.getDateToString(start.getTime());
				}else{
					start.setFirstDayOfWeek(Calendar.MONDAY);
					start.set(Calendar.DAY_OF_WEEK , Calendar.MONDAY);
					start_date = DateUtils.getDateToString(start.getTime());
					start.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
					end_date = DateUtils.getDateToString(start.getTime());
				}
			break;
			/*month*/
			case 2:				
				// Example: 15 February of a non-leap year gives start_date the 1st and end_date
				// the 28th; start then returns to the 1st for the grid and header.
				if (start.get(Calendar.DATE) > 1)
					start.set(Calendar.DATE, 1);
				start_date = (DateUtils.getDateToString(start.getTime()));
				start.set(Calendar.DATE,start.getActualMaximum(Calendar.DATE));
				end_date =(DateUtils.getDateToString(start.getTime()));
				start.set(Calendar.DATE, 1);
			break;
			default:
			break;			
		}
		// Millis of wherever start ended up: the 1st in month mode, the last day of the week in
		// week mode, the day itself in day mode.
		conf.put("start", start.getTimeInMillis());
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(shouldExpand)
			Utils.setListViewHeightBasedOnChildren(listView);
	}
	/**
	 * Builds a fresh adapter on the latest cursor each load. An empty result shows the month's own
	 * placeholder in embedded mode and the general placeholder otherwise.
	 */
	protected void hideOrShowViewsForEventCount(boolean empty,int mode) {
		adapterEvent = new EventAdapter(getActivity(),events,conf,this);
		listView.setAdapter(adapterEvent);
		if(shouldExpand)
			Utils.setListViewHeightBasedOnChildren(listView);
		if(!empty)
		{
			listView.setVisibility(View.VISIBLE);
			noEvents.setVisibility(View.GONE);	
		}
		else
		{
			listView.setVisibility(View.GONE);
			if(shouldExpand)
				v.findViewById(R.id.no_events_month).setVisibility(View.VISIBLE);
			else
				noEvents.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, "event");
		// Matches events that are under way at start_date or that begin within
		// start_date..end_date. It keeps rows whose repeating and repeatingEvent are both zero or
		// both non-zero, and excludes action 3. The dates are spliced in as quoted text, so they
		// must match the stored column format.
		String selection = String.format(
								"((start_date <= '%1$s' AND end_date >= '%1$s') OR" +
								"(start_date >= '%1$s' AND start_date <= '%2$s')) AND" +
								"((repeating <> 0 AND repeatingEvent <> '0') OR" +
								"(repeating = 0  AND repeatingEvent = '0'))" +
								" AND action <> 3"
								,start_date,end_date);
		return new CalendarLoader(getActivity(),uri,null,selection);
	}
	@Override
 	public void onLoadFinished(Loader<Cursor> cursorLoader,Cursor cursor) {
		events = cursor;
		hideOrShowViewsForEventCount(events.getCount() == 0,((Integer) conf.get("mode")));
		// Groups are expanded every time because the adapter was just replaced.
		for(int i=0;i<adapterEvent.getGroupCount();i++)
			listView.expandGroup(i);
		
		// The labels exist only when the custom action bar was built.
		if(!shouldExpand)
		{
			
			switch (((Integer) conf.get("mode"))){
				/*day*/
				case 0:
					dateInfoView.setText(DateUtils.getDateToString(date.getTime(),(String) conf.get("dateFormat")));
					extraDateInfoView.setText(DateUtils.getDateToString(date.getTime(),(String) conf.get("extraDateFormat")));					
					break;
				/*week*/
				case 1:
					SettingsData data = new SettingsData(getActivity());
					int weekStartsOn = data.getWeeksStartOn();
					// date is moved to both ends of the week to read their day numbers, then
					// restored so that navigation continues from the same point.
					long timeHolder = date.getTimeInMillis();
					if(weekStartsOn==1){
						date.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
					}else{
						date.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
					}
					String mon = String.format("%02d", date.get(Calendar.DAY_OF_MONTH));
					if(weekStartsOn==1){
					date.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
					}else{
					date.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
					}
					String sun = String.format("%02d", date.get(Calendar.DAY_OF_MONTH));
					date.setTimeInMillis(timeHolder);
					// Example: end days 10 and 16 give the dateFormat text followed by ' 10-16';
					// the first letter is then upper-cased.
					String dateInfo =DateUtils.getDateToString(date.getTime(),(String) conf.get("dateFormat")) + " "+mon+"-"+sun;
					dateInfoView.setText(dateInfo.substring(0, 1).toUpperCase()+dateInfo.substring(1));
					extraDateInfoView.setText(DateUtils.getDateToString(date.getTime(),(String) conf.get("extraDateFormat")));
					break;
				/*month*/
				case 2:
					dateInfoView.setText(DateUtils.getDateToString(date.getTime(),(String) conf.get("dateFormat")));
					extraDateInfoView.setText(DateUtils.getDateToString(date.getTime(),(String) conf.get("extraDateFormat")));		
					// eventsList must be set before prepareCalendarView, which reads it to place
					// the day markers. The cast relies on mode 2 being used only by CalendarMonth.
					eventsList = adapterEvent.getEvents();
					((CalendarMonth)self).prepareCalendarView(date);
				break;
				default:
				break;			
			}
		}
		if(shouldExpand)
			Utils.setListViewHeightBasedOnChildren(listView);
	}	
	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {}
	@Override
	public void onEventQuickActionDone() {
		getLoaderManager().restartLoader(CALENDAR_LOADER_ID, null,this);
	}
	@Override
	public void onEventQuickActionError() {
	}
}
