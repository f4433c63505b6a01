/*
 * Shows a single task, either as a read-only details card or as an edit form, inside one fragment
 * container. Callers pick the mode through the static starters, which put the task and an
 * "add_details_to_new_task" flag in the intent; onCreate reads them and adds TaskDetailsFragment
 * or TaskEditFragment. The fragments call back through their event interfaces to swap in the edit
 * form or to close the screen. A bus event for an expired token sends the user to login.
 */
package com.bratavo.me.ui.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.BaseActivity;
import com.bratavo.me.ui.login.LoginActivity;
import com.bratavo.me.ui.utils.UIUtils;
import com.bratavo.me.utils.AppData;
import com.squareup.otto.Subscribe;

/**
 * Both fragments cast their host to their event interfaces, so this activity must keep
 * implementing both.
 */
public class TaskActivity extends BaseActivity implements TaskDetailsFragment.OnTaskDetailsEvent, TaskEditFragment.OnTaskEditEvent{

    private Toolbar toolbar;
    private TaskDetailsFragment detailsFragment;
    private TaskEditFragment editFragment;
    /**
     * Starts false; onBackPressed returns the task as a result only when this is true.
     */
    private boolean taskChanged = false;
    private boolean addDetails;

    private HTTask task = null;

    public static void start(Context context, HTTask task) {
        context.startActivity(TaskActivity.createIntent(context, task));
    }

    public static Intent createIntent(Context context, HTTask task) {
        Intent intent =  new Intent(context, TaskActivity.class);
        intent.putExtra("task", task);
        // False means onCreate shows the details card rather than the edit form.
        intent.putExtra("add_details_to_new_task", false);
        return intent;
    }

    public static void startCreation(Context context) {
        boolean addAtTop = AppData.isAddTasksToTop(context);
        String defaultListId = AppData.getDefaultList(context);
        // The new task is blank, and the stored preferences decide whether it is added at the top
        // and which list it goes to.
        HTTask emptyTask = new HTTask("", addAtTop, defaultListId, "");

        Intent intent =  new Intent(context, TaskActivity.class);
        intent.putExtra("task", emptyTask);
        intent.putExtra("add_details_to_new_task", true);
        context.startActivity(intent);
    }

    public static void startCreationWithTask(Context context, HTTask task) {
        Intent intent =  new Intent(context, TaskActivity.class);
        intent.putExtra("task", task);
        intent.putExtra("add_details_to_new_task", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        initToolbar();
        // readExtras throws if the intent has no task, so the screen never opens without one.
        readExtras();

        if (findViewById(R.id.fragment_container) != null) {
            // On recreation the fragment manager restores the existing fragment, so adding again
            // here would stack a second copy.
            if (savedInstanceState == null) {
                if (addDetails){
                    getAnalytics().logTaskCreationView();
                    // The extra true argument selects creation mode, unlike the edit request from
                    // the details card.
                    editFragment = TaskEditFragment.newInstance(task, true);
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, editFragment).commit();
                } else {
                    getAnalytics().logTaskInfoCardView();
                    detailsFragment = TaskDetailsFragment.newInstance(task);
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, detailsFragment).commit();
                }
            }
        }
    }

    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            task = extras.getParcelable("task");
            addDetails = extras.getBoolean("add_details_to_new_task");
        }

        // This check also runs when there are no extras at all, since task keeps its null default.
        if (task == null) {
            throw new RuntimeException("TaskActivity needs a task. Use TaskActivity.startCreation()");
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void ensureAccount() {
        // Finishing here also closes the screen when the details card marks the task done.
        finish();
    }

    @Override
    public void onTaskDeleted() {
        finish();
    }

    @Override
    public void onTaskEditRequested(HTTask task) {
        getAnalytics().logTaskEditionView();
        editFragment = TaskEditFragment.newInstance(task);
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Putting this on the back stack means Back pops the form and returns to the details card,
        // which stays under it.
        transaction.addToBackStack(null);
        transaction.replace(R.id.fragment_container, editFragment);
        transaction.commit();
    }

    @Override
    public void onTaskEdited(HTTask editedTask) {
        // The keyboard is hidden first so it does not stay open over the previous screen after the
        // edit fields go away.
        UIUtils.hideKeyboard(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        Fragment newFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // If the details card is showing, Back leaves normally; if the edit form is showing and
        // nothing changed, super pops the back stack or closes the activity.
        if (newFragment instanceof TaskDetailsFragment) {
            super.onBackPressed();
        } else if (taskChanged){
            Intent intent = new Intent();
            intent.putExtra("task", task);
            setResult(RESULT_OK, intent);
            finish();
        }else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onTokenExpired(HTApplication.TokenExpired event) {
        // The handler moves to the UI thread because it starts an activity and shows a toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginActivity.start(TaskActivity.this, true, true);
                Toast.makeText(TaskActivity.this, R.string.error_token_expired, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
