/*
 * Shows an HTTask from the fragment arguments in an edit form, lets picker dialogs change that
 * task in memory, and stores it when Save is tapped. onCreate reads the task and remembers its
 * repetition. onCreateView binds and fills the views and starts two loaders. Each picker callback
 * writes into the task and then calls updateViews, so the task object is the only source for every
 * label. onSaveClicked copies the typed text into the task, stores it through TaskContract or
 * NoteContract, and only then tells the host activity.
 */
package com.bratavo.me.ui.task;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bratavo.me.R;
import com.bratavo.me.database.contract.NoteContract;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.database.loader.AllTagsLoader;
import com.bratavo.me.database.loader.FullTaskLoader;
import com.bratavo.me.database.loader.ListsLoader;
import com.bratavo.me.model.HTEnergy;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTNote;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.model.HTTag;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.model.HTTime;
import com.bratavo.me.ui.BaseFragment;
import com.bratavo.me.ui.dialog.HTDatePickerDialog;
import com.bratavo.me.ui.dialog.SelectTagDialog;
import com.bratavo.me.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Edit form of a task, used both to create a task (newInstance(task, true)) and to edit a stored
 * one (newInstance(task)). Saving stores the task through TaskContract and hands it to the host,
 * which must implement OnTaskEditEvent.
 */
public class TaskEditFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, SelectTagDialog.TagDialogListener {

    /**
     * Filled from the arguments in onCreate and never null after it. Every picker writes into this
     * object, and updateViews reads all its labels from it.
     */
    private HTTask task = null;
    /**
     * Chooses the action bar title and whether save first tries createTask. It is false when the
     * "new" argument is absent.
     */
    private boolean isNew;
    /**
     * The repetition as it was received. Save compares the current value to it by identity to
     * decide whether the start date and reminder must be reset.
     */
    private HTRepeating originalRepeating;
    /**
     * Stays empty until loader 1 delivers, so the list picker opens with no items before then.
     */
    private List<HTList> lists = new ArrayList<>();
    /**
     * Stays empty until loader 2 delivers. The tag dialog gets whatever list is current when it
     * opens.
     */
    private List<HTTag> allTags = new ArrayList<>();

    private EditText titleInput;
    private EditText descriptionInput;
    private TextView listView;
    private TextView dueDateView;
    private CheckBox favouriteCheck;
    private TextView tagsView;
    private TextView energyView;
    private TextView timeView;
    private TextView repeatingView;
    private EditText noteTitleInput;
    private EditText noteContentInput;

    /**
     * The host activity must implement this. onTaskEdited receives the same task instance that was
     * just stored.
     */
    public interface OnTaskEditEvent {
        void onTaskEdited(HTTask editedTask);
    }

    /**
     * The keys "task" and "new" must match the ones onCreate reads. Keeping them in the arguments
     * Bundle lets them survive re-creation of the fragment.
     */
    public static TaskEditFragment newInstance(HTTask task, boolean isNew) {
        TaskEditFragment fragment = new TaskEditFragment();
        Bundle args = new Bundle();
        args.putParcelable("task", task);
        args.putBoolean("new", isNew);
        fragment.setArguments(args);
        return fragment;
    }

    public static TaskEditFragment newInstance(HTTask task) {
        return newInstance(task, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            task = getArguments().getParcelable("task");
            isNew = getArguments().getBoolean("new");
        }
        // A fragment built without newInstance, or given a null task, fails here instead of at
        // first use.
        if (task == null) {
            throw new RuntimeException("TaskEditFragment needs a task. Use TaskEditFragment.newInstance()");
        }
        // This must be read before any picker can change the repetition.
        originalRepeating = task.getRepeating();
        setHasOptionsMenu(true);
    }

