/*
 * Builds the drawer's rows. A fixed block of five entries is made in the constructor, followed by
 * whatever DrawerListsLoader reads from the content provider off the main thread. Each load result
 * trims rows back to the fixed block, puts the stored inbox list in the inbox slot and appends the
 * rest, with an open folder's lists placed right after it. Add, update and remove only restart the
 * loader, while expand, collapse and drag change rows directly and store the change through
 * ListContract. A row's index is its RecyclerView position, so each change to rows is paired with
 * a notify call.
 */
package com.bratavo.me.ui.main.drawer;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavo.me.R;
import com.bratavo.me.database.contract.ListContract;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.model.HTItem;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.utils.swipeanddismiss.leftmenu.HTLeftMenuItemTouchHelperAdapter;
import com.bratavo.me.utils.AppData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drawer rows: the five fixed entries (today, upcoming, calendar, inbox, tracks), then the user's
 * lists and folders in their order, each with its due-today and overdue counts. An open folder
 * shows its lists below it.
 */
public class LeftDrawerMainAdapter extends RecyclerView.Adapter<LeftDrawerMainViewHolder>
        implements HTLeftMenuItemTouchHelperAdapter, LeftDrawerMainViewHolder.OpenCloseStack,
        LoaderManager.LoaderCallbacks<List<HTList>> {

    /**
     * Rows below this index are the fixed entries: trimToFive keeps them, and moveItem and
     * persistOrder leave them alone.
     */
    private static final int FIXED_ROWS = 5;
    /**
     * The index of "inbox" in the constructor's array; changing that array's order breaks this.
     */
    private static final int INBOX_ROW = 3;

    private final LeftDrawerMainViewHolder.OnItemSelected itemListener;
    private final FragmentActivity context;
    private final LoaderManager loaderManager;
    private final List<HTList> rows = new ArrayList<>();

    public LeftDrawerMainAdapter(LeftDrawerMainViewHolder.OnItemSelected itemListener, FragmentActivity context,
                                 LoaderManager loaderManager, boolean itemSelected) {
        this.itemListener = itemListener;
        this.context = context;
        this.loaderManager = loaderManager;
        for (String fixed : new String[]{"today", "upcoming", "calendar", "inbox", "tracks"}) {
            // Only the inbox entry takes its identifier from the saved default list; each other
            // entry uses its own name.
            rows.add(new HTList(fixed.equals("inbox") ? AppData.getDefaultList(context) : fixed,
                    fixed, 0, false, false, "", false, fixed, false));
        }
        // reload restarts the loader with this same id, so it replaces this loader and does not
        // add a second one.
        loaderManager.initLoader(R.id.rclLeftDrawer, null, this);
    }

    @Override
    public LeftDrawerMainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_left_drawer_main, parent, false);
        return new LeftDrawerMainViewHolder(view, itemListener, this);
    }

    @Override
    public void onBindViewHolder(LeftDrawerMainViewHolder holder, int position) {
        holder.bind(rows.get(position));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public Loader<List<HTList>> onCreateLoader(int id, Bundle args) {
        return new DrawerListsLoader(context);
    }

    @Override
    public void onLoadFinished(Loader<List<HTList>> loader, List<HTList> lists) {
        // Trimming first keeps repeated loads from appending the lists again.
        trimToFive();
        for (HTList list : lists) {
            // The inbox is recognised by its icon and takes the fixed inbox slot; with several
            // such lists, the last one wins.
            if (list.getIcon().equals("inbox")) {
                rows.set(INBOX_ROW, list);
            } else {
                rows.add(list);
                if (list.isStack() && list.isOpen()) {
                    // An open folder's lists follow it directly, as expandFolder inserts them.
                    rows.addAll(list.getSubLists());
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<HTList>> loader) {
    }

    /**
     * Keeps only the fixed entries, as after the local data was cleared.
     */
    public void trimToFive() {
        while (rows.size() > FIXED_ROWS) {
            rows.remove(rows.size() - 1);
        }
        notifyDataSetChanged();
    }

    private void reload() {
        loaderManager.restartLoader(R.id.rclLeftDrawer, null, this);
    }

    public void addList(HTList list) {
        reload();
    }

    public void updateList(HTList list) {
        reload();
    }

    public void removeList(HTList list) {
        reload();
    }

    /**
     * Every row with the old identifier is changed in place, with no reload and no redraw.
     */
    public void renameList(HTList list, String newSyncId) {
        for (HTList row : rows) {
            if (row.getIdentifier().equals(list.getIdentifier())) {
                row.setIdentifier(newSyncId);
            }
        }
    }

    @Override
    public void expandFolder(HTList list, int position, boolean animate) {
        list.setOpen(true);
        ListContract.updateList(list, context);
        // The folder's lists go right after it, and the inserted range must have as many rows as
        // were added here.
        rows.addAll(position + 1, list.getSubLists());
        // The folder's own row is redrawn to show its new open state.
        notifyItemChanged(position);
        notifyItemRangeInserted(position + 1, list.getSubListCount());
    }

    @Override
    public void collapseFolder(HTList list, int position, boolean animate) {
        list.setOpen(false);
        ListContract.updateList(list, context);
        // Removes the rows right after the folder. Example: a folder at 6 with two lists removes
        // rows 7 and 8.
        rows.subList(position + 1, position + 1 + list.getSubListCount()).clear();
        notifyItemChanged(position);
        notifyItemRangeRemoved(position + 1, list.getSubListCount());
    }

    /**
     * Only the user's lists move, and only among themselves.
     */
    @Override
    public boolean moveItem(int from, int to) {
        // A move that touches any fixed entry is refused, so the first five rows never change.
        if (from < FIXED_ROWS || to < FIXED_ROWS) {
            return false;
        }
        Collections.swap(rows, from, to);
        notifyItemMoved(from, to);
        return true;
    }

    /**
     * Stores each list's place in the drawer as its order.
     */
    @Override
    public void persistOrder() {
        // A list's order becomes its row index, so the first user list gets 5. Lists shown under
        // an open folder are rows too and get their index. Only lists whose order changed are
        // written.
        for (int position = FIXED_ROWS; position < rows.size(); position++) {
            HTList list = rows.get(position);
            if (list.getOrder() != position) {
                list.setOrder(position);
                ListContract.updateList(list, context);
            }
        }
    }

    /**
     * The user's lists in their order, folders with their lists, and the due-today and overdue
     * counts of each list.
     */
    static class DrawerListsLoader extends AsyncTaskLoader<List<HTList>> {

        DrawerListsLoader(Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            // Loads again each time the loader starts; no earlier result is reused.
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        public List<HTList> loadInBackground() {
            List<HTList> all = new ArrayList<>();
            // Every list is read from leftMenuUri in the provider's order, and each one gets its
            // counts from a separate task query.
            Cursor cursor = getContext().getContentResolver().query(ListContract.leftMenuUri, null, null, null, null);
            while (cursor.moveToNext()) {
                HTList list = ListContract.fromCursor(cursor);
                countTasks(list);
                all.add(list);
            }
            cursor.close();

            // A list whose stack id matches a folder's identifier goes under that folder, and any
            // other list stays top-level. When several folders match, the last one wins.
            List<HTList> top = new ArrayList<>();
            for (HTList list : all) {
                HTList folder = null;
                for (HTList candidate : all) {
                    if (candidate.isStack() && candidate.getIdentifier().equals(list.getStackId())) {
                        folder = candidate;
                    }
                }
                if (folder != null) {
                    folder.addSubList(list);
                } else {
                    top.add(list);
                }
            }
            return top;
        }

        private void countTasks(HTList list) {
            Cursor cursor = getContext().getContentResolver().query(TaskContract.taskUri, null,
                    "list_id = ? AND sync_action <> ?",
                    new String[]{list.getIdentifier(), String.valueOf(HTItem.Action.TO_DELETE)}, null);
            while (cursor.moveToNext()) {
                HTTask task = TaskContract.fromCursor(cursor);
                // Every task is offered to both counters; the list decides whether it counts as
                // due today or overdue.
                list.recordDueToday(task);
                list.recordOverdue(task);
            }
            cursor.close();
        }
    }
}
