/*
 * Shows one task list as a tabbed, non-swipeable pager with a quick-add bar, and keeps it in step
 * with database and sync events. The list arrives through the arguments set by newInstance.
 * onCreateView builds the views and starts loader 2, and onLoadFinished hands the loaded list to
 * the adapter and rebuilds the tabs. The quick-add bar opens when the input gains focus and closes
 * after a task is added, after the dimmed background is tapped, or when more options is chosen.
 * Bus subscribers are active between onStart and onStop and patch the shared list and adapter as
 * tasks and lists change.
 */
package com.bratavo.me.ui.list;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.database.DBInitializer;
import com.bratavo.me.database.contract.ListContract;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.database.loader.FullListLoader;
import com.bratavo.me.database.sync.gcm.message.list.ListEdited;
import com.bratavo.me.database.sync.gcm.message.task.TaskCreated;
import com.bratavo.me.database.sync.gcm.message.task.TaskDeleted;
import com.bratavo.me.database.sync.gcm.message.task.TaskEdited;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.BaseFragment;
import com.bratavo.me.ui.task.TaskActivity;
import com.bratavo.me.ui.utils.NonSwipeableViewPager;
import com.bratavo.me.ui.utils.UIUtils;
import com.bratavo.me.ui.utils.animation.HideAnimationListener;
import com.bratavo.me.ui.utils.animation.ShowAnimationListener;
import com.bratavo.me.utils.AppData;
import com.squareup.otto.Subscribe;

