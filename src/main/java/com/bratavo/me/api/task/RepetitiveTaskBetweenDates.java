/*
 * Fetches, on the calling thread, all tasks between two dates and returns them in server order. It
 * follows pages until the server reports none left. getBetween starts at page 0. fetchPage appends
 * the two formatted dates as path segments after the page URL, parses the data array into the one
 * result list and calls itself for the next page.
 */
package com.bratavo.me.api.task;

import com.bratavo.me.api.ApiCall;
import com.bratavo.me.api.HTApi;
import com.bratavo.me.model.HTTask;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepetitiveTaskBetweenDates extends ApiCall {
    private static final RepetitiveTaskBetweenDates instance = new RepetitiveTaskBetweenDates();

    public static RepetitiveTaskBetweenDates getInstance() {
        return instance;
    }


    public List<HTTask> getBetween(Date startDate, Date endDate) {
        List<HTTask> taskList = new ArrayList<>();
        fetchPage(taskList, startDate, endDate, 0);
        return taskList;
    }

    private void fetchPage(List<HTTask> taskList, Date startDate, Date endDate, int page) {
        HttpUrl.Builder urlBuilder = pageUrlBuilder(page);
        String startDateString = formatDate(startDate);
        String endDateString = formatDate(endDate);
        // The start date segment comes before the end date segment; both are produced by
        // formatDate.
        urlBuilder.addPathSegment(startDateString).addPathSegment(endDateString);

        HttpUrl url = urlBuilder.build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        Response response = null;
        try {
            response = HTApi.getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                JSONObject jsonObject = new JSONObject(response.body().string());
                if (isResponseOk(jsonObject)) {
                    parseTasks(taskList, jsonObject);
                    boolean hasMore = hasMorePages(jsonObject);

                    try {
                        response.body().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The recursive call sits inside this try, so a failure on a later page stops
                    // paging but keeps the tasks from earlier pages.
                    if (hasMore) {
                        fetchPage(taskList, startDate, endDate, page + 1);
                    }
                } else {
                    response.body().close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Catch-all close: covers a null response after a failed execute, and a body already
        // closed above.
        try {
            response.body().close();
        } catch (Exception e) {
        }
    }

    /**
     * Eight digits, year then zero-padded month and day with no separators, in the JVM's default
     * time zone; a new formatter is made on each call.
     */
    private String formatDate(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        return simpleDateFormat.format(date);
    }

    /**
     * A missing data array adds nothing and is not logged; an element that fails Task.parseTask is
     * logged and skipped.
     */
    private void parseTasks(List<HTTask> taskList, JSONObject jsonObject) {
        JSONArray jsonArray;
        try {
            jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tagJsonObject = jsonArray.getJSONObject(i);
                try {
                    HTTask task = Task.parseTask(tagJsonObject);
                    taskList.add(task);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
        }
    }


    @Override
    protected String getEndpointPath() {
        return "task";
    }

}
