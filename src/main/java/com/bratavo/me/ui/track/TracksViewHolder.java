/*
 * Shows one track as a list row, with its title and an optional subtitle, and passes a tap on the
 * row to the listener given at construction, together with the track last bound by setTrack.
 */
package com.bratavo.me.ui.track;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.R;
import com.bratavo.me.model.HTTrack;

public class TracksViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    @Bind(R.id.txtTitle) TextView txtTitle;
    @Bind(R.id.txtDescription) TextView txtDescription;

    private final OnTrackClickListener listener;
    private HTTrack track;

    public TracksViewHolder(View itemView, OnTrackClickListener listener) {
        super(itemView);
        this.listener = listener;
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
    }

    /**
     * Keeps the track for click handling. An empty or null subtitle hides the description, and the
     * visible case is set explicitly because a recycled row may still be hidden from an earlier
     * track.
     */
    public void setTrack(HTTrack track) {
        this.track = track;

        txtTitle.setText(track.getTitle());
        if(TextUtils.isEmpty(track.getSubtitle())) {
            txtDescription.setVisibility(View.GONE);
        } else {
            txtDescription.setText(track.getSubtitle());
            txtDescription.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        listener.onTrackClicked(track);
    }

    public interface OnTrackClickListener {
        void onTrackClicked(HTTrack track);
    }
}
