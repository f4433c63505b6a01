/*
 * Downloads the user's settings from the "preferences" endpoint and writes them into AppData. load
 * enqueues the request and loadSync runs it on the calling thread, and both hand the response to
 * onResponse. onResponse applies the settings only when the body parses and isResponseOk accepts
 * it, then closes the body and calls onPreferencesSaved in a finally block. A missing numeric key
 * counts as code 0 and a missing defaultAlarm as "015". A missing default list or calendar leaves
 * that setting unchanged.
 */
package com.bratavo.me.api.preferences;

import android.content.Context;
import android.content.res.Resources;

import com.bratavo.me.R;
import com.bratavo.me.api.ApiCall;
import com.bratavo.me.api.ApiCallback;
import com.bratavo.me.api.HTApi;
import com.bratavo.me.model.HTAlarmTime;
import com.bratavo.me.utils.AppData;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Preferences extends ApiCall {

    private static final Preferences instance = new Preferences();

    public static Preferences getInstance() {
        return instance;
    }

    @Override
    protected String getEndpointPath() {
        return "preferences";
    }

    public void load(final Context context, final ApiCallback.Preferences callback) {

        HttpUrl url = getBaseUrl();
        Request request = new Request.Builder().url(url).build();

        HTApi.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A transport failure still fires onPreferencesSaved, so the callback alone does
                // not show whether anything was applied.
                callback.onPreferencesSaved();
            }

            @Override
            public void onResponse(Response response) {
                Preferences.this.onResponse(context, response, callback);
            }
        });
    }

    /**
     * Settings are written before the callback, so a listener that reads AppData in
     * onPreferencesSaved sees the new values.
     */
    final void onResponse(Context context, Response response, ApiCallback.Preferences callback) {
        try {
            if (response.isSuccessful()) {
                JSONObject body = new JSONObject(response.body().string());
                if (isResponseOk(body)) {
                    applyAll(context, body);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                response.body().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            callback.onPreferencesSaved();
        }
    }

    /**
     * Blocks on network I/O. If execute throws, the callback is still called, as in the
     * asynchronous load.
     */
    public void loadSync(Context context, ApiCallback.Preferences callback) {

        HttpUrl url = getBaseUrl();
        Request request = new Request.Builder().url(url).build();

        try {
            Response response = HTApi.getClient().newCall(request).execute();
            onResponse(context, response, callback);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onPreferencesSaved();
        }
    }

    /**
     * Applies the settings in a fixed order. Each method catches its own JSONException, so one bad
     * key does not stop the others.
     */
    private void applyAll(Context context, JSONObject preferences) {
        applyTimeFormat(context, preferences);
        applyDefaultList(context, preferences);
        applyDefaultCalendar(context, preferences);
        applyWeekStart(context, preferences);
        applyDefaultAlarm(context, preferences);
        applyDefaultDuration(context, preferences);
    }

    private void applyTimeFormat(Context context, JSONObject jsonObject) {
        // A missing key gives code 0, which selects the first entry of time_format_codes.
        int result = 0;
        try {
            result = jsonObject.getInt("timeformat");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Resources resources = context.getResources();
        String[] accepted = resources.getStringArray(R.array.time_format_codes);
        // The server value is used directly as an array index; a code outside time_format_codes
        // leaves the stored setting unchanged.
        if (result >= 0 && result < accepted.length) {
            AppData.setTimeFormat(context, accepted[result]);
        }
    }

    private void applyDefaultList(Context context, JSONObject jsonObject) {
        try {
            String value = jsonObject.getString("deflistPref");
            AppData.setDefaultList(context, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void applyDefaultCalendar(Context context, JSONObject jsonObject) {
        try {
            String value = jsonObject.getString("defcalPref");
            AppData.setDefaultCalendar(context, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void applyWeekStart(Context context, JSONObject jsonObject) {
        int result = 0;
        try {
            result = jsonObject.getInt("weekStart");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Maps server codes to the stored values: 0 to 2, 1 to 1 and 2 to 7. Any other code leaves
        // the setting unchanged, and a missing key counts as code 0.
        switch (result) {
            case 0:
                AppData.setWeekStartsOn(context, 2);
                break;
            case 1:
                AppData.setWeekStartsOn(context, 1);
                break;
            case 2:
                AppData.setWeekStartsOn(context, 7);
                break;
        }
    }

    private void applyDefaultAlarm(Context context, JSONObject jsonObject) {
        // Fallback used when defaultAlarm is absent; it is passed to HTAlarmTime unchanged.
        String result = "015";
        try {
            result = jsonObject.getString("defaultAlarm");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HTAlarmTime alarm = new HTAlarmTime(result);
        AppData.setDefaultEventAlarm(context, alarm);
    }

    private void applyDefaultDuration(Context context, JSONObject jsonObject) {
        int result = 0;
        try {
            result = jsonObject.getInt("defaultDuration");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Maps codes 0 to 3 to 15, 30, 60 and 120, e.g. code 2 stores 60. Any other code leaves
        // the stored duration unchanged.
        switch (result) {
            case 0:
                AppData.setDefaultEventDuration(context, 15);
                break;
            case 1:
                AppData.setDefaultEventDuration(context, 30);
                break;
            case 2:
                AppData.setDefaultEventDuration(context, 60);
                break;
            case 3:
                AppData.setDefaultEventDuration(context, 120);
                break;
        }
    }


}
