/*
 * Shows a panel of quick actions for one task: delete it, set or clear a due date, edit it, move
 * it to today, tomorrow or next week, move it to another list, change its repeating, and toggle
 * its flag. The task arrives through the arguments set by newInstance and is read in
 * onCreateDialog, which also binds the buttons, so the fragment must be built with newInstance.
 * Each action changes the shared task object, saves it through TaskContract and dismisses the
 * panel. Moving to another list goes through loader 1, whose result opens a list picker.
 */
package com.bratavo.me.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bratavo.me.R;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.database.loader.ListsLoader;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.task.TaskActivity;
import com.bratavo.me.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class QuickPanelDialog extends DialogFragment implements LoaderManager.LoaderCallbacks {

    // Task
    HTTask task;

    /**
     * The callbacks are raw-typed, so the data is cast to List and handed to handleLoadFinished.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadFinished(loader, (List) data);
    }

    /**
     * The task travels as a Parcelable under "task", the key that onCreateDialog reads, so it is
     * still there when the fragment is recreated.
     */
    public static QuickPanelDialog newInstance(HTTask task) {
        Bundle args = new Bundle();
        args.putParcelable("task", task);

        QuickPanelDialog fragment = new QuickPanelDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get data
        task = getArguments().getParcelable("task");

        //Inflate and set up layout for view
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_quick_panel, null);
        builder.setView(view);
        // Binding after inflating attaches the button listeners; without this step no button
        // reacts.
        ButterKnife.bind(this, view);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    // Views
    @OnClick(R.id.btnDelete)
    public void onBtnDeleteClick() {
        // Only a task that never repeats is deleted at once. A repeating task first asks whether
        // to delete the single occurrence or the master.
        if (task.getRepeating().equals(HTRepeating.NEVER)) {
            TaskContract.markTaskDeleted(task, getActivity());
            dismiss();
        } else
            showDeleteChoice();
    }

    private void showDeleteChoice() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.task_remove)
                .items(R.array.task_repeated_choose_master_single_remove)
                .negativeText(R.string.cancel)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Case 1 falls through to default on purpose. For an occurrence, whose
                        // repeat parent id is not "0", the id is swapped for the parent's so the
                        // master is marked deleted. Position 0, or any other position, deletes
                        // this task as it is.
                        switch (position) {
                            case 1: // Master
                                if (!task.getRepeatParentId().equals("0")) // is one Occurrence
                                    task.setId(task.getRepeatParentId());
                            default: // Single
                                TaskContract.markTaskDeleted(task, getActivity());
                                dismiss();
                                break;
                        }
                    }
                })
                .show();
    }

    @OnClick(R.id.btnDueDate)
    public void onBtnDueDateClick() {
        // The picker opens on the later of today and the current due date, so a past due date
        // opens on today. Repeating tasks get a toast and no picker.
        if (task.getRepeating().equals(HTRepeating.NEVER)) {
            Calendar calendar = Calendar.getInstance();

            if (task.hasDueDate()) {
                Calendar due = Calendar.getInstance();
                due.setTime(task.getDueDate());
                if (due.after(calendar))
                    calendar.setTime(task.getDueDate());
            }
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                    // The calendar starts from the current time and only its year, month and day
                    // are replaced, so the chosen day is passed through getStartOfDay before it is
                    // stored.
                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.set(Calendar.YEAR, selectedYear);
                    mCalendar.set(Calendar.MONTH, selectedMonth);
                    mCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);
                    Date dueDate = TimeUtils.getStartOfDay(mCalendar.getTime());

                    task.setDueDate(true, dueDate);
                    TaskContract.updateTask(task, getActivity());
                    dismiss();
                }
            }, year, month, day);
            // Clear Event
            mDatePicker.setButton(DialogInterface.BUTTON_NEUTRAL, getActivity().getString(R.string.date_picker_clear),
                    new DialogInterface.OnClickListener() {
                        // The neutral Clear button removes the due date rather than setting one.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            task.setDueDate(false, null);
                            TaskContract.updateTask(task, getActivity());
                            dismiss();
                        }
                    });
            Calendar calendarMin = Calendar.getInstance();
            // The minimum is set one second before the current moment, so today stays selectable
            // while earlier days cannot be picked.
            mDatePicker.getDatePicker().setMinDate(calendarMin.getTimeInMillis() - 1000);
            mDatePicker.getDatePicker().setCalendarViewShown(false);
            mDatePicker.show();
        } else
            Toast.makeText(getActivity(), R.string.quick_panel_error_repeated_task_can_not_be_dued, Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.btnEdit)
    public void onBtnEditClick() {
        dismiss();
        // The panel closes first, then the task screen opens with this same task.
        TaskActivity.startCreationWithTask(getActivity(), task);
    }

    @OnClick(R.id.btnToday)
    public void onBtnTodayClick() {
        // Zero days sets the due date to the current moment, including the time of day.
        moveTaskByDays(0);
    }

    @OnClick(R.id.btnTomorrow)
    public void onBtnTomorrowClick() {
        moveTaskByDays(1);
    }

    /**
     * Loader id 1 is the only id onCreateLoader accepts. If that loader already exists, initLoader
     * reuses it instead of loading again.
     */
    @OnClick(R.id.btnMove)
    public void onBtnMoveClick() {
        // Get lists to show and pick
        getLoaderManager().initLoader(1, null, this);
    }

    @OnClick(R.id.btnNextWeek)
    public void onBtnNextWeekClick() {
        moveTaskByDays(7);
    }

    @OnClick(R.id.btnRepeat)
    public void onBtnRepeatClick() {
        // Get repeating choices
        String[] choices = getResources().getStringArray(R.array.repeating);

        // Get current ordinal
        int selectedIndex = task.getRepeating().ordinal();

        // Show dialog
        new MaterialDialog.Builder(getActivity())
                .title(R.string.task_edit_select_repeating)
                .items(choices)
                .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    // which is used as an HTRepeating ordinal, so the repeating string array must
                    // list its entries in enum order. The item preselected is likewise the current
                    // ordinal.
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Update founded repeating element
                        task.setRepeating(HTRepeating.values()[which]);

                        Date now = new Date();
                        // The reminder must be read before it is cleared below. A scheduled task
                        // restarts at its reminder, any other task at now.
                        Date newTime = task.isScheduled()?task.getReminderDate():now;
                        task.setStartDate(newTime);
                        task.setScheduled(false);
                        task.setReminderDate((Date)null);

                        // Update task
                        TaskContract.updateRepeatingTask(task, getActivity());
                        dismiss();
                        return true;
                    }
                })
                .show();
    }

    @OnClick(R.id.btnFavourite)
    public void onBtnFavouriteClick() {
        // Flips the flag and saves at once, with no confirmation.
        task.setFlagged(!task.isFlagged());
        TaskContract.updateTask(task, getActivity());
        dismiss();
    }


    // Date

    private void moveTaskByDays(int days) {
        // The due date keeps the current time of day: one day gives now plus 86,400,000 ms. The
        // long cast makes the product use long arithmetic, so a large day count cannot overflow
        // int.
        Date date = new Date();
        Date newDate = new Date(date.getTime() + ((long)days * 1000 * 60 * 60 * 24));
        task.setDueDate(true, newDate);
        TaskContract.updateTask(task, getActivity());
        dismiss();
    }


    // Loaders

    @Override
    public Loader<List> onCreateLoader(int id, Bundle args) {
        // Id 1 builds a ListsLoader, whose result reaches showListPicker through
        // handleLoadFinished.
        switch (id) {
            case 1:
                return new ListsLoader(getActivity());
            default:
                throw new IllegalArgumentException("Unsupported loader id: " + id);
        }
    }

    public void handleLoadFinished(Loader<List> loader, List data) {
        // Results from any loader id other than 1 are ignored.
        switch (loader.getId()) {
            case 1:
                showListPicker(data);
                break;
        }
    }

    /**
     * names and ids are parallel lists indexed like data, so which in the callback picks matching
     * entries. checked stays -1 when no list id equals the task's label, which leaves nothing
     * preselected.
     */
    private void showListPicker(List<HTList> data) {
        ArrayList<String> names = new ArrayList<>();
        final ArrayList<String> ids = new ArrayList<>();
        int checked = -1;
        int index = 0;
        for (HTList list : data) {
            names.add(list.getTitle());
            ids.add(list.getIdentifier());
            if (task.getLabel().equals(list.getIdentifier()))
                checked = index;
            index++;
        }
        // Names as array for the dialog
        final String[] namesArray = names.toArray(new String[names.size()]);

        new MaterialDialog.Builder(getActivity())
                .title(R.string.task_edit_select_list)
                .items(namesArray)
                .itemsCallbackSingleChoice(checked, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The list id becomes the task's label, and the list title is copied into
                        // its detail.
                        task.setLabel(ids.get(which));
                        task.setDetail(namesArray[which]);
                        TaskContract.updateTask(task, getActivity());
                        dismiss();
                        return true;
                    }
                })
                .show();
    }

    /**
     * Nothing to release here, because the loaded lists are copied into local arrays when the
     * picker is built.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }
}
