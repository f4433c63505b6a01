/*
 * Flattens a list of top-level tracks into RecyclerView rows. A top-level track that hides
 * scheduled items and is expanded takes one row for itself plus one per child track; any other
 * track takes one row. getTrackAt walks this layout to map a position back to a track, and
 * getItemViewType uses that track's flag to choose the compact stack row or the full card.
 * replaceTracks, addTrack, removeTrack and clearTracks each send the matching change notification.
 */
package com.bratavo.me.ui.track;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavo.me.R;
import com.bratavo.me.model.HTTrack;

import java.util.ArrayList;
import java.util.List;

public class TracksAdapter extends RecyclerView.Adapter {

    private final TracksViewHolder.OnTrackClickListener listener;
    /**
     * The adapter keeps one list instance: replaceTracks copies into it, and getTracks hands out
     * this same instance.
     */
    private List<HTTrack> tracks;

    public TracksAdapter(TracksViewHolder.OnTrackClickListener listener) {
        this.listener = listener;

        tracks = new ArrayList<>();
    }

    public void replaceTracks(List<HTTrack> tracks) {
        this.tracks.clear();
        this.tracks.addAll(tracks);

        // Every replaced track is marked expanded, so tracks that hide scheduled items show their
        // children at once.
        for(HTTrack track : this.tracks)
            track.setExpanded(true);

        notifyDataSetChanged();
    }

    public List<HTTrack> getTracks() {
        return tracks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 or 1 leaves this null.
        RecyclerView.ViewHolder view = null;
        switch (viewType) {
            case 0:
                View stackView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_stack_track, parent, false);
                view = new TrackStackViewHolder(stackView);
                break;
            case 1:
                View trackView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_track, parent, false);
                view = new TracksViewHolder(trackView, listener);
                break;
        }

        return view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                bindStackViewHolder((TrackStackViewHolder) holder, position);
                break;
            case 1:
                bindTrackViewHolder((TracksViewHolder) holder, position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the stack row and type 1 is the track card; child rows are typed by their own
        // flag.
        return getTrackAt(position).isHideScheduled() ? 0 : 1;
    }

    private void bindStackViewHolder(TrackStackViewHolder holder, int position) {
        holder.bindTrack(getTrackAt(position));
    }

    private void bindTrackViewHolder(TracksViewHolder holder, int position) {
        holder.setTrack(getTrackAt(position));
    }


    @Override
    public int getItemCount() {
        int itemCount = 0;

        // The count is recomputed over every track on each call, so it follows changes to expanded
        // flags and child lists.
        for(HTTrack track : tracks)
            itemCount += countRows(track);
        return itemCount;
    }

    // Maps a row position to the track, or the child track, shown in that row
    HTTrack getTrackAt(int position) {
        HTTrack retTrack = null;

        int rows = 0;
        // Example: with track A (expanded, hides scheduled, 2 children) followed by track B,
        // position 0 is A and positions 1 and 2 are A's children at index 0 and 1. Position 3
        // skips A's 3 rows and lands on B. A position at or past the total row count returns null.
        for(HTTrack track : tracks) {
            if(rows + countRows(track) <= position) {
                rows += countRows(track);
                continue;
            }

            retTrack = position == rows ? track : track.getChildTracks().get(position - rows - 1);
            break;
        }

        return retTrack;
    }

    /**
     * Children add rows only while the parent both hides scheduled items and is expanded; in every
     * other case the parent counts alone.
     */
    private int countRows(HTTrack track) {
        return track.isHideScheduled() && track.isExpanded()
                ? 1 + track.getChildTracks().size()
                : 1;
    }

    public void addTrack(HTTrack track) {
        tracks.add(track);
        // getItemCount is read after the append, so the new track's rows are the last ones.
        notifyItemRangeInserted(getItemCount() - countRows(track), countRows(track));
    }

    public void removeTrack(HTTrack track) {
        // Looks up by equals. The index counts top-level tracks, not rows, and an unknown track is
        // ignored. The rows before it and its own rows, children included, give the removed range.
        int index = tracks.indexOf(track);
        if(index == -1) return;

        // Example: with tracks of 3, 1 and 2 rows, removing the third one notifies a range
        // starting at position 4 with 2 rows.
        int position = 0;
        for(HTTrack before : tracks.subList(0, index))
            position += countRows(before);
        // The row count comes from the removed track's state at removal time.
        notifyItemRangeRemoved(position, countRows(tracks.remove(index)));
    }

    /**
     * Clearing sends a full refresh rather than a range removal.
     */
    public void clearTracks() {
        tracks.clear();
        notifyDataSetChanged();
    }
}
