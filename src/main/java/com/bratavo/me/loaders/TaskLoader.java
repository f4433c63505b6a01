package com.bratavo.me.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.bratavo.me.database.TaskTable;
import com.bratavo.me.model.Task;
import com.bratavo.me.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

/**
 * Loads tasks either through a raw TaskTable query or for a list/today view; only the view path is
 * ranked by orderTasks.
 */
public class TaskLoader extends AsyncTaskLoader<ArrayList<Task>> {

    private static final String TAG = "LeftMenuLoader";
    private static final boolean DEBUG = true;

    private ArrayList<Task> allTasks;
    /**
     * List being built by the load thread; read and written only inside loadInBackground.
     */
    private ArrayList<Task> loadingTasks;
    private Context context;
    /**
     * Defaults to "" so the list/today constructor takes the view branch.
     */
    private String query = "";
    private String listId;
    /**
     * null is read as true, meaning the today view.
     */
    private Boolean isToday;

    public TaskLoader(Context context, String query) {
        super(context);
        this.context = context;
        this.query = query;
    }

    public TaskLoader(Context context, String listId, Boolean isToday) {
        super(context);
        this.context = context;
        this.listId = listId;
        this.isToday = isToday;
    }

    @Override
    public ArrayList<Task> loadInBackground() {
        // The list is built in loadingTasks, which only the load thread touches; deliverResult
        // then stores the returned list in allTasks.
        loadingTasks = new ArrayList<Task>();

        if (query != "")
            loadingTasks = (ArrayList<Task>) TaskTable.get(context, query);

        else {

            if (isToday == null)
                isToday = true;

            if (!isToday) {
                Cursor myCursor = TaskTable.getTasksToShow(context, listId);

                myCursor.moveToFirst();
                // While have not reached end of list, continue reading data
                // inside of listCursor.
                while (!myCursor.isAfterLast()) {
                    loadingTasks.add(TaskTable.cursorToTask(myCursor));
                    myCursor.moveToNext();
                }
                myCursor.close();
            } else {
                // The today view is not tied to a list, so listId is cleared.
                listId = null;
                String repeatingToShow = TaskTable.getRepeatingToShow(context, null);
                // AND binds tighter than OR, so every id in repeatingToShow is included whatever
                // its due date or state. The other rows must be dated, non-repeating, open, and
                // due today or earlier. Dates are compared as strings, so both sides must share
                // the same zero-padded year-month-day layout.
                Cursor myCursor = TaskTable.getCursorOrderByPosition(context, "due <= '" + DateUtils.getTodayString()
                        + "' AND due <> '0000-00-00' AND repeating = 0 AND completed = 0 OR _id IN(" + repeatingToShow + ") ");

                myCursor.moveToFirst();
                // While have not reached end of list, continue reading data
                // inside of listCursor.
                while (!myCursor.isAfterLast()) {
                    loadingTasks.add(TaskTable.cursorToTask(myCursor));
                    myCursor.moveToNext();
                }
                myCursor.close();
            }

            // ORDER TASKS
            loadingTasks = orderTasks();
        }
        return loadingTasks;
    }

    /**
     * Gives each task an integer key built from the digits today + overdue days (two digits) +
     * position (two digits), negated when overdue, then sorts ascending. The fixed widths hold
     * only while both counts stay below 100.
     */
    private ArrayList<Task> orderTasks() {
        // Order the list
        for (Task myTask : loadingTasks) {

            // DAYS
            int oveduevalue = 0;
            int overdued = 0;
            // A due of "0000-00-00" means no due date. Such repeating tasks use their repeating
            // date instead; otherwise the day value stays 0. A positive value counts as overdue
            // below.
            if (!myTask.getDue().equals("0000-00-00"))
                oveduevalue = -(int) DateUtils.getDateDiff(
                        DateUtils.getTodayDate(),
                        DateUtils.getDateFromString(myTask.getDue()),
                        TimeUnit.DAYS);
            else if (myTask.getRepeating() != 0 && !myTask.getRepeatingDate().equals("0000-00-00"))
                oveduevalue = -(int) DateUtils.getDateDiff(DateUtils.getTodayDate(),
                        DateUtils.getDateFromString(myTask.getRepeatingDate()), TimeUnit.DAYS);

            // TODAY
            int today = 0;
            if (myTask.getDue().equals(DateUtils.getTodayString()))
                today = 0;
            else
                today = 1;

            // Check how much overdued
            if (myTask.getDue().equals(DateUtils.getTodayString()) || oveduevalue > 0)
                overdued = oveduevalue + 1;

            // overdued is oveduevalue + 1 for tasks that are due today or overdue, and 0
            // otherwise; a task due today gets 1.
            String overduedN = "";
            if (Math.abs(overdued) < 10)
                overduedN = "0" + String.valueOf(Math.abs(overdued));
            else
                overduedN = String.valueOf(Math.abs(overdued));

            String position = "";
            // Negative positions are ranked by their absolute value.
            if (Math.abs(myTask.getPosition()) < 10)
                position = "0" + Math.abs(myTask.getPosition());
            else
                position = String.valueOf(Math.abs(myTask.getPosition()));

            // Example keys: due today at position 5 gives "00105" = 105; undated at position 12
            // gives "10012" = 10012; oveduevalue 3 at position 2 gives -10402. Overdue tasks
            // therefore come first, most overdue first, then today's tasks, then the rest.
            int orderValue;
            if (oveduevalue > 0)
                orderValue = Integer.parseInt(today + overduedN + position, 10) * (-1);
            else
                orderValue = Integer.parseInt(today + overduedN + position, 10);

            myTask.setOrder(orderValue);
        }

        // Collections.sort is stable, so tasks with equal keys keep the cursor's order.
        Collections.sort(loadingTasks, new CustomComparator());
        return loadingTasks;
    }