public class ViewPagerListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    private static final String ARG_PARAM_LIST = "list";

    ActionBar actionBar;
    private NonSwipeableViewPager viewPager;

    TabLayout tabLayout;
    FocusBarAdapter adapter;

	// Add task views
    private EditText taskInput;
    private View addTaskBackground;
    private Button moreOptionsButton;
    private FloatingActionButton addTaskFab;
    /**
     * True while the quick-add bar is open: it decides whether the FAB adds a task or opens the
     * bar, and it stops the focus listener from opening the bar a second time.
     */
    boolean addTaskVisible;

	// Members
	HTList list = null;


    /**
     * Stores the list as a parcelable argument so it survives fragment recreation; onCreate reads
     * it back and throws if it is absent.
     */
    public static ViewPagerListFragment newInstance(HTList list) {
        ViewPagerListFragment fragment = new ViewPagerListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM_LIST, list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            list = getArguments().getParcelable(ARG_PARAM_LIST);
        }

        // Fails at once, because every later step uses the list's identifier or title.
        if (list == null) {
            throw new RuntimeException("ViewPagerListFragment needs a list. Use ViewPagerListFragment.newInstance()");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The @Subscribe methods below receive bus events only while the fragment is started;
        // onStop unregisters before calling super.
        HTApplication.getBus().register(this);
    }

    @Override
    public void onStop() {
        HTApplication.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_view_pager_list, container, false);
        initViews(v);
        setupListeners();

        // Assumes the host is an AppCompatActivity with a support action bar; the title starts
        // from the argument list and is later changed by listEdited.
        actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(list.getTitle());

        // 2 is the id of the full list loader
        getLoaderManager().initLoader( 2, null, this );
        // The bar starts closed each time the view is built, which matches initViews hiding its
        // background and the more options button.
        addTaskVisible = false;

        return v;
    }

    private void initViews(View v) {
        viewPager = (NonSwipeableViewPager) v.findViewById(R.id.pgrFocus);
        // The adapter starts with the argument list until the loader delivers the full list to
        // setList.
        adapter = new FocusBarAdapter(getFragmentManager(), list);
        viewPager.setAdapter(adapter);
        tabLayout = (TabLayout) v.findViewById(R.id.indicator);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembers the previously selected tab so its icon can be reset when another page is
            // chosen; it starts at the first page.
            private int lastPage = 0;

            @Override
            public void onPageSelected(int position) {
                adapter.setSelectedPage(position);

                // Tabs exist only after setupWithViewPager runs in setList, so before the load
                // finishes getTabAt can return null; the exception is swallowed and lastPage is
                // left unchanged.
                try {
                    tabLayout.getTabAt(lastPage).setIcon(adapter.getTabIcon(lastPage));
                    tabLayout.getTabAt(position).setIcon(adapter.getTabIcon(position));
                    lastPage = position;
                } catch (Exception e) {
                    // ignored
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        taskInput = (EditText) v.findViewById(R.id.edtAddTask);

        addTaskBackground =  v.findViewById(R.id.bkgAddTask);
        // The background and the more options button start hidden; the show and hide animation
        // listeners switch their visibility around each animation.
        addTaskBackground.setVisibility(View.GONE);

        moreOptionsButton =  (Button) v.findViewById(R.id.btnMoreOptions);
        moreOptionsButton.setVisibility(View.GONE);

        addTaskFab =  (FloatingActionButton) v.findViewById(R.id.fabAddTask);
    }

    private void setupListeners() {
        taskInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The guard stops an open bar from being shown again, and its analytics event from
                // being logged twice, when focus returns to the input.
                if (hasFocus && !addTaskVisible) {
                    showAddTaskBar();
                }
            }
        });

        addTaskBackground.setOnClickListener(this);
        addTaskFab.setOnClickListener(this);
        moreOptionsButton.setOnClickListener(this);
    }

    /**
     * Opens the bar: it logs the click, shows the keyboard, turns the FAB into a done button,
     * scales the more options button up to full size and fades the background to half opacity.
     */
    final void showAddTaskBar() {
        getAnalytics().logAddTaskQuickaddClick();
        addTaskVisible = true;

        UIUtils.showKeyboard(getActivity(), taskInput);

        addTaskFab.setImageResource(R.drawable.ic_done_white_24dp);

        moreOptionsButton.animate()
                .scaleX(1)
                .scaleY(1)
                .setListener(new ShowAnimationListener(moreOptionsButton));
        addTaskBackground.animate()
                .alpha(0.5f)
                .setListener(new ShowAnimationListener(addTaskBackground));
    }

    private void hideAddTaskBar() {
        addTaskVisible = false;

        UIUtils.hideKeyboard(getActivity());

        addTaskFab.setImageResource(R.drawable.ic_add_white_24dp);
        // Clearing the text and the focus lets the next tap on the input fire the focus listener
        // again and reopen the bar.
        taskInput.setText("");
        taskInput.clearFocus();

        moreOptionsButton.animate()
                .scaleX(0)
                .scaleY(0)
                .setListener(new HideAnimationListener(moreOptionsButton));
        addTaskBackground.animate()
                .alpha(0)
                .setListener(new HideAnimationListener(addTaskBackground));
    }

    @Override
    public Loader<HTList> onCreateLoader(int id, Bundle args) {
        switch (id) {
            // Only id 2 is handled, and its loader fetches the list by its identifier.
            case 2: return new FullListLoader(list.getIdentifier(), getActivity());
            default: throw new IllegalArgumentException("Unsupported loader id: "+id);
        }
    }

    /**
     * Swaps in the loaded list and rebuilds the tabs from the adapter's pages. setupWithViewPager
     * creates tabs with titles only, so the loop then sets an icon on each tab.
     */
    public void setList(Loader<HTList> loader, HTList list) {
        this.list = list;
        adapter.setList(this.list);
        tabLayout.setupWithViewPager(viewPager);

        for (int i=0; i<tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setIcon(adapter.getTabIcon(i));
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object resultList) {
        // Loader 2 is the only loader started here, so the result is cast to HTList.
        setList(loader, (HTList) resultList);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabAddTask:
                // With the bar open, the FAB confirms the typed task. Otherwise it only requests
                // focus on the input, and the focus listener then opens the bar.
                if(addTaskVisible) {
                    addTask();
                } else {
                    getAnalytics().logAddTaskQuickaddFabClick();
                    taskInput.requestFocus();
                }
                break;
            case R.id.bkgAddTask:
                hideAddTaskBar();
                break;
            case R.id.btnMoreOptions:
                openMoreOptions();
                break;
        }
    }

    private void addTask() {
        final String taskDescription = taskInput.getText().toString();
        // Empty input leaves the bar open, logs the attempt with 0 and shows an error toast. A
        // non-empty description is logged with 1 after the task is created.
        if (TextUtils.isEmpty(taskDescription)) {
            getAnalytics().logAddTask("TaskList-View", taskDescription, 0);
            Toast.makeText(getActivity(), R.string.task_error_empty_title, Toast.LENGTH_SHORT).show();
        } else {
            final boolean addTasksAtTop = AppData.isAddTasksToTop(getActivity());
            final String listId = list.getIdentifier();
            final String listName = list.getTitle();
            // The new task takes this list's id and title and the add-at-top preference. The
            // description is read before hideAddTaskBar clears the input.
            final HTTask task = new HTTask(taskDescription, addTasksAtTop, listId, listName);
            hideAddTaskBar();
            TaskContract.createTask(task, getActivity());
            getAnalytics().logAddTask("TaskList-View", taskDescription, 1);
        }
    }

    private void openMoreOptions() {
        // Unlike addTask, there is no empty check here: whatever was typed, even nothing, is
        // passed to the task screen to be completed there.
        final String taskDescription = taskInput.getText().toString();
        final boolean addTasksAtTop = AppData.isAddTasksToTop(getActivity());
        final String listId = list.getIdentifier();
        final String listName = list.getTitle();
        final HTTask task = new HTTask(taskDescription, addTasksAtTop, listId, listName);
        hideAddTaskBar();

        TaskActivity.startCreationWithTask(getActivity(), task);
    }

	@Subscribe
	public void listLoaded(DBInitializer.CleanEverything e) {
        // The change to the adapter runs on the UI thread. The list object stays; only its tasks
        // are cleared.
        getActivity().runOnUiThread( new Runnable() {
            @Override
            public void run() {
                list.clearTasks();
                adapter.setList(list);
            }
        });
	}

    @Subscribe
    public void listEdited(ListEdited m) {
        // Applies only to edits of this same list, matched by identifier. The reference is
        // replaced, and only the action bar title is refreshed, on the UI thread.
        if(list.getIdentifier().equals(m.getList().getIdentifier())) {
            list = m.getList();
            getActivity().runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    actionBar.setTitle(list.getTitle());
                }
            });
        }
    }

    @Subscribe
    public void taskCreated(TaskCreated m) {
        HTTask task = m.getTask();
        // A created task is added only when its label equals this list's identifier.
        if(task.getLabel().equals(list.getIdentifier())) {
            adapter.updateTask(task);
        }
    }

    @Subscribe
    public void taskDeleted(TaskDeleted m) {
        HTTask task = m.getTask();
        // Deletions go to the adapter with no check on which list the task belongs to.
        adapter.removeTask(task);
    }

    @Subscribe
    public void taskEdited(TaskEdited m) {
        HTTask task = m.getTask();
        // An edit is applied by removing the task and then passing it to updateTask, again with no
        // check on its list.
        adapter.removeTask(task);
        adapter.updateTask(task);
    }

    @Subscribe
    public void listIDUpdated(ListContract.ListIdUpdated message) {
        // Matches by title rather than by identifier, because the identifier is the value being
        // replaced with the new sync id.
        if(list.getTitle().equals(message.getList().getTitle())) {
            list.setIdentifier(message.getNewSyncId());
        }
    }

    @Subscribe
    public void taskIdUpdated(TaskContract.TaskIdUpdated message) {
        // Matches by description, because the id is the value that is changing. A top-level match
        // takes the new id and ends the search. Otherwise that task's subtasks are checked, and a
        // subtask match ends only the inner loop.
        for(HTTask task : list.getTasks()) {
            if(task.getDescription().equals(message.getTask().getDescription())) {
                task.setId(message.getTaskId());
                break;
            } else {
                for(HTTask subtask : task.getSubtasks()) {
                    if(subtask.getDescription().equals(message.getTask().getDescription())) {
                        subtask.setId(message.getTaskId());
                        break;
                    }
                }
            }
        }
    }
}
