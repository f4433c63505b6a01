/*
 * Shows the tasks of one list, or a compact today view, in a swipeable list with five filter
 * buttons and a quick-add panel. Tapping a filter sets actualView and restarts the loader with a
 * "type" bundle. onCreateLoader turns that into a query, onLoadFinished picks the empty or filled
 * layout, and orderSubTasks flattens parents and subtasks into the order the TaskAdapter shows.
 * Edits go out through Operation post and put calls, and their callbacks reload the current
 * filter. The programmed filter also runs a second loader for repeating masters, shown in a second
 * list.
 */
package com.bratavo.me.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bratavo.me.R;
import com.bratavo.me.adapter.TaskAdapter;
import com.bratavo.me.content.task.NewTask;
import com.bratavo.me.content.task.TaskCard;
import com.bratavo.me.database.ContentProviderDb;
import com.bratavo.me.database.ListTable;
import com.bratavo.me.database.TaskTable;
import com.bratavo.me.listener.TaskEditListener;
import com.bratavo.me.loaders.TaskLoader;
import com.bratavo.me.model.Item;
import com.bratavo.me.model.Tag;
import com.bratavo.me.model.Task;
import com.bratavo.me.operations.Operation;
import com.bratavo.me.preferences.SettingsData;
import com.bratavo.me.utils.DateUtils;
import com.bratavo.me.utils.Utils;

import de.timroes.android.listview.EnhancedListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own loader callback, its own Operation listener for post, put and delete results,
 * and the quick-action listener handed to each TaskAdapter.
 */
