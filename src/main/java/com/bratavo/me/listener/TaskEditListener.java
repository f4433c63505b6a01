/*
 * Handles taps on a task row. Tapping the content opens the task card. Tapping an options button
 * opens a quick-action panel whose rows change the due date, the star flag, the repeat rule or the
 * list, open the editor, or delete the task. Before the panel is shown, onClick binds the
 * completion callback to the fragment if one was given, otherwise to the context. onPutDone and
 * onDeleteDone then report through that callback. Direct edits go through an Operation's put or
 * delete. Date, repeat and list changes pass the task to dialog fragments shown through
 * getDialogFragmentManager, which needs parentActivity, set by the panel listener, when there is
 * no fragment.
 */
package com.bratavo.me.listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bratavo.me.BaseActivity;
import com.bratavo.me.R;
import com.bratavo.me.content.task.NewTask;
import com.bratavo.me.content.task.TaskCard;
import com.bratavo.me.customViews.SelectDateDialog;
import com.bratavo.me.customViews.SelectListDialog;
import com.bratavo.me.database.ContentProviderDb;
import com.bratavo.me.database.ListTable;
import com.bratavo.me.database.TaskTable;
import com.bratavo.me.model.Item;
import com.bratavo.me.model.Task;
import com.bratavo.me.operations.Operation;
import com.bratavo.me.utils.DateUtils;
import com.bratavo.me.utils.QuickPanelUtils;
import com.bratavo.me.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Built with plain constructors and used as a listener; its lookups and dialogs use the context
 * passed in or the tapped view's context.
 */
public class TaskEditListener extends BaseActivity implements View.OnClickListener, Operation.DeleteListener, Operation.PutListener {
    int position;
    String taskID;
    Context context;
    private Dialog dialog;
    /**
     * Assigned only in onClick's options branch. onPutDone and onDeleteDone call it without a null
     * check, so they rely on the panel having been opened first.
     */
    QuickActionTaskListener quickActionTaskListener;
    /**
     * Tasks that share the selected task's list, ordered by position; only the count is used, to
     * set the task's new position.
     */
    Cursor taskFromSameList;
    /**
     * Shared by the repeat picker (action 5) and the list picker (action 6).
     */
    SelectListDialog newFragment;
    SelectDateDialog dueFragment;
    /**
     * Midnight date computed by the tomorrow and next-week actions before it is turned into the
     * due string.
     */
    Date dueDate;
    Fragment fragment;
    DatePicker myDatePicker;
    /**
     * Set from the tapped panel row's context in onItemClick; getDialogFragmentManager casts it to
     * FragmentActivity when fragment is null.
     */
    Activity parentActivity;

    /**
     * Leaves fragment null, so pickers use the host activity's fragment manager and the context
     * itself must implement QuickActionTaskListener.
     */
    public TaskEditListener(int position, String taskID, Context context){
        this.position = position;
        this.taskID = taskID;
        this.context = context;
    }

