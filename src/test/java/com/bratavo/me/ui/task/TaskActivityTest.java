/*
 * Robolectric tests for TaskActivity's details and editor modes. Setup stores a "Work" list and a
 * "home" tag. storedTask saves a task with a description, energy, tag and note, and details()
 * opens the screen for it, waiting until the list name is filled in. Tests act through menu items,
 * clicks and dialogs, then reload with FullTaskLoader or query TaskContract.taskUri to check the
 * stored fields and pending sync action. The tag dialog, the quick panel's edit path and token
 * expiry are covered too, and an intent with no task must make setup throw.
 */
package com.bratavo.me.ui.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bratavo.me.HTApplication;
import com.bratavo.me.Host;
import com.bratavo.me.R;
import com.bratavo.me.database.contract.ListContract;
import com.bratavo.me.database.contract.TagContract;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.database.loader.FullTaskLoader;
import com.bratavo.me.model.HTEnergy;
import com.bratavo.me.model.HTItem;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTNote;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.model.HTTag;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.dialog.QuickPanelDialog;
import com.bratavo.me.ui.dialog.SelectTagDialog;
import com.bratavo.me.ui.login.LoginActivity;
import com.bratavo.me.ui.utils.FlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.bratavo.me.Host.choose;
import static com.bratavo.me.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

    private Application app;
    private HTList list;

    @Before
    public void store() {
        app = RuntimeEnvironment.getApplication();
        AccountManager.get(app).addAccountExplicitly(new Account("a@b.c", "com.bratavo.me.account"), "secret", new Bundle());
        list = new HTList("Work");
        ListContract.insertList(list, app);
        // Stored up front, so the "home" tag added to tasks below matches a tag row that already
        // exists.
        TagContract.insertTag(new HTTag("s_home", "home"), app);
    }

    private HTTask storedTask(String title) {
        // The detail is left empty, yet details() still expects "Work" on screen, so the name
        // shown must come from the list identifier.
        HTTask task = new HTTask(title, false, list.getIdentifier(), "");
        task.setDescription("two litres");
        task.setEnergy(HTEnergy.HIGH);
        task.addTag(new HTTag("s_home", "home"));
        // The note body is HTML, and the note dialog must show it as plain text.
        task.setNote(new HTNote("Shop", "<b>corner</b>", new java.sql.Date(System.currentTimeMillis()), task.getId()));
        TaskContract.createTask(task, app);
        return task;
    }

    private HTTask load(HTTask task) {
        return new FullTaskLoader(task.getId(), app).load();
    }

    private TaskActivity details(HTTask task) throws Exception {
        final TaskActivity activity = Robolectric.buildActivity(TaskActivity.class, TaskActivity.createIntent(app, task)).setup().get();
        // The list name is filled in asynchronously, so waiting for it keeps the assertions from
        // running on a half-filled screen.
        Host.waitFor(() -> "Work".contentEquals(((TextView) activity.findViewById(R.id.txtListName)).getText()));
        return activity;
    }

    @Test
    public void detailsShowTheStoredTaskAndItsNoteAndTheFabMarksItDone() throws Exception {
        HTTask task = storedTask("Buy milk");
        TaskActivity activity = details(task);

        assertEquals("Buy milk", text(activity, R.id.txtTaskName));
        assertEquals("two litres", text(activity, R.id.txtDescription));
        assertEquals("High energy", text(activity, R.id.txtEnergy));
        FlowLayout tags = (FlowLayout) activity.findViewById(R.id.flwTag);
        assertEquals(1, tags.getChildCount());
        assertEquals("home", ((TextView) tags.getChildAt(0).findViewById(R.id.txtName)).getText().toString());

        activity.findViewById(R.id.txtNotes).performClick();
        MaterialDialog note = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Shop", note.getTitleView().getText().toString());
        assertEquals("corner", note.getContentView().getText().toString());
        note.dismiss();

        // The fab must store the task as done and close the screen.
        activity.findViewById(R.id.fabTaskDetails).performClick();
        assertTrue(load(task).isDone());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteFromTheMenuMarksTheTaskForDeletion() throws Exception {
        HTTask task = storedTask("Buy milk");
        TaskActivity activity = details(task);
        // Deleting only marks the task with the TO_DELETE action, and the screen closes.
        shadowOf(activity).clickMenuItem(R.id.menDelete);
        assertEquals(HTItem.Action.TO_DELETE, load(task).getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreOptionsCreatesTheTaskWithANewTagAndEnergyAndRefusesAnEmptyTitle() throws Exception {
        // A plain Activity serves as the caller, so the intent built by startCreationWithTask can
        // be captured and replayed.
        android.app.Activity list = Robolectric.setupActivity(android.app.Activity.class);
        TaskActivity.startCreationWithTask(list, new HTTask("", false, this.list.getIdentifier(), "Work"));
        Intent intent = shadowOf(list).getNextStartedActivity();
        final TaskActivity activity = Robolectric.buildActivity(TaskActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Saving with an empty title puts an error on the title field and keeps the screen open.
        shadowOf(activity).clickMenuItem(R.id.menSave);
        EditText title = (EditText) activity.findViewById(R.id.edtTitle);
        assertEquals(activity.getString(R.string.task_error_empty_title), title.getError().toString());
        assertFalse(activity.isFinishing());

        title.setText("Call mom");
        ((CheckBox) activity.findViewById(R.id.chkFavourite)).setChecked(true);
        activity.findViewById(R.id.txtEnergy).performClick();
        // Item index 2 in the energy dialog must be stored as MEDIUM.
        choose((MaterialDialog) ShadowDialog.getLatestDialog(), 2);

        activity.findViewById(R.id.txtTags).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SelectTagDialog tagDialog = (SelectTagDialog) activity.getSupportFragmentManager().findFragmentByTag("tags");
        EditText newTag = (EditText) tagDialog.getDialog().findViewById(R.id.edtAddTag);
        newTag.setText("family");
        // The editor action adds the typed tag to the dialog before its positive button confirms
        // the selection.
        newTag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ((AlertDialog) tagDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(activity).clickMenuItem(R.id.menSave);
        assertTrue(activity.isFinishing());

        // The new task's id is not known to the test, so it is found by title and then reloaded in
        // full.
        Cursor rows = app.getContentResolver().query(TaskContract.taskUri, null, "title = ?", new String[]{"Call mom"}, null);
        assertTrue(rows.moveToFirst());
        HTTask stored = load(TaskContract.fromCursor(rows));
        rows.close();
        assertEquals("Work", stored.getDetail());
        assertTrue(stored.isFlagged());
        assertEquals(HTEnergy.MEDIUM, stored.getEnergy());
        // A task made here has the TO_CREATE action, carries the draft's "Work" detail, and keeps
        // only the new tag.
        assertEquals(HTItem.Action.TO_CREATE, stored.getAction());
        assertEquals(1, stored.getTags().size());
        assertEquals("family", stored.getTags().get(0).getName());
    }

    @Test
    public void theSeventhTagIsAddedUncheckedAndNotKept() throws Exception {
        HTTask task = new HTTask("Pack", false, list.getIdentifier(), "");
        ArrayList<HTTag> tags = new ArrayList<>();
        ArrayList<Boolean> selected = new ArrayList<>();
        // Six tags, all checked, fill the dialog before a seventh is typed.
        for (int i = 0; i < 6; i++) {
            tags.add(new HTTag("t" + i));
            selected.add(true);
        }
        final List<HTTag> chosen = new ArrayList<>();
        SelectTagDialog dialog = SelectTagDialog.newInstance(tags, selected, new SelectTagDialog.TagDialogListener() {
            @Override
            public void onTagsSelected(ArrayList<HTTag> all, ArrayList<Boolean> checked, ArrayList<Boolean> newTags) {
                // Collects only the tags the dialog reports as checked.
                for (int i = 0; i < all.size(); i++) if (checked.get(i)) chosen.add(all.get(i));
            }
            @Override
            public void onCancel() {}
        });
        // The activity only hosts the dialog, and the task is never stored.
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class, TaskActivity.createIntent(app, task)).setup().get();
        dialog.show(activity.getSupportFragmentManager(), "tags");
        shadowOf(Looper.getMainLooper()).idle();
        EditText newTag = (EditText) dialog.getDialog().findViewById(R.id.edtAddTag);
        newTag.setText("seventh");
        newTag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the six original tags come back checked, and "seventh" is not among them.
        assertEquals(6, chosen.size());
        assertFalse(chosen.toString().contains("seventh"));
    }

    @Test
    public void editFromTheDetailsMenuUpdatesARepeatingTaskAsRepeating() throws Exception {
        HTTask task = storedTask("Water plants");
        // A weekly repeat with a start date, so the edit below is saved with the
        // TO_UPDATE_REPEATING action.
        task.setRepeating(HTRepeating.EVERY_WEEK);
        task.setStartDate(new Date());
        TaskContract.updateTask(task, app);

        TaskActivity activity = details(task);
        shadowOf(activity).clickMenuItem(R.id.menEdit);
        Host.waitFor(() -> activity.findViewById(R.id.edtTitle) != null);
        ((EditText) activity.findViewById(R.id.edtTitle)).setText("Water the plants");
        shadowOf(activity).clickMenuItem(R.id.menSave);
        assertTrue(activity.isFinishing());

        HTTask stored = load(task);
        assertEquals("Water the plants", stored.getTitle());
        assertEquals(HTItem.Action.TO_UPDATE_REPEATING, stored.getAction());
        // A newly opened details screen must show the new title.
        assertEquals("Water the plants", text(details(task), R.id.txtTaskName));
    }

    @Test
    public void eachEditKeepsEachTagOnceLinkedOrWaiting() throws Exception {
        HTTask task = storedTask("Buy milk");
        // A second tag is added, built with only a name.
        task.addTag(new HTTag("errands"));
        TaskContract.updateTask(task, app);
        for (String title : Arrays.asList("Buy oat milk", "Buy soy milk")) {
            TaskActivity activity = details(task);
            shadowOf(activity).clickMenuItem(R.id.menEdit);
            Host.waitFor(() -> activity.findViewById(R.id.edtTitle) != null);
            ((EditText) activity.findViewById(R.id.edtTitle)).setText(title);
            shadowOf(activity).clickMenuItem(R.id.menSave);
        }
        // After two edits, each tag is still listed once and in the same order.
        FlowLayout tags = (FlowLayout) details(task).findViewById(R.id.flwTag);
        assertEquals(2, tags.getChildCount());
        assertEquals("home", text(tags.getChildAt(0), R.id.txtName));
        assertEquals("errands", text(tags.getChildAt(1), R.id.txtName));
    }

    @Test
    public void theQuickPanelsEditUpdatesTheStoredTaskWithoutACopy() throws Exception {
        HTTask task = storedTask("Buy milk");
        // A plain FragmentActivity hosts the quick panel, and its edit button starts TaskActivity
        // for the stored task.
        android.support.v4.app.FragmentActivity list = Robolectric.setupActivity(android.support.v4.app.FragmentActivity.class);
        QuickPanelDialog.newInstance(task).show(list.getSupportFragmentManager(), "panel");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.edtTitle)).setText("Buy oat milk");
        shadowOf(activity).clickMenuItem(R.id.menSave);

        assertEquals("Buy oat milk", load(task).getTitle());
        // Exactly one task row remains, so the save updated the stored task instead of adding
        // another.
        Cursor rows = app.getContentResolver().query(TaskContract.taskUri, null, null, null, null);
        assertEquals(1, rows.getCount());
        rows.close();
    }

    @Test
    public void anExpiredTokenSendsTheUserToLogIn() throws Exception {
        details(storedTask("Buy milk"));
        // Posting TokenExpired on the app bus while details are open must lead to LoginActivity
        // with the expired-token toast.
        HTApplication.getBus().post(new HTApplication.TokenExpired());
        Intent next = Host.nextActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getString(R.string.error_token_expired), ShadowToast.getTextOfLatestToast());
    }

    /**
     * An intent with no task must make the screen throw a RuntimeException during setup.
     */
    @Test(expected = RuntimeException.class)
    public void withoutATaskTheScreenDoesNotOpen() {
        Robolectric.buildActivity(TaskActivity.class, new Intent(app, TaskActivity.class)).setup();
    }
}
