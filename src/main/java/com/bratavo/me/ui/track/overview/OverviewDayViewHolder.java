/*
 * Shows one day's header row: day number and short weekday name, a background and text colour
 * chosen by whether the day is empty, and either an empty-day label or the task, flagged-task and
 * hours counts. bind keeps the TrackDataShowable so a later click can read and flip its expanded
 * flag. A click first asks the ExpandCollapseDay listener, with the current adapter position, to
 * insert or remove the day's child rows, then toggles expanded.
 */
package com.bratavo.me.ui.track.overview;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.calendar.utils.HTEventShowable;
import com.bratavo.me.ui.track.TrackDataShowable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class OverviewDayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface ExpandCollapseDay {
        void expandDay(int position, TrackDataShowable trackData);
        void collapseDay(int position, TrackDataShowable trackData);
    }

    /**
     * Pattern E gives the abbreviated weekday; the locale is read once, when the class loads.
     */
    private static final SimpleDateFormat dayNameFormat = new SimpleDateFormat("E", Locale.getDefault());

    @Bind(R.id.layDayInfo) ViewGroup layDayInfo;
    @Bind(R.id.txtDayName) TextView txtDayName;
    @Bind(R.id.txtDayNumber) TextView txtDayNumber;

    @Bind(R.id.txtEmptyDay) TextView txtEmptyDay;
    @Bind(R.id.layHeaders) ViewGroup layHeaders;
    @Bind(R.id.txtNumFavs) TextView txtNumFavs;
    @Bind(R.id.txtNumHours) TextView txtNumHours;
    @Bind(R.id.txtNumTasks) TextView txtNumTasks;

    private TrackDataShowable showable;

    private ExpandCollapseDay listener;

    public OverviewDayViewHolder(View view, ExpandCollapseDay listener) {
        super(view);
        ButterKnife.bind(this, view);
        this.listener = listener;
        view.setOnClickListener(this);
    }

    public void bind(TrackDataShowable itemShowable) {
        this.showable = itemShowable;
        bindHeader(itemShowable);
        bindVisibility(itemShowable);
    }

    private void bindHeader(TrackDataShowable itemShowable) {
        // Calendar.getInstance uses the default time zone, so the day number follows the device's
        // zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(itemShowable.date);
        int dayNr = calendar.get(Calendar.DAY_OF_MONTH);
        txtDayNumber.setText(String.valueOf(dayNr));
        txtDayName.setText(dayNameFormat.format(itemShowable.date));


        Drawable backgroundDrawable;
        int textColor;

        // Empty days get the empty-day shape and grey text; days with content get the primary
        // colour and white text.
        if (itemShowable.isEmpty()) {
            backgroundDrawable = ContextCompat.getDrawable(HTApplication.getAppContext(), R.drawable.shape_calendar_week_empty_day);
            textColor = ContextCompat.getColor(HTApplication.getAppContext(), R.color.GREY_500);
        } else {
            backgroundDrawable = ContextCompat.getDrawable(HTApplication.getAppContext(), R.color.PrimaryColor);
            textColor = ContextCompat.getColor(HTApplication.getAppContext(), R.color.WHITE);
        }

        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layDayInfo.setBackgroundDrawable(backgroundDrawable);
        } else {
            layDayInfo.setBackground(backgroundDrawable);
        }
        txtDayName.setTextColor(textColor);
        txtDayNumber.setTextColor(textColor);

    }

    private void bindVisibility(TrackDataShowable itemShowable) {
        if (itemShowable.isEmpty()) {
            layHeaders.setVisibility(View.GONE);
            txtEmptyDay.setVisibility(View.VISIBLE);
        } else {
            layHeaders.setVisibility(View.VISIBLE);
            txtEmptyDay.setVisibility(View.GONE);
            bindCounts(itemShowable);
        }
    }

    private void bindCounts(TrackDataShowable itemShowable) {
        txtNumTasks.setText(String.valueOf(itemShowable.tasks.size()));

        int numFavs = 0;
        for (HTTask task : itemShowable.tasks) {
            if (task.isFlagged()) numFavs++;
        }
        txtNumFavs.setText(String.valueOf(numFavs));

        // Sums event durations in minutes, caps them at 1440 and converts to hours. E.g. 90 + 45
        // minutes gives 135, passed to the format as 2.25; 1500 minutes is capped to 1440, giving
        // 24.0.
        long totalDuration = 0;
        for (HTEventShowable eventShowable : itemShowable.showableEvents) {
            totalDuration += eventShowable.getDurationMinutes();
        }
        totalDuration = Math.min(1440L, totalDuration); // max 24h
        float hours = totalDuration / 60f;
        String durationFormat = HTApplication.getAppContext().getResources().getString(R.string.track_today_header_events_duration_format);
        txtNumHours.setText(String.format(durationFormat, hours));

    }

    @Override
    public void onClick(View v) {
        // The listener is told before the flag flips, so expandDay and collapseDay see the old
        // state and announce the day's full child range.
        if (showable.expanded) {
            listener.collapseDay(getAdapterPosition(), showable);
        } else {
            listener.expandDay(getAdapterPosition(), showable);
        }
        showable.expanded = !showable.expanded; // change status
    }
}
