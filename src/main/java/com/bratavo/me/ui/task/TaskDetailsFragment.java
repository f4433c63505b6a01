/*
 * Shows the stored details of one task and lets the user mark it done, edit it, delete it or read
 * its note. The task passed in the arguments is drawn at once, and then a loader fetches the full
 * task by id; refreshTask swaps it in and redraws every view through updateViews. While the
 * fragment is started it listens on the application bus, so an id change, an edit or a delete of
 * the same task updates the id, restarts the loader or closes the screen. Each user action goes to
 * the host through OnTaskDetailsEvent.
 */
package com.bratavo.me.ui.task;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.database.loader.FullTaskLoader;
import com.bratavo.me.database.sync.gcm.message.task.TaskDeleted;
import com.bratavo.me.database.sync.gcm.message.task.TaskEdited;
import com.bratavo.me.model.HTNote;
import com.bratavo.me.model.HTTag;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.BaseFragment;
import com.bratavo.me.ui.utils.FlowLayout;
import com.bratavo.me.ui.utils.animation.HideAnimationListener;
import com.bratavo.me.ui.utils.animation.ShowAnimationListener;
import com.bratavo.me.utils.TimeUtils;
import com.squareup.otto.Subscribe;

import java.util.Date;

import org.apache.commons.lang3.StringEscapeUtils;

