/*
 * Creates a new task or edits an existing one, then returns the task to the calling screen as a
 * result. onCreate reads the intent extras. A non-empty "task_id" loads the stored task into the
 * form and points the OK button at a put. Otherwise the title and list are filled from the extras
 * or the default list, and the OK button is pointed at a post. Dialog callbacks for dates, tags,
 * lists and choice arrays write straight into the shared myTask and its views. Operation's done
 * callbacks finish the screen through onBackPressed, which picks the result code.
 */
package com.bratavo.me.content.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.bratavo.me.BaseActivity;
import com.bratavo.me.R;
import com.bratavo.me.customViews.SelectDateDialog;
import com.bratavo.me.customViews.SelectListDialog;
import com.bratavo.me.customViews.TagDialog;
import com.bratavo.me.database.ContentProviderDb;
import com.bratavo.me.database.ListTable;
import com.bratavo.me.database.TaskTable;
import com.bratavo.me.helpers.TagHelper;
import com.bratavo.me.model.Item;
import com.bratavo.me.model.List;
import com.bratavo.me.model.Tag;
import com.bratavo.me.model.Task;
import com.bratavo.me.operations.Operation;
import com.bratavo.me.preferences.SettingsData;
import com.bratavo.me.utils.ArraySettings;
import com.bratavo.me.utils.DateUtils;
import com.bratavo.me.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Implements the dialog and Operation listener interfaces so each picker and each network call
 * reports back into this activity, which holds the task being built.
 */
public class NewTask extends BaseActivity implements SelectDateDialog.SelectDateListener, TagDialog.TagDialogListener, Operation.PostListener, Operation.PutListener,  SelectListDialog.SelectCursorListener, SelectListDialog.SelectArrayResourceListener {

    String TAG = "New Task";
    /**
     * Extra that selects the mode: a non-empty id means edit an existing task, while null or empty
     * means create one.
     */
    String task_id = "";
    Context context;
    /**
     * Set only by onPutDone, and makes onBackPressed return result code 2 instead of 1.
     */
    boolean refreshOnBack = false;
    // CONTENT TO FILL
    TextView textList, textDueDate, textTags, textStartDate, textRepeating, textEnergy, textTime;
    TableLayout tableTags;
    FrameLayout layoutTags;
    TableRow rowTag1, rowTag2;
    /**
     * myTags collects every tag shown by fillTags and is copied into the task on save; tagList
     * keeps the tags read from the stored task in inflateTask.
     */
    ArrayList<Tag> myTags = new ArrayList<>(), tagList;

    EditText editTitle, editDescription;

    /**
     * Initial values for the date pickers, today unless the loaded task has stored dates.
     */
    Date dueDate, startDate;
    List myList;

    /**
     * parentTask is loaded only when myTask belongs to a parent, and is handed to the date dialogs
     * together with myTask.
     */
    Task parentTask, myTask;
    ToggleButton switchStar;
    /**
     * Query of tasks in the target list; only its row count is used, to compute the new task's
     * position.
     */
    Cursor taskFromSameList;
    Boolean isSubTask = false, isEditing = false;

    private SettingsData settings;

    /**
     * Records that the task was repeating when loaded, which makes the put path ask whether to
     * change the whole series.
     */
    boolean wasRepeating = false;

