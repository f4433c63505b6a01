/*
 * Returns, from a background load, the top-level HTTrack objects, each carrying the child tracks
 * that point to it. queryTracks asks for rows whose sync_action is not TO_DELETE, sorted by
 * position. collectTracks then splits the rows into top-level tracks and child tracks and links
 * them.
 */
package com.bratavo.me.database.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.bratavo.me.database.contract.TrackContract;
import com.bratavo.me.model.HTItem;
import com.bratavo.me.model.HTTrack;

import java.util.ArrayList;
import java.util.List;

public class AllTracksLoader extends AsyncTaskLoader
{
    @Override
    public Object loadInBackground()
    {
        return queryTracks();
    }

    public AllTracksLoader(Context context)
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

    public List<HTTrack> queryTracks()
    {
        List<HTTrack> tracks = new ArrayList<HTTrack>();
        String selection = "sync_action <> ?";
        String[] selectionArgs = {HTItem.Action.TO_DELETE.toString()};
        ContentResolver cr = getContext().getContentResolver();
        Cursor cursor = cr.query(TrackContract.trackUri, null, selection, selectionArgs, "position");

        if (!cursor.moveToFirst())
        {
            cursor.close();
        }
        else
        {
            collectTracks(cursor, tracks);
            cursor.close();
        }

        return tracks;
    }

    private void collectTracks(Cursor cursor, List<HTTrack> tracks)
    {
        List<HTTrack> parsed = new ArrayList<HTTrack>();

        do
        {
            HTTrack track = TrackContract.fromCursor(cursor);

            // A track is top-level when hideScheduled is set or its query is empty. Otherwise its
            // query is matched against parent ids below.
            if (track.isHideScheduled() || track.getQuery().equals(""))
            {
                tracks.add(track);
            }
            else
            {
                parsed.add(track);
            }
        } while (cursor.moveToNext());

        // Linking waits until every row is read, so a parent that comes later in position order is
        // still found. For example, a child with query "7" joins the top-level track whose id is
        // "7", stopping at the first match. A child that matches no top-level id is left out of
        // the result.
        for (HTTrack child : parsed)
        {
            for (HTTrack parent : tracks)
            {
                if (child.getQuery().equals(parent.getId()))
                {
                    parent.getChildTracks().add(child);
                    break;
                }
            }
        }
    }
}
