/*
 * Loads, in one blocking request, the tasks the server lists for a repeating task and returns them
 * as a new list. getAll builds the paged path URL from the task's id for page 0 only, parses the
 * body as a JSON array and fills the list through addTasks. On any failure the list comes back
 * empty or partly filled.
 */
package com.bratavo.me.api.task;

import com.bratavo.me.api.ApiCall;
import com.bratavo.me.api.HTApi;
import com.bratavo.me.model.HTTask;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepetitiveTask extends ApiCall {
    private static final RepetitiveTask instance = new RepetitiveTask();

    public static RepetitiveTask getInstance() {
        return instance;
    }

    /**
     * Runs on the calling thread and never returns null.
     */
    public List<HTTask> getAll(HTTask repeatTask) {
        List<HTTask> taskList = new ArrayList<>();
        fetchPage(taskList, repeatTask, 0);
        return taskList;
    }

    /**
     * Only page 0 is requested. The body is parsed as a top-level JSON array before response.isSuccessful()
     * is checked.
     */
    private void fetchPage(List<HTTask> taskList, HTTask repeatedTask, int page) {
        HttpUrl url = getPagedPathUrl(repeatedTask.getId(), page);

        Request request = new Request.Builder()
                .url(url)
                .build();

        JSONArray jsonArray;
        Response response = null;
        try {
            response = HTApi.getClient().newCall(request).execute();
            String responseBody = response.body().string();
            jsonArray = new JSONArray(responseBody);
            if (response.isSuccessful()) {
                addTasks(taskList, jsonArray);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Catch-all close, so a null response after a failed execute does not throw.
        try {
            response.body().close();
        } catch (Exception e) {
        }
    }

    /**
     * Each parsed task is inserted at index 0, so the list ends in reverse array order: [A, B, C]
     * becomes [C, B, A]. A bad element stops the loop and keeps the tasks added before it.
     */
    private void addTasks(List<HTTask> taskList, JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tagJsonObject = jsonArray.getJSONObject(i);
                taskList.add(0, Task.parseTask(tagJsonObject));
            }
        } catch (JSONException e) {
        }
    }


    @Override
    protected String getEndpointPath() {
        return "repetitivetasks";
    }
}