    /**
     * Optional extra that opens one dialog straight away; "duedate" also saves the task as soon as
     * a date is picked.
     */
    String quickAction, listDescription;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_edit);

        context = this;

        getViews();
        // Empty task for the create path; inflateTask replaces it when editing.
        myTask = new Task();
        Bundle b = getIntent().getExtras();

        task_id = b.getString("task_id");
        settings = new SettingsData(this);

        if (task_id != null && !task_id.equals("")) {
            isEditing = true;
            // Loads the stored task before the OK button is pointed at put, so the form starts
            // from the stored values.
            inflateTask(task_id);
            setButtonToPut();
        } else {

            if (b.getString("title") != null) {
                myTask.setTitle(b.getString("title"));
            }
            editTitle.setText(b.getString("title"));
            myTask.setList(b.getString("list_id"));
            listDescription = b.getString("list_description");
            // A list description from the caller takes priority; otherwise the list configured in
            // settings, if any, becomes the target list.
            if (listDescription != null && !listDescription.equals("")) {
                textList.setText(listDescription);
                myTask.setList(b.getString("list_id"));
            }
            else if (!settings.getDefaultList().equals("")) {
                List myList = ListTable.getOne(this, "_id = '"+ settings.getDefaultList() +"'");
                textList.setText(myList.getDescription());
                myTask.setList(myList.getId().toString());
            }
            // Pickers open at today's date until the user chooses another one.
            dueDate = DateUtils.getTodayDate();
            startDate = DateUtils.getTodayDate();
            setButtonToPost();

        }

        // A subtask value other than "0" holds the parent's id, so the parent is looked up and the
        // date dialogs get subtask mode.
        if (!myTask.getSubtask().equals("0")) {
            parentTask = TaskTable.getOne(context, "_id='" + myTask.getSubtask() + "'");
            isSubTask = true;
        }

        // Handles the quick actions "duedate", "repeating" and "list" by opening the matching
        // dialog at once; any exception thrown in this block is caught and ignored, so the
        // listener setup below still runs.
        try {
            quickAction = b.getString("quickAction");
            if (quickAction != null || !quickAction.equals("")) {
                if (quickAction.equals("duedate")) {
                    SelectDateDialog newFragment;
                    if (isSubTask) {
                        newFragment = new SelectDateDialog("due",dueDate,parentTask,myTask);
                    } else {
                        newFragment = new SelectDateDialog("due",dueDate);
                    }
                    newFragment.show(getSupportFragmentManager(), "datePicker");

                } else if (quickAction.equals("repeating")) {
                    showRepeatingDialog();

                } else if (quickAction.equals("list")) {
                    showListDialog();
                }
            }
        } catch (Exception e) {}

        // The layout brings its own OK and cancel buttons, so the action bar is hidden.
        getSupportActionBar().hide();
        setClickListeners();

        findViewById(R.id.cancelbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel goes through onBackPressed so a result intent is still set before
                // finishing.
                onBackPressed();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Points the OK button at creating a task on the server through Operation.post; onPostDone or
     * onPostError reports the outcome.
     */
    private void setButtonToPost() {

        findViewById(R.id.okbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setParamsToTask();
                Uri contentUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, "task");
                // New tasks go to the end of their list: with 4 tasks already in the list,
                // position becomes 5.
                taskFromSameList = context.getContentResolver().query(contentUri, null,"list = '"+ myTask.getList() + "'", null, "position");
                myTask.setPosition(taskFromSameList.getCount()+1);
                // A title and a list are both required before posting.
                if (!myTask.getTitle().equals("")&&!myTask.getList().equals("")) {
                    // Runs after setParamsToTask, so for repeating tasks the chosen start date
                    // replaces the repeating date that setParamsToTask set to today.
                    setAdvancedOptions();
                    Operation newCall = new Operation(NewTask.this);
                    newCall.post(myTask);
                    // Removes the listener so further taps cannot post the same task again while
                    // the request is pending.
                    findViewById(R.id.okbutton).setOnClickListener(null);
                }
                else {
                    Toast.makeText(context, "You have to enter at least the title", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Points the OK button at updating the task through Operation.put, either directly or, for a
     * task that was already repeating and still is, by applying the edits to its series master.
     */
    private void setButtonToPut() {

        findViewById(R.id.okbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setParamsToTask();
                final Operation newCall = new Operation(NewTask.this);


                if (!myTask.getTitle().equals("")) {
                    // A direct put happens when the task was not repeating on load, or when its
                    // repeating value is now 0 or less.
                    if (!wasRepeating || myTask.getRepeating() <= 0) {
                        setAdvancedOptions();
                        newCall.put(myTask);
                    }
                    else {
                        // ASK IF TO CHANGE THE TASKMASTER
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogHT);
                        // The series master is the task whose id is stored in this task's
                        // repeating-task field.
                        final Task myTaskMaster = TaskTable.getOne(context,"_id = '" + myTask.getRepeatingTask() + "'");

                        builder.setTitle(view.getContext().getResources().getString(R.string.repeating_dialog_title));
                        builder.setCancelable(true);
                        builder.setMessage(view.getContext().getResources().getString(R.string.change_all_serie_task));
                        builder.setPositiveButton(view.getContext().getResources().getString(R.string.done),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Copies the edited data onto the master and sends the
                                        // master, not this instance; onPutDone then closes the
                                        // screen.
                                        Task newMaster = myTaskMaster.setDataFrom(myTask);
                                        newCall.put(newMaster);
                                    }
                                });

                        builder.setNegativeButton(view.getContext().getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        AlertDialog alert = builder.create();

                        alert.show();
                        // The OK button is cleared as soon as the dialog is shown, whichever
                        // dialog button is then chosen.
                        findViewById(R.id.okbutton).setOnClickListener(null);
                    }
                }
                else {
                    Toast.makeText(context, "You have to enter at least the title", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * For a repeating task, turns a chosen start date into the repeating date and a chosen due
     * date into the end date (ondate, ends 2). It then clears the plain date fields to
     * "0000-00-00" with their flags at 0 and sets advanced to 1. Example: repeating 3 with
     * scheduled 1 and schedule S gives repeatingDate S, schedule "0000-00-00", scheduled 0,
     * advanced 1. Non-repeating tasks pass through unchanged.
     */
    private void setAdvancedOptions() {
        // setear schedule y dued x repeating_date si tiene recurrencia y habia fecha de vencimiento y/o due estipuladas
        if (myTask.getRepeating() > 0) {
            if (myTask.getScheduled() == 1) {
                myTask.setRepeatingDate(myTask.getSchedule());
                myTask.setScheduled(0);
                myTask.setSchedule("0000-00-00");
                myTask.setAdvanced(1);
            }
            if (myTask.getDued() == 1) {
                myTask.setOndate(myTask.getDue());
                myTask.setDue("0000-00-00");
                myTask.setDued(0);
                myTask.setEnds(2);
                myTask.setAdvanced(1);
            }
        }
    }

    /**
     * Copies the form into myTask just before a post or put. byday is always reset to an empty
     * list, starred becomes 1 or 0 from the toggle, and any nonzero repeating value gets today as
     * its repeating date.
     */
    private void setParamsToTask() {
        myTask.setTitle(editTitle.getText().toString());
        myTask.setDescription(editDescription.getText().toString());
        myTask.setTags(myTags);
        myTask.setByday(new ArrayList<>());
        if (switchStar.isChecked()) {
            myTask.setStarred(1);
        } else {
            myTask.setStarred(0);
        }
        if (myTask.getRepeating() != 0) {
            myTask.setRepeatingDate(DateUtils.getTodayString());
        }
    }

    /**
     * Reads the task and its list from the local tables and fills the form from them. A repeating
     * task cannot be edited offline: a toast is shown and the screen is left.
     */
    private void inflateTask(String task_id) {
        myTask = TaskTable.getOne(context, "_id = '"+task_id+"'");
        myList = ListTable.getOne(context, "_id = '"+myTask.getList()+"'");
        if (myTask.getRepeating()!=0 && !Utils.isOnline(context)) {
            Toast.makeText(context, getResources().getString(R.string.error_modify_offline_task), Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        else {

            // "0000-00-00" marks an unset date; the picker then starts at today and the text field
            // stays empty.
            if (myTask.getDue().equals("0000-00-00")) {
                dueDate = DateUtils.getTodayDate();
            } else {
                dueDate = DateUtils.getDateFromString(myTask.getDue());
                textDueDate.setText(DateUtils.getStringDueDate(getApplicationContext(), dueDate));
            }

            if (myTask.getSchedule().equals("0000-00-00")) {
                startDate = DateUtils.getTodayDate();
            } else {
                startDate = DateUtils.getDateFromString(myTask.getSchedule());
                textStartDate.setText(DateUtils.getStringDueDate(getApplicationContext(), startDate));
            }

            // Energy, time and repeating values are indexes into their string arrays, and 0 leaves
            // the field empty.
            if (myTask.getEnergy() != 0) {
                String[] energyArray = getResources().getStringArray(R.array.energyArray);
                textEnergy.setText(energyArray[myTask.getEnergy()]);
            }

            if (myTask.getTime() != 0) {
                String[] timeArray = getResources().getStringArray(R.array.timeArray);
                textTime.setText(timeArray[myTask.getTime()]);
            }

            if (myTask.getRepeating() != 0) {
                String[] repeatingArray = getResources().getStringArray(R.array.repeatingArray);
                textRepeating.setText(repeatingArray[myTask.getRepeating()]);
            }

            editTitle.setText(myTask.getTitle());
            editDescription.setText(myTask.getDescription());

            if (!settings.getDefaultList().equals("")) {
                List myList = ListTable.getOne(this, "_id = '"+ settings.getDefaultList() +"'");
                textList.setText(myList.getDescription());
            }

            tagList = myTask.getTags();
            // The loaded task's own list description is what stays displayed, since this line runs
            // after the default-list text above.
            textList.setText(myList.getDescription());
            // fillTags also stores the tags on myTask and adds them to myTags, so saving without
            // touching tags keeps them.
            fillTags(tagList);
            
            if (myTask.getStarred() == 1) {
                switchStar.setChecked(true);
            } else {
                switchStar.setChecked(false);
            }

            // Only values above 0 count as repeating for the series prompt in setButtonToPut.
            if (myTask.getRepeating() > 0) {
                wasRepeating = true;
            }
        }
    }

    /**
     * Must run after setContentView and before any code that reads these fields.
     */
    private void getViews() {
        textList = (TextView) findViewById(R.id.textList);
        textDueDate = (TextView) findViewById(R.id.textDueDate);
        tableTags = (TableLayout) findViewById(R.id.tableTags);
        textTags = (TextView) findViewById(R.id.textTags);
        layoutTags = (FrameLayout) findViewById(R.id.layoutTags);
        textStartDate = (TextView) findViewById(R.id.textStartDate);
        textRepeating = (TextView) findViewById(R.id.textRepeat);
        textEnergy = (TextView) findViewById(R.id.textEnergy);
        textTime = (TextView) findViewById(R.id.textTime);
        editTitle = (EditText) findViewById(R.id.editTitle);
        editDescription = (EditText) findViewById(R.id.editDescription);
        switchStar = (ToggleButton) findViewById(R.id.switchStar);
    }

    private void setClickListeners() {
        textDueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When editing, a task with repeating above 0 gets a warning instead of the due
                // date picker.
                if (isEditing && ((myTask.getRepeating() > 0 && myTask.getAdvanced() == 0) || (myTask.getRepeating() > 0))) {
                    Toast.makeText(context,getResources().getString(R.string.task_warning1),Toast.LENGTH_SHORT).show();
                }
                else {
                    SelectDateDialog newFragment;
                    // Subtasks get a dialog that also receives the parent and the task.
                    if (isSubTask) {
                        newFragment = new SelectDateDialog("due",dueDate,parentTask,myTask);
                    } else {
                        newFragment = new SelectDateDialog("due",dueDate);
                    }
                    newFragment.show(getSupportFragmentManager(), "datePicker");
                }
            }
        });

        textStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the due date: an edited repeating task cannot change its start date
                // here.
                if (isEditing && ((myTask.getRepeating() > 0 && myTask.getAdvanced() == 0) || (myTask.getRepeating() > 0))) {
                    Toast.makeText(context,getResources().getString(R.string.task_warning2),Toast.LENGTH_SHORT).show();
                }
                else {
                    SelectDateDialog newFragment;
                    if (isSubTask) {
                        newFragment = new SelectDateDialog("start",startDate,parentTask,myTask);
                    } else {
                        newFragment = new SelectDateDialog("start",startDate);
                    }
                    newFragment.show(getSupportFragmentManager(), "datePicker");
                }
            }
        });

        textList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListDialog();
            }
        });

        layoutTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TagDialog newFragment = new TagDialog(myTags);
                newFragment.show(getSupportFragmentManager(), "TagDialog");
            }
        });

        textRepeating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeating cannot be set on a task that has subtasks or is itself a subtask, nor
                // once advanced options are set (advanced not 0).
                if ((myTask.hasSubTasks(context) || !myTask.getSubtask().equals("0")) ) {
                    Toast.makeText(context,context.getResources().getString(R.string.has_subtasks), Toast.LENGTH_SHORT).show();
                }
                else if (myTask.getAdvanced() == 0) {
                    showRepeatingDialog();
                }
                else {
                    Toast.makeText(context,getResources().getString(R.string.options_blocked_text), Toast.LENGTH_SHORT).show();
                }
            }
        });

        textEnergy.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
                // onSelectArrayResourceDone dispatches on the array resource, so the energy array
                // decides where this result goes, not the view id passed as the second argument.
                SelectListDialog newFragment = new SelectListDialog(R.string.energy_dialog_title, R.id.textRepeat,R.array.energyArray,myTask.getEnergy());
                newFragment.show(getSupportFragmentManager(), "Energy");
            }
        });

        textTime.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
                SelectListDialog newFragment = new SelectListDialog(R.string.time_dialog_title, R.id.textTime,R.array.timeArray,myTask.getTime());
                newFragment.show(getSupportFragmentManager(), "Time");
            }
        });
    }

    /**
     * Call the selectlistdialog and set the item by repeating type
     */
    private void showRepeatingDialog() {
        // Opens the repeating choice only while online; stored repeating value 6 preselects row 5,
        // and any other value preselects the row with the same index.
        if (Utils.isOnline(context)) {
            SelectListDialog newFragment;
            if (myTask.getRepeating() == 6) {
                newFragment = new SelectListDialog(R.string.repeating_dialog_title, R.id.textRepeat,R.array.repeatingArray,5);
            }
            else {
                newFragment = new SelectListDialog(R.string.repeating_dialog_title, R.id.textRepeat,R.array.repeatingArray,myTask.getRepeating());
            }
            newFragment.show(getSupportFragmentManager(), "Repeating");
        }
        else {
            Toast.makeText(context,getResources().getString(R.string.repeating_offline_task), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * User dialog to make sure to change repeating settings
     * @param before which repeating id was before change the dialog
     */
    private void askChangeRepeating(final int before) {
        // Asks the user to confirm a changed repeating value. onSelectArrayResourceDone has
        // already stored the new value when this shows, so "done" only dismisses, while "cancel"
        // writes the old value back to the text and the task.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.repeating_confirmation));
        builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                textRepeating.setText(ArraySettings.getRepeatingArray(context).get(before));
                myTask.setRepeating(before);
                dialog.dismiss();

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Offers only lists that are not deleted, not stacks and not the special all, today, upcoming
     * or calendar views, ordered by position, and preselects the row of the task's current list.
     */
    private void showListDialog() {
        Uri contentUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, "list");
        Cursor valuesCursor = context.getContentResolver().query(contentUri, null, "deleted <> 1 AND icon<>'all' AND icon<>'today' AND icon<>'upcoming' AND icon<>'calendar' AND isStack<>1 ", null, "position");
        valuesCursor.moveToFirst();
        SelectListDialog newFragment = new SelectListDialog(R.string.list_dialog_title, R.id.default_list_layout, valuesCursor,ListTable.getPosition(context,"deleted <> 1 AND icon<>'all' AND icon<>'today' AND icon<>'upcoming' AND icon<>'calendar' AND isStack<>1",myTask.getList()));
        newFragment.show(getSupportFragmentManager(), "List");
    }

    /**
     * On selected date from picker, set the date on the task and its text view
     * @param type the kind date, start date or due date
     * @param dialog the dialogfragment called
     */
    @Override
    public void onSelectDateDone(String type, DialogFragment dialog) {
        // Builds the chosen day at midnight local time: clear() drops the current time, and
        // DatePicker and GregorianCalendar both count months from 0, so the month passes through
        // unchanged.
        int month = ((SelectDateDialog) dialog).getMyDatePicker().getMonth();
        int day = ((SelectDateDialog) dialog).getMyDatePicker().getDayOfMonth();
        int year = ((SelectDateDialog) dialog).getMyDatePicker().getYear();
        GregorianCalendar gc = new GregorianCalendar();
        gc.clear();
        gc.set(year, month, day);
        // A due date sets due and dued 1; any other type sets schedule and scheduled 1, each
        // stored as a string.
        if (type.equals("due")) {
            dueDate = new Date(gc.getTimeInMillis());
            myTask.setDue(DateUtils.getDateToString(dueDate));
            myTask.setDued(1);
            textDueDate.setText(DateUtils.getStringDueDate(getApplicationContext(), dueDate));
        } else {
            startDate = new Date(gc.getTimeInMillis());
            myTask.setSchedule(DateUtils.getDateToString(startDate));
            myTask.setScheduled(1);
            textStartDate.setText(DateUtils.getStringDueDate(getApplicationContext(), startDate));
        }

        // For the "duedate" quick action the date is saved at once with a put, and onPutDone then
        // closes the screen.
        if (quickAction != null && quickAction.equals("duedate")) {
            Operation newCall = new Operation(NewTask.this);
            newCall.put(myTask);
        }
    }

    @Override
    public void onSelectDateClear(String type, DialogFragment dialog) {
        // Clearing stores the "0000-00-00" marker with its flag at 0 and restores the hint text.
        if (type.equals("due")) {
            textDueDate.setText("");
            myTask.setDued(0);
            myTask.setDue("0000-00-00");
            textDueDate.setHint(getResources().getString(R.string.task_due_date));
        } else {
            textStartDate.setText("");
            myTask.setScheduled(0);
            myTask.setSchedule("0000-00-00");
            textStartDate.setHint(getResources().getString(R.string.task_start_date));
        }
    }

    @Override
    public void onTagsDialogDone(DialogFragment dialog) {
        ArrayList<Tag> selectedTags = ((TagDialog) dialog).getAdapter().getSelectedItems();
        fillTags(selectedTags);
    }

     /**
      * Redraws the tag rows from the given list. Both rows are emptied, but every tag is added to
      * the first row only. The list becomes the task's tags. myTags gains each tag not already in
      * it and loses none here.
      */
     public void fillTags(ArrayList<Tag> selectedTags) {
        rowTag1 = (TableRow) findViewById(R.id.tagTableRow1);
        rowTag2 = (TableRow) findViewById(R.id.tagTableRow2);

        if (rowTag1.getChildCount() >= 1) {
            rowTag1.removeAllViews();
        }
        if (rowTag2.getChildCount() >= 1) {
            rowTag2.removeAllViews();
        }
        myTask.setTags(selectedTags);
        for (Tag selectedTag : selectedTags) {
            TextView thisTag = TagHelper.getTagView(context, selectedTag);
            rowTag1.addView(thisTag);
            if (!myTags.contains(selectedTag)) {
                myTags.add(selectedTag);
            }
        }
        // An empty selection hides the tag table and shows the placeholder text in its place.
        if (selectedTags.size() == 0) {
            tableTags.setVisibility(View.GONE);
            textTags.setVisibility(View.VISIBLE);
        } else {
            tableTags.setVisibility(View.VISIBLE);
            textTags.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTagsDialogCancel(DialogFragment dialog) {}

    /**
     * Returns the task as the "task" extra with result code 2 after a successful put and 1
     * otherwise, then finishes with the fade animations.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent;
        if (refreshOnBack) {
            returnIntent = new Intent();
            returnIntent.putExtra("task",myTask);
            setResult(2,returnIntent);
        }
        else {
            returnIntent = new Intent();
            returnIntent.putExtra("task",myTask);
            setResult(1,returnIntent);
        }
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.fadeout_back, R.anim.fadein_back);
    }

    @Override
    public void onPostDone(Item myItem) {
        // Stores the id assigned by the server on myTask before returning it, so the caller
        // receives the created task with its id.
        if (myItem instanceof Task) {
            myTask.setId(myItem.getId());
            onBackPressed();
        }
    }

    @Override
    public void onPostError(VolleyError error) {
        Toast.makeText(context, "ERROR " + error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPutDone(Item myItem) {
        if (myItem instanceof Task) {
            // Marks the result as an update so the caller gets code 2.
            refreshOnBack = true;
            onBackPressed();
        }
    }

    @Override
    public void onPutError(VolleyError error) {
        Toast.makeText(context, "ERROR " + error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Moves to the chosen row: moveToFirst then move(selected) lands on index selected, for
     * example 2 reaches the third list. Changing list also sets subtask to "0", which detaches the
     * task from any parent.
     */
    @Override
    public void onSelectCursorDone(int resource, Cursor myCursor, int selected) {
        myCursor.moveToFirst();
        myCursor.move(selected);
        myTask.setSubtask("0");
        myTask.setList(myCursor.getString(myCursor.getColumnIndexOrThrow("_id")));
        textList.setText(myCursor.getString(myCursor.getColumnIndexOrThrow("description")));
    }

    @Override
    public void onSelectArrayResourceDone(int resource, int array_resource, int selected) {
        // Dispatches on the array resource. A changed repeating choice first opens the
        // confirmation with the old value. Its text is then stored, and the value saved is the key
        // that getKeyByValue finds for that text, which need not equal the row index. Energy and
        // time store the row index directly.
        switch (array_resource) {
            case R.array.repeatingArray:
                if (selected != myTask.getRepeating()) { // if is has changed..
                    askChangeRepeating(myTask.getRepeating());
                }
                textRepeating.setText(getResources().getStringArray(array_resource)[selected]);
                myTask.setRepeating(ArraySettings.getKeyByValue(ArraySettings.getRepeatingArray(context),(String) textRepeating.getText()));
                break;
            case R.array.energyArray:
                textEnergy.setText(getResources().getStringArray(array_resource)[selected]);
                myTask.setEnergy(selected);
                break;
            case R.array.timeArray:
                textTime.setText(getResources().getStringArray(array_resource)[selected]);
                myTask.setTime(selected);
                break;
        }
    }
}
