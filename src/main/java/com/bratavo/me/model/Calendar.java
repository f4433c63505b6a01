/*
 * Holds one calendar's display and source settings as int flags and strings, and rebuilds a
 * calendar from JSON text through deserializeCalendar. Gson fills the object first, then the
 * method reads the key fields straight from the parsed tree and sets them explicitly.
 */
package com.bratavo.me.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Calendar extends Item {

	private static final long serialVersionUID = 1L;

	/**
	 * The flags are ints rather than booleans; the no-argument constructor starts all of them at
	 * 0.
	 */
	private int position,fixed, todo,isGoogleCalendar,isIcalCalendar,isReadOnly;
	private String description, url, icon;

	public int getIsReadOnly() {
		return isReadOnly;
	}

	public void setIsReadOnly(int isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	public Calendar() {
		position = 0;
		description = "";
		url = "";
		icon = "";
		todo = 0;
		fixed = 0;
		isGoogleCalendar = 0;
		isIcalCalendar = 0;
		isReadOnly =0;
	}
	
	/**
	 * isReadOnly is not a parameter here, so it stays at the int default of 0.
	 */
	public Calendar(int position, String description, String url,
			String icon, int todo,int fixed,int isGoogleCalendar,int isIcalCalendar) {
		super();
		this.position = position;
		this.description = description;
		this.url = url;
		this.icon = icon;
		this.todo = todo;
		this.fixed = fixed;
		this.isGoogleCalendar = isGoogleCalendar;
		this.isIcalCalendar = isIcalCalendar;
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
	

	public int getIsGoogleCalendar() {
		return isGoogleCalendar;
	}

	public void setIsGoogleCalendar(int isGoogleCalendar) {
		this.isGoogleCalendar = isGoogleCalendar;
	}
		

	public int getIsIcalCalendar() {
		return isIcalCalendar;
	}

	public void setIsIcalCalendar(int isIcalCalendar) {
		this.isIcalCalendar = isIcalCalendar;
	}
	
	/**
	 * Parses the text once into a JsonObject, lets Gson map it, then overwrites the named fields
	 * from that same tree.
	 */
	public static  Calendar deserializeCalendar(Gson gson,String jsonElement) {

		JsonParser _tmpParser = new JsonParser();
		JsonObject jobject = _tmpParser.parse(jsonElement).getAsJsonObject();

		Calendar myCalendar =  gson.fromJson(jobject, Calendar.class);
		// JsonObject.get returns null for an absent key, so isReadOnly, isGoogleCalendar,
		// isIcalCalendar, icon, position and description must all be present or the chained getAs
		// call throws.
		myCalendar.setIsReadOnly(jobject.get("isReadOnly").getAsInt());
		myCalendar.setIsGoogleCalendar(jobject.get("isGoogleCalendar").getAsInt());
		myCalendar.setIsIcalCalendar(jobject.get("isIcalCalendar").getAsInt());
		myCalendar.setIcon(jobject.get("icon").getAsString());
		// fixed is the only optional key here; when it is absent, the value mapped by Gson is
		// kept.
		if(jobject.has("fixed"))
			myCalendar.setFixed(jobject.get("fixed").getAsInt());
		
		myCalendar.setPosition(jobject.get("position").getAsInt());
		myCalendar.setDescription(jobject.get("description").getAsString());
		
		return myCalendar;
	}
}
