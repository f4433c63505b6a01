/*
 * Reads and writes tasks through the server API and converts between its JSON and HTTask. Full
 * loads (fetchAll asynchronous, fetchAllSync blocking) and delta loads since a time
 * (fetchLastSince, blocking) all feed processResponse. processResponse appends each page to the
 * taskList field, reports ids in a deleted array through onTaskError and posts PageInfo.empty() on
 * the bus. It then requests the next page the same way or calls onTasksLoaded once with the
 * gathered list. parseTask is public and is also used by the repeating-task loaders. postSync,
 * updateSync and deleteSync block the calling thread.
 */
package com.bratavo.me.api.task;

import com.bratavo.me.HTApplication;
import com.bratavo.me.api.ApiCall;
import com.bratavo.me.api.ApiCallback;
import com.bratavo.me.api.HTApi;
import com.bratavo.me.api.PageInfo;
import com.bratavo.me.database.contract.NoteContract;
import com.bratavo.me.model.HTEnergy;
import com.bratavo.me.model.HTItem;
import com.bratavo.me.model.HTNote;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.model.HTTag;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.model.HTTime;
import com.bratavo.me.model.TempIdMaker;
import com.bratavo.me.utils.TimeUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task extends ApiCall {
    /**
     * One shared instance, so every fetch shares the taskList field below.
     */
    private static final Task instance = new Task();

    public static Task getInstance() {
        return instance;
    }

    /**
     * Result list of the running chain. Each call to fetchAll, fetchAllSync or fetchLastSince
     * replaces it, and every page handled afterwards adds to the current one.
     */
    ArrayList<HTTask> taskList;

    /**
     * Returns at once; the callback later receives the list from an OkHttp worker thread.
     */
    public void fetchAll(final ApiCallback.Task callback) {
        taskList = new ArrayList<>();
        fetchPage(0, callback);
    }

    private void fetchPage(final int page, final ApiCallback.Task callback) {
        HttpUrl.Builder urlBuilder = newBaseUrlBuilder();
        // The URL is the base plus alltasks, with id, token and page as query parameters; page 2,
        // for example, ends in alltasks?id=...&token=...&page=2.
        urlBuilder.addPathSegment("alltasks").addQueryParameter("id", getUserId()).addQueryParameter("token", getAuthToken())
                .addQueryParameter("page", String.valueOf(page));
        HttpUrl url = urlBuilder.build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        HTApi.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A connection failure on any page ends the chain with the tasks from earlier
                // pages.
                callback.onTasksLoaded(taskList);
            }

            @Override
            public void onResponse(Response response) {
                handleResponse(response, page, callback, false);
            }
        });
    }

    /**
     * Blocking variant: the callback has run by the time this returns.
     */
    public void fetchAllSync(final ApiCallback.Task callback) {
        taskList = new ArrayList<>();
        fetchPageSync(0, callback);
    }

    private void fetchPageSync(final int page, final ApiCallback.Task callback) {
        HttpUrl.Builder urlBuilder = newBaseUrlBuilder();
        urlBuilder.addPathSegment("alltasks").addQueryParameter("id", getUserId()).addQueryParameter("token", getAuthToken())
                .addQueryParameter("page", String.valueOf(page));
        HttpUrl url = urlBuilder.build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        try {
            Response response = HTApi.getClient().newCall(request).execute();
            // Reaches fetchPageSync again through processResponse, one nested call per further
            // page.
            handleResponse(response, page, callback, true);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onTasksLoaded(taskList);
        }
    }

    /**
     * Entry for full loads: delta is false, so lastDisplayedTaskDate goes unused and the sync flag
     * alone picks how the next page is fetched.
     */
    final void handleResponse(Response response, int page, ApiCallback.Task callback, boolean sync) {
        processResponse(response, page, callback, sync, false, 0);
    }

    /**
     * Shared page handler. When delta is true, the next page goes to fetchLastSincePage with the
     * same time, whatever sync says; otherwise sync picks fetchPageSync or fetchPage.
     * onTasksLoaded fires once per chain: on the last page, or on a non-2xx status, an I/O error
     * or a JSON error.
     */
    private void processResponse(Response response, int page, ApiCallback.Task callback,
                                    boolean sync, boolean delta, long lastDisplayedTaskDate) {
        try {
            if (!response.isSuccessful()) {
                try {
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onTasksLoaded(taskList);
                return;
            }
            String responseBody = response.body().string();
            JSONObject jsonObject = new JSONObject(responseBody);
            // Processing continues only when isResponseOk returns true. Otherwise the method
            // returns without calling the callback.
            if (!isResponseOk(jsonObject)) {
                return;
            }
            parseTasks(jsonObject, taskList);
            // The deleted array is optional. When present, its entries reach onTaskError before
            // the next page is requested or the list is delivered.
            if (jsonObject.has("deleted")) {
                notifyDeleted(callback, jsonObject.getJSONArray("deleted"));
            }

            // hasMore is read before the body is closed, since the next step depends only on this
            // page.
            boolean hasMore = hasMorePages(jsonObject);
            HTApplication.getBus().post(PageInfo.empty());

            try {
                response.body().close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (hasMore) {
                if (delta) {
                    fetchLastSincePage(lastDisplayedTaskDate, page + 1, callback);
                } else if (sync) {
                    fetchPageSync(page + 1,callback);
                } else {
                    fetchPage(page + 1, callback);
                }
            } else {
                callback.onTasksLoaded(taskList);
            }
        } catch (IOException e) {
            e.printStackTrace();
            callback.onTasksLoaded(taskList);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onTasksLoaded(taskList);
        }
    }

    /**
     * Calls onTaskError once per entry, in array order, passing optString's text for that entry.
     */
    private void notifyDeleted(ApiCallback.Task callback, JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            callback.onTaskError(array.optString(i));
        }
    }



    /**
     * A missing data array adds nothing; an element whose parseTask throws JSONException is logged
     * and skipped.
     */
    private static void parseTasks(JSONObject jsonObject, ArrayList<HTTask> taskList) {
        JSONArray jsonArray;
        try {
            jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tagJsonObject = jsonArray.getJSONObject(i);
                try {
                    HTTask task = parseTask(tagJsonObject);
                    taskList.add(task);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps one task object to an HTTask. These keys are required, and their absence throws
     * JSONException: _id.$id, title, position, list, dued, due, energy, time, repeating,
     * repeatingDate, starred, description, subtask, completed, completedDate, scheduled, schedule
     * and repeatingTask. The note, tags, overdue and hidesubtasks keys may be missing.
     */
    public static HTTask parseTask(JSONObject taskJsonObject) throws JSONException {
        String id = taskJsonObject.getJSONObject("_id").getString("$id");
        String title = taskJsonObject.getString("title");
        int position = taskJsonObject.getInt("position");
        String label = taskJsonObject.getString("list");
        boolean hasDueDate;

        // dued must be present and numeric, but whether the task has a due date is decided by the
        // due string alone.
        int dued = taskJsonObject.getInt("dued");
        if (dued > 0);
        String dueDateString = taskJsonObject.getString("due");
        Date dueDate = null;

        // 0000-00-00 marks an absent date in every date field. Any other value must be
        // yyyy-[m]m-[d]d text, since Date.valueOf otherwise throws IllegalArgumentException rather
        // than JSONException.
        if (dueDateString.equals("0000-00-00")) {
            hasDueDate = false;
        } else {
            hasDueDate = true;
            dueDate = Date.valueOf(dueDateString);
        }
        // energy, time and repeating arrive as integers, and time counts minutes.
        HTEnergy energy = HTEnergy.fromValue(taskJsonObject.getInt("energy"));
        HTTime time = HTTime.fromMinutes(taskJsonObject.getInt("time"));
        HTRepeating repeating = HTRepeating.fromValue(taskJsonObject.getInt("repeating"));
        String repeatingDateString = taskJsonObject.getString("repeatingDate");
        Date repeatingDate;
        if (repeatingDateString.equals("0000-00-00")) {
            repeatingDate = null;
        } else {
            repeatingDate = Date.valueOf(repeatingDateString);
        }
        HTNote note = parseNote(taskJsonObject);
        boolean starred = taskJsonObject.getInt("starred") > 0;
        String description = taskJsonObject.getString("description");
        String parentId = taskJsonObject.getString("subtask");

        // completed may be a JSON boolean or an integer, where above 0 means done; any other type,
        // such as a string, counts as not completed.
        Object completedNode = taskJsonObject.get("completed");
        boolean completed;
        if (completedNode instanceof Boolean) {
            completed = ((Boolean) completedNode).booleanValue();
        } else if (completedNode instanceof Integer) {
            completed = ((Integer) completedNode).intValue() > 0;
        } else {
            completed = false;
        }
        String doneDateString = taskJsonObject.getString("completedDate");
        Date doneDate;
        if (doneDateString.equals("0000-00-00")) {
            doneDate = null;
        } else {
            doneDate = Date.valueOf(doneDateString);
        }

        boolean scheduled = (taskJsonObject.getInt("scheduled") > 0);
        String reminderString = taskJsonObject.getString("schedule");
        Date reminderDate;
        if (reminderString.equals("0000-00-00")) {
            reminderDate = null;
        } else {
            reminderDate = Date.valueOf(reminderString);
        }
        // A missing overdue key counts as 0 missed repeats.
        int  missedRepeats = taskJsonObject.has("overdue") ?
                taskJsonObject.getInt("overdue") : 0;
        // expanded defaults to true. When hidesubtasks is present, a value above 0 makes it true
        // and 0 makes it false, matching toJson, which writes 1 for an expanded task.
        boolean expanded = true;
        if (taskJsonObject.has("hidesubtasks")) {
            expanded = taskJsonObject.getInt("hidesubtasks") > 0;
        }
        String repeatingTaskId = taskJsonObject.getString("repeatingTask");

        HTTask task = new HTTask(id, title, position, hasDueDate, dueDate, energy,
                time, repeating, repeatingDate, note, starred, description, parentId, label,
                completed, doneDate, scheduled, reminderDate, missedRepeats, expanded,
                repeatingTaskId, HTItem.Action.SYNC);

        // Tags are added after construction and their errors are caught, so a task with a missing
        // or broken tags array still parses.
        parseTags(taskJsonObject, task);
        return task;
    }

    /**
     * Each tag is built from its description only, without the _id that Tag.parseTag reads.
     */
    private static void parseTags(JSONObject jsonObject, HTTask task) {
        JSONArray jsonArray;
        try {
            jsonArray = jsonObject.getJSONArray("tags");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tagJsonObject = jsonArray.getJSONObject(i);
                try {
                    task.addTag(new HTTag(tagJsonObject.getString("description")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when note is absent or lacks title, description or date. The note takes the
     * task's own id, and its content is trimmed of surrounding whitespace.
     */
    private static HTNote parseNote(JSONObject taskJsonObject) {
        HTNote note = null;
        try {
            JSONObject noteJsonObject = taskJsonObject.getJSONObject("note");
            String title = noteJsonObject.getString("title");
            String content = noteJsonObject.getString("description").trim();
            Date date = Date.valueOf(noteJsonObject.getString("date"));
            String id = taskJsonObject.getJSONObject("_id").getString("$id");
            note = new HTNote(title, content, date, id);
        } catch (JSONException e) {
        }
        return note;
    }


    @Override
    protected String getEndpointPath() {
        return "tasks";
    }

    // Sync tasks methods

    /**
     * Runs synchronously
     */
    public String postSync(HTTask task) {
        // The POST goes to base/task with id and token query parameters; the created task's id is
        // read from the response's _id.$id.
        HttpUrl.Builder urlBuilder = newBaseUrlBuilder();
        urlBuilder.addPathSegment("task").addQueryParameter("id", getUserId()).addQueryParameter("token", getAuthToken());
        HttpUrl url = urlBuilder.build();

        String json = toJson(task);

        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(FORM_MEDIA_TYPE, json))
                .build();

        Response response = null;
        try {
            response = HTApi.getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                JSONObject jsonObject = new JSONObject(response.body().string());
                if (isResponseOk(jsonObject)) {
                    String id = jsonObject.getJSONObject("_id").getString("$id");
                    response.body().close();
                    return id;
                }
            }
            response.body().close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every path that does not return the id ends here: a non-2xx status, a rejected response,
        // or an I/O or JSON error. The catch-all close absorbs the NullPointerException raised
        // when execute threw and response stayed null.
        try {
            response.body().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new IllegalStateException("Something went wrong when posting synchronously");
    }

    /**
     * Writes each task field the server takes, with absent dates as 0000-00-00 and flags as 1 or
     * 0. A JSONException from put stops the filling, and the fields written before it are still
     * returned.
     */
    private static String toJson(HTTask task) {
        JSONObject taskJsonObject = new JSONObject();
        try {
            // Ids for which TempIdMaker.isTempId is true are left out of the body.
            if (!TempIdMaker.isTempId(task.getId())) {
                taskJsonObject.put("_id", task.getId());
            }
            taskJsonObject.put("title", task.getTitle());
            taskJsonObject.put("dued", task.hasDueDate() ? 1 : 0);
            if (task.hasDueDate()) {
                taskJsonObject.put("due", TimeUtils.formatDate(task.getDueDate()));
            } else {
                taskJsonObject.put("due", "0000-00-00");
            }
            // creationDate is always sent as 0000-00-00.
            taskJsonObject.put("creationDate", "0000-00-00");
            taskJsonObject.put("list", task.getLabel());
            taskJsonObject.put("repeating", task.getRepeating().getValue());
            // repeatingDate comes from getStartDate, and only when the task repeats.
            if (task.getRepeating() != HTRepeating.NEVER) {
                taskJsonObject.put("repeatingDate", TimeUtils.formatDate(task.getStartDate()));
            } else {
                taskJsonObject.put("repeatingDate", "0000-00-00");
            }
            taskJsonObject.put("position", task.getPosition());

            JSONArray tagJsonArray = new JSONArray();
            List<HTTag> tagList = task.getTags();
            if (tagList != null) {
                for (HTTag tag : tagList) {
                    JSONObject tagJsonObject = new JSONObject();
                    tagJsonObject.put("description", tag.getName());
                    tagJsonArray.put(tagJsonObject);
                }
            }
            taskJsonObject.put("tags", tagJsonArray);

            // A task without a note still sends note, as an empty object.
            JSONObject noteJsonObject = new JSONObject();
            HTNote note = task.getNote();
            if (note != null) {
                noteJsonObject.put("title", note.getTitle());
                noteJsonObject.put("description", note.getContent());
                noteJsonObject.put("date", NoteContract.formatDate(note.getDate().getTime()));
            }
            taskJsonObject.put("note", noteJsonObject);

            taskJsonObject.put("description", task.getDescription());
            taskJsonObject.put("starred", task.isFlagged() ? 1 : 0);
            taskJsonObject.put("completed", task.isDone() ? 1 : 0);
            if (task.isDone()) {
                taskJsonObject.put("completedDate",
                        TimeUtils.formatDate(task.getDoneDate()));
            } else {
                taskJsonObject.put("completedDate", "0000-00-00");
            }
            taskJsonObject.put("hidesubtasks", task.isExpanded() ? 1 : 0);
            // overdued is the 0/1 flag and overdue the count. Three missed repeats give overdued 1
            // and overdue 3; none gives 0 and 0.
            taskJsonObject.put("overdued", task.countMissedRepeats() > 0 ? 1 : 0);
            taskJsonObject.put("overdue", task.countMissedRepeats());
            // subtask holds the parent id, or the string 0 for a task without a parent.
            taskJsonObject.put("subtask", task.hasParent() ? task.getParentId() : "0");
            taskJsonObject.put("repeatingTask", task.getRepeatParentId());
            taskJsonObject.put("time", task.getTime().getMinutes());
            taskJsonObject.put("energy", task.getEnergy().getValue());
            taskJsonObject.put("ends", 0);
            taskJsonObject.put("scheduled", task.isScheduled() ? 1 : 0);
            if (task.isScheduled()) {
                taskJsonObject.put("schedule", TimeUtils.formatDate(task.getReminderDate()));
            } else {
                taskJsonObject.put("schedule", "0000-00-00");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return taskJsonObject.toString();
    }

    /**
     * PUT to base/task/{task id} with id and token query parameters. An I/O error becomes
     * IllegalStateException, while a body that is not JSON is only logged and the method returns
     * normally.
     */
    public void updateSync(HTTask task) {
        HttpUrl.Builder urlBuilder = newBaseUrlBuilder();
        urlBuilder.addPathSegment("task").addPathSegment(task.getId()).addQueryParameter("id", getUserId()).addQueryParameter("token", getAuthToken());
        HttpUrl url = urlBuilder.build();

        String json = toJson(task);

        Request request = new Request.Builder()
                .url(url)
                .put(RequestBody.create(FORM_MEDIA_TYPE, json))
                .build();

        try {
            Response response = HTApi.getClient().newCall(request).execute();

            JSONObject jsonObject = new JSONObject(response.body().string());

            isResponseOk(jsonObject);

            response.body().close();

        } catch (IOException e) {
            throw new IllegalStateException("Something went wrong when updating synchronously");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * DELETE to the same task/{id} URL as updateSync, with the same error handling.
     */
    public void deleteSync(HTTask task) {
        HttpUrl.Builder urlBuilder = newBaseUrlBuilder();
        urlBuilder.addPathSegment("task").addPathSegment(task.getId()).addQueryParameter("id", getUserId()).addQueryParameter("token", getAuthToken());
        HttpUrl url = urlBuilder.build();

        Request request = new Request.Builder()
                .url(url)
                .delete()
                .build();

        try {
            Response response = HTApi.getClient().newCall(request).execute();

            JSONObject jsonObject = new JSONObject(response.body().string());

            isResponseOk(jsonObject);

            response.body().close();

        } catch (IOException e) {
            throw new IllegalStateException("Something went wrong when deleting synchronously");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //DELTA =================================

    public void fetchLastSince(long time, final ApiCallback.Task callback) {
        // Delta load: resets the shared list and fetches, on the calling thread, the tasks the
        // server returns for lasttasks/{time}. The callback has run when this returns.
        taskList = new ArrayList<>();
        fetchLastSincePage(time, 0, callback);
    }

    private void fetchLastSincePage(long time, final int page, final ApiCallback.Task callback) {
        HttpUrl.Builder urlBuilder = newBaseUrlBuilder();
        // time is a path segment, not a query parameter, and later pages keep it:
        // lasttasks/t?page=0, then lasttasks/t?page=1.
        urlBuilder.addPathSegment("lasttasks").addPathSegment(String.valueOf(time)).addQueryParameter("id", getUserId())
                .addQueryParameter("token", getAuthToken()).addQueryParameter("page", String.valueOf(page));
        HttpUrl url = urlBuilder.build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        try {
            Response response = HTApi.getClient().newCall(request).execute();
            // sync and delta are both true, and time is passed on as lastDisplayedTaskDate, which
            // routes the next page back to this method.
            processResponse(response, page, callback, true, true, time);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onTasksLoaded(taskList);
        }
    }

}
