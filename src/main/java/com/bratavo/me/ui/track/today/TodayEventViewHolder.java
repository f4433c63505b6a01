package com.bratavo.me.ui.track.today;

import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.ui.calendar.utils.HTEventShowable;

/**
 * ViewHolder for an event - today screen
 */
public class TodayEventViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    /*
     * Views
     */
    @Bind(R.id.calendar_color)
    View color;
    @Bind(R.id.txtTitle)
    TextView txtTitle;
    @Bind(R.id.txtHour)
    TextView txtHour;
    @Bind(R.id.txtLocation)
    TextView txtLocation;

    /*
     * Other fields
     */
    private HTEvent event;
    private OnTodayEventViewHolderEvent listener;

    /**
     * Creates a new TodayEventViewHolder instance
     *
     * @param itemView The view to bind to this holder
     * @param listener The listener to bind to this holder
     */
    public TodayEventViewHolder(View itemView,
                                OnTodayEventViewHolderEvent listener) {
        super(itemView);

        this.listener = listener;

        ButterKnife.bind(this, itemView);

        itemView.setOnClickListener(this);
    }

    /**
     * Binds an event to this holder
     *
     * @param event The event to bind
     */
    public void bindEvent(HTEventShowable event) {
        // Kept so a click reports the event that was last bound.
        this.event = event;

        // The colour is applied to a mutated copy of the drawable loaded from this resource,
        // and that drawable is then set as the view's background.
        GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(HTApplication.getAppContext(),
                R.drawable.shape_calendar_color).mutate();

        shape.setColor(event.getColor().resolveColor());
        color.setBackgroundDrawable(shape);

        txtHour.setText(event.getTimeRange());

        // getNotes must not return null. Visibility is set in both branches because holders are
        // recycled.
        if (event.getLocation().isEmpty()) {
            txtLocation.setVisibility(View.GONE);
        } else {
            txtLocation.setVisibility(View.VISIBLE);
            txtLocation.setText(event.getLocation());
        }

        txtTitle.setText(event.getTitle());
    }

    /**
     * TodayEventViewHolder has been clicked
     *
     * @param v The clicked view
     */
    @Override
    public void onClick(View v) {
        // Passes the HTEvent that was last bound through bindEvent.
        listener.onEventClicked(event);
    }

    /**
     * Interface to be implemented by the TodayAdapter
     */
    public interface OnTodayEventViewHolderEvent {
        /**
         * This ViewHolder has been clicked
         *
         * @param event The clicked event
         */
        void onEventClicked(HTEvent event);
    }
}