    /**
     * The host check runs before inflation. The action bar cast that follows also assumes an
     * AppCompatActivity with a support action bar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!(getActivity() instanceof OnTaskEditEvent)) {
            throw new RuntimeException("Activity containing TaskEdit must implement OnTaskEditEvent interface");
        }

        View rootView = inflater.inflate(R.layout.fragment_task_edit, container, false);
        // bindViews must run first because updateViews writes into the fields it assigns.
        bindViews(rootView);
        updateViews();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(isNew ? R.string.task_create_label : R.string.task_edit_label);

        // Lists (1) and tags (2) are loaded at once, so the pickers open without waiting.
        getLoaderManager().initLoader(1, null, this);
        getLoaderManager().initLoader(2, null, this);

        return rootView;
    }

    /**
     * Text inputs are filled only here. Because updateViews never touches them, refreshing labels
     * after a picker change does not overwrite what the user typed.
     */
    protected void bindViews(View v) {
        titleInput = (EditText) v.findViewById(R.id.edtTitle);
        descriptionInput = (EditText) v.findViewById(R.id.edtDescription);
        listView = (TextView) v.findViewById(R.id.txtListName);
        dueDateView = (TextView) v.findViewById(R.id.txtDue);
        favouriteCheck = (CheckBox) v.findViewById(R.id.chkFavourite);
        tagsView = (TextView) v.findViewById(R.id.txtTags);
        energyView = (TextView) v.findViewById(R.id.txtEnergy);
        timeView = (TextView) v.findViewById(R.id.txtTime);
        repeatingView = (TextView) v.findViewById(R.id.txtRepeating);
        noteTitleInput = (EditText) v.findViewById(R.id.edtNoteTitle);
        noteContentInput = (EditText) v.findViewById(R.id.edtNoteContent);

        listView.setOnClickListener(this);
        dueDateView.setOnClickListener(this);
        tagsView.setOnClickListener(this);
        energyView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        repeatingView.setOnClickListener(this);

        titleInput.setText(task.getTitle());
        descriptionInput.setText(task.getDescription());
        favouriteCheck.setChecked(task.isFlagged());
        // The note is optional. Without one, both note inputs stay empty.
        if (task.getNote() != null) {
            noteTitleInput.setText(task.getNote().getTitle());
            noteContentInput.setText(task.getNote().getContent());
        }
    }

