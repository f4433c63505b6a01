package com.bratavo.me.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.VolleyError;
import com.bratavo.me.MainSliding;
import com.bratavo.me.R;
import com.bratavo.me.adapter.LeftMenuAdapter;
import com.bratavo.me.content.CalendarFragment;
import com.bratavo.me.content.ListFragment;
import com.bratavo.me.content.TodayFragment;
import com.bratavo.me.content.UpcomingFragment;
import com.bratavo.me.database.ContentProviderDb;
import com.bratavo.me.database.ListTable;
import com.bratavo.me.loaders.LeftMenuLoader;
import com.bratavo.me.model.Item;
import com.bratavo.me.model.List;
import com.bratavo.me.operations.Operation;

/**
 * Sliding menu of task lists. Picking a row swaps the main content in MainSliding, and the footer
 * field posts a new list.
 */
public class LeftMenu extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor>, Operation.PostListener {

    String TAG = "LeftMenu";

    String description = "";
    String listId = "";
    String type = "";

    View myView;
    View footerMenu;

    ActionBar actionBar;
    /**
     * These static fields are shared by every LeftMenu instance. updateMenuWithDueTimes reads
     * context and dockCursor, so onCreateView must have run before it is called.
     */
    static Cursor dockCursor;
    static LeftMenuAdapter adapterMenu;
    static private final int LEFT_MENU = 1;
    static Context context;
    EditText txtAddList;

    public LeftMenu(ActionBar myActionBar) {

        actionBar = myActionBar;
    }

    /**
     * The system recreates fragments through this no-argument constructor, which leaves actionBar
     * null for the calendar and today fragments.
     */
    public LeftMenu() {
    }

    /**
     * Called to have the fragment instantiate its user interface view. This
     * is optional, and non-graphical fragments can return null (which
     * is the default implementation). This will be called between
     * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
     * <p/>
     * <p/>
     * If you return a View from here, you will later be called in
     * {@link #onDestroyView} when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        myView = inflater.inflate(R.layout.menu_list, null);
        footerMenu = inflater.inflate(R.layout.menu_footer, null);

        txtAddList = (EditText) footerMenu.findViewById(R.id.addlist);

        return myView;
    }

    /**
     * Called when the fragment's activity has been created and this
     * fragment's view hierarchy instantiated.  It can be used to do final
     * initialization once these pieces are in place, such as retrieving
     * views or restoring state.  It is also useful for fragments that use
     * {@link #setRetainInstance(boolean)} to retain their instance,
     * as this callback tells the fragment when it is fully associated with
     * the new activity instance.  This is called after {@link #onCreateView}
     * and before {@link #onViewStateRestored(Bundle)}.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Uri myUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, "list");
        // This uses the same selection and order as onCreateLoader and updateMenuWithDueTimes;
        // keep all three in step. This query fills the adapter until the loader delivers.
        dockCursor = context.getContentResolver().query(myUri, null, "deleted <> 1 AND icon <> 'all' AND isStack = 0", null, "position");

        adapterMenu = new LeftMenuAdapter(getActivity(), R.layout.menu_row, dockCursor, new String[]{"description"}, new int[]{R.id.list_title}, 2);

        // The footer goes in before setListAdapter; older ListView versions reject addFooterView
        // once an adapter is set.
        getListView().addFooterView(footerMenu);

        txtAddList.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the EditText still receive the touch and take focus.
                getListView().clearChoices();
                getListView().clearFocus();
                return false;
            }
        });

        txtAddList.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                Operation myCall = new Operation(getActivity(), LeftMenu.this);
                // Enter key-down is always consumed, so no newline reaches the field; empty text
                // posts nothing.
                if (((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))) {
                    // Perform action on key press
                    // Post a new list with the typed description
                    if (!txtAddList.getText().toString().equals("")) {
                        List myList = new List();
                        myList.setDescription(txtAddList.getText().toString());
                        // The new list goes after the rows in dockCursor, which is sorted by
                        // position; for example, 4 rows give position 5.
                        myList.setPosition(dockCursor.getCount() + 1);
                        myList.setDeleted(0);
                        myList.setFixed(0);
                        myList.setUrl("");
                        myCall.post(myList);
                        return true;
                    }
                    return true;
                }
                return false;
            }
        });

        setListAdapter(adapterMenu);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // onCreateLoader builds the same LeftMenuLoader whatever id is passed.
        getLoaderManager().initLoader(1, null, this);
    }

    /**
     * This method will be called when an item in the list is selected.
     * Subclasses should override. Subclasses can call
     * getListView().getItemAtPosition(position) if they need to access the
     * data associated with the selected item.
     *
     * @param l        The ListView where the click happened
     * @param v        The view that was clicked within the ListView
     * @param position The position of the view in the list
     * @param id       The row id of the item that was clicked
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        List listSelected = adapterMenu.getItem(position);
        Fragment newContent = null;

        // Positions of -1 and above are user lists. Lower positions are built-in entries told
        // apart by icon; those keep the previous listId. An unknown icon switches nothing, but the
        // adapter is still refreshed.
        if (listSelected.getPosition() >= -1) {
            newContent = new ListFragment(listSelected.getId().toString(), listSelected.getDescription());
            description = listSelected.getDescription();
            listId = listSelected.getId().toString();
            type = "task";
        } else if (listSelected.getIcon().equals("calendar")) {
            newContent = new CalendarFragment(this.actionBar);
            description = "";
            type = "calendar";
        } else if (listSelected.getIcon().equals("today")) {
            newContent = new TodayFragment(this.actionBar);
            description = "";
            type = "today";
        } else if (listSelected.getIcon().equals("upcoming")) {
            newContent = new UpcomingFragment();
            description = "";
            type = "upcoming";
        }

        if (newContent != null)
            switchFragment(newContent);

        adapterMenu.notifyDataSetChanged();
    }

    /**
     * Switches the Fragment added in MainSliding dynamically
     *
     * @param fragment
     */
    private void switchFragment(Fragment fragment) {

        // A detached fragment has nothing to switch; hosts other than MainSliding are ignored.
        if (getActivity() == null)
            return;

        if (getActivity() instanceof MainSliding) {
            MainSliding fca = (MainSliding) getActivity();
            fca.switchContent(fragment, type, description, listId);
        }
    }


