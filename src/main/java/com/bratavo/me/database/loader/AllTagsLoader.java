/*
 * Loads, in the background, every tag whose syncAction is not TO_DELETE and returns them as a list
 * of HTTag. Each start of the loader forces a new query and each stop cancels it. queryTags swaps
 * in a fresh tags list that collectTags fills from the cursor.
 */
package com.bratavo.me.database.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.bratavo.me.database.contract.TagContract;
import com.bratavo.me.model.HTItem;
import com.bratavo.me.model.HTTag;

import java.util.ArrayList;
import java.util.List;

public class AllTagsLoader extends AsyncTaskLoader
{
    private List<HTTag> tags;
    
    @Override
    public Object loadInBackground()
    {
        return queryTags();
    }

    public AllTagsLoader(Context context)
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

    public List<HTTag> queryTags()
    {
        tags = new ArrayList<HTTag>();

        String selection = "syncAction <> ?";
        String[] selectionArgs = {HTItem.Action.TO_DELETE.toString()};
        ContentResolver cr = getContext().getContentResolver();
        Cursor cursor = cr.query(TagContract.tagUri, null, selection, selectionArgs, null);

        // With no rows the empty list is returned. collectTags reads before advancing, so it must
        // only see a cursor already on its first row.
        if (!cursor.moveToFirst())
        {
            cursor.close();
        }
        else
        {
            collectTags(cursor);
            cursor.close();
        }

        return tags;
    }

    private void collectTags(Cursor cursor)
    {
        do
        {
            HTTag tag = TagContract.fromCursor(cursor);
            tags.add(tag);
        } while (cursor.moveToNext());
    }
}
