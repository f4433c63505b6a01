/*
 * Models a task list with display settings, stack membership and stored counts of due and overdue
 * tasks. setDuedTimes recomputes those counts by walking the list's tasks from TaskTable, then
 * saves the list through ListTable, so it needs an id and a Context. deserializeList maps JSON
 * through Gson and then gives stack and isStack default values when their keys are missing.
 */
package com.bratavo.me.model;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bratavo.me.database.ListTable;
import com.bratavo.me.database.TaskTable;
import com.bratavo.me.model.util.MongoId;
import com.bratavo.me.utils.DateUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class List extends Item {

	private static final long serialVersionUID = 1L;

	private int position;
	private String description, url, icon,stack;
	/**
	 * due and overdue hold counts of tasks written by setDuedTimes, not flags.
	 */
	private int fixed, todo,deleted,due,overdue,isStack,action;

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}
	public List() {
		position = 0;
		description = "";
		url = "#url";
		icon = "";
		todo = 0;
		fixed = 0;
		deleted = 0;
		due = 0;
		overdue = 0;
		isStack = 0;
	}
	
	/**
	 * Only id and description are set here: url and icon stay null instead of the #url and empty
	 * defaults of the no-argument constructor, and the ints stay 0.
	 */
	public List(MongoId id, String description) {
		super();
		_id = id;
		this.description = description;
	}

	public String getStack() {
		return stack;
	}

	public void setStack(String stack) {
		this.stack = stack;
	}
	
	public int getIsStack() {
		return isStack;
	}

	public void setIsStack(int isStack) {
		this.isStack = isStack;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getTodo() {
		return todo;
	}

	public void setTodo(int todo) {
		this.todo = todo;
	}

	public int getFixed() {
		return fixed;
	}

	public void setFixed(int fixed) {
		this.fixed = fixed;
	}
	
	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}
	

	public int getDue() {
		return due;
	}

	public void setDue(int due) {
		this.due = due;
	}

	public int getOverdue() {
		return overdue;
	}

	public void setOverdue(int overdue) {
		this.overdue = overdue;
	}
	
	public void setDuedTimes(Context context) {
		String day;
		int overDue, overduedTasks=0;
	
		
		Cursor myTaskListCursor = TaskTable.getTasksToShow(context,this.getId().toString());
		int duedTasks=0;
		
		Date today = DateUtils.getTodayDate();
		
		int days, daysRepeating;
		
		myTaskListCursor.moveToFirst();
	    
		myTaskListCursor.moveToFirst();
	    while (!myTaskListCursor.isAfterLast()) {
	    	
	    	overDue = myTaskListCursor.getInt(myTaskListCursor.getColumnIndexOrThrow("overdue")); // check if the task has been overdued
	    	day = myTaskListCursor.getString(myTaskListCursor.getColumnIndexOrThrow("due")); // check if the task has a valid due date
	    	
	    	String repeatingDate = myTaskListCursor.getString(myTaskListCursor.getColumnIndexOrThrow("repeatingDate")); // if the task has not a valid due date,  check if the task has a valid repeating date
			
	    	// A task flagged overdue counts once as overdue, and its dates are not checked.
	    	// Otherwise, a task with a real due date, or one whose repeatingDate string equals
	    	// today's, is measured in days from today.
	    	if (overDue > 0) {
				overduedTasks++;
			
			} else if (!day.equals("0000-00-00") || repeatingDate.equals(DateUtils.getTodayString())) { // the task has due date or it is repeating today
				
								
				days = (int) DateUtils.getDateDiff(today, DateUtils.getDateFromString(day),TimeUnit.DAYS);
				
				daysRepeating = (int) DateUtils.getDateDiff(today, DateUtils.getDateFromString(repeatingDate),TimeUnit.DAYS);
								
				// A zero difference for either date counts the task as due today; for example, a
				// task due today and not flagged raises duedTasks to 1. Otherwise only a negative
				// difference for the due date adds to overdue, and a task matching neither case
				// adds nothing.
				if(days==0 || daysRepeating == 0) // the due date or repeating date is today
					 duedTasks++;
				 else{
					 
					 if(days < 0) // the due date in the past
						 overduedTasks++;
				 }
				 
			} 
	    	
	    		    	
	    	myTaskListCursor.moveToNext();
	    }
	    // The cursor is closed before the counts are stored and the list row is rewritten.
	    myTaskListCursor.close();
	    
		    
	   setDue(duedTasks);
	   setOverdue(overduedTasks);
	   
	   ListTable.updateElement(this, context);
		
	}
	
public static  List deserializeList(Gson gson,String jsonElement) {

		
		JsonParser _tmpParser = new JsonParser();
		JsonObject jobject = _tmpParser.parse(jsonElement).getAsJsonObject();

		List myList = gson.fromJson(jobject, List.class);
		
		// A missing stack becomes an empty string and a missing isStack becomes 0, so callers get
		// an empty string rather than null when the key is absent.
		if(jobject.has("stack"))
			myList.setStack(jobject.get("stack").getAsString());
		else
			myList.setStack("");
		
		if(jobject.has("isStack"))
			myList.setIsStack(jobject.get("isStack").getAsInt());
		else
			myList.setIsStack(0);
		
		return myList;
	}
	
}