    @Override
    public void deliverResult(ArrayList<Task> data) {
        if (isReset()) {
            //  DEBUG
            Log.w(TAG, "+++ Warning! An async query came in while the Loader was reset! +++");

            // Free up the resources associated with the query results
            if (data != null) {
                releaseResources(data);
                return;
            }
        }
        // Hold a reference to the old data, incase we need to clean it up
        ArrayList<Task> oldApps = allTasks;
        allTasks = data;

        if (isStarted()) {
            //  DEBUG
            Log.i(TAG, "+++ Delivering results to the LoaderManager for the ListFragment to display! +++");

            // If the Loader is started and in a 'start' state, deliver the results to the LoaderManager
            super.deliverResult(data);
        }

        // Cleanup resources associated with the old data
        if (oldApps != null && oldApps != data) {
            //  DEBUG
            Log.i(TAG, "+++ Releasing any old data associated with this Loader. +++");
            releaseResources(oldApps);
        }
    }

    /**
     * Starts an asynchronous load of the task data. When the result is ready the callbacks
     * will be called on the UI thread. If a previous load has been completed and is still valid
     * the result may be passed to the callbacks immediately.
     * <p/>
     * Must be called from the UI thread
     */
    @Override
    protected void onStartLoading() {
        // DEBUG
        Log.i(TAG, "+++ onStartLoading() called! +++");

        // If we're currently stored task data, we need to immediately deliver its results to the registered 'listener'
        if (allTasks != null) {
            // DEBUG
            Log.i(TAG, "+++ Delivering previously loaded data to the client...");
            // The same list object comes back through deliverResult, so it is not released.
            deliverResult(allTasks);
        }

        // If the task data was changed since the last time it was loaded or is not currently available, start a load.
        if (takeContentChanged()) {
            // DEBUG
            Log.i(TAG, "+++ A content change has been detected... so force load! +++");
            forceLoad();
        } else if (allTasks == null) {
            // DEBUG
            Log.i(TAG, "+++ The current data is data is null... so force load! +++");
            forceLoad();
        }
    }

    /**
     * Must be called from the UI thread
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible
        // DEBUG
        Log.i(TAG, "+++ onStopLoading() called! +++");
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // DEBUG
        Log.i(TAG, "+++ onReset() called! +++");

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'allTasks'
        if (allTasks != null) {
            // The loader is stopped first, so no running load can deliver after allTasks is
            // cleared.
            releaseResources(allTasks);
            allTasks = null;
        }
    }

    @Override
    public void onCanceled(ArrayList<Task> data) {
        // DEBUG
        Log.i(TAG, "+++ onCanceled() called! +++");
        super.onCanceled(data);

        // The load has been canceled, so we should release the resources associated with 'data'.
        releaseResources(data);
    }

    @Override
    public void forceLoad() {
        // DEBUG
        Log.i(TAG, "+++ forceLoad() called! +++");
        super.forceLoad();
    }

    private void releaseResources(ArrayList<Task> data) {

    }

    /**
     * Ascending by the order key set in orderTasks.
     */
    public class CustomComparator implements Comparator<Task> {
        @Override
        public int compare(Task o1, Task o2) {
            int res = 0;
            if (o1.getOrder() < o2.getOrder())
                res = -1;
            if (o1.getOrder() > o2.getOrder())
                res = 1;
            if (o1.getOrder() == o2.getOrder())
                res = 0;

            return res;
        }
    }
}
