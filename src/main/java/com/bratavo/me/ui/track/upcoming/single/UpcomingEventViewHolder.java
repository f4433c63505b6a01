/*
 * Shows one event in the upcoming list as its title and start time. A tap on the whole row hands
 * the event from the latest showEvent call to the OnEventViewHolderEvent listener. A recycled
 * holder therefore always reports the event it currently displays.
 */
package com.bratavo.me.ui.track.upcoming.single;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.R;
import com.bratavo.me.ui.calendar.utils.HTEventShowable;

import java.text.SimpleDateFormat;

public class UpcomingEventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @Bind(R.id.txtTitle)
    TextView txtTitle;
    @Bind(R.id.txtHour)
    TextView txtHour;

    public interface OnEventViewHolderEvent {
        void onEventClicked(HTEventShowable event);
    }

    private OnEventViewHolderEvent listener;
    private HTEventShowable event;

    public UpcomingEventViewHolder(View itemView, OnEventViewHolderEvent listener) {
        super(itemView);
        this.listener = listener;
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
    }

    /**
     * The annotation silences the lint warning about building a SimpleDateFormat without an
     * explicit locale.
     */
    @SuppressLint("SimpleDateFormat")
    public void showEvent(HTEventShowable event) {
        this.event = event;

        txtTitle.setText(event.getTitle());
        // "HH:mm" is a 24-hour clock, so a 2:05 pm start shows as 14:05; a new formatter is made
        // on each call.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        txtHour.setText(format.format(event.getStart()));
    }

    @Override
    public void onClick(View v) {
        // Passes the stored event; before any showEvent call this is null.
        listener.onEventClicked(event);
    }
}