    /**
     * getDetail holds the list's display name, and the prompt text shows when it is empty. The due
     * date shows only when hasDueDate is true and the date is non-null.
     */
    private void updateViews() {
        listView.setText(TextUtils.isEmpty(task.getDetail()) ? getString(R.string.task_edit_select_list) : task.getDetail());
        dueDateView.setText(task.hasDueDate() && task.getDueDate() != null ?
                TaskContract.formatDate(task.getDueDate()) : getString(R.string.task_edit_no_due_date));

        // Tag names are joined with a comma, for example tags "home" and "work" show as "home,
        // work".
        if (task.getTags().size() > 0) {
            ArrayList<String> names = new ArrayList<>();
            for (HTTag tag : task.getTags()) {
                names.add(tag.getName());
            }
            tagsView.setText(TextUtils.join(", ", names));
        } else {
            tagsView.setText(R.string.task_edit_select_tags);
        }

        // Each value indexes a string array directly. Energy value 2 shows the third entry of
        // R.array.energy, and a repeating ordinal indexes R.array.repeating the same way. An
        // out-of-range value throws ArrayIndexOutOfBoundsException.
        energyView.setText(getResources().getStringArray(R.array.energy)[task.getEnergy().getValue()]);
        timeView.setText(getResources().getStringArray(R.array.time)[task.getTime().getMinutes()]);
        repeatingView.setText(getResources().getStringArray(R.array.repeating)[task.getRepeating().ordinal()]);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_task_edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menSave) {
            onSaveClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes clicks from the six picker labels by view id. Any other id falls through and is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtListName:
                showListPicker();
                break;
            case R.id.txtDue:
                showDatePicker();
                break;
            case R.id.txtTags:
                showTagPicker();
                break;
            case R.id.txtEnergy:
                showEnergyPicker();
                break;
            case R.id.txtTime:
                showTimePicker();
                break;
            case R.id.txtRepeating:
                showRepeatingPicker();
                break;
        }
    }

    /**
     * An empty title keeps the form open with its error. A new task is created unless it is
     * already stored (the quick panel opens a stored task in this mode); a repeating task, or one
     * whose repetition changed, is updated as a repeating task.
     */
    private void onSaveClicked() {
        // Trimming makes a title of only spaces count as empty.
        String title = titleInput.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            // Only create mode logs the failed attempt, with a count of 0.
            if (isNew) getAnalytics().logAddTask("TaskCreation-View", title, 0);
            titleInput.setError(getString(R.string.task_error_empty_title));
            return;
        }

        task.setTitle(title);
        // The description is stored as typed, while the note fields below are trimmed.
        task.setDescription(descriptionInput.getText().toString());
        task.setFlagged(favouriteCheck.isChecked());

        String noteTitle = noteTitleInput.getText().toString().trim();
        String noteContent = noteContentInput.getText().toString().trim();
        HTNote oldNote = task.getNote();
        boolean noteChanged = false;
        // The note is replaced only when at least one field is non-empty and differs from the old
        // note. Retyping the same "Buy"/"" keeps noteChanged false. When both fields are empty,
        // the task keeps whatever note it had.
        if (!TextUtils.isEmpty(noteTitle) || !TextUtils.isEmpty(noteContent)) {
            noteChanged = oldNote == null || !noteTitle.equals(oldNote.getTitle()) || !noteContent.equals(oldNote.getContent());
            if (noteChanged) task.setNote(new HTNote(noteTitle, noteContent, new java.sql.Date(System.currentTimeMillis()), task.getId()));
        }

        boolean repeatChanged = task.getRepeating() != originalRepeating;
        if (repeatChanged) {
            // As in the quick panel: a scheduled task restarts at its reminder, any other at now.
            Date newTime = task.isScheduled() ? task.getReminderDate() : new Date();
            // Scheduling and the reminder are cleared whenever the repetition changes, so the new
            // start date is the only time left on the task.
            task.setStartDate(newTime);
            task.setScheduled(false);
            task.setReminderDate((Date) null);
        }

        if (isNew && new FullTaskLoader(task.getId(), getActivity()).load() == null) {
            TaskContract.createTask(task, getActivity());
            getAnalytics().logAddTask("TaskCreation-View", title, 1);
        } else {
            // Only the update path inserts the note separately. On the create path the note
            // travels only as part of the task passed to createTask.
            if (noteChanged) NoteContract.insertNote(task.getNote(), getActivity());
            // A repeating task, or any task whose repetition changed, takes the repeating path.
            // This includes a repeating task switched to NEVER, whose repetition changed.
            // updateTask is used only for a task that stayed at NEVER.
            if (repeatChanged || task.getRepeating() != HTRepeating.NEVER) {
                TaskContract.updateRepeatingTask(task, getActivity());
            } else {
                TaskContract.updateTask(task, getActivity());
            }
        }

        ((OnTaskEditEvent) getActivity()).onTaskEdited(task);
    }

    /**
     * names and ids are parallel lists in loader order. checked is the position of the list whose
     * identifier equals the task label, and -1 selects nothing.
     */
    private void showListPicker() {
        ArrayList<String> names = new ArrayList<>();
        final ArrayList<String> ids = new ArrayList<>();
        int checked = -1;
        int index = 0;
        for (HTList list : lists) {
            names.add(list.getTitle());
            ids.add(list.getIdentifier());
            if (list.getIdentifier().equals(task.getLabel()))
                checked = index;
            index++;
        }
        final String[] namesArray = names.toArray(new String[names.size()]);

        new MaterialDialog.Builder(getActivity())
                .title(R.string.task_edit_select_list)
                .items(namesArray)
                .itemsCallbackSingleChoice(checked, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Both fields are set: the label holds the id and the detail holds the
                        // name that updateViews displays.
                        task.setLabel(ids.get(which));
                        task.setDetail(namesArray[which]);
                        updateViews();
                        return true;
                    }
                })
                .show();
    }

    /**
     * A repeating task takes no due date, as in the quick panel. The neutral button clears it.
     */
    private void showDatePicker() {
        // The check runs before the dialog is built, so a repeating task never sees the picker.
        if (!task.getRepeating().equals(HTRepeating.NEVER)) {
            Toast.makeText(getActivity(), R.string.quick_panel_error_repeated_task_can_not_be_dued, Toast.LENGTH_SHORT).show();
            return;
        }
        // The picker opens on the current due date, or on today when there is none.
        Calendar calendar = Calendar.getInstance();
        if (task.hasDueDate() && task.getDueDate() != null) {
            calendar.setTime(task.getDueDate());
        }
        HTDatePickerDialog picker = new HTDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar selected = Calendar.getInstance();
                // set(year, month, day) leaves the present time of day in place, and month is
                // zero-based as the picker delivers it. The stored value is whatever
                // TimeUtils.getStartOfDay returns for it.
                selected.set(year, month, day);
                task.setDueDate(true, TimeUtils.getStartOfDay(selected.getTime()));
                updateViews();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Clear sets hasDueDate to false with a null date, which makes updateViews show the
        // no-due-date text.
        picker.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.date_picker_clear),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        task.setDueDate(false, null);
                        updateViews();
                    }
                });
        picker.show();
    }

    private void showTagPicker() {
        // The dialog receives allTags as loaded so far and the task's current tags. This fragment
        // receives the result.
        SelectTagDialog.newInstanceForTags(allTags, task.getTags(), this).show(getFragmentManager(), "tags");
    }

    /**
     * tags and selected are parallel lists, and the task's tags are rebuilt from the selected
     * entries only. For example, tags [a, b, c] with selected [true, false, true] leave the task
     * with a and c.
     */
    @Override
    public void onTagsSelected(ArrayList<HTTag> tags, ArrayList<Boolean> selected, ArrayList<Boolean> newTags) {
        task.clearTags();
        for (int i = 0; i < tags.size(); i++) {
            if (selected.get(i)) task.addTag(tags.get(i));
        }
        updateViews();
    }

    /**
     * Cancelling leaves the task's tags as they were.
     */
    @Override
    public void onCancel() {}

    private void showEnergyPicker() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.task_edit_select_energy)
                .items(getResources().getStringArray(R.array.energy))
                .itemsCallbackSingleChoice(task.getEnergy().getValue(), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        task.setEnergy(HTEnergy.fromValue(which));
                        updateViews();
                        return true;
                    }
                })
                .show();
    }

    private void showTimePicker() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.task_edit_select_time)
                .items(getResources().getStringArray(R.array.time))
                .itemsCallbackSingleChoice(task.getTime().getMinutes(), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        task.setTime(HTTime.fromMinutes(which));
                        updateViews();
                        return true;
                    }
                })
                .show();
    }

    private void showRepeatingPicker() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.task_edit_select_repeating)
                .items(getResources().getStringArray(R.array.repeating))
                .itemsCallbackSingleChoice(task.getRepeating().ordinal(), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The row position indexes HTRepeating.values(), so R.array.repeating must
                        // list its entries in the enum's declaration order.
                        task.setRepeating(HTRepeating.values()[which]);
                        updateViews();
                        return true;
                    }
                })
                .show();
    }

    /**
     * Ids 1 and 2 match the initLoader calls in onCreateView. Any other id throws.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 1:
                return new ListsLoader(getActivity());
            case 2:
                return new AllTagsLoader(getActivity());
            default:
                throw new IllegalArgumentException("Unsupported loader id: " + id);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 1:
                // The data arrives untyped through the raw Loader, so these casts rely on the
                // loader id matching onCreateLoader.
                lists = (List<HTList>) data;
                // A task made from the preferences knows its list id only.
                for (HTList list : lists) {
                    // Fills in the display name for the task's stored list id, then refreshes so
                    // the list label shows it.
                    if (list.getIdentifier().equals(task.getLabel())) task.setDetail(list.getTitle());
                }
                updateViews();
                break;
            case 2:
                // Tags are only kept, because nothing shows them until the tag dialog opens.
                allTags = (List<HTTag>) data;
                break;
        }
    }

    /**
     * Nothing is cleared, so lists and allTags keep their last data.
     */
    @Override
    public void onLoaderReset(Loader loader) {}
}
