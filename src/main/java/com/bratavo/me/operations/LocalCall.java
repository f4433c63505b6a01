/*
 * Applies item changes to the local tables, and Operation uses it when Utils.isOnline reports no
 * connection. Post, put and delete each serialize the item with Gson, rebuild it as a typed List,
 * Task or Event through the MongoId and Note adapters, set its action code, then write or remove
 * the row and report to a listener. The listener is the fragment if one was given, or else the
 * context, cast to Operation's listener interfaces, so the caller must implement the matching one.
 * Action codes follow a fixed pattern: 1 after post, 2 after put unless the item was still 1, and
 * 3 after delete.
 */
package com.bratavo.me.operations;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bratavo.me.database.EventTable;
import com.bratavo.me.database.ListTable;
import com.bratavo.me.database.TaskTable;
import com.bratavo.me.model.Event;
import com.bratavo.me.model.Item;
import com.bratavo.me.model.List;
import com.bratavo.me.model.Task;
import com.bratavo.me.model.util.IdDeserializer;
import com.bratavo.me.model.util.MongoId;
import com.bratavo.me.model.util.Note;
import com.bratavo.me.model.util.NoteDeserializer;
import com.bratavo.me.preferences.AppData;
import com.bratavo.me.utils.DateUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalCall implements Call {

    String TAG = "APICall";
	
	Boolean withListener = true;
	
	Operation.PostListener postListener;
    Operation.PutListener putListener;
    Operation.DeleteListener deleteListener;

	RequestQueue queue;

	/**
	 * The user id and token are read from AppData once, at construction.
	 */
	AppData userData;
	String id;
	String token;

	Fragment fragment;

	Context context;
	
	ArrayList<Task> taskList;
	ArrayList<Event> eventList;
	ArrayList<List> listList;

	/**
	 * With no fragment, post, put and delete cast this context to their listener, so the context
	 * must implement the matching Operation listener.
	 */
	public LocalCall(Context context) {
		super();
		this.context = context;
		userData = new AppData(context);
        this.id = userData.getId();
        this.token = userData.getToken();
        taskList = new ArrayList<>();
        eventList = new ArrayList<>();
        listList = new ArrayList<>();
	}
    
    /**
     * When a fragment is given, it receives the callbacks instead of the context.
     */
    public LocalCall(Context context, Fragment fragment) {
        super();
        this.context = context;
        this.fragment = fragment;
        userData = new AppData(context);
        this.id = userData.getId();
        this.token = userData.getToken();
        taskList = new ArrayList<>();
        eventList = new ArrayList<>();
        listList = new ArrayList<>();
    }

    public LocalCall(Context context, Boolean listener) {
        super();
        this.context = context;
        userData = new AppData(context);
        this.id = userData.getId();
        this.token = userData.getToken();
        taskList = new ArrayList<>();
        eventList = new ArrayList<>();
        listList = new ArrayList<>();
        this.withListener = listener;
    }
	
	/**
	 * These listener shapes are declared here, but the methods below report through Operation's
	 * PostListener, PutListener and DeleteListener.
	 */
	public interface ApiLoginListener {
		void onLoginDone(JSONObject result);
		void onLoginError(VolleyError error);
	}

	public interface ApiRegisterListener {
		void onRegisterDone(JSONObject response);

		void onRegisterError(VolleyError error);
	}
	
	public interface ApiFetchAllListener {
		void onFetchAllDone();
		void onFetchAllError(VolleyError error);
	}
	
	public interface ApiSyncExternalListener {
		void onSyncExternalDone(JSONObject result);
		void onSyncExternalError(VolleyError error);
	}

	public interface ApiPostListener {
		void onPostDone(Item object_start);
		void onPostError(VolleyError error);
	}
	
	public interface ApiPutListener {
		void onPutDone(Item object_mod);
		void onPutError(VolleyError error);
	}

	public interface ApiDeleteListener {
		void onDeleteDone(String result);
		void onDeleteError(VolleyError error);
	}

	@Override
	public void login(String mail, String pass) {
        Log.d(TAG, "ACABDO DE PETAR");
	}

	@Override
	public void register(String mail, String pass) {
	}
	
	@Override
	public void fetchAll() {
		
	}
	
	@Override
	public void post(Item myItem) {
        // The cast throws ClassCastException if the chosen object does not implement PostListener,
        // and it runs before any write.
        postListener = fragment == null ? (Operation.PostListener) context : (Operation.PostListener) fragment;

        // generateId(12) supplies a new id that replaces any id the item had, so posting the same
        // object twice gives it two different ids.
        myItem.setId(new MongoId(myItem.generateId(12)));
		// The adapters let the MongoId and Note fields come back as their own types when the JSON
		// is read into the typed model below.
		GsonBuilder gsonb = new GsonBuilder(); 
    	gsonb.registerTypeAdapter(MongoId.class, new IdDeserializer());
    	gsonb.registerTypeAdapter(Note.class, new NoteDeserializer());
    	Gson gson = gsonb.create();
		
    	JSONObject jsonItem = null;
    	
    	String type = Item.getType(myItem);
    	// Only tasks get a creation date. It is set to today's date string before serialization,
    	// so the stored copy carries it.
    	if (type.equals("task") && myItem instanceof Task) {
			((Task) myItem).setCreationDate(DateUtils.getTodayString());
		}
    	
        try {
        	// The item is round-tripped through a JSONObject, and its string form is what the
        	// typed deserializers below read.
        	jsonItem = new JSONObject(gson.toJson(myItem));
        } catch (JSONException e) {
			e.printStackTrace();
		} 
	
        // Each branch rebuilds the item as its concrete class, marks it with action 1 and writes
        // it. A type other than list, task or event writes nothing but still reaches the listener.
        if (type.equals("list")) {
        	myItem = List.deserializeList(gson, jsonItem.toString());
            if (myItem != null) {
				((List) myItem).setAction(1);
			}
			ListTable.addElementFromObject((List) myItem, context);
		} else if (type.equals("task")) {
			myItem = Task.deserializeTask(gson, jsonItem.toString());
			if (myItem != null) {
				((Task) myItem).setAction(1);
			}
			TaskTable.addElementFromObject((Task) myItem, context);
		} else if (type.equals("event")) {
			myItem = Event.deserializeEvent(gson, jsonItem.toString());
            if (myItem != null) {
                ((Event) myItem).setAction(1);
            }
            EventTable.addElementFromObject((Event) myItem, context);
		}

		// The listener gets the rebuilt object with the new id and action 1, not the instance that
		// was passed in.
		postListener.onPostDone(myItem);
	}

	@Override
	public void put(Item myItem) {
        putListener = fragment == null ? (Operation.PutListener) context : (Operation.PutListener) fragment;
	
		// Plain Gson writes the Note field like any object. The block below overwrites the note
		// key with the Note's toString parsed as JSON.
		Gson gson = new Gson();
		JSONObject jsonItem = null;
		
		String type = Item.getType(myItem);
		try {
			jsonItem = new JSONObject(gson.toJson(myItem));
			if (myItem instanceof Task) {
				String note = ((Task) myItem).getNote().toString();
				// A toString of "[]" stands for an empty note and is stored as an empty JSON
				// array. Any other text must parse as a JSON object, or the JSONException is
				// caught and printed.
				if (!note.equals("[]")) {
					jsonItem.put("note", new JSONObject(note));
				} else {
					jsonItem.put("note", new JSONArray());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

        // A second Gson with the MongoId and Note adapters reads the edited JSON back into the
        // typed model.
        GsonBuilder gsonb = new GsonBuilder(); 
    	gsonb.registerTypeAdapter(MongoId.class, new IdDeserializer());
    	gsonb.registerTypeAdapter(Note.class, new NoteDeserializer());
    	gson = gsonb.create();
		
		// Lists always become action 2. Tasks and events keep 1 if they already had it and
		// otherwise become 2, so an item posted here and then edited still reads 1.
		if (type.equals("list")) {
			myItem = List.deserializeList(gson, jsonItem.toString());
            if (myItem != null) {
                ((List) myItem).setAction(2);
            }
			ListTable.addElementFromObject((List) myItem, context);
		} else if (type.equals("task")) {
			myItem = Task.deserializeTask(gson, jsonItem.toString());
			if (myItem != null) {
				if (((Task)myItem).getAction() == 1) {
					((Task) myItem).setAction(1);
				} else {
					((Task) myItem).setAction(2);
				}
			}
			TaskTable.addElementFromObject((Task) myItem, context);
		} else if (type.equals("event")) {
			myItem = Event.deserializeEvent(gson, jsonItem.toString());
			if (myItem != null) {
				if (((Event)myItem).getAction() == 1) {
					((Event) myItem).setAction(1);
				} else {
					((Event) myItem).setAction(2);
				}
			}
			EventTable.addElementFromObject((Event) myItem, context);
		}

		// As with post, the listener receives the rebuilt object rather than the argument.
		putListener.onPutDone(myItem);
	}

	@Override
	public void delete(Item myItem) {
        deleteListener = fragment == null ? (Operation.DeleteListener) context : (Operation.DeleteListener) fragment;
	
        Gson gson = new Gson();
		JSONObject jsonItem = null;
		
    	String type = Item.getType(myItem);
		try {
			jsonItem = new JSONObject(gson.toJson(myItem));
			if (myItem instanceof Task) {
				String note = ((Task) myItem).getNote().toString();
				if (!note.equals("[]")) {
					jsonItem.put("note", new JSONObject(note));
				} else {
					jsonItem.put("note", new JSONArray());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

        GsonBuilder gsonb = new GsonBuilder(); 
    	gsonb.registerTypeAdapter(MongoId.class, new IdDeserializer());
    	gsonb.registerTypeAdapter(Note.class, new NoteDeserializer());
    	gson = gsonb.create();
    		
		
		// A deleted list is never removed; it is kept in ListTable and marked with action 3.
		if (type.equals("list")) {
			List list = List.deserializeList(gson, jsonItem.toString());
            if (list != null) {
                ((List) list).setAction(3);
            }
			ListTable.addElementFromObject((List) list, context);
		} else if (type.equals("task")) {
			Item item = Task.deserializeTask(gson, jsonItem.toString());
			if (item != null) {
				// A task still at action 1 is removed by its _id, and any other task is kept and
				// marked 3. For example, posting then deleting the same task leaves no row.
				if (((Task) item).getAction() == 1) {
					TaskTable.removeElement(context, " _id = " + item.getId().toString());
				} else {
					((Task) item).setAction(3);
                    TaskTable.addElementFromObject((Task) item, context);
				}
			}
		} else if (type.equals("event")) {
			Item item = Event.deserializeEvent(gson, jsonItem.toString());
			if (item != null) {
				if (((Event) item).getAction() == 1) {
					// Events follow the task rule: action 1 removes the row by _id, and any other
					// code stores the event again with action 3.
					EventTable.removeElement(context, " _id = " + item.getId().toString());
				} else {
					((Event) item).setAction(3);
                    EventTable.addElementFromObject((Event) item, context);
				}
			}
		}
        // The result string passed to the listener is always empty.
        deleteListener.onDeleteDone("");
	}

	@Override
	public void get(String type, String data, int page) {
	}
	
	@Override
	public void syncExternalCalendars() {
	}

}
