/*
 * Wraps an id string whose toString returns the text unchanged, and Task builds its database
 * queries from that text.
 */
package com.bratavo.me.model.util;

import java.io.Serializable;

public class MongoId implements Serializable {

	/**
	 * Named to match the $id key that IdDeserializer reads.
	 */
	String $id;

	public MongoId(){}
	
	public MongoId(String objid) {
		this.$id = objid;
	}
	
	@Override
	public String toString(){
		return $id;
	}

	public void setId(String string) {
		this.$id = string;
	}

	
}