    /**
     * Each call starts a new thread that re-queries the lists, recomputes due counts for every row
     * whose url is not "special", and writes each list back. It reassigns the shared dockCursor
     * off the UI thread.
     */
    public static void updateMenuWithDueTimes() {
        new Thread() {
            @Override
            public void run() {
                Uri myUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, "list");
                Cursor listCursor = context.getContentResolver().query(myUri, null, "deleted <> 1 AND icon <> 'all' AND isStack = 0", null, "position");

                if (!listCursor.isClosed()) {
                        listCursor.moveToFirst();
                        // While have not reached end of list, continue reading data inside of listCursor.
                        while (!listCursor.isAfterLast()) {

                            if (!listCursor.getString(listCursor.getColumnIndexOrThrow("url")).equals("special")) {
                                // One lookup and one update per row, matched by _id.
                                List myList = ListTable.getOne(context, "_id = '" + listCursor.getString(listCursor.getColumnIndexOrThrow("_id")) + "' ");
                                myList.setDuedTimes(context);
                                ListTable.updateElement(myList, context);
                            }
                            listCursor.moveToNext();
                        }
                }
                Cursor previous = dockCursor;
                dockCursor = listCursor;
                if (previous != null && previous != listCursor && previous != adapterMenu.getCursor())
                    previous.close();
            }
        }.start();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        Uri myUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, "list");
        return new LeftMenuLoader(getActivity(), myUri, null, "deleted <> 1 AND icon <> 'all' AND isStack = 0", null, "position");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // This runs on every finished load and on reset, so each load starts a background recount.
        updateMenuWithDueTimes();
        adapterMenu.updateMenu(data);
        adapterMenu.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        updateMenuWithDueTimes();
        // The adapter drops its cursor here so it no longer reads one the loader is about to
        // release.
        adapterMenu.swapCursor(null);
    }

    @Override
    public void onPostDone(Item myItem) {
        txtAddList.setText("");
        // The count includes the footer, so this scrolls to the last row, the add-list field.
        getListView().setSelection(getListView().getCount() -1);
    }

    @Override
    public void onPostError(VolleyError error) {

    }

    private ActionMode actionBarMode;

    /**
     * actionBarMode is non-null only between onCreateActionMode and onDestroyActionMode.
     */
    private final class ModeCallback implements ActionMode.Callback {

        private String selected = " " + getResources().getString(R.string.selected);

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            actionBarMode = mode;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionBarMode = null;
        }
    }

}
