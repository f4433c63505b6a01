/*
 * Base for the app's model objects: holds the MongoId that every subtype shares, generates random
 * ids, and maps an item to a lowercase type name through instanceof checks.
 */
package com.bratavo.me.model;

import com.bratavo.me.model.util.MongoId;

import java.io.Serializable;
import java.util.Random;

public class Item implements Serializable{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Package-private so that subclasses such as List can set it directly in their constructors.
	 */
	MongoId _id;
    
	static Random rnd = new Random();
	
	public void setId(MongoId id) {
		this._id = id;
	}
	
	static final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	public String generateId(int len){
	    StringBuilder sb = new StringBuilder( len );
	    // Each of the len characters is drawn from the 36 symbols in AB, so len 4 gives strings
	    // like 7QZ0.
	    for( int i = 0; i < len; i++ ) 
	       sb.append( AB.charAt( rnd.nextInt(AB.length()) ) );
	    return sb.toString();
	}
	
	public MongoId getId() {
		return _id;
	}

	public String getDescription() {
		return null;
	}
	
	public String getTitle() {
		return null;
	}
	
	/**
	 * Every check runs, so an item matching several types gets the last match; no match returns an
	 * empty string.
	 */
	public static String getType(Item myItem) {
		String type ="";
		
		if(myItem instanceof Task)
			type="task";
		
		if(myItem instanceof Event)
			type="event";
		
		if(myItem instanceof Calendar)
			type="calendar";
		
		if(myItem instanceof List)
			type="list";
		
		if(myItem instanceof Track)
			type="track";
		
		if(myItem instanceof Tag)
			type="tag";
		
		if(myItem instanceof Dock)
			type="dock";
		
		return type;
	}

}
