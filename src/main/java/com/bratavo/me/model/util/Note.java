/*
 * Keeps a note as raw JSON text. The JSONArray and JSONObject constructors store the value's
 * toString, toString gives that text back, and the no-argument form leaves it null.
 */
package com.bratavo.me.model.util;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Note implements Serializable {
	
	String note;

	public Note(){};	
	
	public Note(JSONArray note) {
		this.note = note.toString();
	}
	
	public Note(JSONObject note) {
		this.note = note.toString();
	}
	
	@Override
	public String toString(){
		return note;
	}

	public void setNote(String string) {
		this.note = string;
	}
}
