/*
 * Robolectric tests that drive MainActivity's list and folder screens against a database set up by
 * Host.freshDatabase. Each test stores lists and tasks through the contracts, opens a list or
 * folder, then polls the visible RecyclerView until its row titles match an expected string. Setup
 * registers an account, sets the quick-panel and add-to-top preferences and stores the "Work" list
 * before the activity is built, and teardown takes the activity through pause, stop and destroy.
 * Swipes and drags go straight to the ItemTouchHelper callback, read by reflection, and results
 * are checked on screen and again by reloading from storage.
 */
package com.bratavo.me.ui.list;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bratavo.me.HTApplication;
import com.bratavo.me.database.DBInitializer;
import com.bratavo.me.database.loader.FullListLoader;
import com.bratavo.me.database.sync.gcm.message.list.ListCreated;
import com.bratavo.me.database.sync.gcm.message.list.ListDeleted;
import com.bratavo.me.database.sync.gcm.message.list.ListEdited;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.model.TempIdMaker;
import com.bratavo.me.ui.list.focusfilter.CompletedFilter;
import com.bratavo.me.ui.list.focusfilter.DuedFilter;
import com.bratavo.me.ui.stack.StackFragment;
import com.bratavo.me.ui.stack.ViewPagerStackFragment;
import com.bratavo.me.ui.task.TaskActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.DatePickerDialog;
import com.bratavo.me.ui.list.focusfilter.ProgrammedFilter;
import com.bratavo.me.utils.TimeUtils;

