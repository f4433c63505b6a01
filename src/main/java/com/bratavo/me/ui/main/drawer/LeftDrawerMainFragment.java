/*
 * Shows the drawer's entries in a RecyclerView, lets the user add a list from a text field, and
 * passes row taps on to the hosting activity. Row taps arrive through
 * LeftDrawerMainViewHolder.OnItemSelected and go to the activity's NavigateTo methods, which is
 * why onCreateView rejects any activity that does not implement NavigateTo. While the fragment is
 * started it is registered on the application bus, and each list created, edited, deleted or
 * id-updated message is applied to the adapter. createList only hands a new list to ListContract
 * and does not touch the adapter itself.
 */
package com.bratavo.me.ui.main.drawer;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.database.DBInitializer;
import com.bratavo.me.database.contract.ListContract;
import com.bratavo.me.database.sync.gcm.message.list.ListCreated;
import com.bratavo.me.database.sync.gcm.message.list.ListDeleted;
import com.bratavo.me.database.sync.gcm.message.list.ListEdited;
import com.bratavo.me.model.HTList;
import com.bratavo.me.ui.BaseFragment;
import com.bratavo.me.ui.utils.UIUtils;
import com.bratavo.me.ui.utils.swipeanddismiss.leftmenu.HTLeftMenuSimpleItemTouchHelperCallback;
import com.squareup.otto.Subscribe;

public class LeftDrawerMainFragment extends BaseFragment implements LeftDrawerMainViewHolder.OnItemSelected {
    EditText addListInput;
    /**
     * Built once in initViews; the bus handlers and the touch-helper callback all work on this
     * same instance.
     */
    LeftDrawerMainAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * True when the view is restored from saved state or after the user opens an entry; it is
     * passed to the adapter only when the adapter is built.
     */
    private boolean itemSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Checked before any view is inflated, so the casts to NavigateTo in the open methods
        // below rely on it.
        if (!(getActivity() instanceof NavigateTo)) {
            throw new RuntimeException("Activity containing LeftDrawerMainFragment must implement NavigateTo interface");
        }
        View rootView = inflater.inflate(R.layout.fragment_left_drawer_main, container, false);
        // A non-null bundle means the fragment is being restored, which is taken as an entry
        // already having been selected.
        itemSelected = (savedInstanceState != null);
        initViews(rootView);
        return rootView;
    }

    protected void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rclLeftDrawer);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LeftDrawerMainAdapter(this, getActivity(), getLoaderManager(), itemSelected);
        recyclerView.setAdapter(adapter);

        addListInput = (EditText) view.findViewById(R.id.edtAddList);
        addListInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus alone is logged as an add-list click, before anything is typed.
                if(hasFocus){
                    getAnalytics().logAddListClick();
                }
            }
        });
        addListInput.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                        // Only the Done action is handled and consumed; returning false leaves
                        // every other action to the default handling.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // Example: "  Groceries " trims to "Groceries" and goes to createList,
                            // while "   " trims to empty and only logs the attempt and shows the
                            // error toast.
                            String text = addListInput.getText().toString().trim();
                            if (TextUtils.isEmpty(text)) {
                                //User is trying to add a List with a blank name
                                getAnalytics().logAddList("Sidebar-View", text, 0);
                                Toast.makeText(getContext(), R.string.left_drawer_main_error_empty_list_name, Toast.LENGTH_SHORT).show();
                            } else {
                                createList(text);
                            }
                            // The field is cleared and the keyboard hidden on both paths, so a
                            // blank attempt also resets the input.
                            addListInput.setText("");
                            UIUtils.hideKeyboard(getActivity());
                            return true;
                        }
                        return false;
                    }
                });
        // Swipe and drag gestures on rows go through a callback built around the adapter.
        ItemTouchHelper.Callback callback = new HTLeftMenuSimpleItemTouchHelperCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits bus delivery to the time the
        // fragment is started.
        HTApplication.getBus().register(this);
    }

    @Override
    public void onStop() {
        HTApplication.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void cleanEverything(DBInitializer.CleanEverything message) {
        // Adapter changes are moved onto the UI thread whichever thread posts the message.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.trimToFive();
            }
        });
    }

    @Subscribe
    public void listCreated(final ListCreated message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.addList(message.getList());
            }
        });
    }

    @Subscribe
    public void listEdited(final ListEdited message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.updateList(message.getList());
            }
        });
    }

    @Subscribe
    public void listDeleted(final ListDeleted message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.removeList(message.getList());
            }
        });
    }

    @Subscribe
    public void listIdUpdated(ListContract.ListIdUpdated event) {
        // Unlike the handlers above, this calls the adapter directly on whatever thread posts the
        // event.
        adapter.renameList(event.getList(), event.getNewSyncId());
    }

    private void createList(String name) {
        // The final argument 1 marks a named list, against 0 for the blank attempt in the editor
        // listener.
        getAnalytics().logAddList("Sidebar-View", name, 1);
        ListContract.createList(new HTList(name), getActivity());
    }

    @Override
    public void openList(HTList list) {
        // Each open method records a selection, then forwards to the activity through the
        // NavigateTo cast checked in onCreateView.
        itemSelected = true;
        ((NavigateTo) getActivity()).openList(list);
    }

    @Override
    public void openFolder(HTList list) {
        itemSelected = true;
        ((NavigateTo) getActivity()).openFolder(list);
    }

    @Override
    public void openCalendar() {
        // The calendar entry calls ensureAccount on the activity rather than an open method.
        itemSelected = true;
        ((NavigateTo) getActivity()).ensureAccount();
    }

    @Override
    public void openToday() {
        itemSelected = true;
        ((NavigateTo) getActivity()).openToday();
    }

    @Override
    public void openUpcoming() {
        itemSelected = true;
        ((NavigateTo) getActivity()).openUpcoming();
    }

    @Override
    public void openTracks() {
        itemSelected = true;
        ((NavigateTo) getActivity()).openTracks();
    }


    /**
     * Must be implemented by the hosting activity; each method matches one kind of drawer entry,
     * with the calendar entry mapped to ensureAccount.
     */
    public interface NavigateTo {
        void ensureAccount();

        void openToday();

        void openUpcoming();

        void openTracks();

        void openList(HTList list);

        void openFolder(HTList list);
    }
}
