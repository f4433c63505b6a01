/*
 * Turns cursor rows of events into per-day groups of string maps and feeds them to an expandable
 * list, with the layout picked by a numeric mode read from the conf map. The constructor reads
 * every row and places each event in the group for its date. Each extra day the event spans gets
 * its own copy in the following group. The full grouping is kept in allEvents. Mode 2 then narrows
 * the shown groups to a single day and reports to the hosting fragment, which must then be a
 * CalendarMonth, whether that day is empty; other modes fill empty groups with placeholder maps.
 * Child views come from per-type holders and get a calendar color and click listeners per event.
 */
package com.bratavo.me.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bratavo.me.R;
import com.bratavo.me.content.calendar.CalendarMonth;
import com.bratavo.me.database.CalendarTable;
import com.bratavo.me.listener.EventEditListener;
import com.bratavo.me.preferences.SettingsData;
import com.bratavo.me.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class EventAdapter extends BaseExpandableListAdapter{


    /**
     * Groups the list currently shows, one inner list per day; getTotalHours sums over these, and
     * in mode 2 setMonthDayToShow cuts them to one group.
     */
    private List<ArrayList<Map>> events = new ArrayList<ArrayList<Map>>();
    /**
     * Filled by addAll, so its inner lists are the very objects placed in events; placeholders
     * added to events later also appear here, and events.clear() does not remove them.
     */
    private List<ArrayList<Map>> allEvents = new ArrayList<ArrayList<Map>>();
    private Context context;
    /**
     * Mode 1 lays events over seven groups from the week start, mode 2 over one group per day of
     * the month, and mode 0 puts every event in group 0.
     */
    private int mode = 0;
    Map<String,Object> conf;
    
    /**
     * Set to true as the constructor's last step, after the cursor has been read and closed.
     */
    public boolean parsedCursor=false;
    
    /**
     * Result of the last getTotalHours call; -1 marks that an all-day event was found.
     */
    protected float totalHours=0;
    /**
     * In mode 2 its day of month selects the allEvents list that is shown.
     */
    Calendar dayFilter = Calendar.getInstance();
    /**
     * Passed to every EventEditListener; setMonthDayToShow casts it to CalendarMonth, so mode 2
     * needs that type.
     */
    private Fragment cal;
    
    /**
     * Child view types from getChildType; they must stay within 0..3 because getChildTypeCount
     * reports 4.
     */
    static final int TYPE_WEEK_EMPTY = 0;
    static final int TYPE_WEEK = 1;
    static final int TYPE_WEEK_FIRST = 2;
    static final int TYPE_DAY = 3;
    /**
     * Indexed modulo 7 by group position in week rows.
     */
    String[] weekDaysShort;
    /**
     * Reassigned from context in getTotalHours and getChildView, where it supplies the time-format
     * setting.
     */
    private SettingsData settings;

    /**
     * Resolved color per calendar id, filled lazily by getColorForCalendarID.
     */
    private HashMap<String, Integer> calendarColorList = new HashMap<String, Integer>();
    /**
     * A calendar's icon number is folded into 1..8 and used minus one as the index here.
     */
    private int[] calendarIconColors = new int[] {
            R.color.calendarIconBlue,
            R.color.calendarIconGreen,
            R.color.calendarIconPurple,
            R.color.calendarIconOrange,
            R.color.calendarIconYellow,
            R.color.calendarIconRed,
            R.color.calendarIconGreen2,
            R.color.calendarIconBlue2
    };
    /**
     * Created once in the constructor; its week-start value (1 meaning Sunday) decides where week
     * groups begin.
     */
    private SettingsData data;
    
    public EventAdapter(Context context,Cursor cursor,Map<String,Object> conf,Fragment cal) {
        this.context = context;
        this.conf = conf;
        this.cal = cal;
        this.mode = (Integer) conf.get("mode");
        allEvents = new ArrayList<ArrayList<Map>>();
        totalHours = 0;
        
        weekDaysShort = context.getResources().getStringArray(R.array.weekdaysshort);
        // Must run before the cursor loop, because events.get(index) below expects a list for
        // every group.
        prefillDataArrayWithPlaceholders();
        
        data = new SettingsData(context.getApplicationContext());
        
        // A closed cursor adds no events; the steps after the loop still run, so groups stay empty
        // and get placeholders or an empty filter result.
        if(!cursor.isClosed()){
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                HashMap<String,String> reEvent = new HashMap<String,String>();
                // getColumnIndexOrThrow makes any missing column throw IllegalArgumentException
                // instead of storing a null.
                reEvent.put("allday", cursor.getString(cursor.getColumnIndexOrThrow("allday")));
                reEvent.put("description", cursor.getString(cursor.getColumnIndexOrThrow("description")));
                reEvent.put("start_hour", cursor.getString(cursor.getColumnIndexOrThrow("start_hour")));
                reEvent.put("end_hour", cursor.getString(cursor.getColumnIndexOrThrow("end_hour")));
                reEvent.put("start_date", cursor.getString(cursor.getColumnIndexOrThrow("start_date")));
                reEvent.put("end_date", cursor.getString(cursor.getColumnIndexOrThrow("end_date")));
                reEvent.put("title", cursor.getString(cursor.getColumnIndexOrThrow("title")));
                reEvent.put("sdate", cursor.getString(cursor.getColumnIndexOrThrow("sdate")));
                reEvent.put("edate", cursor.getString(cursor.getColumnIndexOrThrow("edate")));
                reEvent.put("calendar", cursor.getString(cursor.getColumnIndexOrThrow("calendar")));
                reEvent.put("_id", cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                reEvent.put("id", cursor.getString(cursor.getColumnIndexOrThrow("id")));
                // Real events carry "no!", so the "yes" checks in getTotalHours, getChildType and
                // setMonthDayToShow treat them as events, not placeholders.
                reEvent.put("emptyDay", "no!");
                
                // Both values are cut at fixed character positions of start_date (from index 8,
                // and indexes 5 to 6), so the string needs at least eight characters.
                reEvent.put("monthDay", cursor.getString(cursor.getColumnIndexOrThrow("start_date")).substring(8));
                reEvent.put("month", cursor.getString(cursor.getColumnIndexOrThrow("start_date")).substring(5,7));
                
                Calendar eventStartCalendar = Calendar.getInstance();
                eventStartCalendar.setTime( DateUtils.getDateFromString( reEvent.get("start_date") ));
                
                int mode = (Integer) conf.get("mode");
                // rangeStart is the first day of the range: the configured week start of the week
                // holding conf "start" for mode 1, the first of that month for mode 2.
                if(mode > 0){
                    Calendar rangeStart = Calendar.getInstance();
                    rangeStart.setTimeInMillis((long)conf.get("start"));
                    rangeStart.setFirstDayOfWeek(Calendar.MONDAY);
                    if(mode == 1)
                        if(data.getWeeksStartOn() == 1){
                            rangeStart.setFirstDayOfWeek(Calendar.SUNDAY);
                            rangeStart.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
                        }else{
                            rangeStart.setFirstDayOfWeek(Calendar.MONDAY);
                            rangeStart.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
                        }
                    
                    if(mode == 2)
                        rangeStart.set(Calendar.DAY_OF_MONTH,1);
                    
                    // An event that began before the range is moved to its first day, so the group
                    // index and the span copies below count from the range start.
                    if(eventStartCalendar.getTimeInMillis() < rangeStart.getTimeInMillis()){
                        eventStartCalendar.setTimeInMillis(rangeStart.getTimeInMillis());
                        reEvent.put("monthDay" , DateUtils.getDateToString( eventStartCalendar.getTime() ,"dd"));
                    }
                    
                    Calendar eventEndCalendar = Calendar.getInstance();
                    eventEndCalendar.setTime( DateUtils.getDateFromString( reEvent.get("end_date") ));
                    
                    // Mode 1 lets getIndexForWeek rebuild the week start from conf and settings;
                    // mode 2 passes the first of the month, so an event on the 15th lands in group
                    // 14.
                    int index = 0;
                    if(mode == 1)
                        index = getIndexForWeek( eventStartCalendar ,null);
                    if(mode == 2)
                        index = getIndexForCalendar(eventStartCalendar,rangeStart);
                    
                    // Seven groups for a week, otherwise the month length of rangeStart; an index
                    // at or past this limit is not added.
                    int maxDays = ( mode == 1)?7:rangeStart.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if(index < maxDays){
                        events.get(index).add(reEvent);
                    }
                    // One copy per extra day that getDateDiff reports between the possibly moved
                    // start and the end. Each copy goes to the next group with monthDay raised and
                    // padded to two digits, so "09" yields "10" and "11". Copying stops once the
                    // index reaches maxDays, cutting spans at the range end.
                    for(int i=0; i < DateUtils.getDateDiff(eventStartCalendar.getTime(), eventEndCalendar.getTime(), TimeUnit.DAYS); i++){
                        // HashMap.clone is a shallow copy, but the values are Strings, so putting
                        // a new monthDay on the copy leaves the original map unchanged.
                        HashMap<String,String> reEvent2 = (HashMap<String, String>) reEvent.clone();

                        if(++index >= maxDays) break;
                        reEvent2.put("monthDay", String.format("%02d", Integer.valueOf(reEvent2.get("monthDay"))+(i+1)));
                        events.get(index).add(reEvent2);
                    }
                }else{
                    // Mode 0 does no date placement; all events go to group 0 in cursor order.
                    events.get(0).add(reEvent);
                }
            	
                cursor.moveToNext();
            }
        }
        
        // The adapter closes the cursor itself, so callers must not read it after construction.
        cursor.close();
        
        allEvents.addAll(events);
        // Mode 2 narrows the shown groups to today's day at once; other modes give each empty
        // group a placeholder so getChildType always finds a first child.
        if(this.mode == 2){
            setMonthDayToShow();
        }else{
            generateDummyEventsForEmptyDays();
        }
        
        parsedCursor=true;
    }

    public List<ArrayList<Map>> getEvents() {
        return allEvents;
    }
    
    /**
     * Sums the hours of timed events in the shown groups and skips placeholders. Each event adds
     * its duration, capped at the hours left in its start day by HOUR_OF_DAY. Any all-day event
     * makes the result -1. A parse failure or a null value makes it 0.
     */
    public float getTotalHours(){
    	
    	settings = new SettingsData(context);
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		totalHours = 0;

        try {
    		for (ArrayList<Map> day : events) {
    			for (Map event : day) {
    				if ("yes".equals(event.get("emptyDay"))) continue;
    				// Once totalHours is -1 this test fails for every later event, so -1 holds to
    				// the end of the loop.
    				if (totalHours != -1
                            && !event.get("allday").equals("1")) {
    					startCal.setTime(dateFormat.parse((String) event
    							.get("sdate")));
    					endCal.setTime(dateFormat.parse((String) event
    							.get("edate")));
                        // An event map with an "offset" entry has its start moved forward that
                        // many days and HOUR, MINUTE, SECOND and MILLISECOND zeroed; HOUR is the
                        // 12-hour field, so the AM/PM half is kept.
                        if(event.containsKey("offset")){
                            startCal.add(Calendar.DAY_OF_MONTH,Integer.valueOf((String)event.get("offset")));
                            startCal.set(Calendar.HOUR, 0);
                            startCal.set(Calendar.MINUTE, 0);
                            startCal.set(Calendar.SECOND, 0);
                            startCal.set(Calendar.MILLISECOND, 0);
                        }
    					// Whole minutes turned into fractional hours, so 90 minutes gives 1.5.
    					float hourDifference = TimeUnit.MILLISECONDS.toMinutes(endCal.getTimeInMillis()-startCal.getTimeInMillis())/(float)60;
    					// Example: 22:00 to 03:00 the next day is 5 hours, but 24 - 22 = 2 is
    					// smaller, so 2 is added; 09:30 to 11:00 adds 1.5.
    					totalHours = totalHours
    							+ ((24 - startCal.get(Calendar.HOUR_OF_DAY) < hourDifference) ? (24 - startCal
    									.get(Calendar.HOUR_OF_DAY))
    									: hourDifference);
    				
    				}else{
    					totalHours = -1;
                    }
    			}
    		}
        } catch (ParseException pe) {
    		totalHours = 0;
    	}  catch (NullPointerException npe) {
    		totalHours = 0;
    	}
        return totalHours;
    }
    
    /*
     * Function to generate a placeholder event for an empty day
     */
    public Map generatePlaceHolderEvent(Calendar calendar){
        // Only emptyDay, start_date and monthDay are set; monthDay is the unpadded day number
        // (e.g. "5"), unlike the "%02d" form of span copies.
        HashMap<String,String> reusableEvent = new HashMap<String,String>();
        reusableEvent.put("emptyDay","yes");
        reusableEvent.put("start_date",DateUtils.getDateToString(calendar.getTime()));
        reusableEvent.put("monthDay",""+calendar.get(Calendar.DAY_OF_MONTH));
        return reusableEvent;
    }
    
    /*
     * Loop Trough the expected time days and pre-add
     * an arraylist for every day
     */
    public void prefillDataArrayWithPlaceholders(){
        // Mode 2 ignores increments and makes month length plus one groups for conf "startDate"
        // (32 for a 31-day month); allEvents.size() - 1 then equals the month length used by
        // setMonthDayToShow. Other modes make increments groups.
        int totalDays = (Integer) conf.get("increments");
        
        if(conf.get("mode").equals(2)){
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis( ((Calendar)conf.get("startDate")).getTimeInMillis() );
            totalDays = date.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        
        if(conf.get("mode").equals(2)){
            for (int i=0;i <= totalDays;i++){
                ArrayList<Map> reusableDay = new ArrayList<Map>();
                events.add(reusableDay);
            }
        }else{
            for (int i=0;i < totalDays;i++){
                ArrayList<Map> reusableDay = new ArrayList<Map>();
                events.add(reusableDay);
            }
        }
    }
    
    /*
     * Look for entries without any events and create emptyEvent
     * so we actualy have a object to add to the row in every array
     */
    
    public void generateDummyEventsForEmptyDays() {
    	// Mode 0 keeps the exact conf "start" time; mode 1 moves to the Monday of that week, mode
    	// 2 to the first of the month.
    	Calendar rangeStart = Calendar.getInstance();
        rangeStart.setTimeInMillis((long)conf.get("start"));
        
        if(mode == 1){
	        rangeStart.setFirstDayOfWeek(Calendar.MONDAY);
	        rangeStart.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
        }
        
        if(mode == 2){
	        rangeStart.setFirstDayOfWeek(Calendar.MONDAY);
	        rangeStart.set(Calendar.DAY_OF_MONTH,1);
        }
        
        // Only groups that are still empty get a placeholder, dated rangeStart plus i days.
        for (int i = 0; i < events.size(); i++) {
            // advance one day per entry so rangeStart matches day i
            if (i > 0) {
    		    rangeStart.add(Calendar.DAY_OF_MONTH, 1);
            }
            if (events.get(i).size() == 0) {
    			events.get(i).add(generatePlaceHolderEvent(rangeStart));
            }
    	}
    }
    
    /*
     * Calculate Event index from End-Start Index
     */
    
    public int getIndexForWeek(Calendar eventDate,Calendar rangeStart){
        // A null rangeStart is rebuilt from conf "start" and the week-start setting (1 meaning
        // Sunday).
        if(rangeStart == null){
            rangeStart = Calendar.getInstance();
            rangeStart.setTimeInMillis((long)conf.get("start"));
            
            SettingsData data = new SettingsData(context.getApplicationContext());
            int weekStartsOn = data.getWeeksStartOn();
            if(weekStartsOn== 1){
                rangeStart.setFirstDayOfWeek(Calendar.SUNDAY);
                rangeStart.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
            }else{
                rangeStart.setFirstDayOfWeek(Calendar.MONDAY);
                rangeStart.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
            }
        }
        // Day-of-month difference, wrapped by the month length of rangeStart when the week crosses
        // into the next month: a week from the 29th of a 31-day month puts an event on the 2nd at
        // 2 - 29 + 31 = 4.
        int res = eventDate.get(Calendar.DAY_OF_MONTH) - rangeStart.get(Calendar.DAY_OF_MONTH);
        if (res < 0) res += rangeStart.getActualMaximum(Calendar.DAY_OF_MONTH);
        return res;
    }
    
    /**
     * Returns the event's day of month minus rangeStart's, or the event's day of month itself when
     * that difference is negative; with rangeStart on the 1st, as the constructor passes, the 20th
     * maps to 19. A null rangeStart is rebuilt to the configured week start, as in
     * getIndexForWeek.
     */
    public int getIndexForCalendar(Calendar eventDate,Calendar rangeStart){
        if(rangeStart == null){
            rangeStart = Calendar.getInstance();
            rangeStart.setTimeInMillis((long)conf.get("start"));
            
            SettingsData data = new SettingsData(context.getApplicationContext());
            int weekStartsOn = data.getWeeksStartOn();
            if(weekStartsOn== 1){
                rangeStart.setFirstDayOfWeek(Calendar.SUNDAY);
                rangeStart.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
            }else{
                rangeStart.setFirstDayOfWeek(Calendar.MONDAY);
                rangeStart.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
            }
        }
        return (eventDate.get(Calendar.DAY_OF_MONTH) - rangeStart.get(Calendar.DAY_OF_MONTH) < 0)? eventDate.get(Calendar.DAY_OF_MONTH): eventDate.get(Calendar.DAY_OF_MONTH)-rangeStart.get(Calendar.DAY_OF_MONTH);
    }
    
    /*
     * Set Month Day to Show
     * -- WE USE THE MONTH TO FILTER THE EVENTS NOT the YEAR
     */
    public void setMonthDayToShow(){
        dayFilter.setTime( DateUtils.getTodayDate() );
        // Only today's day of month picks the group, limited to the loaded month's length, so that
        // day number is applied to whichever month was loaded.
        setMonthDayToShow(dayFilter,Math.min(dayFilter.get(Calendar.DAY_OF_MONTH), allEvents.size() - 1));
    }
    
    /**
     * Rebuilds events as one group holding the real events of allEvents list day - 1, so day must
     * lie in 1..allEvents.size(); day 1 reads list 0, which holds events starting on the 1st.
     * dayFilter becomes c's date with that day of month.
     */
    public void setMonthDayToShow(Calendar c,int day){
        dayFilter = Calendar.getInstance();
        dayFilter.setTime(c.getTime());
        dayFilter.set(Calendar.DAY_OF_MONTH, day);
        
        // Clearing drops only the outer references; the day lists live on in allEvents, so later
        // calls can pick any other day.
        events.clear();
        notifyDataSetChanged();
        events.add(new ArrayList<Map>());
        int total = 0;
        for (Map dayMap :allEvents.get(day - 1)) {
            // Every map in allEvents needs an emptyDay entry; real events and placeholders both
            // have one.
            if(!dayMap.get("emptyDay").equals("yes")){
                events.get(0).add(dayMap);
                total++;
            }
        }
        // la fila vacia solo se muestra cuando el dia no tiene eventos
        ((CalendarMonth) cal).showEmptyRow(total==0);
        notifyDataSetChanged();
    }
    
    /**
     * Equals the number of day lists, which is 1 in mode 2.
     */
    @Override
    public int getGroupCount() {
        return this.events.size();
    }

    /**
     * Positions past the end report no children instead of throwing.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return (groupPosition < this.events.size())?this.events.get(groupPosition).size():0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return ((ArrayList<Map>)this.events.get(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.events.get(groupPosition).get(childPosition);
    }

    /**
     * Every id is 0 and hasStableIds is false, so the list cannot match rows by id across data
     * changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * A placeholder first child makes the whole group TYPE_WEEK_EMPTY. Otherwise mode 0 gives
     * TYPE_DAY. Mode 1 gives TYPE_WEEK_FIRST, which carries the day label, for child 0 and
     * TYPE_WEEK for the rest; other modes give TYPE_DAY. The group must have at least one child.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return (events.get(groupPosition).get(0).get("emptyDay").equals("yes")) ? TYPE_WEEK_EMPTY :(mode == 0)?TYPE_DAY:(mode ==1)?((childPosition == 0)?TYPE_WEEK_FIRST:TYPE_WEEK):TYPE_DAY; 
    }

    /**
     * Matches the four type constants, so recycled views handed to getChildView have the layout of
     * the requested type.
     */
    @Override
    public int getChildTypeCount() {
        return 4;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return 0;
    }

    @Override
    public int getGroupTypeCount() {
        return 1;
    }

    /**
     * Every group uses the same separator layout, reused when convertView is given; position and
     * expanded state do not change it.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        
    	View row = convertView;
        if(row == null){
            row = LayoutInflater.from(this.context).inflate(R.layout.event_row_separator,null);
        }
        return row;
    }

    /**
     * Inflates one of four layouts by child type and keeps its views in a DayModeRow tag. A
     * recycled view is trusted to be of the same type, so the holder has that type's fields.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,ViewGroup parent) {

        settings = new SettingsData(this.context);
    	
        int type = getChildType(groupPosition, childPosition);
    	// Local data is the event map; the SettingsData field is reached as this.data below.
    	Map data = (Map) events.get(groupPosition).get(childPosition);
        DayModeRow holder;

    	View view = convertView;
        if(view == null){
            holder = new DayModeRow();
            switch(type){
                case TYPE_WEEK_EMPTY:
                    view = LayoutInflater.from(this.context).inflate(R.layout.event_week_row_empty,null);
                    holder.day = (TextView) view.findViewById(R.id.day);
                    holder.dayName = (TextView) view.findViewById(R.id.dayName);
                break;
                case TYPE_WEEK:
                	view = LayoutInflater.from(this.context).inflate(R.layout.event_week_row,null);
                	holder.titleView = (TextView)view.findViewById(R.id.event_title);
                    holder.hourView = (TextView)view.findViewById(R.id.event_hour);
                    holder.calendarIcon = view.findViewById(R.id.calendar_color);
                    holder.quickPanelTrigger = view.findViewById(R.id.event_options);
                break;
                case TYPE_WEEK_FIRST:
                	view = LayoutInflater.from(this.context).inflate(R.layout.event_week_row_first,null);
                	holder.titleView = (TextView)view.findViewById(R.id.event_title);
                    holder.hourView = (TextView)view.findViewById(R.id.event_hour);
                    holder.calendarIcon = view.findViewById(R.id.calendar_color);
                    holder.day = (TextView) view.findViewById(R.id.day);
                    holder.dayName = (TextView) view.findViewById(R.id.dayName);
                    holder.dateContainer = view.findViewById(R.id.dateContainer); // TODO: use this
                    holder.quickPanelTrigger = view.findViewById(R.id.event_options);
                break;
                case TYPE_DAY:
                	view = LayoutInflater.from(this.context).inflate(R.layout.event_row,null);
                	holder.titleView = (TextView)view.findViewById(R.id.event_title);
                    holder.hourView = (TextView)view.findViewById(R.id.event_hour);
                    holder.timeLeftView = (TextView)view.findViewById(R.id.event_left);
                    holder.calendarIcon = view.findViewById(R.id.calendar_color);
                    holder.quickPanelTrigger = view.findViewById(R.id.event_options);
                break;
            }
            view.setTag(holder);
        }else{
            holder = (DayModeRow)convertView.getTag();
        }
        
        Time timeHelper = new Time();
        // For mode 1 rows other than TYPE_WEEK, timeHelper holds the date of this group counted
        // from the configured week start; group 3 of a week starting on the 10th shows 13.
        if(type != TYPE_WEEK && mode == 1){
            // we create a timeHelper Object with a TimeInMilis based on our current data element
            Calendar rangeStart = Calendar.getInstance();
            rangeStart.setTimeInMillis((long)conf.get("start"));
            rangeStart.setFirstDayOfWeek( this.data.getWeeksStartOn() == 1 ? Calendar.SUNDAY : Calendar.MONDAY);
            rangeStart.set(Calendar.DAY_OF_WEEK,this.data.getWeeksStartOn() == 1 ? Calendar.SUNDAY : Calendar.MONDAY);
            rangeStart.add(Calendar.DAY_OF_MONTH, groupPosition);
            
            timeHelper.set( rangeStart.getTimeInMillis() );
        }

        switch(type){
            case TYPE_WEEK_EMPTY:
                // With a Sunday start, (groupPosition + 6) % 7 shifts the lookup: group 0 reads
                // entry 6 and group 1 reads entry 0.
                int dayIndex = (this.data.getWeeksStartOn() == 1)? (int)groupPosition+6 : groupPosition; 
                holder.dayName.setText(weekDaysShort[dayIndex%7].toUpperCase());
                holder.day.setText((""+timeHelper.monthDay));
            break;
            case TYPE_WEEK_FIRST:
                holder.titleView.setText((String)data.get("title"));

                // Calendar.SUNDAY equals 1, so this is the same Sunday-start test as for the empty
                // row.
                int dayPosition = (this.data.getWeeksStartOn() == Calendar.SUNDAY) ? groupPosition + 6 : groupPosition;
                holder.dayName.setText(weekDaysShort[dayPosition%7].toUpperCase());
                holder.day.setText( ("" + timeHelper.monthDay) );
                if(data.get("allday").equals("1")){
                    holder.hourView.setText(context.getString(R.string.allday_text));
                }else{
                     // Format 0 shows start_hour and end_hour as stored; any other value passes
                     // each through DateUtils.time12h.
                     if(settings.getDefaultTimeFormat()==0){
                         holder.hourView.setText( data.get("start_hour")+"-"+ data.get("end_hour") );
                     }else{
                         holder.hourView.setText( DateUtils.time12h((String)data.get("start_hour"))+"-"+ DateUtils.time12h((String)data.get("end_hour")) );
                     }
                 }
            break;
            case TYPE_WEEK:
                holder.titleView.setText((String)data.get("title"));
                if(data.get("allday").equals("1")){
                    holder.hourView.setText(context.getString(R.string.allday_text));
                }else{
                     if(settings.getDefaultTimeFormat()==0){
                         holder.hourView.setText( data.get("start_hour")+"-"+ data.get("end_hour") );
                     }else{
                         holder.hourView.setText( DateUtils.time12h((String)data.get("start_hour"))+"-"+ DateUtils.time12h((String)data.get("end_hour")) );
                     }
                 }
            break;
            case TYPE_DAY:
                holder.titleView.setText((String)data.get("title"));
                // timeLeftView is emptied for all-day rows so a recycled view does not keep an
                // earlier countdown.
                if(data.get("allday").equals("1")){
                    holder.hourView.setText(context.getString(R.string.allday_text));
                    holder.hourView.setGravity(Gravity.CENTER);
                    holder.timeLeftView.setText("");
                }else{
                     if(settings.getDefaultTimeFormat()==0){
                         // 24 Hours
                         holder.hourView.setText( data.get("start_hour")+"-"+ data.get("end_hour") );
                     }else{
                         // 12 hours
                         holder.hourView.setText( DateUtils.time12h((String)data.get("start_hour"))+"-"+ DateUtils.time12h((String)data.get("end_hour")) );
                     }
                     // Countdown text built by DateUtils from the event's sdate.
                     holder.timeLeftView.setText(DateUtils.calculateTimeLeftFromString(context,(String)data.get("sdate")));
                }
            break;
        }

        // Placeholder holders have no calendarIcon or quickPanelTrigger, so color and listeners
        // are set on event rows only.
        if (type != TYPE_WEEK_EMPTY) {
            holder.calendarIcon.setBackgroundColor(
                    getColorForCalendarID((String)data.get("calendar"))
            );
            // listener para abrir las opciones rapidas
            holder.quickPanelTrigger.setOnClickListener(new EventEditListener(2, data.get("_id").toString(), context, cal));

            // on row click
            View row = (View) ((View)(holder.quickPanelTrigger.getParent())).getParent();
            // The row root is taken as the grandparent of the options view, so the layouts must
            // keep that nesting; the options listener gets 2, the row listener the child position,
            // both with the event _id.
            row.setOnClickListener(new EventEditListener(childPosition, data.get("_id").toString(), context, cal));

            Log.d("EventAdapter", "Evento adaptado " +childPosition);
        }
        return view;
    }

    /**
     * The list does not select children; taps reach events through the listeners set in
     * getChildView.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
    
    // recuperar el color de la categoria
    private int getColorForCalendarID(String calendarID) {
        // The calendar row is fetched once per id and its color cached. The icon is folded into
        // 1..8: icon 8 and icon 16 both give 8 (the last color), icon 11 gives 3 (the third).
        if (calendarColorList.get(calendarID) == null) {
            com.bratavo.me.model.Calendar calendarInfo = CalendarTable.getOne(context,String.format("_id = '%s'",calendarID));
            
            int icon = Integer.valueOf(calendarInfo.getIcon());
            icon = (icon % 8 == 0 )?8:(icon % 8);
            
            calendarColorList.put(calendarID, context.getResources().getColor(calendarIconColors[icon-1]));
        }

        return calendarColorList.get(calendarID);
    }

    // Arreglo de celdas para los eventos
    static class DayModeRow {

        // Week Mode
        TextView day;
        /**
         * day and dayName are filled only for TYPE_WEEK_EMPTY and TYPE_WEEK_FIRST rows.
         */
        TextView dayName;

        // General Data
        TextView titleView;
        TextView hourView;
        /**
         * Filled only for TYPE_DAY rows.
         */
        TextView timeLeftView;
        View calendarIcon;
        /**
         * Absent from placeholder rows; its grandparent is used as the whole row for the row click
         * listener.
         */
        View quickPanelTrigger;
        View dateContainer;
    }

}
