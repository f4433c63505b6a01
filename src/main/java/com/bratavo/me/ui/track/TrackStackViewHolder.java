/*
 * Holds a compact row that shows only a track's title; TracksAdapter uses it for tracks that hide
 * scheduled items. ButterKnife fills txtTitle in the constructor, before bindTrack is called.
 */
package com.bratavo.me.ui.track;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.R;
import com.bratavo.me.model.HTTrack;

public class TrackStackViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.txtTitle) TextView txtTitle;

    public TrackStackViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    public void bindTrack(HTTrack track) {
        txtTitle.setText(track.getTitle());
    }
}