public class ListFragment extends BaseFragment
        implements TaskEditListener.QuickActionTaskListener, Operation.PostListener, Operation.PutListener, Operation.DeleteListener,
        LoaderManager.LoaderCallbacks<ArrayList<Task>> {

    String TAG = "Task List";
    /**
     * Static, so it is shared by every instance: cleared when a load starts or the fragment
     * pauses, set when a result arrives, and read through isLoaded().
     */
    static boolean loaded = false;

    EnhancedListView taskListView;
    EnhancedListView repeatingListView;
    View emptyListView;

    TextView emptyTaskSubtitle;

    TaskAdapter adapterTask;
    TaskAdapter repeatingAdapterTask;

    EditText etQuickAdd;
    ImageButton duedTasks;
    ImageButton completedTasks;
    ImageButton activeTasks;
    ImageButton programmedTasks;
    ImageButton starredTasks;
    LinearLayout opacityFilter;
    LinearLayout quickAddOptions;
    String listId;
    String listDescription;
    Button btMoreOptions;
    Button btSaveTask;
    /**
     * Filter codes kept in actualView and sent as the loader's "type" argument; REPEATING_TASKS is
     * used only as a loader type, never as actualView.
     */
    static final int ACTIVE_TASKS = 1;
    static final int DUED_TASKS = 2;
    static final int STARRED_TASKS = 3;
    static final int PROGRAMMED_TASKS = 4;
    static final int COMPLETED_TASKS = 5;
    static final int REPEATING_TASKS = 6;
    /**
     * Current filter; each load, each reload after a put or delete, and each return from a task
     * card reuses it to pick the query.
     */
    int actualView = ACTIVE_TASKS;
    LinearLayout focusBar;
    View focusbarSeparator;
    TextView contentDescription;
    TextView contentDescriptionRepeating;
    View contentDescriptionSeparator;
    View contentDescriptionSeparatorRepeatingTop;
    View contentDescriptionSeparatorRepeatingBottom;
    /**
     * Cursor over every completed task in the list, whatever the filter; its count chooses between
     * the two empty-list subtitles.
     */
    Cursor taskCompleted;

    /**
     * Tracks whether the quick-add panel is open, so a tap on the input field toggles it.
     */
    boolean quickAddShow = false;
    RelativeLayout thisView;
    /**
     * Shared Operation for quick-add posts and swipe puts; results come back to onPostDone and
     * onPutDone here.
     */
    Operation myCall;
    SettingsData settings;
    /**
     * Left null by the no-argument constructor; onCreateView turns null into false before any
     * branch reads it.
     */
    Boolean isToday;
    /**
     * True only for the list constructor; it turns on the list-height sizing and empty-view
     * handling in shouldExpand.
     */
    boolean shouldExpandinTask = false;

    /**
     * Result of the last NORMAL_LOADER load; swipe-to-complete searches it for subtasks of the
     * swiped task.
     */
    private ArrayList<Task> tasksToShow;
    /**
     * Display order built by orderSubTasks, with each parent followed by its subtasks; passed to
     * the adapter being built.
     */
    private ArrayList<Task> parentTask;
    private HashMap<Task, List<Task>> childTask;
    /**
     * Loader ids for the filtered list and the repeating list; NEW_TASK and TASK_CARD are activity
     * request codes, a separate number space.
     */
    static final int NORMAL_LOADER = 1;
    static final int REPEATING_LOADER = 2;
    static final int NEW_TASK = 1;
    static final int TASK_CARD = 2;

    public ListFragment() {

    }

    /**
     * Opens a given list; description and id feed the quick-add "more options" screen and every
     * list query.
     */
    public ListFragment(String id, String description) {
        this.isToday = false;
        this.listDescription = description;
        this.listId = id;
        shouldExpandinTask = true;

    }


    /**
     * Today mode; listId stays null, so onCreateView falls back to the inbox list.
     */
    public ListFragment(boolean isToday) {
        this.isToday = isToday;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every view lookup below reads from this root, which is also the view returned.
        thisView = (RelativeLayout) inflater.inflate(R.layout.task_list, null);
        if (this.isToday == null) {
            this.isToday = false;
        }
        focusBar = ((LinearLayout) thisView.findViewById(R.id.focusbar));
        focusbarSeparator = (View) thisView.findViewById(R.id.focusbarSeparator);
        contentDescription = ((TextView) thisView.findViewById(R.id.contentDescription));
        contentDescriptionSeparator = (View) thisView.findViewById(R.id.contentDescriptionSeparator);
        contentDescriptionRepeating = ((TextView) thisView.findViewById(R.id.contentDescriptionRepeating));
        contentDescriptionSeparatorRepeatingTop = (View) thisView.findViewById(R.id.contentDescriptionSeparatorRepeatingTop);
        contentDescriptionSeparatorRepeatingBottom = (View) thisView.findViewById(R.id.contentDescriptionSeparatorRepeatingBottom);

        /**
         * Call for one element post,put
         */
        myCall = new Operation(getSherlockActivity(), this);

        // With no list given, the inbox list's id and description are used, so every later query
        // has a list id.
        if (listDescription == null && listId == null) {
            com.bratavo.me.model.List myList = ListTable.getInbox(getActivity());
            listId = myList.getId().toString();
            listDescription = myList.getDescription();
        }


        if (listId != "") {
            taskListView = (EnhancedListView) thisView
                    .findViewById(R.id.list);
            repeatingListView = (EnhancedListView) thisView
                    .findViewById(R.id.repeatingList);


            // Today mode uses the smaller empty-state layout.
            if (isToday) {
                emptyListView = (View) thisView
                        .findViewById(R.id.listemptysmall);
            } else {
                emptyListView = (View) thisView
                        .findViewById(R.id.listempty);
            }
            emptyTaskSubtitle = (TextView) thisView
                    .findViewById(R.id.listTaskSubtitle);

            etQuickAdd = (EditText) thisView.findViewById(R.id.quickadd);
            opacityFilter = (LinearLayout) thisView
                    .findViewById(R.id.opacityFilter);
            quickAddOptions = (LinearLayout) thisView
                    .findViewById(R.id.quickaddoptions);
            btMoreOptions = (Button) thisView.findViewById(R.id.btMoreOptions);
            btSaveTask = (Button) thisView.findViewById(R.id.btSaveTask);

        }

        // Must run after taskListView is found and before any filter is chosen, so the default
        // active view starts with swipe-to-complete.
        setDismissToComplete();


        // listeners
        taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the adapter; the id and position go to TaskCard,
                // whose return reloads the current filter in onActivityResult.
                Task myTask = adapterTask.getItem(position);

                Activity host = (Activity) view.getContext();
                Intent intent = new Intent(view.getContext(), TaskCard.class);

                Bundle b = new Bundle();
                b.putString("id", myTask.getId().toString());
                b.putInt("position", position);
                intent.putExtras(b);

                startActivityForResult(intent, TASK_CARD);
                host.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }

        });

        // Same as the main list, but reads from the repeating adapter, which exists only once a
        // repeating load has produced tasks.
        repeatingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Task myTask = repeatingAdapterTask.getItem(position);

                Activity host = (Activity) view.getContext();
                Intent intent = new Intent(view.getContext(), TaskCard.class);

                Bundle b = new Bundle();
                b.putString("id", myTask.getId().toString());
                b.putInt("position", position);
                intent.putExtras(b);

                startActivityForResult(intent, TASK_CARD);
                host.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }

        });

        etQuickAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quickAddShow) {
                    hideQuickAdd();
                } else {
                    showQuickAdd();
                }
            }

        });

        opacityFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideQuickAdd();

            }
        });

        // With a null bundle onCreateLoader builds the default loader for this list and today
        // flag.
        getLoaderManager().initLoader(NORMAL_LOADER, null, this);

        // Starts with the quick-add panel closed, which also clears both button listeners until
        // showQuickAdd attaches them.
        hideQuickAdd();


        // The full view stretches the scroll area to fill its parent and wires the filter buttons;
        // today mode instead wraps the content and has no filter buttons.
        if (!isToday) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) thisView.findViewById(R.id.scrollTaskContent).getLayoutParams();
            p.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            thisView.findViewById(R.id.scrollTaskContent).setLayoutParams(p);

            activeTasks = (ImageButton) thisView.findViewById(R.id.active_tasks);
            duedTasks = (ImageButton) thisView.findViewById(R.id.dued_tasks);
            starredTasks = (ImageButton) thisView.findViewById(R.id.starred_tasks);
            programmedTasks = (ImageButton) thisView.findViewById(R.id.programmed_tasks);
            completedTasks = (ImageButton) thisView.findViewById(R.id.completed_tasks);


            // Each filter handler highlights its own button, resets the others through
            // clearButtons, sets the swipe mode for that filter and restarts NORMAL_LOADER; the
            // active filter passes no bundle and so gets the default loader.
            activeTasks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actualView = ACTIVE_TASKS;
                    activeTasks.setBackgroundResource(R.color.light_blue);
                    activeTasks.setImageResource(R.drawable.active_on);
                    clearButtons(activeTasks);
                    setDismissToComplete();
                    getLoaderManager().restartLoader(NORMAL_LOADER, null, ListFragment.this);
                }
            });

            duedTasks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actualView = DUED_TASKS;
                    duedTasks.setBackgroundResource(R.color.light_blue);
                    duedTasks.setImageResource(R.drawable.duedate_on);
                    clearButtons(duedTasks);
                    Bundle args = new Bundle();
                    args.putInt("type", DUED_TASKS);
                    getLoaderManager().restartLoader(NORMAL_LOADER, args, ListFragment.this);

                    setDismissToComplete();


                }
            });

            starredTasks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actualView = STARRED_TASKS;
                    starredTasks.setBackgroundResource(R.color.light_blue);
                    starredTasks.setImageResource(R.drawable.starred_on);
                    clearButtons(starredTasks);
                    Bundle args = new Bundle();
                    args.putInt("type", STARRED_TASKS);
                    getLoaderManager().restartLoader(NORMAL_LOADER, args, ListFragment.this);

                    setDismissToComplete();

                }
            });

            programmedTasks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actualView = PROGRAMMED_TASKS;
                    programmedTasks.setBackgroundResource(R.color.light_blue);
                    programmedTasks.setImageResource(R.drawable.programmed_on);
                    clearButtons(programmedTasks);
                    Bundle args = new Bundle();
                    args.putInt("type", PROGRAMMED_TASKS);
                    getLoaderManager().restartLoader(NORMAL_LOADER, args, ListFragment.this);
                    // The same bundle is reused with the repeating type to start the second
                    // loader; initLoader reuses the loader if one with that id already exists,
                    // which clearButtons prevents by destroying it when another filter is picked.
                    args.putInt("type", REPEATING_TASKS);
                    getLoaderManager().initLoader(REPEATING_LOADER, args, ListFragment.this);

                    // Swipe is turned off in the programmed view, so scheduled tasks cannot be
                    // completed by swiping.
                    unsetDismiss();

                }
            });

            completedTasks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actualView = COMPLETED_TASKS;
                    completedTasks.setBackgroundResource(R.color.light_blue);
                    completedTasks.setImageResource(R.drawable.completed_on);
                    clearButtons(completedTasks);
                    Bundle args = new Bundle();
                    args.putInt("type", COMPLETED_TASKS);
                    getLoaderManager().restartLoader(NORMAL_LOADER, args, ListFragment.this);

                    // In the completed view a swipe reopens the task instead of completing it.
                    setDismissToUncomplete();
                }
            });
        } else {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) thisView.findViewById(R.id.scrollTaskContent).getLayoutParams();
            p.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            thisView.findViewById(R.id.scrollTaskContent).setLayoutParams(p);
        }

        return thisView;

    }

    /**
     * Turns every filter button but the given one back to its off icon and white background,
     * matching on view ids.
     */
    private void clearButtons(View notThis) {
        View[] viewsWithListener = {activeTasks, duedTasks, starredTasks, programmedTasks, completedTasks};

        for (View view : viewsWithListener) {
            if (view != notThis) {

                switch (view.getId()) {
                    case R.id.active_tasks:
                        activeTasks.setImageResource(R.drawable.active_off);
                        break;

                    case R.id.dued_tasks:
                        duedTasks.setImageResource(R.drawable.duedate_off);
                        break;
                    case R.id.starred_tasks:
                        starredTasks.setImageResource(R.drawable.starred_off);
                        break;
                    case R.id.programmed_tasks:
                        programmedTasks.setImageResource(R.drawable.programmed_off);
                        // Leaving the programmed view drops the repeating loader and hides its
                        // list, so the second list appears only while that filter is chosen.
                        if (getLoaderManager().getLoader(REPEATING_LOADER) != null) {
                            getLoaderManager().destroyLoader(REPEATING_LOADER);
                        }
                        repeatingListView.setVisibility(View.GONE);
                        break;
                    case R.id.completed_tasks:
                        completedTasks.setImageResource(R.drawable.completed_off);
                        break;
                }

                view.setBackgroundResource(R.color.white);
            }
        }
    }

    @Override
    public Loader<ArrayList<Task>> onCreateLoader(int i, Bundle bundle) {
        // Marks the fragment as loading until onLoadFinished stores a result.
        loaded = false;

        if (bundle != null) {
            int type = bundle.getInt("type");
            String query = "";
            // The type picks a where clause on the list id; dued, starred and programmed keep only
            // uncompleted tasks, and completed ones are ordered newest first. An unknown type
            // leaves the query empty.
            switch (type) {
                case DUED_TASKS:
                    query = String.format("list = '%1$s' AND dued = 1 AND completed = 0", listId);
                    break;
                case COMPLETED_TASKS:
                    query = String.format("list = '%1$s' AND completed = 1 ORDER BY completedDate DESC", listId);
                    break;
                case STARRED_TASKS:
                    query = String.format("list = '%1$s' AND starred = 1 AND completed = 0", listId);
                    break;
                case PROGRAMMED_TASKS:
                    query = String.format("list = '%1$s' AND completed = 0 AND scheduled = 1", listId);
                    break;
                case REPEATING_TASKS:
                    // Restricts the list to the ids that TaskTable.getRepeatingMaster returns for
                    // this list, spliced into an IN clause.
                    query = String.format("list = '%1$s' AND _id IN(" + (TaskTable.getRepeatingMaster(getSherlockActivity(), listId)) + ")", listId);
                    break;
            }
            return new TaskLoader(getActivity(), query);
        }
        // No bundle means the active filter, handled by the loader's list-and-today form.
        return new TaskLoader(getActivity(),
                listId, isToday);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Task>> arrayListLoader, ArrayList<Task> tasks) {

        // Re-counted on each load so the empty message can tell a list with nothing at all from
        // one where everything is done.
        taskCompleted = TaskTable.getCursorOrderByPosition(getSherlockActivity(), "list = '" + listId + "' AND completed = 1");

        boolean hasTwoLoaders = false;

        // Both loaders exist only while the programmed filter is chosen; then an empty main list
        // does not by itself show the empty layout.
        if (getLoaderManager().getLoader(NORMAL_LOADER) != null && getLoaderManager().getLoader(REPEATING_LOADER) != null) {
            hasTwoLoaders = true;
        }

        // Sets the heading text for the filter; the active view hides the heading and its
        // separator.
        switch (actualView) {
            case DUED_TASKS:
                contentDescription.setText(R.string.focusbar_dued);
                break;
            case STARRED_TASKS:
                contentDescription.setText(R.string.focusbar_starred);
                break;
            case PROGRAMMED_TASKS:
                contentDescription.setText(R.string.focusbar_programmed);
                break;
            case COMPLETED_TASKS:
                contentDescription.setText(R.string.focusbar_completed);
                break;
            case ACTIVE_TASKS:
                contentDescription.setVisibility(View.GONE);
                contentDescriptionSeparator.setVisibility(View.GONE);
                break;
            default:
                break;
        }


        if (arrayListLoader.getId() == NORMAL_LOADER) {
            this.tasksToShow = tasks;
            loaded = true;

            // Empty list with no completed tasks shows the "no tasks" subtitle; empty with some
            // completed shows the "all completed" subtitle; a filtered non-empty list shows the
            // heading; otherwise the plain list shows without a heading.
            if (taskCompleted.getCount() == 0 && tasksToShow.size() == 0 && !hasTwoLoaders) {
                contentDescription.setVisibility(View.GONE);
                contentDescriptionSeparator.setVisibility(View.GONE);
                taskListView.setVisibility(View.GONE);
                emptyListView.setVisibility(View.VISIBLE);
                emptyTaskSubtitle.setText(R.string.no_tasks_subtitle);

            } else if (taskCompleted.getCount() > 0 && tasksToShow.size() == 0 && !hasTwoLoaders) {
                contentDescription.setVisibility(View.GONE);
                contentDescriptionSeparator.setVisibility(View.GONE);
                taskListView.setVisibility(View.GONE);
                emptyListView.setVisibility(View.VISIBLE);
                emptyTaskSubtitle.setText(R.string.task_completed_subtitle);

            } else if (tasksToShow.size() > 0 && actualView != ACTIVE_TASKS) {
                contentDescription.setVisibility(View.VISIBLE);
                contentDescriptionSeparator.setVisibility(View.VISIBLE);
                taskListView.setVisibility(View.VISIBLE);
                emptyListView.setVisibility(View.GONE);
            } else {
                taskListView.setVisibility(View.VISIBLE);
                emptyListView.setVisibility(View.GONE);
                contentDescription.setVisibility(View.GONE);
                contentDescriptionSeparator.setVisibility(View.GONE);
            }

            generateList();
        } else if (arrayListLoader.getId() == REPEATING_LOADER && tasks.size() > 0) {
            emptyListView.setVisibility(View.GONE);
            loaded = true;
            // tasksToShow is swapped for the repeating tasks while that list is built, then
            // restored, so swipe actions on the main list still search the main tasks for
            // subtasks.
            ArrayList<Task> mainTasks = this.tasksToShow;
            this.tasksToShow = tasks;
            generateRepeatingList();
            this.tasksToShow = mainTasks;
            shouldExpand();
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Task>> arrayListLoader) {
    }

    /**
     * Rebuilds the display order from tasksToShow and gives the main list a fresh adapter, then
     * lets shouldExpand size it.
     */
    private void generateList() {
        orderSubTasks(tasksToShow);
        adapterTask = new TaskAdapter(getActivity(),
                ListFragment.this, parentTask, childTask, taskListView);

        taskListView.setAdapter(adapterTask);
        shouldExpand();

    }

    /**
     * Same as generateList for the repeating list, also showing its heading and both separators;
     * the caller sets tasksToShow to the repeating tasks first.
     */
    private void generateRepeatingList() {
        repeatingListView.setVisibility(View.VISIBLE);
        contentDescriptionRepeating.setVisibility(View.VISIBLE);
        contentDescriptionSeparatorRepeatingTop.setVisibility(View.VISIBLE);
        contentDescriptionSeparatorRepeatingBottom.setVisibility(View.VISIBLE);

        orderSubTasks(tasksToShow);
        repeatingAdapterTask =
                new TaskAdapter(
                        getSherlockActivity(),
                        ListFragment.this,
                        parentTask,
                        childTask,
                        repeatingListView
                );

        repeatingListView.setAdapter(repeatingAdapterTask);

    }

    /**
     * A task whose subtask value is "0" is top-level; any other value is its parent's id. A parent
     * is added once, and its children are inserted right after it, each at parent index plus one,
     * so later children land before earlier ones. Example: A (id 1, "0"), B ("1"), C ("1") gives
     * A, then B at 1, then C at 1: order A, C, B. A child met before its parent still puts the
     * parent first. The childTask map is only reset here.
     */
    private void orderSubTasks(ArrayList<Task> allTasks) {
        childTask = new HashMap<Task, List<Task>>();
        parentTask = new ArrayList<Task>();

        for (int i = 0; i < allTasks.size(); i++) {
            ArrayList<Task> children = new ArrayList<Task>();
            Task myParent;

            // Tasks with the same parent are gathered in full the first time any of them is met;
            // later siblings find them already placed.
            if (allTasks.get(i).getSubtask().equals("0")) {
                myParent = allTasks.get(i);
            } else {
                children = new ArrayList<Task>(getSubtasksFromSameParent(allTasks, allTasks.get(i).getSubtask()));
                myParent = allTasks.get(getParent(allTasks, allTasks.get(i).getSubtask()));
            }

            if (!parentTask.contains(myParent)) {
                parentTask.add(myParent);
            }
            for (Task child : children) {
                if (!parentTask.contains(child)) {
                    parentTask.add(parentTask.indexOf(myParent) + 1, child);
                }
            }

        }
    }

    /**
     * Returns every task whose subtask value equals the given id, in list order; empty when the
     * task has no subtasks.
     */
    private ArrayList<Task> getSubtasksFromSameParent(ArrayList<Task> allTasks, String masterId) {
        ArrayList<Task> children = new ArrayList<Task>();
        for (Task allTask : allTasks) {
            if (allTask.getSubtask().equals(masterId)) {
                children.add(allTask);
            }
        }
        return children;
    }

    /**
     * Linear search by id; when no task matches, 0 is returned, so the first task in the list is
     * used.
     */
    private int getParent(ArrayList<Task> allTasks, String masterId) {
        int position = 0;

        for (int i = 0; i < allTasks.size(); i++) {
            if (allTasks.get(i).getId().toString().equals(masterId)) {
                position = i;
                break;
            }
        }

        return position;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from the new-task screen carries the saved task, which is inserted at the
        // top or the bottom per the user setting, without a reload.
        if (requestCode == NEW_TASK && resultCode == 1) {
            taskListView.setVisibility(View.VISIBLE);
            emptyListView.setVisibility(View.GONE);

            Task myTask = (Task) data.getSerializableExtra("task");
            settings = new SettingsData(getActivity());

            if (settings.getAddTaskToTop()) {
                adapterTask.insert(0, myTask);
                adapterTask.notifyDataSetChanged();
            } else {
                adapterTask.insert(adapterTask.getCount(), myTask);
                adapterTask.notifyDataSetChanged();
            }

        } else if (requestCode == TASK_CARD) {
            if (actualView == ACTIVE_TASKS) {
                getLoaderManager().restartLoader(NORMAL_LOADER, null, ListFragment.this);
            } else {
                Bundle args = new Bundle();
                args.putInt("type", actualView);
                getLoaderManager().restartLoader(NORMAL_LOADER, args, ListFragment.this);
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the shared flag and closes an open quick-add panel, so the screen comes back with
        // the panel shut.
        loaded = false;
        if (quickAddOptions.getVisibility() != View.GONE) {
            hideQuickAdd();
        }
    }


    /**
     * Opens the panel over a black overlay and attaches both button listeners; they stay attached
     * only until hideQuickAdd clears them.
     */
    public void showQuickAdd() {
        opacityFilter.setVisibility(View.VISIBLE);
        quickAddOptions.setVisibility(View.VISIBLE);
        opacityFilter.setBackgroundColor(getActivity().getResources().getColor(
                R.color.black));
        etQuickAdd.setBackgroundColor(getActivity().getResources().getColor(
                R.color.white));
        etQuickAdd.setCursorVisible(true);
        quickAddShow = true;
        btMoreOptions.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Hands the typed title and this list to the full new-task screen; its result
                // arrives in onActivityResult as NEW_TASK.
                Intent intent = new Intent(getActivity(), NewTask.class);

                Bundle b = new Bundle();
                b.putString("title", etQuickAdd.getText().toString());
                b.putString("list_id", listId);
                b.putString("list_description", listDescription);
                intent.putExtras(b);

                startActivityForResult(intent, NEW_TASK);
                getActivity().overridePendingTransition(R.anim.fadein,
                        R.anim.fadeout);


            }
        });


        btSaveTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty title does nothing. Otherwise the new task goes to the end of the list:
                // with 4 tasks stored, position becomes 5.
                if (!etQuickAdd.getText().toString().equals("")) {
                    Task myTask = new Task();
                    ArrayList<Tag> myTags = new ArrayList<Tag>();
                    ArrayList<String> byDay = new ArrayList<String>();
                    Uri contentUri = Uri.withAppendedPath(
                            ContentProviderDb.CONTENT_URI, "task");

                    Cursor taskFromSameList = getSherlockActivity().getContentResolver().query(contentUri, null,
                            "list = ?", new String[]{listId}, "position");


                    myTask.setTitle(etQuickAdd.getText().toString());
                    myTask.setTags(myTags);
                    myTask.setPosition(taskFromSameList.getCount() + 1);
                    myTask.setByday(byDay);
                    myTask.setList(listId);

                    // The post is asynchronous; onPostDone adds the returned task to the adapter
                    // and closes the panel.
                    myCall.post(myTask);

                    InputMethodManager imm = (InputMethodManager) getSherlockActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etQuickAdd.getWindowToken(), 0);
                    // The listener is removed after one save, so another tap does nothing until
                    // showQuickAdd attaches it again.
                    btSaveTask.setOnClickListener(null);
                    Log.d(TAG, "Acabo de  hacer la llamada y cerrado el teclado");

                }
            }
        });
    }

    /**
     * Reverses showQuickAdd: hides panel and overlay, detaches both listeners and closes the
     * keyboard.
     */
    public void hideQuickAdd() {
        etQuickAdd.setCursorVisible(false);
        quickAddOptions.setVisibility(View.GONE);
        opacityFilter.setVisibility(View.GONE);
        opacityFilter.setBackgroundColor(Color.TRANSPARENT);
        quickAddShow = false;
        btMoreOptions.setOnClickListener(null);
        btSaveTask.setOnClickListener(null);
        InputMethodManager imm = (InputMethodManager) getSherlockActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etQuickAdd.getWindowToken(), 0);

    }

    /**
     * Returns its argument unchanged; the fragment's own root comes from the no-argument
     * getView().
     */
    public View getView(View thisView) {
        return thisView;
    }

    @Override
    public void onPostDone(Item myItem) {
        etQuickAdd.setText("");

        Log.d(TAG, "Todo bien");
        if (isToday) {
            Utils.setListViewHeightBasedOnChildren(taskListView);
            getView().findViewById(R.id.quickadd).setVisibility(View.GONE);
            getView().findViewById(R.id.quickaddSeparator).setVisibility(View.GONE);
        }

        hideQuickAdd();
        settings = new SettingsData(getActivity());

        if (settings.getAddTaskToTop()) {
            adapterTask.insert(0, (Task) myItem);
        } else {
            adapterTask.insert(adapterTask.getCount(), (Task) myItem);
        }
        adapterTask.notifyDataSetChanged();
        taskListView.setVisibility(View.VISIBLE);
        emptyListView.setVisibility(View.GONE);
        shouldExpand();

    }

    @Override
    public void onPostError(VolleyError error) {
        Log.d(TAG, "Error en post");
    }

    @Override
    public void onPutDone(Item myItem) {

        Bundle args = new Bundle();
        if (actualView != ACTIVE_TASKS) {
            args.putInt("type", actualView);
            getLoaderManager().restartLoader(NORMAL_LOADER, args, this);
        } else {
            getLoaderManager().restartLoader(NORMAL_LOADER, null, this);
        }

        updateTodayContent();

    }

    @Override
    public void onPutError(VolleyError error) {

    }

    /**
     * Looks through the fragments of this fragment manager, skipping null entries, and refreshes
     * the header of each TodayFragment found.
     */
    private void updateTodayContent() {
        for (int i = 0; i < getFragmentManager().getFragments().size(); i++) {

            if (getFragmentManager().getFragments().get(i) != null) {
                if (getFragmentManager().getFragments().get(i) instanceof TodayFragment) {
                    ((TodayFragment) getFragmentManager().getFragments().get(i)).updateHeader();
                }
            }
        }
    }

    /**
     * For a given list, the main list is sized to its rows. The empty layout shows when the main
     * list is empty, unless the programmed view has repeating tasks. In today mode the repeating
     * list and quick-add row are hidden and the list resized.
     */
    private void shouldExpand() {
        if (shouldExpandinTask) {
            if (taskListView.getCount() > 0) {
                Utils.setListViewHeightBasedOnChildren(taskListView);
                thisView.findViewById(R.id.listempty).setVisibility(View.GONE);
            } else if (repeatingListView.getCount() == 0 || actualView != PROGRAMMED_TASKS) {
                emptyListView.setVisibility(View.VISIBLE);
            } else {
                emptyListView.setVisibility(View.GONE);
            }
            Utils.setListViewHeightBasedOnChildren(repeatingListView);
        }

        if (isToday) {
            repeatingListView.setVisibility(View.GONE);
            Utils.setListViewHeightBasedOnChildren(taskListView);
            getView().findViewById(R.id.quickadd).setVisibility(View.GONE);
            getView().findViewById(R.id.quickaddSeparator).setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Today mode hides the quick-add row and sizes the list before the superclass call.
        if (isToday) {
            Utils.setListViewHeightBasedOnChildren(taskListView);
            getView().findViewById(R.id.quickadd).setVisibility(View.GONE);
            getView().findViewById(R.id.quickaddSeparator).setVisibility(View.GONE);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        etQuickAdd.setText("");

    }

    @Override
    public void onDeleteDone(String response) {
        reloadTasks();
        updateTodayContent();


    }

    @Override
    public void onDeleteError(VolleyError error) {

    }


    /**
     * Swipes to the end side complete the swiped task through setListViewSwipeAction, with a
     * multilevel undo popup; the undo hide delay is 3000.
     */
    private void setDismissToComplete() {

        taskListView.setDismissCallback(new EnhancedListView.OnDismissCallback() {

            @Override
            public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position) {
                return setListViewSwipeAction(position);
            }
        });

        // Enable the "swipe-to-dismiss" feature:
        taskListView.enableSwipeToDismiss();

        // only dismiss views to the end side:
        taskListView.setSwipeDirection(EnhancedListView.SwipeDirection.END);

        // use the alternative undo style:
        taskListView.setUndoStyle(EnhancedListView.UndoStyle.MULTILEVEL_POPUP);

        taskListView.setRequireTouchBeforeDismiss(false);
        taskListView.setUndoHideDelay(3000);

    }

    private void unsetDismiss() {
        taskListView.disableSwipeToDismiss();

    }


    /**
     * Used in the completed view: a swipe removes the row and sends the task back as uncompleted,
     * with its due, repeat, schedule and subtask fields set to zero values.
     */
    private void setDismissToUncomplete() {

        taskListView.setDismissCallback(new EnhancedListView.OnDismissCallback() {

            @Override
            public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position) {
                final Task item = adapterTask.getItem(position);
                adapterTask.remove(position);
                item.setDue("0000-00-00");
                item.setDued(0);
                item.setByday(new ArrayList<String>());
                item.setEnds(0);
                item.setInterval(0);
                item.setMonthly(0);
                item.setRepeatingTask("0");
                item.setRepeating(0);
                item.setOndate("0000-00-00");
                item.setSubtask("0");
                item.setTimes(0);
                item.setSchedule("0000-00-00");
                item.setScheduled(0);
                item.setRepeatingDate("0000-00-00");
                item.setCompleted(0);
                item.setCompletedDate("0000-00-00");
                myCall.put(item);
                return new EnhancedListView.Undoable() {

                    @Override
                    public void undo() {
                        // Undo puts the row back at the same position and sends the task as
                        // completed again with today's date; the other cleared fields are not
                        // restored.
                        adapterTask.insert(position, item);
                        item.setCompleted(1);
                        item.setCompletedDate(DateUtils.getTodayString());
                        myCall.put(item);
                    }
                };
            }
        });

        // Enable the "swipe-to-dismiss" feature:
        taskListView.enableSwipeToDismiss();

        // only dismiss views to the end side:
        taskListView.setSwipeDirection(EnhancedListView.SwipeDirection.END);

        // use the alternative undo style:
        taskListView.setUndoStyle(EnhancedListView.UndoStyle.MULTILEVEL_POPUP);

        taskListView.setRequireTouchBeforeDismiss(false);
        taskListView.setUndoHideDelay(3000);

    }

    /**
     * A task with no subtasks is removed, completed with today's date and sent at once, and undo
     * reverses the same three steps. Subtasks are found in tasksToShow by matching their subtask
     * value to this task's id.
     */
    private EnhancedListView.Undoable setListViewSwipeAction(final int position) {
        final Task item = adapterTask.getItem(position);
        final ArrayList<Task> children = getSubtasksFromSameParent(tasksToShow, item.getId().toString());

        if (children.size() == 0) {
            adapterTask.remove(position);
            item.setCompleted(1);
            item.setCompletedDate(DateUtils.getTodayString());
            myCall.put(item);

            return new EnhancedListView.Undoable() {

                @Override
                public void undo() {
                    adapterTask.insert(position, item);
                    item.setCompleted(0);
                    item.setCompletedDate("0000-00-00");
                    myCall.put(item);
                }
            };
        } else {
            // With subtasks, a dialog titled with their count asks first: a task with id 7 and two
            // tasks whose subtask is "7" gives a count of 2.
            AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
            builder.setTitle(String.format(getResources().getString(R.string.alert_title_master_done), children.size()));
            builder.setPositiveButton(getSherlockActivity().getResources().getString(R.string.done),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // On confirm the parent and every subtask get today's completion date;
                            // the subtasks are written through TaskTable.updateElement, only the
                            // parent goes through the put call, and the list is then reloaded.
                            adapterTask.remove(position);
                            item.setCompleted(1);
                            item.setCompletedDate(DateUtils.getTodayString());

                            for (Task aChildren : children) {
                                aChildren.setCompleted(1);
                                aChildren.setCompletedDate(DateUtils.getTodayString());
                                TaskTable.updateElement(aChildren, getActivity());
                            }
                            myCall.put(item);
                            reloadTasks();

                        }
                    });
            builder.setNegativeButton(
                    getSherlockActivity().getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                        }
                    });
            builder.show();

            // Returns null once the dialog is shown; cancelling leaves the task as it was.
            return null;
        }

    }

    @Override
    public void onTaskQuickActionDone() {
        reloadTasks();

    }

    // Reloads the tasks under the filter that is shown, as onPutDone does.
    private void reloadTasks() {
        if (actualView != ACTIVE_TASKS) {
            Bundle args = new Bundle();
            args.putInt("type", actualView);
            getLoaderManager().restartLoader(NORMAL_LOADER, args, this);
        } else {
            getLoaderManager().restartLoader(NORMAL_LOADER, null, this);
        }
    }

    @Override
    public void onTaskQuickActionError() {

    }

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * Saves an edited task from outside the swipe flow, with a new Operation so the reload in
     * onPutDone follows.
     */
    public void itemPut(final Task myTask) {

        final Operation newCall = new Operation(getActivity(), this);
        Task oldTask = TaskTable.getOne(getSherlockActivity(), "_id = '" + myTask.getId().toString() + "'");


        // The repeating value stored locally is compared with the edited one: stored 2 and new 0
        // asks first; stored 0 and new 2 saves straight away.
        if (oldTask.getRepeating() > 0 && oldTask.getRepeating() != myTask.getRepeating()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity(), R.style.AlertDialogHT);

            // The series master is the task whose id equals the edited task's repeatingTask value.
            final Task myTaskMaster = TaskTable.getOne(getSherlockActivity(), "_id = '" + myTask.getRepeatingTask() + "'");


            builder.setTitle(getSherlockActivity().getResources().getString(R.string.repeating_dialog_title));
            builder.setCancelable(true);
            builder.setMessage(getSherlockActivity().getResources().getString(R.string.change_all_serie_task));
            builder.setPositiveButton(getSherlockActivity().getResources().getString(R.string.done),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On confirm only the master gets the new repeating value and is sent;
                            // the edited task is not sent in this branch.
                            myTaskMaster.setRepeating(myTask.getRepeating());
                            newCall.put(myTaskMaster);
                        }
                    });
            builder.setNegativeButton(
                    getSherlockActivity().getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create();
            builder.show();


        } else {
            newCall.put(myTask);
        }

    }


    /**
     * The focus bar and its separator are always shown or hidden together.
     */
    public void showFocusBar() {
        focusBar.setVisibility(View.VISIBLE);
        focusbarSeparator.setVisibility(View.VISIBLE);
    }

    public void hideFocusBar() {
        focusBar.setVisibility(View.GONE);
        focusbarSeparator.setVisibility(View.GONE);
    }

}
