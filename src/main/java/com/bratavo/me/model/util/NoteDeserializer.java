/*
 * Gson adapter that keeps a note's JSON as plain text instead of mapping it into fields, so a Note
 * can hold an array or an object. A null element becomes the empty array text [].
 */
package com.bratavo.me.model.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class NoteDeserializer implements JsonDeserializer<Note> {

	 @Override
	 public Note deserialize(JsonElement json, Type typeOfT,
             JsonDeserializationContext context) throws JsonParseException
	 {
		Note note = new Note();
		if (json!=null){
			note.setNote(json.toString());
		}else{
			note.setNote("[]");
		}
        return note;
	 }
}
