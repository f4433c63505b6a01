/*
 * Shows one stack (an HTList) and its sub-lists and tasks in a RecyclerView, narrowed by a
 * FocusFilter. newInstance packs the stack, filter and completion flag into the fragment
 * arguments, and onCreate reads them back, throwing if no stack arrived. onCreateView builds the
 * RecyclerView, a StackAdapter and a swipe helper. Between onStart and onStop the fragment is
 * registered on the application's Otto bus, and its @Subscribe methods apply sync events to the
 * adapter, most of them posting the change to the UI thread. Item taps go to the hosting activity,
 * which must implement ListFragment.NavigateTo.
 */
package com.bratavo.me.ui.stack;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.database.sync.gcm.message.list.ListCreated;
import com.bratavo.me.database.sync.gcm.message.list.ListDeleted;
import com.bratavo.me.database.sync.gcm.message.list.ListEdited;
import com.bratavo.me.database.sync.gcm.message.task.TaskCreated;
import com.bratavo.me.database.sync.gcm.message.task.TaskDeleted;
import com.bratavo.me.database.sync.gcm.message.task.TaskEdited;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.BaseFragment;
import com.bratavo.me.ui.list.ListFragment;
import com.bratavo.me.ui.list.ListViewHolder;
import com.bratavo.me.ui.list.focusfilter.FocusFilter;
import com.bratavo.me.ui.utils.swipeanddismiss.HTSimpleItemTouchHelperCallback;
import com.squareup.otto.Subscribe;

public class StackFragment extends BaseFragment implements ListViewHolder.OnItemSelected {

    /**
     * Passed to the swipe callback; the two-argument newInstance sets it to true.
     */
    private boolean allowMarkAsCompleted;
    /**
     * Created in onCreateView, which runs before onStart registers the bus, so the subscriber
     * methods find it set.
     */
    StackAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Filled from the arguments, then replaced by stackLoaded; taskCreated and listCreated match
     * incoming items against it.
     */
    private HTList stack = null;
    private FocusFilter focusFilter;

    /**
     * Delegates with allowMarkAsCompleted set to true.
     */
    public static StackFragment newInstance(HTList list, FocusFilter focusFilter) {
        return newInstance(list, focusFilter, true);
    }

    /**
     * The three keys must match those read in onCreate.
     */
    public static StackFragment newInstance(HTList list, FocusFilter focusFilter, boolean allowMarkAsCompleted) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("stack", list);
        arguments.putParcelable("focusFilter", focusFilter);
        arguments.putBoolean("allowMarkAsCompleted", allowMarkAsCompleted);

        StackFragment fragment = new StackFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        HTApplication.getBus().register(this);
    }

    @Override
    public void onStop() {
        // unregister is called before super.onStop(), the reverse of onStart, where register runs
        // after super.onStart().
        HTApplication.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are null when the fragment is built with its constructor instead of
        // newInstance; stack then stays null and the next check throws.
        if (getArguments() != null) {
            stack = getArguments().getParcelable("stack");
            allowMarkAsCompleted = getArguments().getBoolean("allowMarkAsCompleted");
            focusFilter = getArguments().getParcelable("focusFilter");
        }

        if (stack == null) {
            throw new RuntimeException("StackFragment needs a stack. Use StackFragment.newInstance()");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stack, container, false);

        setupRecyclerView(view);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(stack.getTitle());

        return view;
    }

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rclStack);

        // Declares that adapter changes do not alter the RecyclerView's own size, so it need not
        // re-measure itself on each insert or removal.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new StackAdapter(stack, focusFilter, this);
        recyclerView.setAdapter(adapter);
        // The callback wraps the adapter, so swipes act on adapter rows; allowMarkAsCompleted
        // decides whether a swipe may complete a task.
        HTSimpleItemTouchHelperCallback callback = new HTSimpleItemTouchHelperCallback(adapter, allowMarkAsCompleted, false);
        ItemTouchHelper swipeItemTouch = new ItemTouchHelper(callback);
        swipeItemTouch.attachToRecyclerView(recyclerView);
    }

    /**
     * The cast throws ClassCastException if the host activity does not implement
     * ListFragment.NavigateTo.
     */
    @Override
    public void onItemSelected(HTTask task) {
        ((ListFragment.NavigateTo) getActivity()).openTask(task);
    }

    /**
     * Unlike the other subscribers, this replaces the stack and updates the adapter on the thread
     * that posted the event.
     */
    @Subscribe
    public void stackLoaded(FocusBarAdapter.StackLoaded event) {
        stack = event.list;
        adapter.updateList(stack);
    }

    @Subscribe
    public void taskCreated(TaskCreated event) {
        final HTTask task = event.getTask();

        // Tasks the filter rejects are ignored. Example: a task whose label equals the identifier
        // of sub-list 2 calls addTask(task, 2). The loop does not stop at a match, so every
        // sub-list with that identifier receives the task.
        if (focusFilter.accepts(task)) {
            for (int i = 0; i < stack.getSubLists().size(); i++) {
                HTList item = stack.getSubList(i);
                if (task.getLabel().equals(item.getIdentifier())) {
                    final int position = i;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.addTask(task, position);
                        }
                    });
                }
            }
        }
    }

    /**
     * Removal does not consult the filter or the sub-lists; the task is handed straight to the
     * adapter.
     */
    @Subscribe
    public void taskDeleted(TaskDeleted event) {
        final HTTask task = event.getTask();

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

        // An edited task that no longer passes the filter is removed rather than updated, so it
        // drops out of this stack view.
        if (focusFilter.accepts(task)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.updateTask(task);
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

    @Subscribe
    public void listCreated(ListCreated event) {
        final HTList list = event.getList();
        // A new list belongs here only when its stack id equals this stack's identifier. hasStackId
        // is checked first so getStackId is not read when there is none.
        if (list.hasStackId() && list.getStackId().equals(stack.getIdentifier())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.addList(list);
                }
            });
        }
    }

    @Subscribe
    public void listDeleted(ListDeleted event) {
        final HTList list = event.getList();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.removeList(list);
            }
        });
    }

    /**
     * The edited list goes to the adapter without checking which stack it belongs to.
     */
    @Subscribe
    public void listEdited(ListEdited event) {
        final HTList list = event.getList();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.replaceList(list);
            }
        });
    }
}
