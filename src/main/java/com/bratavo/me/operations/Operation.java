/*
 * Picks a Call implementation once, at construction: ApiCall when Utils.isOnline reports a
 * connection, otherwise LocalCall. It then forwards login, register, post, put, delete, fetchAll,
 * get and syncExternalCalendars to that implementation unchanged. The choice stays fixed for the
 * object's life, so switching after a change in connectivity needs a new Operation. Results come
 * back through the listener interfaces declared here, which the fragment passed in implements, or
 * else the context.
 */
package com.bratavo.me.operations;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.bratavo.me.model.Item;
import com.bratavo.me.preferences.AppData;
import com.bratavo.me.utils.Utils;

import org.json.JSONObject;

public class Operation {
	
	Boolean isOnline = true;

    String TAG = "OperationCall";

	AppData userData;
	String id;
	String token;
	
	RequestQueue queue;
	
	Fragment fragment;

	Context context;
	Call myCall;

	public Operation(Context context) {
		super();
		this.context = context;
		if (Utils.isOnline(context)) {
			this.myCall = new ApiCall(context);
		} else {
			this.myCall = new LocalCall(context);
		}
	}
    
    /**
     * The fragment is handed to the chosen Call, so it receives the callbacks instead of the
     * context.
     */
    public Operation(Context context, Fragment fragment) {
        super();
        this.context = context;
        this.fragment = fragment;
        if (Utils.isOnline(context)) {
            this.myCall = new ApiCall(context, fragment);
        } else {
            this.myCall = new LocalCall(context, fragment);
        }
    }

	/**
	 * The flag is passed through unchanged, and LocalCall stores it as withListener.
	 */
	public Operation(Context context, Boolean listener) {
        super();
        this.context = context;
		if (Utils.isOnline(context)) {
			this.myCall = new ApiCall(context, listener);
		} else {
			this.myCall = new LocalCall(context, listener);
		}
    }
	
	public interface LoginListener {
		void onLoginDone(JSONObject result);

		void onLoginError(VolleyError error);
	}

    public interface RegisterListener {
        void onRegisterDone(JSONObject response);
        void onRegisterError(VolleyError error);
    }
	
	public interface FetchAllListener {
		void onFetchAllDone();

		void onFetchAllError(VolleyError error);
	}
	
	public interface SyncExternalListener {
		void onSyncExternalDone(JSONObject result);

		void onSyncExternalError(VolleyError error);
	}

	/**
	 * LocalCall casts its fragment or context to these Post, Put and Delete listeners and calls
	 * only their Done methods.
	 */
	public interface PostListener {
		void onPostDone(Item item);
		void onPostError(VolleyError error);
	}
	
	public interface PutListener {
		void onPutDone(Item item);
		void onPutError(VolleyError error);
	}

	public interface DeleteListener {
		void onDeleteDone(String result);
		void onDeleteError(VolleyError error);
	}

	
	public void login(String mail, String pass) {
        Log.d(TAG, "login de Operation");
		myCall.login(mail, pass);
	}

	public void register(String mail, String pass) {
		myCall.register(mail, pass);
	}
	
	public void post(Item myItem) {
		myCall.post(myItem);
	}

	public void put(Item myItem) {
		myCall.put(myItem);
	}

	public void delete(Item myItem) {
		myCall.delete(myItem);
	}

	public void fetchAll() {
		myCall.fetchAll();
	}

	public void get(String type, String data, int page) {
		myCall.get(type, data, page);
	}
	
	public void fetchTimestamp() {	
	}
	
	public void syncExternalCalendars() {
		myCall.syncExternalCalendars();
	}
}