import java.lang.reflect.Field;
import java.util.Date;
import java.time.Duration;
import com.bratavo.me.Host;
import com.bratavo.me.R;
import com.bratavo.me.database.contract.ListContract;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.database.loader.FullTaskLoader;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.list.focusfilter.ActiveFilter;
import com.bratavo.me.ui.list.focusfilter.FocusFilter;
import com.bratavo.me.ui.list.focusfilter.StarredFilter;
import com.bratavo.me.ui.dialog.QuickPanelDialog;
import com.bratavo.me.ui.main.MainActivity;
import com.bratavo.me.utils.AppData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.bratavo.me.Host.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private Application app;
    private HTList list;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void store() throws Exception {
        Host.freshDatabase();
        app = RuntimeEnvironment.getApplication();
        // Adds an account of the app's account type before the activity is built.
        AccountManager.get(app).addAccountExplicitly(new Account("a@b.c", "com.bratavo.me.account"), "secret", new Bundle());
        // the settings outlive the test too
        AppData.getDefaultPreferences(app).edit().putBoolean("enable_quick_panel", true).putBoolean("add_tasks_to_top", false).commit();
        // The default list for every test, and task(String) files its tasks here. Storing it after
        // the preferences are written and before setup() means the activity is built with both
        // already in place.
        list = new HTList("Work");
        ListContract.insertList(list, app);
        // setup() runs create, start and resume, so main is showing before any test calls openList
        // or openFolder.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void close() {
        // the bus outlives the test: the screens leave it as they would
        controller.pause().stop().destroy();
    }

    /**
     * Creates an unfinished task in the "Work" list through TaskContract. The returned object
     * keeps the id that load(HTTask) later uses to read it back.
     */
    private HTTask task(String title) {
        HTTask task = new HTTask(title, false, list.getIdentifier(), "Work");
        TaskContract.createTask(task, app);
        return task;
    }

    /**
     * The pager keeps neighbouring pages in the fragment manager, and screens from an earlier
     * openList can still be listed. Requiring an attached view and a matching "focusFilter"
     * argument picks the page now on screen for that filter. Returns null when none is attached
     * yet.
     */
    private ListFragment tab(Class<? extends FocusFilter> filter) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ListFragment && f.getView() != null && f.getView().isAttachedToWindow() && filter.isInstance(f.getArguments().getParcelable("focusFilter"))) {
                return (ListFragment) f;
            }
        }
        return null;
    }

    /**
     * Idles the main looper for 500 ms so loaders and adapter updates land, then lays the list out
     * at 800x4000 so every row gets a child view. A row without a txtTitle is recorded as "+",
     * which is how a folder's expand row appears in the expected strings.
     */
    private static List<String> rows(RecyclerView rows) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Host.layOut(rows, 800, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.txtTitle);
            names.add(title == null ? "+" : title.getText().toString());
        }
        return names;
    }

    /**
     * A missing tab yields null, which String.valueOf renders as "null", so waitForRows keeps
     * polling instead of failing on a NullPointerException.
     */
    private List<String> rows(Class<? extends FocusFilter> filter) {
        ListFragment tab = tab(filter);
        return tab == null ? null : rows(tab.recyclerView);
    }

    /**
     * Polls until the rendered rows equal the expected string. If Host.waitFor gives up with an
     * AssertionError, the rows are read once more so the failure reports the actual titles rather
     * than a bare timeout.
     */
    private void waitForRows(final Class<? extends FocusFilter> filter, final String expected) throws Exception {
        try {
            Host.waitFor(() -> String.valueOf(rows(filter)).equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, String.valueOf(rows(filter)));
        }
    }

    @Test
    public void aListFromTheDrawerOpensWithItsFiveTabsAndEachTabShowsWhatItsFilterAccepts() throws Exception {
        task("Write report");
        // Only this task is flagged, so the starred tab must show exactly one row.
        HTTask starred = task("Call Ann");
        starred.setFlagged(true);
        TaskContract.updateTask(starred, app);
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.rclLeftDrawer);
        // The drawer fills asynchronously, so each poll lays it out and searches for the "Work"
        // row. The wait ends once that row is found and its performClick returns true.
        Host.waitFor(() -> {
            Host.layOut(drawer, 800, 4000);
            for (int i = 0; i < drawer.getChildCount(); i++) {
                if ("Work".contentEquals(((TextView) drawer.getChildAt(i).findViewById(R.id.txtName)).getText())) {
                    return drawer.getChildAt(i).performClick();
                }
            }
            return false;
        });

        // Rows follow creation order because add_tasks_to_top is false in setup.
        waitForRows(ActiveFilter.class, "[Write report, Call Ann]");
        assertEquals("Work", main.getSupportActionBar().getTitle());
        android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) main.findViewById(R.id.indicator);
        assertEquals(5, tabs.getTabCount());
        // Lets the empty views settle first. The active tab has rows, and the due tab has none
        // because neither task has a due date.
        idle();
        assertEquals(View.GONE, tab(ActiveFilter.class).emptyView.getVisibility());
        assertEquals(View.VISIBLE, tab(DuedFilter.class).emptyView.getVisibility());
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.pgrFocus)).setCurrentItem(2);
        // Page index 2 holds the starred filter, and tab() only finds it once that page is
        // attached.
        waitForRows(StarredFilter.class, "[Call Ann]");
    }

    private ViewPager pager() {
        return (ViewPager) main.findViewById(R.id.pgrFocus);
    }

    /**
     * Reads titles back through FullListLoader in stored order, so ordering and persistence are
     * checked apart from what the adapter shows.
     */
    private List<String> stored() {
        List<String> titles = new ArrayList<>();
        for (HTTask t : new FullListLoader(list.getIdentifier(), app).loadList().getTasks()) {
            titles.add(t.getTitle());
        }
        return titles;
    }

    /**
     * Reloads by id so assertions see the stored state, not the fields on the test's own object.
     */
    private HTTask load(HTTask task) {
        return new FullTaskLoader(task.getId(), app).load();
    }

    /**
     * The list's ItemTouchHelper is taken as its first item decoration, and its private mCallback
     * is read by reflection. Tests then call onMove, clearView and onSwiped directly instead of
     * faking touch gestures, so this relies on the helper sitting at decoration index 0.
     */
    private static ItemTouchHelper.Callback touch(RecyclerView rows) throws Exception {
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        return (ItemTouchHelper.Callback) callback.get(rows.getItemDecorationAt(0));
    }

    /**
     * One simulated second on the main looper, used where no row condition can be polled for.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void quickAddCreatesTheTaskAtTheTopAsSetRefusesAnEmptyTitleAndMoreOptionsOpensTheEditor() throws Exception {
        task("Write report");
        // Switched on after setup but before openList, so the list screen opened next reads the
        // new value.
        AppData.getDefaultPreferences(app).edit().putBoolean("add_tasks_to_top", true).commit();
        main.openList(list);
        waitForRows(ActiveFilter.class, "[Write report]");

        EditText input = (EditText) main.findViewById(R.id.edtAddTask);
        View fab = main.findViewById(R.id.fabAddTask);
        // Two clicks with the field still empty. The test expects the empty-title toast to be the
        // latest toast after the second click.
        fab.performClick();
        fab.performClick();
        assertEquals(main.getString(R.string.task_error_empty_title), ShadowToast.getTextOfLatestToast());

        input.setText("Buy milk");
        fab.performClick();
        // With add-to-top on, "Buy milk" goes above the older task both on screen and in storage,
        // and the field is cleared afterwards.
        waitForRows(ActiveFilter.class, "[Buy milk, Write report]");
        assertEquals("[Buy milk, Write report]", stored().toString());
        assertEquals("", input.getText().toString());

        fab.performClick();
        input.setText("Plan trip");
        // More options passes the typed title to TaskActivity as a draft in the "task" extra,
        // labelled with the list's identifier. The assertions that follow check only that extra.
        main.findViewById(R.id.btnMoreOptions).performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), editor.getComponent().getClassName());
        HTTask draft = editor.getParcelableExtra("task");
        assertEquals("Plan trip", draft.getTitle());
        assertEquals(list.getIdentifier(), draft.getLabel());
    }

    @Test
    public void rowsOpenTheirTaskExpandSubtasksReorderAndASwipeCompletesTheTask() throws Exception {
        HTTask trip = task("Trip");
        HTTask hotel = new HTTask("Book hotel", false, list.getIdentifier(), "Work");
        // Book hotel is attached to Trip before it is stored, and it shows directly under its
        // parent.
        trip.addSubtask(hotel);
        TaskContract.createTask(hotel, app);
        task("Write report");
        main.openList(list);
        waitForRows(ActiveFilter.class, "[Trip, Book hotel, Write report]");
        RecyclerView rows = tab(ActiveFilter.class).recyclerView;

        // Trip first appears expanded, so its icon collapses, expands and collapses again. This
        // leaves two rows, with Trip at position 0 and Write report at position 1 for the drag
        // below.
        rows.getChildAt(0).findViewById(R.id.imgExpand).performClick();
        waitForRows(ActiveFilter.class, "[Trip, Write report]");
        rows.getChildAt(0).findViewById(R.id.imgExpand).performClick();
        waitForRows(ActiveFilter.class, "[Trip, Book hotel, Write report]");
        rows.getChildAt(0).findViewById(R.id.imgExpand).performClick();
        waitForRows(ActiveFilter.class, "[Trip, Write report]");

        // Clicking a row's body starts TaskActivity with that row's task in the "task" extra.
        rows.getChildAt(1).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Write report", ((HTTask) details.getParcelableExtra("task")).getTitle());

        ItemTouchHelper.Callback touch = touch(rows);
        // onMove swaps positions 0 and 1. clearView is then called on the holder now at position
        // 1, and after it the new order must show on screen and in storage.
        assertTrue(touch.onMove(rows, rows.findViewHolderForAdapterPosition(0), rows.findViewHolderForAdapterPosition(1)));
        touch.clearView(rows, rows.findViewHolderForAdapterPosition(1));
        waitForRows(ActiveFilter.class, "[Write report, Trip]");
        assertEquals("[Write report, Trip]", stored().toString());

        // An END swipe completes the task. It leaves the active tab and appears on the completed
        // tab at page index 4.
        touch.onSwiped(rows.findViewHolderForAdapterPosition(0), ItemTouchHelper.END);
        waitForRows(ActiveFilter.class, "[Trip]");
        pager().setCurrentItem(4);
        waitForRows(CompletedFilter.class, "[Write report]");
    }

    @Test
    public void aSwipeToTheStartOpensTheQuickPanelOnlyWhenItIsEnabled() throws Exception {
        HTTask report = task("Write report");
        task("Call Ann");
        main.openList(list);
        waitForRows(ActiveFilter.class, "[Write report, Call Ann]");
        RecyclerView rows = tab(ActiveFilter.class).recyclerView;

        // With the quick panel enabled, a START swipe opens the "quickpanel" dialog and leaves the
        // task undone. The dialog is dismissed so it is not found again by that tag later.
        touch(rows).onSwiped(rows.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("quickpanel") instanceof QuickPanelDialog);
        assertFalse(load(report).isDone());
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("quickpanel")).dismiss();

        // The preference is turned off and the list reopened so a new screen reads it. The same
        // START swipe now completes the task instead.
        AppData.getDefaultPreferences(app).edit().putBoolean("enable_quick_panel", false).commit();
        main.openList(list);
        waitForRows(ActiveFilter.class, "[Write report, Call Ann]");
        rows = tab(ActiveFilter.class).recyclerView;
        touch(rows).onSwiped(rows.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        waitForRows(ActiveFilter.class, "[Call Ann]");
        assertTrue(load(report).isDone());
    }

    /**
     * rows() lays the list out first, so a holder exists at the given position. A START swipe then
     * opens the quick panel, which needs enable_quick_panel to be true. The root view of its
     * dialog, reached through btnDelete, is returned so any panel button can be clicked.
     */
    private View panel(RecyclerView rows, int position) throws Exception {
        rows(rows);
        touch(rows).onSwiped(rows.findViewHolderForAdapterPosition(position), ItemTouchHelper.START);
        idle();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("quickpanel")).getDialog().findViewById(R.id.btnDelete).getRootView();
    }

    @Test
    public void theQuickPanelStarsClearsAndSetsTheDueDateAndEditsAndTheTabsShowIt() throws Exception {
        HTTask report = task("Write report");
        main.openList(list);
        waitForRows(ActiveFilter.class, "[Write report]");
        RecyclerView rows = tab(ActiveFilter.class).recyclerView;

        // A new panel is opened for each button, and each effect is checked by reloading the task.
        panel(rows, 0).findViewById(R.id.btnFavourite).performClick();
        assertTrue(load(report).isFlagged());

        panel(rows, 0).findViewById(R.id.btnTomorrow).performClick();
        // The tomorrow button must leave a due date 1 day from now, and next week 7 days, both
        // counted by TimeUtils.daysBetween.
        assertEquals(1, TimeUtils.daysBetween(new Date(), load(report).getDueDate()));
        // The due-date button opens a DatePickerDialog, and its neutral button must leave the task
        // with no due date.
        panel(rows, 0).findViewById(R.id.btnDueDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(load(report).hasDueDate());
        panel(rows, 0).findViewById(R.id.btnNextWeek).performClick();
        assertEquals(7, TimeUtils.daysBetween(new Date(), load(report).getDueDate()));

        panel(rows, 0).findViewById(R.id.btnEdit).performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), editor.getComponent().getClassName());
        // The editor must receive a task equal to the stored one.
        assertEquals(report, editor.getParcelableExtra("task"));

        pager().setCurrentItem(2);
        // Page index 2 is the starred tab. The due tab shows the task too, because next week left
        // it with a due date.
        waitForRows(StarredFilter.class, "[Write report]");
        waitForRows(DuedFilter.class, "[Write report]");
    }

    @Test
    public void theQuickPanelMovesTheTaskRepeatsItAndDeletesARepeatingSeries() throws Exception {
        // A second list that the move dialog can offer.
        HTList home = new HTList("Home");
        ListContract.insertList(home, app);
        HTTask report = task("Write report");
        HTTask plants = task("Water plants");
        main.openList(list);
        waitForRows(ActiveFilter.class, "[Write report, Water plants]");
        RecyclerView rows = tab(ActiveFilter.class).recyclerView;

        panel(rows, 0).findViewById(R.id.btnMove).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog lists = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Finds the row labelled "Home" in the move dialog's adapter by its text, so the test does
        // not depend on the order of the rows.
        int homeRow = 0;
        while (!"Home".equals(lists.getListView().getAdapter().getItem(homeRow).toString())) {
            homeRow++;
        }
        choose(lists, homeRow);
        // After the move, the task carries Home's identifier as its label and drops out of the
        // Work tab.
        assertEquals(home.getIdentifier(), load(report).getLabel());
        waitForRows(ActiveFilter.class, "[Water plants]");

        panel(rows, 0).findViewById(R.id.btnRepeat).performClick();
        // The repeat dialog's item index is taken from the HTRepeating ordinal, so every day sits
        // at EVERY_DAY.ordinal().
        choose((MaterialDialog) ShadowDialog.getLatestDialog(), HTRepeating.EVERY_DAY.ordinal());
        assertEquals(HTRepeating.EVERY_DAY, load(plants).getRepeating());
        // Page index 3 is the programmed filter, which must list the now repeating task.
        pager().setCurrentItem(3);
        waitForRows(ProgrammedFilter.class, "[Water plants]");

        panel(tab(ProgrammedFilter.class).recyclerView, 0).findViewById(R.id.btnDelete).performClick();
        // Deleting the repeating task asks a question. After choosing item 1, nothing is left in
        // the list's storage or in the tab.
        choose((MaterialDialog) ShadowDialog.getLatestDialog(), 1);
        assertEquals("[]", stored().toString());
        waitForRows(ProgrammedFilter.class, "[]");
    }

    /**
     * Stores a list under a generated temporary id. folder marks a folder, and inFolder holds the
     * parent folder's identifier, with "" for the top level.
     */
    private HTList storedList(String title, boolean folder, String inFolder) {
        HTList l = new HTList(TempIdMaker.generateId(), title, 0, false, folder, inFolder, false, "", false);
        ListContract.insertList(l, app);
        return l;
    }

    /**
     * Like task(String), but files the task into the given list and uses that list's title as the
     * task detail.
     */
    private HTTask task(HTList in, String title) {
        HTTask task = new HTTask(title, false, in.getIdentifier(), in.getTitle());
        TaskContract.createTask(task, app);
        return task;
    }

    /**
     * A StackFragment's view is itself the RecyclerView. Only the attached page for the active
     * filter is returned, or null.
     */
    private RecyclerView folderRows() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof StackFragment && f.getView() != null && f.getView().isAttachedToWindow()
                    && f.getArguments().getParcelable("focusFilter") instanceof ActiveFilter) {
                return (RecyclerView) f.getView();
            }
        }
        return null;
    }

    /**
     * Same polling as waitForRows, but also waits for the folder fragment to appear before its
     * rows are read.
     */
    private void waitForFolderRows(String expected) throws Exception {
        try {
            Host.waitFor(() -> folderRows() != null && String.valueOf(rows(folderRows())).equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, String.valueOf(rows(folderRows())));
        }
    }

    @Test
    public void aFolderShowsItsListsWithTheirFirstTasksAnExpandRowAndSubtasksAndASwipeCompletes() throws Exception {
        HTList folder = storedList("Projects", true, "");
        HTList alpha = storedList("Alpha", false, folder.getIdentifier());
        HTList beta = storedList("Beta", false, folder.getIdentifier());
        HTTask first = task(alpha, "First");
        HTTask sub = new HTTask("Sub", false, alpha.getIdentifier(), "Alpha");
        first.addSubtask(sub);
        TaskContract.createTask(sub, app);
        task(alpha, "Second");
        task(alpha, "Third");
        HTTask only = task(beta, "Only");
        // as the drawer hands it over: the folder with its lists
        folder.addSubList(alpha);
        folder.addSubList(beta);
        // The folder is handed over with its sublists already attached.
        main.openFolder(folder);

        // Alpha shows its first two tasks, with First's subtask directly under it, and then a "+"
        // row standing in for Third. Beta follows with its single task.
        waitForFolderRows("[Alpha, First, Sub, Second, +, Beta, Only]");
        assertEquals("Projects", main.getSupportActionBar().getTitle());
        assertEquals(5, ((android.support.design.widget.TabLayout) main.findViewById(R.id.indicator)).getTabCount());
        RecyclerView rows = folderRows();
        // Row 1 is First, and its icon hides Sub. Row 3 is then the "+" row, and expanding it
        // reveals Third and removes the "+".
        rows.getChildAt(1).findViewById(R.id.imgExpand).performClick();
        waitForFolderRows("[Alpha, First, Second, +, Beta, Only]");
        rows.getChildAt(3).findViewById(R.id.imgExpand).performClick();
        waitForFolderRows("[Alpha, First, Second, Third, Beta, Only]");

        // After the expand, the rows are Alpha, First, Second, Third, Beta, Only, so position 5 is
        // Only. An END swipe completes it.
        touch(rows).onSwiped(rows.findViewHolderForAdapterPosition(5), ItemTouchHelper.END);
        waitForFolderRows("[Alpha, First, Second, Third, Beta]");
        assertTrue(load(only).isDone());
    }

    @Test
    public void listsAndFoldersFollowListsCreatedEditedAndDeletedElsewhereTheirNewIdAndTheCleanUp() throws Exception {
        HTList folder = storedList("Projects", true, "");
        HTList alpha = storedList("Alpha", false, folder.getIdentifier());
        task(alpha, "First");
        folder.addSubList(alpha);
        main.openFolder(folder);
        waitForFolderRows("[Alpha, First]");

        // A list arriving from sync: storing a ListCreated makes it appear in the open folder
        // without reopening.
        HTList gamma = new HTList(TempIdMaker.generateId(), "Gamma", 1, false, false, folder.getIdentifier(), false, "", false);
        new ListCreated(gamma).store(app);
        waitForFolderRows("[Alpha, First, Gamma]");
        task(gamma, "G1");
        waitForFolderRows("[Alpha, First, Gamma, G1]");
        // A ListEdited with Alpha's identifier renames it in place.
        new ListEdited(new HTList(alpha.getIdentifier(), "Alpha two", 0, false, false, folder.getIdentifier(), false, "", false)).update(app);
        waitForFolderRows("[Alpha two, First, Gamma, G1]");
        // Deleting Gamma removes its header and its task from the folder view.
        new ListDeleted(gamma).delete(app);
        waitForFolderRows("[Alpha two, First]");

        task("Write report");
        main.openList(list);
        waitForRows(ActiveFilter.class, "[Write report]");
        // markCreated swaps the open list's local id for this one while the screen is showing. The
        // task added next must still land in that list, so list takes the new id before stored()
        // reads it back.
        String serverId = "s_" + list.getIdentifier();
        ListContract.markCreated(list, serverId, app);
        EditText input = (EditText) main.findViewById(R.id.edtAddTask);
        main.findViewById(R.id.fabAddTask).performClick();
        input.setText("Buy milk");
        main.findViewById(R.id.fabAddTask).performClick();
        waitForRows(ActiveFilter.class, "[Write report, Buy milk]");
        list.setIdentifier(serverId);
        assertEquals("[Write report, Buy milk]", stored().toString());

        // An edit sent under the new identifier renames the open list, and the action bar title
        // must follow.
        new ListEdited(new HTList(serverId, "Office", 0, false, false, "", false, "", false)).update(app);
        idle();
        assertEquals("Office", main.getSupportActionBar().getTitle());

        // Posting CleanEverything on the app bus must empty the shown list.
        HTApplication.getBus().post(new DBInitializer.CleanEverything());
        waitForRows(ActiveFilter.class, "[]");
    }

    /**
     * Adds the fragment to the host's content and commits it at once, so a refusal thrown while
     * the fragment is attached or created surfaces here. Returns that exception's message, or null
     * when the screen opens.
     */
    private static String refusal(android.support.v4.app.FragmentActivity host, Fragment screen) {
        try {
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
            return null;
        } catch (RuntimeException e) {
            return e.getMessage();
        }
    }

    @Test
    public void theScreensRefuseToOpenWithoutTheirListOrInAHostThatCannotOpenTasks() {
        // The pager screens are given no list or stack. A plain AppCompatActivity does not
        // implement NavigateTo, so ListFragment must refuse it. Only a fragment of each message is
        // matched.
        assertTrue(refusal(Robolectric.buildActivity(MainActivity.class).setup().get(), ViewPagerListFragment.newInstance(null)).contains("needs a list"));
        assertTrue(refusal(Robolectric.buildActivity(MainActivity.class).setup().get(), ViewPagerStackFragment.newInstance(null)).contains("needs a stack"));
        assertTrue(refusal(Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get(),
                ListFragment.newInstance(list, new ActiveFilter(list))).contains("must implement NavigateTo"));
    }
}
