/*
 * Gson adapter that reads an id written as an object with a $id string member, for example
 * {"$id":"abc"}, into a MongoId. A plain string, or an object without $id, makes the read throw.
 */
package com.bratavo.me.model.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class IdDeserializer implements JsonDeserializer<MongoId> {

	@Override
	public MongoId deserialize(JsonElement json, Type typeOfT,
	                             JsonDeserializationContext context) throws JsonParseException
	{
		
		MongoId id = new MongoId();
		id.setId(json.getAsJsonObject().get("$id").getAsString());
		
	    return id;
	}
}