    /**
     * Argument order differs from the three-argument form: fragment comes before context. Actions
     * 3, 5 and 6 use the fragment's FragmentManager if given, otherwise the host activity's.
     */
    public TaskEditListener(int position, String taskID, Fragment fragment, Context context){
        this.context = context;
        this.position = position;
        this.taskID = taskID;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.task_content:
                Activity host = (Activity) v.getContext();

                // The card intent carries the id under the key id, while the edit action below
                // uses task_id.
                Intent intent = new Intent(v.getContext(), TaskCard.class);
                Bundle b = new Bundle();
                b.putString("id", this.taskID);
                intent.putExtras(b);
                host.startActivity(intent);
                host.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            // Either options id opens the same task panel.
            case R.id.event_options:
            case R.id.task_options:

                Task myTask = TaskTable.getOne(context, "_id = '"+taskID+"'");
                // A repeating value other than 0 blocks all quick actions while offline, so the
                // panel is never shown in that case.
                if(myTask.getRepeating() != 0 && !Utils.isOnline(context)){
                    Toast.makeText(context, context.getResources().getString(R.string.error_modify_offline_task), Toast.LENGTH_SHORT).show();
                }else {
                    View view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.quickpanel_dialog, null);
                    // The cast throws ClassCastException unless the chosen target implements
                    // QuickActionTaskListener, so the hosting fragment or activity must implement
                    // it.
                    if (fragment != null) {
                        this.quickActionTaskListener = (QuickActionTaskListener) fragment;
                    } else {
                        this.quickActionTaskListener = (QuickActionTaskListener) context;
                    }

                    // Panel rows map by index to positions 0 to 8 handled in actionListener.
                    this.dialog = QuickPanelUtils.getDialog(context, view, actionListener, R.array.quickpanel_taskedit_title_array, R.array.quickpanel_taskedit_icon_array);
                    dialog.show();
                }
                break;

        }
    }

    /**
     * Every panel tap first reloads the task, counts the tasks in its list and prepares an
     * Operation and date helpers, even for actions that do not use them, then branches on the row
     * position.
     */
    AdapterView.OnItemClickListener actionListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            dialog.dismiss();

            Activity host = (Activity) view.getContext();
            // Stored for getDialogFragmentManager, which needs an activity when no fragment was
            // given.
            parentActivity = (Activity) view.getContext();

            Intent intent = new Intent(view.getContext(), NewTask.class);
            Bundle b = new Bundle();

            Task myTask = TaskTable.getOne(context, "_id = '"+taskID+"'");

            Uri CONTENT_URI = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, "task");
            // Queries the provider for tasks with the same list id and sets the task's position to
            // one past that count. For example, a list holding 4 tasks, this one included, gives
            // position 5, which any later put or picker carries along.
            taskFromSameList = context.getContentResolver().query(CONTENT_URI, null, "list = '" + myTask.getList() + "'", null, "position");
            myTask.setPosition(taskFromSameList.getCount()+1);

            final Operation newCall = new Operation(context, fragment);

            // cal starts at the current moment; the tomorrow and next-week cases shift it by days,
            // and gc rebuilds that calendar date at midnight.
            Date now = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(now);

            GregorianCalendar gc = new GregorianCalendar();
            Task parentTask;
            Date myDate;
            boolean isSubTask;

            switch (position) {



                case 0:
                    // Due becomes today's date string and dued becomes 1, then the task is saved
                    // through put.
                    myTask.setDue(DateUtils.getTodayString());
                    myTask.setDued(1);
                    newCall.put(myTask);
                    break;

                case 1:
                    // Adding to DAY_OF_YEAR carries into the next month or year, so 31 December
                    // becomes 1 January.
                    cal.add(Calendar.DAY_OF_YEAR, 1);

                    int year  = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day   = cal.get(Calendar.DAY_OF_MONTH);

                    // clear() drops the time fields, so a tap at 15:40 on 10 March stores 11 March
                    // at 00:00.
                    gc.clear();
                    gc.set(year, month, day);

                    dueDate = new Date(gc.getTimeInMillis());
                    myTask.setDue(DateUtils.getDateToString(dueDate));
                    myTask.setDued(1);
                    newCall.put(myTask);

                    break;

                case 2:
                    // Same as tomorrow but seven days ahead; for example, 28 February in a
                    // non-leap year gives 7 March.
                    cal.add(Calendar.DAY_OF_YEAR, 7);
                    int week_year  = cal.get(Calendar.YEAR);
                    int week_month = cal.get(Calendar.MONTH);
                    int week_day   = cal.get(Calendar.DAY_OF_MONTH);

                    gc.clear();
                    gc.set(week_year, week_month, week_day);

                    dueDate = new Date(gc.getTimeInMillis());
                    myTask.setDue(DateUtils.getDateToString(dueDate));
                    myTask.setDued(1);
                    newCall.put(myTask);

                    break;


                case 3:
                    // Any task whose repeating value is above 0 is refused here with a warning,
                    // whatever its advanced flag.
                    if((myTask.getRepeating() > 0 && myTask.getAdvanced() == 0)||(myTask.getRepeating() > 0)){
                        Toast.makeText(context, context.getResources().getString(R.string.task_warning1), Toast.LENGTH_SHORT).show();
                    }else{

                        parentTask = new Task();
                        isSubTask = false;

                        // A subtask field other than "0" holds the parent's id; the parent is
                        // loaded so the date dialog receives both tasks.
                        if(!myTask.getSubtask().equals("0")){
                            parentTask = TaskTable.getOne(context, "_id='" + myTask.getSubtask() + "'");
                            isSubTask = true;
                        }

                        // If task has due = "00-00-00" we have to get today's date (else, if you click the calendar, it choose 30/11/-0001 for example)
                        if(myTask.getDue().equals("0000-00-00")){
                            myDate = DateUtils.getTodayDate();
                        }else{
                            myDate = DateUtils.getDateFromString(myTask.getDue());
                        }


                        if(isSubTask) {
                            // Subtasks use the five-argument dialog form that also takes the
                            // parent; both forms pass "start" and the resolved date.
                            dueFragment = new SelectDateDialog("start", myDate, parentTask, myTask, myTask);
                        }else{
                            dueFragment = new SelectDateDialog("start", myDate, myTask);
                        }
                        // Uses the fragment's FragmentManager if given, otherwise the host
                        // activity's.
                        dueFragment.show(getDialogFragmentManager(), "datePicker");
                    }
                    break;

                case 4:

                    // Toggles the star: 1 becomes 0 and any other value becomes 1, then the task
                    // is saved.
                    if(myTask.getStarred()==1){
                        myTask.setStarred(0);
                    }else{
                        myTask.setStarred(1);
                    }
                    newCall.put(myTask);
                    break;



                case 5:
                    // Repeat options are blocked for a task that has subtasks or is itself a
                    // subtask.
                    if(myTask.hasSubTasks(context) || !myTask.getSubtask().equals("0")){
                        Toast.makeText(context, context.getResources().getString(R.string.has_subtasks), Toast.LENGTH_SHORT).show();
                    }else{
                        if(myTask.getAdvanced()==0){ // if repeating is advanced we can't show options
                            if(myTask.getRepeating() == 6){ // if task repeats as never
                                // A value of 6 preselects row 5 rather than 6; any other value
                                // preselects the row equal to itself, so 2 preselects row 2.
                                newFragment = new SelectListDialog(R.string.repeating_dialog_title, R.id.textRepeat, R.array.repeatingArray, myTask, 5);

                            }else{ // repeats as other option
                                newFragment = new SelectListDialog(R.string.repeating_dialog_title, R.id.textRepeat, R.array.repeatingArray, myTask, myTask.getRepeating());
                            }
                            newFragment.show(getDialogFragmentManager(), "Repeating");
                        }else{
                            Toast.makeText(context, context.getResources().getString(R.string.options_blocked_text), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                case 6:

                    // Clean subTask field so as to let user choose list
                    myTask.setSubtask("0");

                    CONTENT_URI = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, "list");
                    // Offers lists that are not deleted and not stacks, excluding the all, today,
                    // upcoming and calendar icons, in position order. ListTable.getPosition
                    // applies the same filter to find the current list's index, so that list is
                    // preselected.
                    Cursor valuesCursor = context.getContentResolver().query(CONTENT_URI, null, "deleted <> 1 AND icon<>'all' AND icon<>'today' AND icon<>'upcoming' AND icon<>'calendar' AND isStack<>1 ", null, "position");

                    valuesCursor.moveToFirst();
                    newFragment = new SelectListDialog(R.string.list_dialog_title, R.id.default_list_layout, valuesCursor, myTask, ListTable.getPosition(context, "deleted <> 1 AND icon<>'all' AND icon<>'today' AND icon<>'upcoming' AND icon<>'calendar'  AND isStack<>1 ", myTask.getList()));
                    newFragment.show(getDialogFragmentManager(), "List");

                    break;

                case 7:
                    // A repeating task gets a choice dialog: item 0 deletes this task and item 1
                    // deletes the task named by its repeating-task field. Any other task gets a
                    // confirm dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogHT);
                    String[] repeatingArray;
                    if (myTask.getRepeating() > 0) {
                        Task myTaskMaster = TaskTable.getOne(context, "_id = '" + myTask.getRepeatingTask() + "'");
                        repeatingArray = view.getContext().getResources().getStringArray(R.array.repeatingAdvanced);

                        builder.setTitle(view.getContext().getResources().getString(R.string.repeating_dialog_title));
                        builder.setCancelable(true);
                        // Preselects the row at the task's repeating value; a tap deletes at once
                        // and closes the dialog.
                        builder.setSingleChoiceItems(repeatingArray, myTask.getRepeating(),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int item) {

                                        switch (item) {
                                            case 0:
                                                newCall.delete(myTask);
                                                break;
                                            case 1:
                                                newCall.delete(myTaskMaster);
                                                break;
                                        }
                                        dialog.dismiss();
                                    }

                                });
                        builder.setNegativeButton(view.getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    } else {
                        builder.setTitle(context.getResources().getString(R.string.task_delete_text));
                        builder.setNeutralButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // si se elige cancelar, no hacemos nada.
                            }
                        });
                        // Only the positive button deletes; the neutral button just closes the
                        // dialog.
                        builder.setPositiveButton(context.getResources().getString(R.string.delete_task), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                newCall.delete(myTask);
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert12 = builder.create();
                        alert12.show();
                    }
                    break;

                case 8:

                    // Opens the full editor, passing the id under task_id with quickAction set to
                    // edit.
                    intent = new Intent(view.getContext(), NewTask.class);
                            b = new Bundle();
                            b.putString("task_id", taskID);
                            b.putString("quickAction", "edit");
                            intent.putExtras(b);
                            host.startActivity(intent);
                            host.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    break;

            }
        }
    };


    /** Methods to edit Task. */
    public void onDeleteDone(String response){
        // Works only after a panel was opened, because the callback is bound in onClick.
        quickActionTaskListener.onTaskQuickActionDone();
    }

    public void onDeleteError(VolleyError error){

    }

    public void onPutDone(Item myItem){
        // The saved item is not inspected; the listener is simply told that the action finished.
        quickActionTaskListener.onTaskQuickActionDone();
    }

    public void onPutError(VolleyError error){

    }

    /**
     * Prefers the given fragment's manager. Otherwise it casts parentActivity, so it must run
     * after onItemClick has set that field, and the activity must be a FragmentActivity.
     */
    private FragmentManager getDialogFragmentManager() {
        if (fragment != null) {
            return fragment.getFragmentManager();
        }
        return ((FragmentActivity) parentActivity).getSupportFragmentManager();
    }

    /**
     * Implemented by whichever fragment or context receives results; only onTaskQuickActionDone is
     * called in this class.
     */
    public interface QuickActionTaskListener{
        public void onTaskQuickActionDone();
        public void onTaskQuickActionError();
    }
}
