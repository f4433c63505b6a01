/*
 * Talks to the app's REST API over Volley and copies server results into the local tables. Login
 * and register send form posts and pass the parsed reply to listeners implemented by the context.
 * Post, put and delete send single items, then write the server's copy into ListTable, TaskTable
 * or EventTable. Local rows whose action column is 1, 2 or 3 are pushed by the syncLocal methods
 * as posts, puts and deletes, and syncExternalCalendars runs that push before refreshing Google
 * and iCal calendars. fetchAll asks for a timestamp, then pages through lists, tasks, calendars,
 * events and tags, bulk-inserting once the last page arrives. All requests use the queue field,
 * the user id and token read at construction, and listeners cast from the fragment if one was
 * given, else from the context.
 */
package com.bratavo.me.operations;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bratavo.me.R;
import com.bratavo.me.database.CalendarTable;
import com.bratavo.me.database.EventTable;
import com.bratavo.me.database.ListTable;
import com.bratavo.me.database.TagTable;
import com.bratavo.me.database.TaskTable;
import com.bratavo.me.mixpanel.MixPanel;
import com.bratavo.me.model.Calendar;
import com.bratavo.me.model.Event;
import com.bratavo.me.model.Item;
import com.bratavo.me.model.Tag;
import com.bratavo.me.model.Task;
import com.bratavo.me.model.util.IdDeserializer;
import com.bratavo.me.model.util.MongoId;
import com.bratavo.me.model.util.Note;
import com.bratavo.me.model.util.NoteDeserializer;
import com.bratavo.me.notifications.ScheduledNotification;
import com.bratavo.me.preferences.AppData;
import com.bratavo.me.utils.DateUtils;
import com.bratavo.me.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiCall implements Call {

    /**
     * Log tag used for the request traces written by login, get and getWithoutPages.
     */
    String TAG = "APICall";
    Context context;
    /**
     * Shared by every request method except login and register; post, put, delete, get,
     * fetchTimestamp and syncExternalCalendars create it only when it is still null.
     */
    RequestQueue queue;
    /**
     * When set, the post, put, delete and external-sync listeners are cast from this fragment
     * instead of the context, so the fragment must implement the matching Operation interfaces.
     */
    Fragment fragment;


    AppData userData;
    /**
     * Read once from AppData when the instance is built and appended as id and token query
     * parameters to every URL except login and register. A later change in AppData is not seen by
     * an existing instance.
     */
    String id, token;

    /**
     * Page accumulators for fetchAll: each paged response appends here, and the whole list is
     * bulk-inserted when the server reports no more pages. put also appends series occurrences to
     * taskList and eventList before its own bulk insert.
     */
    ArrayList<Task> taskList;
    ArrayList<Event> eventList;
    ArrayList<com.bratavo.me.model.List> listList;
    /**
     * Pending local rows re-read by the sync methods and by post's response handler; each query
     * replaces the previous contents.
     */
    List localEvents, localLists, localTasks;

    /**
     * syncingLocalItems makes post, put and delete skip listener lookup and callbacks, so sync
     * requests can run with no listener in place. withListener decides whether fetchAll casts the
     * context to a FetchAllListener.
     */
    Boolean syncingLocalItems = false, withListener = true;

    /**
     * Completion counter for syncExternalCalendars: nCalendarsTotal is the number of calendar
     * requests sent and nCalendars counts the responses and errors received so far.
     */
    int nCalendarsTotal = 0, nCalendars = 0;


    /**
     * Listener targets, each filled in just before its request is sent; during a local sync the
     * post, put and delete listeners are left as they were.
     */
    Operation.LoginListener loginListener;
    Operation.RegisterListener registerListener;
    Operation.PostListener postListener;
    Operation.PutListener putListener;
    Operation.DeleteListener deleteListener;
    Operation.FetchAllListener fetchAllListener;
    Operation.SyncExternalListener syncExternalListener;

    /**
     * Plain constructor with no fragment, so every listener is cast from the context and fetchAll
     * sets its listener.
     */
    public ApiCall(Context context) {
        this.context = context;

        userData = new AppData(this.context);
        id = userData.getId();
        token = userData.getToken();

        taskList = new ArrayList<Task>();
        eventList = new ArrayList<Event>();
        listList = new ArrayList<com.bratavo.me.model.List>();
    }

    /**
     * Same setup as the plain constructor, but the post, put, delete and external-sync listeners
     * come from the fragment.
     */
    public ApiCall(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;

        userData = new AppData(this.context);
        id = userData.getId();
        token = userData.getToken();

        taskList = new ArrayList<Task>();
        eventList = new ArrayList<Event>();
        listList = new ArrayList<com.bratavo.me.model.List>();
    }


    /**
     * Passing false means fetchAll never sets fetchAllListener, so the fetch runs to the end and
     * reports nothing; the context need not implement FetchAllListener.
     */
    public ApiCall(Context context, Boolean listener) {
        this.context = context;

        userData = new AppData(this.context);
        id = userData.getId();
        token = userData.getToken();

        taskList = new ArrayList<Task>();
        eventList = new ArrayList<Event>();
        listList = new ArrayList<com.bratavo.me.model.List>();

        withListener = listener;

    }

    @Override
    public void login(final String mail, final String pass) {
        Log.d(TAG, "Login de APICall");
        // Builds a new queue on every call and replaces the shared field with it.
        queue = Volley.newRequestQueue(context);

        // Throws ClassCastException if the context does not implement LoginListener, before any
        // request is built.
        loginListener = (Operation.LoginListener) context;
        StringRequest myReq = new StringRequest(Request.Method.POST,
                Utils.API + "/user/login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply that is not valid JSON is printed and dropped, so neither
                            // onLoginDone nor onLoginError is called.
                            loginListener.onLoginDone(new JSONObject(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loginListener.onLoginError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user", mail);
                params.put("pass", pass);
                params.put("remember", "0");
                return params;
            }
        };
        // 30 second timeout per attempt, up to 3 retries, default backoff multiplier. The other
        // single-item requests in this class use the same policy.
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(myReq);
        queue.start();

    }

    @Override
    public void register(final String mail, final String pass) {
        queue = Volley.newRequestQueue(context);
        // Like login, the context must implement RegisterListener.
        registerListener = (Operation.RegisterListener) context;

        // Two-letter or three-letter language code of the device locale, for example "es", sent as
        // the lang parameter.
        String lang = Locale.getDefault().getLanguage();
        StringRequest myReq = new StringRequest(Request.Method.POST,
                Utils.API + "/user/register",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A non-JSON reply is printed and no register callback runs.
                            registerListener.onRegisterDone(new JSONObject(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        registerListener.onRegisterError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mail", mail);
                params.put("pass", pass);
                params.put("lang", lang);
                return params;
            }
        };
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(myReq);

    }

    @Override
    public void post(final Item myItem) {
        // Listener is looked up only for calls made by the app. Sync calls leave it untouched, and
        // every callback below checks syncingLocalItems first.
        if (!syncingLocalItems) {
            if (fragment == null) {
                postListener = (Operation.PostListener) context;
            } else {
                postListener = (Operation.PostListener) fragment;
            }
        }

        // The RequestQueue is created on first use and kept in the field.
        if (queue == null)
            queue = Volley.newRequestQueue(context);
        Gson gson = new Gson();
        JSONObject jsonItem = null;
        String type = Item.getType(myItem);
        // Captured before the request so the response handler can delete the local pending row,
        // which still carries this id after the server assigns a new one.
        final Object localId = myItem.getId();

        if (type.equals("task")) {
            // Tasks get today's date as their creation date just before being serialised,
            // overwriting any earlier value.
            if (myItem instanceof Task)
                ((Task) myItem).setCreationDate(DateUtils.getTodayString());
        }

        try {
            jsonItem = new JSONObject(gson.toJson(myItem));
            // action is only the local sync marker and is never sent to the server.
            if (jsonItem.has("action"))
                jsonItem.remove("action");
            if (myItem instanceof Task) {
                // Tasks are always posted with an empty note array, whatever note they carry.
                jsonItem.put("note", new JSONArray());
            }
        } catch (JSONException e) {
            // If serialising fails, jsonItem may stay null and the request is sent with no body.
            e.printStackTrace();
        }

        final JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST,
                Utils.API + "/" + type + "?id=" + id + "&token=" + token,
                jsonItem,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Deserialiser with the MongoId and Note adapters so server ids and notes
                        // map onto the model types; put and the paged fetch build the same one.
                        GsonBuilder gsonb = new GsonBuilder();
                        gsonb.registerTypeAdapter(MongoId.class, new IdDeserializer());
                        gsonb.registerTypeAdapter(Note.class, new NoteDeserializer());
                        Gson gson = gsonb.create();

                        Item myItem = null;

                        if (type.equals("list")) {
                            myItem = gson.fromJson(response.toString(), com.bratavo.me.model.List.class);

                            // During a local sync the server copy is matched to local lists by
                            // description; each match is passed, with its old local id, to
                            // ListTable.updateElementAndTasks. Two local lists with the same
                            // description would both match one response.
                            if (syncingLocalItems) {
                                for (Object mylist : localLists) {
                                    com.bratavo.me.model.List thisList = (com.bratavo.me.model.List) mylist;
                                    if (myItem.getDescription().equals(thisList.getDescription())) {
                                        ListTable.updateElementAndTasks(thisList.getId().toString(), (com.bratavo.me.model.List) myItem, context);
                                    }
                                }
                                // Pending lists are re-read after each response; only when none
                                // with action 1 remain are rows with a nonzero action deleted and
                                // the task pass started. Tasks therefore go out only after the
                                // last list response, whatever order the responses arrive in.
                                localLists = ListTable.get(context, "action = 1");
                                if (localLists.size() == 0) {
                                    ListTable.removeElement(context, "action <> 0");
                                    syncLocalTasks();
                                }
                            } else {
                                // Outside a sync the server copy is simply added as a new row.
                                ListTable.addElementFromObject((com.bratavo.me.model.List) myItem, context);

                            }
                        } else if (type.equals("task")) {
                            myItem = Task.deserializeTask(gson, response.toString());

                            // The server copy is stored as a new row first, then the local pending
                            // row is removed below.
                            TaskTable.addElementFromObject((Task) myItem, context);


                            // Removes the pending local row of the task just posted. This also
                            // runs outside a local sync.
                            localTasks = TaskTable.get(context, "action = 1");
                            // Deletes only the row still marked action 1 with the old local id.
                            // sqlEscapeString wraps the id in quotes, so an id such as a1 becomes
                            // 'a1' in the where clause.
                            if (localTasks.size() > 0 && localId != null) {
                                TaskTable.removeElement(context, "action = 1 AND _id = " + DatabaseUtils.sqlEscapeString(localId.toString()));
                            }


                            // A repeating task comes back with its generated occurrences in serie;
                            // each is deserialised and inserted in one bulk call. An empty array
                            // inserts nothing.
                            if (response.has("serie")) {
                                try {
                                    JSONArray arraySerie = response.getJSONArray("serie");
                                    if (arraySerie.length() > 0) {
                                        ArrayList<Task> serieList = new ArrayList<Task>();
                                        for (int i = 0; i < arraySerie.length(); i++) {
                                            serieList.add(Task.deserializeTask(gson, arraySerie.get(i).toString()));
                                        }
                                        TaskTable.insertBulkData(serieList, context);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else if (type.equals("calendar")) {
                            // Calendars and tags are deserialised for the listener but not written
                            // to any local table here.
                            myItem = gson.fromJson(response.toString(), Calendar.class);

                        } else if (type.equals("event")) {

                            myItem = Event.deserializeEvent(gson, response.toString());
                            EventTable.addElementFromObject((Event) myItem, context);


                            // Same replace step as for tasks: the server event is added, then the
                            // pending local row with the pre-post id is deleted.
                            localEvents = EventTable.get(context, "action = 1");
                            if (localEvents.size() > 0 && localId != null) {
                                EventTable.removeElement(context, "action = 1 AND _id = " + DatabaseUtils.sqlEscapeString(localId.toString()));
                            }

                            //insertar los datos extra en caso de que haya una serie
                            if (response.has("serie")) {
                                try {
                                    JSONArray arraySerie = response.getJSONArray("serie");
                                    if (arraySerie.length() > 0) {
                                        ArrayList<Event> serieList = new ArrayList<Event>();
                                        for (int i = 0; i < arraySerie.length(); i++) {
                                            serieList.add(Event.deserializeEvent(gson, arraySerie.get(i).toString()));
                                        }
                                        EventTable.insertBulkData(serieList, context);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (type.equals("tag")) {
                            myItem = gson.fromJson(response.toString(), Tag.class);

                        }
                        if (!syncingLocalItems) {
                            // Outside a sync the listener receives the server copy, not the item
                            // that was passed in, so it carries the server id.
                            postListener.onPostDone(myItem);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A toast is shown on every failure, including failures during a sync when
                        // no listener is told.
                        Toast.makeText(context, context.getResources().getString(R.string.errorapi), Toast.LENGTH_SHORT).show();

                        if (!syncingLocalItems) {
                            postListener.onPostError(error);
                        }

                    }
                });
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(myReq);


    }

    @Override
    public void put(final Item myItem) {

        // Same listener rule as post: chosen only outside a local sync.
        if (!syncingLocalItems) {
            if (fragment == null) {
                putListener = (Operation.PutListener) context;
            } else {
                putListener = (Operation.PutListener) fragment;
            }
        }

        if (queue == null)
            queue = Volley.newRequestQueue(context);
        Gson gson = new Gson();
        final String type = Item.getType(myItem);
        JSONObject jsonItem = null;

        try {
            jsonItem = new JSONObject(gson.toJson(myItem));

            if (jsonItem.has("action")) {
                jsonItem.remove("action");
            }
            // _id is replaced by the id's string form so the server gets a plain string however
            // the id object serialises.
            jsonItem.remove("_id");
            jsonItem.put("_id", myItem.getId().toString());
            if (myItem instanceof Task) {
                String note = ((Task) myItem).getNote().toString();
                // A note whose string form is exactly "[]" is sent as an empty array. Any other
                // note string must parse as a JSON object, or the JSONException leaves the body
                // partly built.
                if (!note.equals("[]")) {
                    jsonItem.put("note", new JSONObject(note));
                } else {
                    jsonItem.put("note", new JSONArray());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike post, the item id goes in the path, for example /task/<itemId>?id=...&token=...
        JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.PUT,
                Utils.API + "/" + type + "/" + myItem.getId().toString() + "?id=" + id + "&token=" + token,
                jsonItem,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        GsonBuilder gsonb = new GsonBuilder();
                        gsonb.registerTypeAdapter(MongoId.class, new IdDeserializer());
                        gsonb.registerTypeAdapter(Note.class, new NoteDeserializer());
                        Gson gson = gsonb.create();


                        // For lists, calendars and tags nothing is written locally; only the
                        // listener is told.
                        if (type.equals("list")) {
                            // lists are not updated locally here
                        } else if (type.equals("task")) {
                            Task updatedTask = Task.deserializeTask(gson, response.toString());

                            // The local row is overwritten with the server copy.
                            TaskTable.updateElement(updatedTask, context);


                            if (response.has("serie")) {
                                try {
                                    JSONArray arraySerie = response.getJSONArray("serie");
                                    if (arraySerie.length() > 0) {
                                        // When the server returns a new series, all old
                                        // occurrences linked by repeatingTask to this task are
                                        // deleted before the new ones are inserted, so the series
                                        // is replaced rather than merged.
                                        TaskTable.removeElement(context, "repeatingTask = " + DatabaseUtils.sqlEscapeString(updatedTask.getId().toString()));
                                        for (int i = 0; i < arraySerie.length(); i++) {
                                            // Occurrences go into the shared taskList field before
                                            // the bulk insert, so anything already in that field
                                            // is inserted with them.
                                            taskList.add(Task.deserializeTask(gson, arraySerie.get(i).toString()));
                                        }
                                        TaskTable.insertBulkData(taskList, context);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (updatedTask.getRepeatingTask().equals("0") && updatedTask.getRepeating() > 0) {
                                if (!response.has("serie"))
                                    updatedTask.updateRepeating(context);
                            }
                        } else if (type.equals("calendar")) {
                            // calendars are not updated locally here
                        } else if (type.equals("event")) {
                            Event updatedEvent = Event.deserializeEvent(gson, response.toString());

                            EventTable.updateElement(updatedEvent, context);

                            if (response.has("serie")) {
                                try {
                                    JSONArray arraySerie = response.getJSONArray("serie");
                                    if (arraySerie.length() > 0) {
                                        // Same replace step as for tasks: old occurrences with
                                        // repeatingEvent equal to this id go first, then the new
                                        // ones are appended to eventList and bulk-inserted.
                                        EventTable.removeElement(context, "repeatingEvent = " + DatabaseUtils.sqlEscapeString(updatedEvent.getId().toString()));
                                        for (int i = 0; i < arraySerie.length(); i++) {
                                            eventList.add(Event.deserializeEvent(gson, arraySerie.get(i).toString()));
                                        }
                                        EventTable.insertBulkData(eventList, context);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (updatedEvent.getRepeatingEvent().equals("0") && updatedEvent.getRepeating() > 0) {
                                if (!response.has("serie"))
                                    updatedEvent.updateRepeating(context);
                            }
                        } else if (type.equals("tag")) {
                            Tag tag = gson.fromJson(response.toString(), Tag.class);
                        }

                        if (!syncingLocalItems) {
                            // The listener gets the item as it was sent, not the server's reply.
                            putListener.onPutDone(myItem);
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, context.getResources().getString(R.string.errorapi), Toast.LENGTH_SHORT).show();

                        if (!syncingLocalItems) {
                            putListener.onPutError(error);
                        }

                    }
                });
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(myReq);

    }

    @Override
    public void delete(final Item myItem) {

        // Same listener rule as post and put.
        if (!syncingLocalItems) {
            if (fragment == null) {
                deleteListener = (Operation.DeleteListener) context;
            } else {
                deleteListener = (Operation.DeleteListener) fragment;
            }
        }

        if (queue == null)
            queue = Volley.newRequestQueue(context);
        Gson gson = new Gson();
        final String type = Item.getType(myItem);

        try {
            JSONObject jsonItem = new JSONObject(gson.toJson(myItem));
            jsonItem.remove("_id");
            jsonItem.put("_id", myItem.getId().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uses a StringRequest because the reply is passed on as raw text; the item id goes in the
        // path as in put.
        StringRequest myReq = new StringRequest(Request.Method.DELETE,
                Utils.API + "/" + type + "/" + myItem.getId().toString() + "?id=" + id + "&token=" + token,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (type.equals("task")) {
                            String itemId = DatabaseUtils.sqlEscapeString(myItem.getId().toString());
                            // The local row is read after the server confirms, so the series check
                            // uses the stored row rather than the passed item.
                            Task myTask = TaskTable.getOne(context, "_id = " + itemId);
                            // For a series parent, all occurrences pointing to it through
                            // repeatingTask are deleted as well.
                            if (myTask.getRepeatingTask().equals("0") && myTask.getRepeating() > 0) {
                                TaskTable.removeElement(context, "repeatingTask = " + itemId);
                            }
                            // Also deletes every task whose subtask column equals this id, so
                            // subtasks go with their parent.
                            TaskTable.removeElement(context, "_id = " + itemId + " OR subtask = " + itemId);

                        } else if (type.equals("event")) {
                            String itemId = DatabaseUtils.sqlEscapeString(myItem.getId().toString());
                            Event myEvent = EventTable.getOne(context, "_id = " + itemId);

                            // Events follow the same rule as tasks, minus subtasks: a series
                            // parent takes its occurrences with it.
                            if (myEvent.getRepeatingEvent().equals("0") && myEvent.getRepeating() > 0) {
                                EventTable.removeElement(context, "repeatingEvent = " + itemId);
                            }
                            EventTable.removeElement(context, "_id = " + itemId);
                        }
                        if (!syncingLocalItems) {
                            // Lists, calendars and tags get no local change here; the listener
                            // receives the raw response string.
                            deleteListener.onDeleteDone(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, context.getResources().getString(R.string.errorapi), Toast.LENGTH_SHORT).show();

                        if (!syncingLocalItems) {
                            deleteListener.onDeleteError(error);
                        }
                    }
                });
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(myReq);


    }

    /**
     * Posts every list whose action is 1; task sync is started by post's response handler once the
     * last pending list is answered. With no pending lists, tasks are synced at once.
     */
    public void syncLocalLists() {

        localLists = ListTable.get(context, "action = 1");

        if (localLists.size() > 0) {
            for (Object localList : localLists) {
                // Set before each post so the request skips listener lookup and post's handler
                // takes the sync branch.
                syncingLocalItems = true;
                ApiCall.this.post((com.bratavo.me.model.List) localList);
            }
        } else {
            syncLocalTasks();
        }

    }

    /**
     * Three passes over the task table: action 1 rows are posted, action 2 rows are put and action
     * 3 rows are deleted. All requests are only queued here, so the passes do not wait for each
     * other's responses.
     */
    public void syncLocalTasks() {

        localTasks = TaskTable.get(context, "action = 1");

        if (localTasks.size() > 0) {
            for (Object localTask : localTasks) {
                syncingLocalItems = true;
                ApiCall.this.post((Task) localTask);
            }
        }

        // localTasks is overwritten by each query, and post's response handler also rewrites it,
        // so its contents depend on which responses have already arrived.
        localTasks = TaskTable.get(context, "action = 2");

        if (localTasks.size() > 0) {
            for (Object localTask : localTasks) {
                syncingLocalItems = true;
                ApiCall.this.put((Task) localTask);
            }
        }

        localTasks = TaskTable.get(context, "action = 3");

        if (localTasks.size() > 0) {
            for (Object localTask : localTasks) {
                syncingLocalItems = true;
                ApiCall.this.delete((Task) localTask);
            }
        }

    }

    /**
     * Same three-pass push as syncLocalTasks, for events: post for action 1, put for action 2,
     * delete for action 3.
     */
    public void syncLocalEvents() {
        localEvents = EventTable.get(context, "action = 1");
        if (localEvents.size() > 0) {
            for (Object localEvent : localEvents) {
                syncingLocalItems = true;
                ApiCall.this.post((Event) localEvent);
            }
        }

        localEvents = EventTable.get(context, "action = 2");
        if (localEvents.size() > 0) {
            for (Object localEvent : localEvents) {
                syncingLocalItems = true;
                ApiCall.this.put((Event) localEvent);
            }
        }

        localEvents = EventTable.get(context, "action = 3");
        if (localEvents.size() > 0) {

            for (Object localEvent : localEvents) {
                syncingLocalItems = true;
                ApiCall.this.delete((Event) localEvent);
            }
        }
    }

    @Override
    public void syncExternalCalendars() {
        //send first the local items to sync. IMPORTANT, LISTS FIRST, EVENTS SECOND
        syncLocalLists();
        // Events are pushed without waiting for the list and task chain started on the line above.
        syncLocalEvents();


        if (queue == null)
            queue = Volley.newRequestQueue(context);
        // The listener is set after the local push has been queued, and before any calendar
        // request is added.
        if (fragment == null) {
            syncExternalListener = (Operation.SyncExternalListener) context;
        } else {
            syncExternalListener = (Operation.SyncExternalListener) fragment;
        }
        Cursor myCursorGcal = CalendarTable.getGoogleCalendars(context);

        // Total is added to, not reset, so counting stays consistent only if nCalendars was in
        // step before this call.
        nCalendarsTotal += myCursorGcal.getCount();
        myCursorGcal.moveToFirst();

        // One GET per Google calendar row, using its _id in the path.
        while (!myCursorGcal.isAfterLast()) {

            final String _id = myCursorGcal.getString(myCursorGcal.getColumnIndexOrThrow("_id"));
            StringRequest myReq = new StringRequest(Request.Method.GET,
                    Utils.API + "/updateGcal/" + _id + "?id=" + id + "&token=" + token,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Success and error both count a calendar as finished. Only the
                                // response that brings the count up to the total reaches the
                                // listener. Example: two Google and one iCal calendar give a total
                                // of 3, so the third response to arrive fires onSyncExternalDone
                                // with that one reply only.
                                nCalendars++;
                                if (nCalendars == nCalendarsTotal) {
                                    syncExternalListener.onSyncExternalDone(new JSONObject(response));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // If the last response to arrive is an error, the listener gets
                            // onSyncExternalError even when every earlier calendar succeeded.
                            nCalendars++;
                            if (nCalendars == nCalendarsTotal) {
                                syncExternalListener.onSyncExternalError(error);
                            }

                        }
                    });
            myReq.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(myReq);
            myCursorGcal.moveToNext();
        }


        // iCal calendars follow the same counted pattern through the updateIcal path.
        Cursor myCursorIcal = CalendarTable.getIcalCalendars(context);

        nCalendarsTotal += myCursorIcal.getCount();
        myCursorIcal.moveToFirst();

        while (!myCursorIcal.isAfterLast()) {

            final String _id =  myCursorIcal.getString(myCursorIcal.getColumnIndexOrThrow("_id"));
            StringRequest myReq = new StringRequest(Request.Method.GET,
                    Utils.API + "/updateIcal/" + _id + "?id=" + id + "&token=" + token,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                nCalendars++;
                                if (nCalendars == nCalendarsTotal) {
                                    syncExternalListener.onSyncExternalDone(new JSONObject(response));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            nCalendars++;
                            if (nCalendars == nCalendarsTotal) {
                                syncExternalListener.onSyncExternalError(error);
                            }
                        }
                    });
            myReq.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(myReq);
            myCursorIcal.moveToNext();
        }

        // With no calendars at all no request can complete the count, so done is reported straight
        // away with an empty object.
        if (myCursorGcal.getCount() == 0 && myCursorIcal.getCount() == 0) {
            syncExternalListener.onSyncExternalDone(new JSONObject());
        }

    }

    @Override
    public void fetchAll() {

        // All five loaded flags are cleared so the completion check in getCallSuccess waits for
        // fresh results of every type.
        Utils.listLoaded = false;
        Utils.taskLoaded = false;
        Utils.eventLoaded = false;
        Utils.calendarLoaded = false;
        Utils.tagLoaded = false;

        fetchTimestamp();

        // The listener is set after fetchTimestamp queues its request. Volley delivers responses
        // through the main looper, so when fetchAll runs on the main thread the listener is
        // already set before any callback fires.
        if (withListener)
            fetchAllListener = (Operation.FetchAllListener) context;

    }

    @Override
    public void get(String type, String data, int page) {
        if (queue == null)
            queue = Volley.newRequestQueue(context);

        // No retry policy is set, so paged requests use Volley's default. The listener and error
        // handler come from the helpers below, which chain the next page.
        StringRequest myReq = new StringRequest(Request.Method.GET,
                Utils.API + "/" + data + "?id=" + id + "&token=" + token + "&page=" + page,
                getCallSuccess(type, data, page),
                callError());
        Log.d(TAG, "GET " + data + " page " + page);
        queue.add(myReq);

    }

    public void fetchTimestamp() {
        if (queue == null)
            queue = Volley.newRequestQueue(context);

        // Asks the server for a timestamp relative to the stored last refresh; the data requests
        // start only after it answers.
        StringRequest myReq = new StringRequest(Request.Method.GET,
                Utils.API + "/counter/pages/last/" + userData.getLastRefresh() + "?id=" + id + "&token=" + token,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            get("list", "lastlists" + "/" + userData.getLastRefresh(), 0);
                            get("task", "lasttasks" + "/" + userData.getLastRefresh(), 0);
                            get("calendar", "lastcalendars" + "/" + userData.getLastRefresh(), 0);
                            get("event", "lastevents" + "/" + userData.getLastRefresh(), 0);
                            get("tag", "tag", 0);

                            // userdata is fetched without paging and only feeds the MixPanel
                            // update in getCallSuccessWithoutPage.
                            getWithoutPages("userdata", "userdata/");

                            // The new timestamp is stored after the requests above are built, so
                            // they still ask for changes since the previous refresh. If the reply
                            // has no integer timestamp, the requests are already queued and the
                            // stored value stays unchanged.
                            userData.setLastRefresh(new JSONObject(response).getInt("timestamp"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A failure here is passed to the FetchAllListener and no data request
                    // starts.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callError().onErrorResponse(error);
                    }
                });
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(myReq);

    }

    // CALLBACKS FROM VOLLEY CALL

    private Response.Listener<String> getCallSuccess(final String type, final String data, final int page) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject respuesta = new JSONObject(response);
                    // An expired session shows a toast and logs out, but parsing of the same reply
                    // continues.
                    if (respuesta.has("status") && respuesta.getString("status").equals("expired")) {
                        Toast.makeText(context, context.getResources().getString(R.string.expired), Toast.LENGTH_SHORT).show();
                        Utils.logout(context);
                    }
                    // A reply without data or more throws JSONException, which is only printed;
                    // that type's flag then stays false and onFetchAllDone never fires.
                    JSONArray dataJson = new JSONArray(respuesta.get("data").toString());
                    JSONObject ojeto = null;
                    JSONArray deletedElements = new JSONArray();
                    if (respuesta.has("deleted"))
                        deletedElements = respuesta.getJSONArray("deleted");

                    GsonBuilder gsonb = new GsonBuilder();
                    gsonb.registerTypeAdapter(MongoId.class, new IdDeserializer());
                    gsonb.registerTypeAdapter(Note.class, new NoteDeserializer());
                    Gson gson = gsonb.create();


                    if (type.equals("list")) {
                        // Deleting a list also deletes every task whose list column holds its id.
                        for (int j = 0; j < deletedElements.length(); j++) {
                            String thisId = deletedElements.getString(j);
                            ListTable.removeElement(context, "_id = " + DatabaseUtils.sqlEscapeString(thisId));
                            TaskTable.removeElement(context, "list = " + DatabaseUtils.sqlEscapeString(thisId));
                        }
                        for (int i = 0; i < dataJson.length(); i++) {
                            com.bratavo.me.model.List myItem;
                            ojeto = dataJson.getJSONObject(i);
                            String objecto = ojeto.toString();

                            myItem = com.bratavo.me.model.List.deserializeList(gson, objecto);
                            // Lists and tasks are gathered across pages and inserted once at the
                            // end, not per page.
                            listList.add(myItem);
                        }
                    } else if (type.equals("task")) {
                        for (int j = 0; j < deletedElements.length(); j++) {
                            String thisId = deletedElements.getString(j);
                            String quotedId = DatabaseUtils.sqlEscapeString(thisId);
                            // A deleted task id also removes every occurrence whose repeatingTask
                            // points to it.
                            TaskTable.removeElement(context, "_id = " + quotedId + " OR repeatingTask = " + quotedId);
                        }
                        for (int i = 0; i < dataJson.length(); i++) {
                            Task myItem;
                            ojeto = dataJson.getJSONObject(i);
                            String objecto = ojeto.toString();
                            myItem = Task.deserializeTask(gson, objecto);
                            taskList.add(myItem);
                        }
                    } else if (type.equals("calendar")) {
                        for (int j = 0; j < deletedElements.length(); j++) {
                            String thisId = deletedElements.getString(j);
                            // Deleting a calendar also deletes its events; calendars and tags are
                            // written row by row on each page instead of being gathered.
                            CalendarTable.removeElement(context, "_id = " + DatabaseUtils.sqlEscapeString(thisId));
                            EventTable.removeElement(context, "calendar = " + DatabaseUtils.sqlEscapeString(thisId));
                        }
                        for (int i = 0; i < dataJson.length(); i++) {
                            ojeto = dataJson.getJSONObject(i);
                            String objecto = ojeto.toString();
                            Calendar myCalendar = Calendar.deserializeCalendar(gson, objecto);
                            CalendarTable.addElementFromObject(myCalendar, context);
                        }
                    } else if (type.equals("event")) {
                        for (int j = 0; j < deletedElements.length(); j++) {
                            String thisId = deletedElements.getString(j);
                            String quotedId = DatabaseUtils.sqlEscapeString(thisId);
                            EventTable.removeElement(context, "_id = " + quotedId + " OR repeatingEvent = " + quotedId);

                        }
                        for (int i = 0; i < dataJson.length(); i++) {
                            Event myItem;
                            ojeto = dataJson.getJSONObject(i);
                            String objecto = ojeto.toString();

                            myItem = Event.deserializeEvent(gson, objecto);
                            eventList.add(myItem);

                            // Each fetched event gets its alarm scheduled; this casts the context
                            // to Activity, so a fetch that returns events needs an Activity
                            // context.
                            ScheduledNotification.activateAlarm((Activity)context, myItem);
                        }
                    } else if (type.equals("tag")) {
                        for (int i = 0; i < dataJson.length(); i++) {
                            Tag myTag;
                            ojeto = dataJson.getJSONObject(i);
                            String objecto = ojeto.toString();
                            myTag = gson.fromJson(objecto, Tag.class);
                            TagTable.addElementFromObject(myTag, context);
                        }
                    }


                    // more equal to "1" requests page + 1 with the same type and path. Example:
                    // lasttasks pages 0 and 1 return more "1" and page 2 returns "0", so three
                    // requests run and all three pages are inserted by one TaskTable bulk call.
                    if (respuesta.get("more").toString().equals("1")) {
                        get(type, data, page + 1);
                    } else {
                        if (type.equals("list")) {
                            ListTable.insertBulkData(listList, context);
                            Utils.listLoaded = true;
                        } else if (type.equals("task")) {
                            TaskTable.insertBulkData(taskList, context);
                            Utils.taskLoaded = true;
                        } else if (type.equals("event")) {
                            EventTable.insertBulkData(eventList, context);
                            Utils.eventLoaded = true;
                        } else if (type.equals("calendar")) {
                            Utils.calendarLoaded = true;
                        } else if (type.equals("tag")) {
                            Utils.tagLoaded = true;
                        }


                        // Each type finishes independently; only the last of the five to finish
                        // passes this check and runs the final steps, once.
                        if (Utils.listLoaded
                                && Utils.taskLoaded
                                && Utils.calendarLoaded
                                && Utils.tagLoaded
                                && Utils.eventLoaded) {

                            // SETS THE DEFAULT SETTINGS IF IT'S THE FIRST TIME
                            if (userData.isFirstTime()) {
                                userData.setFirstTime();
                                Utils.setDefaultSettings(context);
                            }
                            // Tells the server the sync finished, then builds the dock from the
                            // now complete list table before notifying the listener.
                            getWithoutPages("ack", "syncfinished");
                            ListTable.inflateDock(context);
                            if (fetchAllListener != null)
                                fetchAllListener.onFetchAllDone();

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

    }

    /**
     * Shared error handler for fetch requests; with no FetchAllListener set, errors are silently
     * dropped.
     */
    private Response.ErrorListener callError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (fetchAllListener != null)
                    fetchAllListener.onFetchAllError(error);
            }
        };
    }

    /**
     * Handler for non-paged requests; only the userdata reply is used, and the ack reply is parsed
     * and then ignored.
     */
    private Response.Listener<String> getCallSuccessWithoutPage(final String type, final String data) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject respuesta = new JSONObject(response);
                    // Compares references, not contents. The "userdata" literal passed from
                    // fetchTimestamp is the same interned constant, so it matches; a string built
                    // at runtime would not.
                    if (type == "userdata") {
                        MixPanel newMP = new MixPanel(context);
                        newMP.setUserData(respuesta);
                        newMP.flush();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * Uses the queue field without creating it, so it must already exist; both callers here run
     * after fetchTimestamp or get has set it.
     */
    public void getWithoutPages(String type, String data) {

        StringRequest myReq = new StringRequest(Request.Method.GET,
                Utils.API + "/" + data + "?id=" + id + "&token=" + token,
                getCallSuccessWithoutPage(type, data),
                callError());
        Log.d(TAG, "GET " + data);
        queue.add(myReq);

    }

}
