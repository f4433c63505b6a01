/*
 * Shows one task list in a RecyclerView and keeps it in step with event-bus messages. onCreate
 * reads the list, the focus filter and the swipe setting from the fragment arguments, and it
 * requires a list. onCreateView requires the host activity to implement NavigateTo, then builds
 * the adapter and attaches a drag and swipe helper. Between onStart and onStop the fragment is
 * registered on the bus. Created and edited tasks go through the focus filter's accepts and map
 * before they reach the adapter. A data observer fades between the empty view and the list when
 * the item count crosses zero.
 */
package com.bratavo.me.ui.list;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.database.DBInitializer;
import com.bratavo.me.database.contract.ListContract;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.database.sync.gcm.message.task.TaskCreated;
import com.bratavo.me.database.sync.gcm.message.task.TaskDeleted;
import com.bratavo.me.database.sync.gcm.message.task.TaskEdited;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.BaseFragment;
import com.bratavo.me.ui.dialog.QuickPanelDialog;
import com.bratavo.me.ui.list.focusfilter.FocusFilter;
import com.bratavo.me.ui.utils.animation.HideAnimationListener;
import com.bratavo.me.ui.utils.animation.ShowAnimationListener;
import com.bratavo.me.utils.AppData;
import com.squareup.otto.Subscribe;

