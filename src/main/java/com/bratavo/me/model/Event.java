/*
 * Models a calendar event whose dates are stored as strings holding a date, optionally followed by
 * a space and a time. It also carries alarm and recurrence settings and optional Google or iCal
 * source identifiers. deserializeEvent builds an event from JSON: Gson maps the fields, then the
 * source-specific keys are re-read only when the matching flag is set. Recurring events are linked
 * through repeatingEvent, where a child stores its master's id; updateRepeating finds those
 * children in EventTable and copies the master's shared details onto them.
 */
package com.bratavo.me.model;

import android.content.Context;
import android.database.DatabaseUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bratavo.me.database.EventTable;
import com.bratavo.me.model.util.MongoId;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class Event extends Item {

	/**
	 * Dates default to 0000-00-00 and repeatingEvent to 0, the value setDataFrom gives a master.
	 * recurringGoogleId has no default and stays null until it is set.
	 */
	private String  title ="", sdate ="0000-00-00", edate ="0000-00-00", alarmRemind = "000", description = "", location = "",
			calendar = "",atendees = "",	repeatingDate ="0000-00-00",repeatingEvent = "0",googleId = "",recurringGoogleId;
	/**
	 * editable starts at 1, while the other ints declared here start at 0.
	 */
	private int allday = 0,  isPopup = 0, isEmail = 0, repeating = 0,
			ends = 0, times = 0,
			monthly = 0, isGoogleEvent = 0,isIcalEvent = 0,editable = 1,advanced = 0, action;
	private ArrayList<String> byday;
	private int interval= 1;
	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}
	private String ondate = "0000-00-00";
	private ArrayList<Tag> tags;
	private String  ical_uid="", ical_url="",ical_etag="";
	private String ical_recurring_id ="";
	private String ical_extrainfo="";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSdate() {
		return sdate;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}

	public String getEdate() {
		return edate;
	}

	public void setEdate(String edate) {
		this.edate = edate;
	}

	
	public int getIsPopup() {
		return isPopup;
	}

	public void setIsPopup(int isPopup) {
		this.isPopup = isPopup;
	}

	public int getIsEmail() {
		return isEmail;
	}

	public void setIsEmail(int isEmail) {
		this.isEmail = isEmail;
	}


	public String getAlarmRemind() {
		return alarmRemind;
	}

	public void setAlarmRemind(String alarmRemind) {
		this.alarmRemind = alarmRemind;
	}

	
	

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getCalendar() {
		return calendar;
	}

	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}

	public int getAllday() {
		return allday;
	}

	public void setAllday(int allday) {
		this.allday = allday;
	}

	public String getAtendees() {
		return atendees;
	}

	public void setAtendees(String atendees) {
		this.atendees = atendees;
	}

	public ArrayList getTags() {
		return this.tags;
	}
	
	public void setTags(ArrayList tags) {
		this.tags = tags;
	}

	

	public int getRepeating() {
		return repeating;
	}

	public void setRepeating(int repeating) {
		this.repeating = repeating;
	}

	public String getRepeatingDate() {
		return repeatingDate;
	}

	public void setRepeatingDate(String repeatingDate) {
		this.repeatingDate = repeatingDate;
	}

	public int getEnds() {
		return ends;
	}

	public void setEnds(int ends) {
		this.ends = ends;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public String getOndate() {
		return ondate;
	}

	public void setOndate(String ondate) {
		this.ondate = ondate;
	}

	
	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public ArrayList<String> getByday() {
		return byday;
	}

	public void setByday(ArrayList<String> byday) {
		this.byday = byday;
	}

	public int getMonthly() {
		return monthly;
	}

	public void setMonthly(int monthly) {
		this.monthly = monthly;
	}

	
	
	public String getRepeatingEvent() {
		return repeatingEvent;
	}

	public void setRepeatingEvent(String repeatingEvent) {
		this.repeatingEvent = repeatingEvent;
	}
	
	
	public int getIsIcalEvent() {
		return isIcalEvent;
	}

	public void setIsIcalEvent(int isIcalEvent) {
		this.isIcalEvent = isIcalEvent;
	}

	public int getEditable() {
		return editable;
	}

	public void setEditable(int editable) {
		this.editable = editable;
	}	

	public int getIsGoogleEvent() {
		return isGoogleEvent;
	}

	public void setIsGoogleEvent(int googleEvent) {
		isGoogleEvent = googleEvent;
	}

	public int getAdvanced() {
		return advanced;
	}

	public void setAdvanced(int advenced) {
		this.advanced = advenced;
	}
	
	public String getIcal_extrainfo() {
		return ical_extrainfo;
	}

	public void setIcal_extrainfo(String ical_extrainfo) {
		this.ical_extrainfo = ical_extrainfo;
	}

	public String getGoogleId() {
		return googleId;
	}

	public void setGoogleId(String googleId) {
		this.googleId = googleId;
	}

	public String getRecurringGoogleId() {
		return recurringGoogleId;
	}

	public void setRecurringGoogleId(String recurringGoogleId) {
		this.recurringGoogleId = recurringGoogleId;
	}

	
	
	

	public String getIcal_uid() {
		return ical_uid;
	}

	public void setIcal_uid(String ical_uid) {
		this.ical_uid = ical_uid;
	}

	public String getIcal_url() {
		return ical_url;
	}

	public void setIcal_url(String ical_url) {
		this.ical_url = ical_url;
	}

	public String getIcal_etag() {
		return ical_etag;
	}

	public void setIcal_etag(String ical_etag) {
		this.ical_etag = ical_etag;
	}
	
	public String getIcal_recurring_id() {
		return ical_recurring_id;
	}

	public void setIcal_recurring_id(String ical_recurring_id) {
		this.ical_recurring_id = ical_recurring_id;
	}
	/**
	 * For 0000-00-00 10:30 the first token, 0000-00-00, is returned; with no time part the whole
	 * sdate is returned. An empty sdate makes nextToken throw.
	 */
	public String getStart_date(){
		StringTokenizer _dateTmp = new StringTokenizer(getSdate()," ");
	    String _dater=_dateTmp.nextToken();
	    if(!_dateTmp.hasMoreTokens())
	    	_dater = getSdate();
	    return _dater;
	}
	
	public String getEnd_date(){
		StringTokenizer _dateTmp = new StringTokenizer(getEdate()," ");
	    String _dater = _dateTmp.nextToken();
	    if(!_dateTmp.hasMoreTokens())
	    	_dater = getEdate();
	    return _dater;
	}
	
	/**
	 * Skips the date token and returns the next one, so 0000-00-00 10:30 gives 10:30 and a
	 * date-only value gives an empty string.
	 */
	public String getStart_hour(){
		
		StringTokenizer _dateTmp = new StringTokenizer(getSdate()," ");
		_dateTmp.nextToken();
	    String _hour="";
	    if(_dateTmp.hasMoreTokens())
	    	_hour = _dateTmp.nextToken();
	    
	    return _hour;
	}
	
	/**
	 * Uses the same split as getStart_hour, applied to edate.
	 */
	public String getEnd_hour(){
		StringTokenizer _dateTmp = new StringTokenizer(getEdate()," ");
		_dateTmp.nextToken();
	    String _hour="";
	    if(_dateTmp.hasMoreTokens())
	    	_hour = _dateTmp.nextToken();
	    
	    return _hour;
	}
	
	
	/**
	 * Mutates and returns the argument itself, not a copy: the argument takes this event's id and
	 * has repeatingEvent reset to 0 so that it reads as a master. This event must already have an
	 * id, or toString throws.
	 */
	public Event setDataFrom(Event myEvent) {
		
		String _id = this._id.toString();
		
		Event newMaster = myEvent;
		newMaster.setId(new MongoId(_id));
		newMaster.setRepeating(myEvent.getRepeating());
		
		newMaster.setRepeatingEvent("0");

		
		return (Event) newMaster;
		
	}
	
	/**
	 * Gson maps the whole object first; the later has checks then re-apply specific keys, and keys
	 * missing from the JSON keep whatever Gson produced.
	 */
	public static  Event deserializeEvent(Gson gson,String jsonElement) {

		Event _toReturn = new Event();

		JsonParser _tmpParser = new JsonParser();
		JsonObject jobject = _tmpParser.parse(jsonElement).getAsJsonObject();

		Event myEvent = gson.fromJson(jobject, Event.class);

		
		if(jobject.has("repeatingEvent"))
			myEvent.setRepeatingEvent(jobject.get("repeatingEvent").getAsString());
		
		if(jobject.has("isGoogleEvent"))
			myEvent.setIsGoogleEvent(jobject.get("isGoogleEvent").getAsInt());
		
		if(jobject.has("isIcalEvent"))
			myEvent.setIsIcalEvent(jobject.get("isIcalEvent").getAsInt());
		
		// googleId is read only for Google events, and recurringGoogleId only when the event also
		// repeats (repeating above 0).
		if(myEvent.getIsGoogleEvent()==1 && jobject.has("googleId")){
			myEvent.setGoogleId(jobject.get("googleId").getAsString());
			
			if(myEvent.getRepeating()>0 && jobject.has("recurringGoogleId"))
				myEvent.setRecurringGoogleId(jobject.get("recurringGoogleId").getAsString());
		
		}
	
		// This block runs only when isIcalEvent is 1 after the override above.
		if(myEvent.getIsIcalEvent()==1){
			if(jobject.has("ical_uid"))
				myEvent.setIcal_uid(jobject.get("ical_uid").getAsString());
			
			if(jobject.has("ical_url"))
				myEvent.setIcal_url(jobject.get("ical_url").getAsString());
			
			if(jobject.has("ical_etag"))
				myEvent.setIcal_etag(jobject.get("ical_etag").getAsString());
			
			// Unlike the other iCal keys this one has no has check, so an iCal event whose
			// repeating is 1 must carry ical_recurring_id.
			if(myEvent.getRepeating()==1)
				myEvent.setIcal_recurring_id(jobject.get("ical_recurring_id").getAsString());
			
			if(jobject.has("ical_extrainfo"))
				myEvent.setIcal_extrainfo(jobject.get("ical_extrainfo").getAsString());
			
			
		}
	
		
		
		
		
		// These four keys are re-read for every event, whatever its source flags.
		if(jobject.has("sdate"))
				myEvent.setSdate(jobject.get("sdate").getAsString());
			
	    if(jobject.has("edate"))
				myEvent.setEdate(jobject.get("edate").getAsString());
			
	    if(jobject.has("alarmRemind"))
				myEvent.setAlarmRemind(jobject.get("alarmRemind").getAsString());
			
	    if(jobject.has("isPopup"))
				myEvent.setIsPopup(jobject.get("isPopup").getAsInt());
	

		
		
		
		return myEvent;
	}
	
	
	
	
	
	/**
	 * Pushes title, description, alarm, location, tags and calendar from this master to each
	 * stored child. The children's dates and recurrence settings are left as they are.
	 */
	public void updateRepeating(Context context) {
		
		Event tmpEvent;
	
		// Get all events whose master id is this event's id
		
	    ArrayList<Event> repeatingList =(ArrayList<Event>)EventTable.get(context, "repeatingEvent = "+DatabaseUtils.sqlEscapeString(this.getId().toString()));
	    
	    // The id is quoted with sqlEscapeString before it goes into the where clause, so an id
	    // containing a quote still forms one string literal.
	    for (Event _tmpEvent : repeatingList) {
	    	
	    	tmpEvent = _tmpEvent;
	    	tmpEvent.setTitle(this.getTitle());
	    	tmpEvent.setDescription(this.getDescription());
	    	tmpEvent.setAlarmRemind(this.getAlarmRemind());
	    	tmpEvent.setLocation(this.getLocation());
	    	
	    	// Every child receives the same ArrayList object as the master, so a later change to
	    	// that list is seen by all of them in memory.
	    	tmpEvent.setTags(this.getTags());
	    	tmpEvent.setCalendar(this.getCalendar());
	    	
	    	// Each child is written back one at a time; an empty child list means no writes.
	    	EventTable.updateElement(tmpEvent, context);
	    	
		}
	    
	   
		
	}	
	
	
}