public class TaskDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    /**
     * Starts from the arguments and is then replaced by each loaded copy; all views are drawn from
     * it.
     */
    private HTTask task = null;
    private TextView dueLabel;
    private TextView listNameView;
    private TextView titleView;
    private ImageView favIcon;
    private TextView descriptionView;
    private FlowLayout tagsLayout;
    private TextView energyView;
    private TextView timeView;
    private TextView repeatingView;
    private TextView notesView;
    private FloatingActionButton fab;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader returns an untyped result, so it is cast to the task here.
        refreshTask(loader, (HTTask) data);
    }

    /**
     * The host must implement this; onCreateView throws otherwise, and every callback here casts
     * getActivity() to it.
     */
    public interface OnTaskDetailsEvent {
        void onTaskEditRequested(HTTask task);
        void ensureAccount();
        void onTaskDeleted();
    }

    public static TaskDetailsFragment newInstance(HTTask task) {
        TaskDetailsFragment fragment = new TaskDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("task", task);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            task = getArguments().getParcelable("task");
        }
        // Checking in onCreate makes a fragment built without newInstance fail before any view
        // reads the task.
        if (task == null) {
            throw new RuntimeException("TaskDetailsFragment needs a task. Use TaskDetailsFragment.newInstance()");
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart(){
        super.onStart();
        // Bus handlers only run between onStart and onStop, so events sent while the fragment is
        // stopped are not seen.
        HTApplication.getBus().register(this);
    }

    @Override
    public void onStop(){
        // Unregistering before super keeps the order the reverse of onStart.
        HTApplication.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!(getActivity() instanceof OnTaskDetailsEvent)) {
            throw new RuntimeException("Activity containing TaskDetails must implement OnTaskDetailsEvent interface");
        }

        View rootView = inflater.inflate(R.layout.fragment_task_details, container, false);
        bindViews(rootView);

        // Drawing the passed-in task before the load lets the card show content at once; the
        // loaded copy redraws it later.
        updateViews();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.task_details_label);

        // The loader id must match the one checked in onCreateLoader and used in taskEdited's
        // restart.
        getLoaderManager().initLoader(4, null, this);

        return rootView;
    }


    /**
     * Loads the full task for the details screen.
     */
    @Override
    public Loader<HTTask> onCreateLoader(int id, Bundle args) {
        Loader loader;
        // Only this id is handled; any other id throws, so the id used with initLoader and
        // restartLoader must stay in step with this case.
        switch (id){
            case 4:
                // The loader is keyed by the task's current id, which taskIdUpdated can change.
                loader = new FullTaskLoader(this.task.getId(), getActivity());
                break;
            default:
                throw new IllegalArgumentException("Unsupported loader id: " + id);
        }

        return loader;
    }

    public void refreshTask(Loader<HTTask> loader, HTTask task) {
        // A null result keeps the previous task but still redraws, so the views never read a null
        // task.
        if (task != null) {
            this.task = task;
        }
        updateViews();
    }

    @Override
    public void onLoaderReset(Loader loader) {}

    protected void bindViews(View v){

        dueLabel = (TextView) v.findViewById(R.id.txtDue);
        listNameView = (TextView) v.findViewById(R.id.txtListName);
        titleView = (TextView) v.findViewById(R.id.txtTaskName);
        favIcon = (ImageView) v.findViewById(R.id.imgFav);
        descriptionView = (TextView) v.findViewById(R.id.txtDescription);
        tagsLayout = (FlowLayout) v.findViewById(R.id.flwTag);
        energyView = (TextView) v.findViewById(R.id.txtEnergy);
        timeView = (TextView) v.findViewById(R.id.txtTime);
        repeatingView = (TextView) v.findViewById(R.id.txtRepeating);
        notesView = (TextView) v.findViewById(R.id.txtNotes);
        // Both clickable views go to the same onClick, which tells them apart by view id.
        notesView.setOnClickListener(this);
        fab = (FloatingActionButton) v.findViewById(R.id.fabTaskDetails);
        fab.setOnClickListener(this);
    }

    private void updateViews() {
        updateDueDate();
        listNameView.setText(task.getDetail());
        titleView.setText(task.getTitle());

        if (task.isFlagged()) {
            favIcon.setVisibility(ImageView.VISIBLE);
        } else {
            favIcon.setVisibility(ImageView.GONE);
        }

        if (TextUtils.isEmpty(task.getDescription())) {
            descriptionView.setVisibility(TextView.GONE);
        } else {
            descriptionView.setVisibility(TextView.VISIBLE);
            descriptionView.setText(task.getDescription());
        }

        showTags();
        showEnergy();
        showTime();
        showRepeating();
        showNotes();

        // A done task shrinks the button to scale 0, so it cannot be marked done again; an open
        // task grows it back to full size.
        if (task.isDone()) {
            //hide fab
            fab.animate().scaleY(0).scaleX(0).setListener(new HideAnimationListener(fab));
        } else {
            //show fab
            fab.animate().scaleY(1).scaleX(1).setListener(new ShowAnimationListener(fab));
        }
    }

    private void updateDueDate() {
        // The label is hidden for done tasks even when they have a due date.
        if (task.hasDueDate() && !task.isDone()){
            if (task.getDueDate() != null) {
                dueLabel.setVisibility(LinearLayout.VISIBLE);
                showDueDate();
            } else {
                dueLabel.setVisibility(LinearLayout.GONE);
                // A task flagged as having a due date but with no date is logged and the label is
                // hidden, so showDueDate never reads a null date.
                Crashlytics.logException(new Exception("Task with id " + task.getId() + " and dued with due date null"));
            }
        } else {
            dueLabel.setVisibility(LinearLayout.GONE);
        }
    }

    private void showDueDate() {
        Date dueDate = task.getDueDate();
        // Days are counted from the start of today, so a task due later today gives 0 and shows as
        // due today.
        int daysBetween = (int) TimeUtils.daysBetween(TimeUtils.getStartOfToday(), dueDate);
        int background, textColor;
        String duetext = "";

        if (daysBetween >= 0){
            // For example, 10 days gives 10 / 7 = 1, so it shows one week; exactly 7 days is not
            // over 7 and shows 7 days.
            if (daysBetween > 7){
                int numWeeks = daysBetween / 7;
                duetext = getResources().getQuantityString(R.plurals.taskdueweeks, numWeeks, numWeeks);
            } else {
                if (daysBetween > 0){
                    duetext = getResources().getQuantityString(R.plurals.taskduedays, daysBetween, daysBetween);
                } else {
                    duetext = getResources().getString(R.string.taskduetoday);
                }
            }
            background = ContextCompat.getColor(getContext(), R.color.BLUE_100);
            textColor = ContextCompat.getColor(getContext(), R.color.BLUE_700);
        } else {
            // A negative count is overdue; for example, -3 shows 3 days overdue in the red colours
            // instead of blue.
            int numDays = Math.abs(daysBetween);
            duetext = getResources().getQuantityString(R.plurals.taskoverdue, numDays, numDays);
            background = ContextCompat.getColor(getContext(), R.color.RED_100);
            textColor = ContextCompat.getColor(getContext(), R.color.RED_700);
        }
        dueLabel.setText(duetext);
        dueLabel.setBackgroundColor(background);
        dueLabel.setTextColor(textColor);
    }

    private void showTags() {
        if (task.getTags().size() > 0) {
            tagsLayout.setVisibility(FlowLayout.VISIBLE);
            // Old tag views are removed first, because each reload redraws the card and would
            // otherwise add the tags again.
            tagsLayout.removeAllViews();

            for (HTTag tag : task.getTags() ) {
                // Each tag gets its own inflated card, made without a parent and then added to the
                // flow layout.
                View tagLayout = LayoutInflater.from(getActivity()).inflate(R.layout.card_tag, null, false);
                TextView nameView = (TextView) tagLayout.findViewById(R.id.txtName);
                nameView.setText(tag.getName());
                tagsLayout.addView(tagLayout);
            }
        } else {
            tagsLayout.setVisibility(FlowLayout.GONE);
        }
    }

    private void showEnergy() {
        switch (task.getEnergy()) {
            case ZERO:
                energyView.setVisibility(TextView.GONE);
                break;
            case LOW:
            case MEDIUM:
            case HIGH:
                // The energy text comes from a string array indexed by the enum's value, so the
                // array must line up with those values.
                String[] energies = getResources().getStringArray(R.array.energy);
                energyView.setText(energies[task.getEnergy().getValue()]);
                energyView.setVisibility(TextView.VISIBLE);
                break;
        }
    }

    private void showTime() {
        switch (task.getTime()) {
            case ZERO:
                timeView.setVisibility(TextView.GONE);
                break;
            case FIVE_MIN:
            case FIFTEEN_MIN:
            case THIRTY_MIN:
            case SIXTY_MIN:
            case MORE:
                // Every value except ZERO picks an entry from the time array, using getMinutes()
                // as the index.
                String[] times = getResources().getStringArray(R.array.time);
                timeView.setText(times[task.getTime().getMinutes()]);
                timeView.setVisibility(TextView.VISIBLE);
                break;
        }
    }

    private void showRepeating() {
        switch (task.getRepeating()) {
            case NEVER:
                repeatingView.setVisibility(TextView.GONE);
                break;
            case EVERY_DAY:
            case EVERY_LABORAL_DAY:
            case EVERY_WEEK:
            case EVERY_MONTH:
            case EVERY_YEAR:
                String[] repetitions = getResources().getStringArray(R.array.repeating);
                // As with energy, the repeating array is indexed by the enum's value, and any
                // other value falls to the default and hides the row.
                repeatingView.setText(repetitions[task.getRepeating().getValue()]);
                repeatingView.setVisibility(TextView.VISIBLE);
                break;
            default:
                repeatingView.setVisibility(TextView.GONE);
                break;
        }
    }

    private void showNotes() {
        HTNote note = task.getNote();
        if (note == null) {
            // The notes row is clickable, so hiding it when there is no note keeps showNotesDialog
            // from reading a null note.
            notesView.setVisibility(TextView.GONE);
        } else {
            notesView.setVisibility(TextView.VISIBLE);
            notesView.setText(note.getTitle());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_task_details, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean solved;

        // Edit and delete are handled here; any other item goes to super so the host can handle
        // it.
        switch (item.getItemId()) {
            case R.id.menEdit:
                onEditClicked();
                solved = true;
                break;
            case R.id.menDelete:
                onDeleteClicked();
                solved = true;
                break;
            default:
                solved = super.onOptionsItemSelected(item);
                break;
        }

        return solved;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabTaskDetails:
                onDoneClicked();
                break;
            case R.id.txtNotes:
                showNotesDialog();
                break;
        }
    }

    private void onDoneClicked() {
        // The change is marked on the task and written through TaskContract, and then the host is
        // called, which in TaskActivity finishes.
        task.markDone();
        TaskContract.updateTask(task, getActivity());
        ((OnTaskDetailsEvent) getActivity()).ensureAccount();
    }

    private void showNotesDialog() {
        // The note content is unescaped from HTML entities first, then parsed as HTML so its
        // markup shows as styled text.
        new MaterialDialog.Builder(getActivity())
            .title(task.getNote().getTitle())
            .content(Html.fromHtml(StringEscapeUtils.unescapeHtml4(task.getNote().getContent())))
            .positiveText(R.string.done)
            .show();
    }

    private void onEditClicked() {
        ((OnTaskDetailsEvent) getActivity()).onTaskEditRequested(task);
    }

    /**
     * Marks the task for deletion through TaskContract, so the sync deletes it on the server too,
     * then lets the host react. TaskActivity finishes on this.
     */
    private void onDeleteClicked() {
        TaskContract.markTaskDeleted(task, getActivity());
        ((OnTaskDetailsEvent) getActivity()).onTaskDeleted();
    }

    @Subscribe
    public void taskIdUpdated(TaskContract.TaskIdUpdated event) {
        // When an event gives this task a new id, the new id is used so later events and reloads
        // match it.
        if (task.getId().equals(event.getTask().getId())) {
            task.setId(event.getTaskId());
        }
    }

    @Subscribe
    public void taskEdited(TaskEdited event) {
        if (task.getId().equals(event.getTask().getId())) {
            // The loader is restarted on the UI thread, reloading the task and redrawing through
            // refreshTask.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    getLoaderManager().restartLoader(4, null, TaskDetailsFragment.this);
                }
            });
        }
    }

    @Subscribe
    public void taskDeleted(TaskDeleted event) {
        if (task.getId().equals(event.getTask().getId())) {
            // The host is finished on the UI thread once this task is reported deleted.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    getActivity().finish();
                }
            });
        }
    }
}
