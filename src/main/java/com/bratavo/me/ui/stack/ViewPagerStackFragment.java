/*
 * Shows a stack as pages of a non-swipeable ViewPager backed by FocusBarAdapter, with a TabLayout
 * whose icons follow the selected page. onCreate requires the stack argument, and onCreateView
 * sets up the pager, logs an analytics view and starts loader 8, a FullStackLoader for the stack's
 * identifier. The loaded stack reaches showStack, which replaces the held stack, feeds the adapter
 * and rebuilds the tabs. While started, the fragment is registered on the Otto bus: list events
 * reach the adapter on the UI thread, task events reach it directly, and id-update events rewrite
 * identifiers inside the held stack.
 */
package com.bratavo.me.ui.stack;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.database.contract.ListContract.ListIdUpdated;
import com.bratavo.me.database.contract.TaskContract.TaskIdUpdated;
import com.bratavo.me.database.loader.FullStackLoader;
import com.bratavo.me.database.sync.gcm.message.list.ListCreated;
import com.bratavo.me.database.sync.gcm.message.list.ListDeleted;
import com.bratavo.me.database.sync.gcm.message.list.ListEdited;
import com.bratavo.me.database.sync.gcm.message.task.TaskCreated;
import com.bratavo.me.database.sync.gcm.message.task.TaskDeleted;
import com.bratavo.me.database.sync.gcm.message.task.TaskEdited;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.BaseFragment;
import com.bratavo.me.ui.utils.NonSwipeableViewPager;
import com.squareup.otto.Subscribe;

public class ViewPagerStackFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {
    FocusBarAdapter adapter;
    TabLayout tabLayout;
    ActionBar actionBar;
    /**
     * Replaced by the loaded full stack; the id-update subscribers change it in place.
     */
    private HTList stack = null;
    private NonSwipeableViewPager viewPager;

    /**
     * The raw LoaderCallbacks type delivers an Object, cast here to HTList.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showStack(loader, (HTList) data);
    }

    public static ViewPagerStackFragment newInstance(HTList stack) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("stack", stack);

        ViewPagerStackFragment fragment = new ViewPagerStackFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            stack = getArguments().getParcelable("stack");
        }

        if (stack == null) {
            throw new RuntimeException("ViewPagerStackFragment needs a stack. Use ViewPagerStackFragment.newInstance()");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        HTApplication.getBus().register(this);
    }

    @Override
    public void onStop() {
        HTApplication.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_pager_stack, container, false);

        // Logged on each view creation, including when the view is recreated.
        getAnalytics().logStackTaskListView();

        setupViews(view);

        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(stack.getTitle());
        // The id 8 must match the case in onCreateLoader, or that method throws
        // IllegalArgumentException; if a loader with this id already exists, LoaderManager reuses
        // it.
        getLoaderManager().initLoader(8, null, this);

        return view;
    }

    private void setupViews(View view) {
        // The view with id pgrFocus must be a NonSwipeableViewPager, or the cast throws.
        viewPager = (NonSwipeableViewPager) view.findViewById(R.id.pgrFocus);
        adapter = new FocusBarAdapter(getFragmentManager(), stack);
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) view.findViewById(R.id.indicator);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembers the previous page so its tab icon can be refreshed; it starts at 0, the
            // pager's first page.
            private int currentPage = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                adapter.setSelectedIndex(position);

                try {
                    // Example: moving from page 0 to page 2 refreshes the icons of tabs 0 and 2
                    // and records 2. If getTabAt returns null or any call throws, the exception is
                    // dropped and currentPage keeps its old value.
                    tabLayout.getTabAt(currentPage).setIcon(adapter.getIconResource(currentPage));
                    tabLayout.getTabAt(position).setIcon(adapter.getIconResource(position));
                    currentPage = position;
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public Loader<HTList> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 8:
                return new FullStackLoader(stack.getIdentifier(), getActivity());
            default:
                throw new IllegalArgumentException("Unsupported loader id: " + id);
        }
    }

    /**
     * Null data is ignored, leaving the old stack and tabs on screen.
     */
    public void showStack(Loader<HTList> loader, HTList data) {
        if (data == null) {
            return;
        }
        stack = data;
        adapter.setList(stack);
        // setupWithViewPager creates fresh tabs from the adapter's pages, so the loop then sets an
        // icon on each tab by index.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setIcon(adapter.getIconResource(i));
        }
    }


    @Override
    public void onLoaderReset(Loader loader) {
        // Do Nothing
    }

    @Subscribe
    public void listCreated(ListCreated event) {
        final HTList list = event.getList();
        // Same stack-id test as in StackFragment: only lists whose stack id equals this stack's
        // identifier are added.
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

    @Subscribe
    public void listEdited(ListEdited event) {
        final HTList list = event.getList();

        // An edit of the stack itself only changes the action bar title. Otherwise each sub-list
        // whose identifier equals the edited list's identifier triggers one updateList call; a
        // list from another stack matches none and nothing happens.
        if (stack.equals(event.getList())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    actionBar.setTitle(list.getTitle());
                }
            });
        } else {
            for (HTList item : stack.getSubLists()) {
                if (item.getIdentifier().equals(event.getList().getIdentifier())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.updateList(list);
                        }
                    });
                }
            }
        }
    }

    /**
     * The task subscribers call the adapter on the thread that posted the event, without
     * runOnUiThread.
     */
    @Subscribe
    public void taskCreated(TaskCreated event) {
        final HTTask task = event.getTask();
        adapter.updateTask(task);
    }

    @Subscribe
    public void taskDeleted(TaskDeleted event) {
        final HTTask task = event.getTask();
        adapter.removeTask(task);
    }

    @Subscribe
    public void taskEdited(TaskEdited event) {
        final HTTask task = event.getTask();
        // The task is removed first and then passed to updateTask.
        adapter.removeTask(task);
        adapter.updateTask(task);
    }

    @Subscribe
    public void listIDUpdated(ListIdUpdated event) {
        // The stack is matched by title, not identifier; on a match the held stack takes the new
        // sync id.
        if (stack.getTitle().equals(event.getList().getTitle())) {
            stack.setIdentifier(event.getNewSyncId());
        }
    }

    @Subscribe
    public void taskIdUpdated(TaskIdUpdated event) {
        // Tasks are matched by description. In each sub-list, the first top-level match gets the
        // new id and the break moves on to the next sub-list. When a task does not match, its
        // subtasks are searched, and the first matching subtask gets the id; that break leaves
        // only the subtask loop, so later tasks in the same sub-list are still checked.
        for (HTList list : stack.getSubLists()) {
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
    }
}
