/*
 * Shows one event slice of the selected day as a colour dot, a time range and a title. bind stores
 * the slice and fills the three views. A tap passes that stored slice to the OnItemSelected
 * listener, typed as HTEvent because HTEventShowable is assigned to that field.
 */
package com.bratavo.me.ui.calendar.month.single;

import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.ui.calendar.utils.HTEventShowable;

/**
 * One event of the selected day, under the month grid; tapping the row reports its event.
 */
public class MonthEventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface OnItemSelected {
        void onItemSelected(HTEvent event);
    }

    private OnItemSelected listener;
    private HTEvent event;

    private View colorView;
    private TextView hourView;
    private TextView titleView;

    public MonthEventViewHolder(View itemView, OnItemSelected listener) {
        super(itemView);
        this.listener = listener;
        itemView.setOnClickListener(this);
        colorView = itemView.findViewById(R.id.calendar_color);
        hourView = (TextView) itemView.findViewById(R.id.txtHour);
        titleView = (TextView) itemView.findViewById(R.id.txtTitle);
    }

    public void bind(HTEventShowable event) {
        // The listener receives this slice, not a separate HTEvent object, so it gets the slice's
        // per-day start and end.
        this.event = event;

        // mutate() keeps this colour from spreading to other users of the same shape drawable.
        GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(HTApplication.getAppContext(), R.drawable.shape_calendar_color).mutate();
        shape.setColor(event.getColor().resolveColor());
        colorView.setBackground(shape);

        hourView.setText(event.getTimeRange());
        titleView.setText(event.getTitle());
    }

    @Override
    public void onClick(View view) {
        listener.onItemSelected(event);
    }
}