public class ListFragment extends BaseFragment
        implements ListAdapter.QuickPanelInterface, ListViewHolder.OnItemSelected {

    public interface NavigateTo {
        void openTask(HTTask task);
    }

    View emptyView;
    RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    ListAdapter adapter;
    HTList list;
    private FocusFilter focusFilter;
    /**
     * Passed to the touch helper callback, where false turns off swiping.
     */
    private boolean allowMarkAsCompleted;

    /**
     * Defaults allowMarkAsCompleted to true.
     */
    public static ListFragment newInstance(HTList list, FocusFilter filter) {
        return newInstance(list, filter, true);
    }

    public static ListFragment newInstance(HTList list, FocusFilter filter, boolean allowMarkAsCompleted){
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate and onCreateView.
        args.putParcelable("list", list);
        args.putParcelable("focusFilter", filter);
        args.putBoolean("allowMarkAsCompleted", allowMarkAsCompleted);
        fragment.setArguments(args);

        return fragment;
    }

    public ListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means the Subscribe methods only get events
        // while the fragment is started.
        HTApplication.getBus().register(this);
    }

    @Override
    public void onStop() {
        HTApplication.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared along with the view. A fragment coming back from the back stack gets a new view
        // without a new onCreate, so onCreateView reads the filter from the arguments again.
        focusFilter=null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            list = getArguments().getParcelable("list");
            allowMarkAsCompleted = getArguments().getBoolean("allowMarkAsCompleted");
            focusFilter = getArguments().getParcelable("focusFilter");
        }
        // This check sits outside the arguments check, so a fragment with no arguments also fails
        // here.
        if (list == null){
            throw new RuntimeException("ListFragment needs a list. Use ListFragment.newInstance()");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onItemSelected casts the activity to NavigateTo, so the check is made before any row can
        // be clicked.
        if (!(getActivity() instanceof NavigateTo)) {
            throw new RuntimeException("Activity containing ListFragment must implement NavigateTo interface");
        }

        getAnalytics().logTaskListView();

        if (focusFilter == null && getArguments() != null) {
            focusFilter = getArguments().getParcelable("focusFilter");
        }

        View view = inflater.inflate(R.layout.fragment_list, container, false);

        setupRecyclerView(view);

        return view;
    }

    private void setupRecyclerView(View view) {
        emptyView = view.findViewById(R.id.emptyView);
        recyclerView = (RecyclerView) view.findViewById(R.id.rclList);
        recyclerView.setHasFixedSize(false);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The fragment is passed twice, as both listener interfaces it implements: the quick panel
        // and item selection.
        adapter = new ListAdapter(list.getTasks(), focusFilter, this, this);
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(dataObserver);
        // Called once by hand so the empty view or the list shows at once, without waiting for the
        // first adapter change.
        dataObserver.onChanged();

        // The quick-panel setting is read only when the view is built, so a change takes effect
        // after the view is rebuilt.
        ListSimpleItemTouchHelperCallback itemTouchHelperCallback = new ListSimpleItemTouchHelperCallback(adapter, allowMarkAsCompleted, AppData.isQuickPanelEnabled(getActivity()));
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onItemSelected(HTTask task) {
        ((NavigateTo) getActivity()).openTask(task);
    }

    /**
     * onChanged fades one view out and the other in. The range callbacks only call it on a
     * transition. Removing the last 3 of 3 items leaves 0, which shows the empty view. An insert
     * into an empty list leaves 1, which shows the list. Later inserts leave the fades alone.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (adapter.getItemCount() > 0) {
                emptyView.animate()
                        .alpha(0.0f)
                        .setListener(new HideAnimationListener(emptyView));
                recyclerView.animate()
                        .alpha(1.0f)
                        .setListener(new ShowAnimationListener(recyclerView));
            } else {
                emptyView.animate()
                        .alpha(1.0f)
                        .setListener(new ShowAnimationListener(emptyView));
                recyclerView.animate()
                        .alpha(0.0f)
                        .setListener(new HideAnimationListener(recyclerView));
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (adapter.getItemCount() == 0) {
                onChanged();
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (adapter.getItemCount() == 1) {
                onChanged();
            }
        }
    };

    @Subscribe
    public void cleanEverything(DBInitializer.CleanEverything event){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because the adapter and views change.
                list.clearTasks();
                adapter.loadList(list);
            }
        });
    }

    @Subscribe
    public void listLoaded(FocusBarAdapter.ListLoaded event){
        // Replaces the held list, so later ID updates and clears act on the newly loaded list.
        list = event.list;
        adapter.loadList(list);
    }

    @Subscribe
    public void listIDUpdated(ListContract.ListIdUpdated event) {
        // Lists are matched by title, not by id. On a match, the list and the focus filter both
        // take the new sync id.
        if (list.getTitle().equals(event.getList().getTitle())) {
            list.setIdentifier(event.getNewSyncId());
            focusFilter.renameList(event.getNewSyncId());
        }
    }

    @Subscribe
    public void taskIdUpdated(TaskContract.TaskIdUpdated event) {

        // Tasks are matched by description. A top-level match sets the id and ends the search. A
        // subtask match only leaves the inner loop, so the search goes on with the next top-level
        // task.
        for (HTTask task : list.getTasks()) {
            if (task.getDescription().equals(event.getTask().getDescription())) {
                task.setId(event.getTaskId());
                break;
            } else {
                for (HTTask subtask : task.getSubtasks()) {
                    if (subtask.getDescription().equals(event.getTask().getDescription())) {
                        subtask.setId(event.getTaskId());
                        break;
                    }
                }
            }
        }
    }

    @Subscribe
    public void taskCreated(TaskCreated event) {
        HTTask task = event.getTask();
        // Tasks the filter rejects are ignored. Accepted ones are mapped before they are added.
        if (focusFilter.accepts(task)) {
            final HTTask mapped = focusFilter.map(task);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.addTask(mapped);
                }
            });
        }
    }

    @Subscribe
    public void taskDeleted(TaskDeleted event) {
        final HTTask task = event.getTask();
        // Deletions are not filtered, so removeTask is called for every deleted task.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.removeTask(task);
            }
        });
    }

    @Subscribe
    public void taskEdited(TaskEdited event) {
        final HTTask task = event.getTask();

        // An edit that takes a task out of the filter removes its row. An accepted edit is
        // upserted, so it is inserted or replaced.
        if (focusFilter.accepts(task)) {
            final HTTask mapped = focusFilter.map(task);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.upsertTask(mapped);
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.removeTask(task);
                    }
             });
        }
    }

    @Override
    public void showTask(HTTask task) {
        // The dialog is shown under the tag "quickpanel".
        QuickPanelDialog panel = QuickPanelDialog.newInstance(task);
        panel.show(getFragmentManager(), "quickpanel");
    }
}
