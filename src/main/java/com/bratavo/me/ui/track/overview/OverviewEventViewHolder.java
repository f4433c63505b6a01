/*
 * Displays one event row with its title and start time, and keeps the bound HTEventShowable so a
 * click hands that same object to the OnEventViewHolderEvent listener, such as OverviewAdapter,
 * which passes it on to its own listener.
 */
package com.bratavo.me.ui.track.overview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.R;
import com.bratavo.me.ui.calendar.utils.HTEventShowable;

import java.text.SimpleDateFormat;

public class OverviewEventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @Bind(R.id.txtTitle) TextView txtTitle;
    @Bind(R.id.txtHour) TextView txtHour;

    private HTEventShowable showable;

    private OnEventViewHolderEvent listener;

    public OverviewEventViewHolder(View view, OnEventViewHolderEvent listener) {
        super(view);
        this.listener = listener;
        ButterKnife.bind(this, view);
        view.setOnClickListener(this);
    }

    public void bind(HTEventShowable eventShowable) {
        this.showable = eventShowable;

        txtTitle.setText(eventShowable.getTitle());
        // Created on each bind with the default locale; HH gives 24-hour time, e.g. 14:05.
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
        String formattedHour = hourFormat.format(eventShowable.getStart());
        txtHour.setText(formattedHour);
    }

    @Override
    public void onClick(View v) {
        listener.onEventClick(showable);
    }

    public interface OnEventViewHolderEvent {
        public void onEventClick(HTEventShowable showable);
    }
}
