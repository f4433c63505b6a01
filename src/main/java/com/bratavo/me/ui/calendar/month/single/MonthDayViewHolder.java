/*
 * Draws one DayShowable into a cell of the month grid and reports taps on it. The adapter calls
 * bind for each position, which stores the day and sets the number's colour, weight and
 * background. bind then fills the fixed set of marker views in the cell layout from the day's
 * events, in the order the day keeps them. A tap hands the last bound day to the OnDaySelected
 * listener, so bind must run before any click is delivered.
 */
package com.bratavo.me.ui.calendar.month.single;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.ui.calendar.utils.DayShowable;

import java.util.Date;

/**
 * One cell of the month grid: the day number and a marker for each of its first events, in their
 * calendar colours.
 */
public class MonthDayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface OnDaySelected {
        void onDaySelected(DayShowable day);
    }

    private OnDaySelected listener;
    /**
     * Set by bind and read by onClick; a recycled holder reports whichever day it was bound to
     * last.
     */
    private DayShowable day;

    private TextView dayView;
    private ViewGroup markersLayout;

    public MonthDayViewHolder(View itemView, OnDaySelected listener) {
        super(itemView);
        this.listener = listener;
        itemView.setOnClickListener(this);
        dayView = (TextView) itemView.findViewById(R.id.txtDayNumber);
        markersLayout = (ViewGroup) itemView.findViewById(R.id.layMarkers);
    }

    /**
     * Days of other months are greyed, today is bold and the selected day is highlighted.
     */
    public void bind(DayShowable day, Date month, boolean selected) {
        this.day = day;

        dayView.setText(day.formatDay());
        dayView.setTextColor(ContextCompat.getColor(HTApplication.getAppContext(),
                day.isInSameMonth(month) ? R.color.calendar_month_day : R.color.calendar_month_other_day));
        dayView.setTypeface(null, day.isToday() ? Typeface.BOLD : Typeface.NORMAL);
        itemView.setBackgroundResource(selected ? R.color.calendar_month_selected_day : android.R.color.transparent);

        // One marker per event, as many as the layout holds.
        for (int i = 0; i < markersLayout.getChildCount(); i++) {
            View marker = markersLayout.getChildAt(i);
            // Markers beyond the day's events are made INVISIBLE rather than GONE, so they keep
            // their space and every cell stays the same height. With three marker views and five
            // events, three markers show; with one event, the second and third are hidden.
            if (i < day.getEventCount()) {
                // mutate() gives this marker its own drawable state, so setting its colour does
                // not recolour other views loaded from the same shape resource.
                GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(HTApplication.getAppContext(), R.drawable.shape_calendar_color).mutate();
                shape.setColor(day.getEvent(i).getColor().resolveColor());
                marker.setBackground(shape);
                marker.setVisibility(View.VISIBLE);
            } else {
                marker.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        listener.onDaySelected(day);
    }
}
