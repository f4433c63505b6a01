/*
 * Reads the selectable lists in the background and returns a new ArrayList on each load. Forcing a
 * load on start and cancelling on stop means no result is kept across starts.
 */
package com.bratavo.me.database.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.bratavo.me.database.contract.ListContract;
import com.bratavo.me.model.HTItem;
import com.bratavo.me.model.HTList;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every list a task can be put in: no folders and nothing marked TO_DELETE, in position
 * order.
 */
public class ListsLoader extends AsyncTaskLoader
{
    private List<HTList> lists;

    @Override
    public Object loadInBackground()
    {
        return queryLists();
    }

    public ListsLoader(Context context)
    {
        super(context);
    }

    @Override
    protected void onStartLoading()
    {
        forceLoad();
    }

    @Override
    protected void onStopLoading()
    {
        cancelLoad();
    }

    public List<HTList> queryLists()
    {
        lists = new ArrayList<HTList>();

        String selection = "isStack = ? AND syncAction <> ?";
        // isStack is matched as "0", the stored form of false, which leaves out folders. The
        // second argument keeps rows whose action differs from TO_DELETE, given in its toString
        // form.
        String[] selectionArgs = {"0", HTItem.Action.TO_DELETE.toString()};
        ContentResolver cr = getContext().getContentResolver();
        Cursor cursor = cr.query(ListContract.listUri, null, selection, selectionArgs, "position ASC");

        // Calling moveToFirst before the do-while means an empty result skips the loop and gives
        // an empty list.
        if (cursor.moveToFirst())
        {
            do
            {
                lists.add(ListContract.fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return lists;
    }
}
