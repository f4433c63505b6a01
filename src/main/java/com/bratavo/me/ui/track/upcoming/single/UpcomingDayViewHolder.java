/*
 * Fills one list row for an upcoming day and toggles it open or closed on tap. showDay keeps the
 * TrackDataShowable and then sets the weekday and day number with their colours. It then shows
 * either an empty-day notice or counts of tasks, flagged tasks and event hours. onClick reads and
 * flips that same stored object's expanded flag, so showDay must run before the row can be
 * clicked.
 */
package com.bratavo.me.ui.track.upcoming.single;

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

public class UpcomingDayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @Bind(R.id.layDayInfo) ViewGroup layDayInfo;
    @Bind(R.id.txtDayNumber) TextView txtDayNumber;
    @Bind(R.id.txtDayName) TextView txtDayName;

    @Bind(R.id.txtEmptyDay) TextView txtEmptyDay;

    @Bind(R.id.layHeaders) ViewGroup layHeaders;
    @Bind(R.id.txtNumTasks) TextView txtNumTasks;
    @Bind(R.id.txtNumFavs) TextView txtNumFavs;
    @Bind(R.id.txtNumHours) TextView txtNumHours;

    /**
     * Pattern "E" gives the short weekday name in the default locale read when the class loads;
     * one formatter is shared by all holders.
     */
    private static final SimpleDateFormat dayNameFormat = new SimpleDateFormat("E", Locale.getDefault());

    public interface ExpandCollapseDay {
        void expandDay(int position, TrackDataShowable dataShowable);
        void collapseDay(int position, TrackDataShowable dataShowable);
    }

    private ExpandCollapseDay listener;
    /**
     * Last day passed to showDay; onClick both reports it and mutates its expanded flag.
     */
    private TrackDataShowable showable;

    /**
     * Binding happens before the click listener is set, and the whole row, not a child view,
     * receives the clicks.
     */
    public UpcomingDayViewHolder(View layout, ExpandCollapseDay listener) {
        super(layout);
        ButterKnife.bind(this, layout);
        this.listener = listener;
        layout.setOnClickListener(this);
    }

    public void showDay(TrackDataShowable showable) {
        this.showable = showable;

        updateDayInfo(showable);
        updateVisibility(showable);
    }

    private void updateDayInfo(TrackDataShowable showable) {

        // The Calendar uses the default time zone, so the day number matches what the weekday
        // formatter shows for the same date.
        Calendar cal = Calendar.getInstance();
        cal.setTime(showable.date);
        int dayNumber = cal.get(Calendar.DAY_OF_MONTH);

        txtDayNumber.setText(String.valueOf(dayNumber));

        txtDayName.setText(dayNameFormat.format(showable.date));

        Drawable background;
        int txtColor;
        // An empty day gets grey text on the empty-day shape; any other day gets white text on the
        // primary colour.
        if (showable.isEmpty()) {
            background = ContextCompat.getDrawable(HTApplication.getAppContext(), R.drawable.shape_calendar_week_empty_day);
            txtColor = ContextCompat.getColor(HTApplication.getAppContext(), R.color.GREY_500);
        } else {
            // A colour resource passed to getDrawable comes back as a plain colour drawable.
            background = ContextCompat.getDrawable(HTApplication.getAppContext(), R.color.PrimaryColor);
            txtColor = ContextCompat.getColor(HTApplication.getAppContext(), R.color.WHITE);
        }
        // setBackground only exists from API 16, so older devices take the setBackgroundDrawable
        // path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layDayInfo.setBackgroundDrawable(background);
        } else {
            layDayInfo.setBackground(background);
        }
        txtDayName.setTextColor(txtColor);
        txtDayNumber.setTextColor(txtColor);
    }

    private void updateVisibility(TrackDataShowable showable) {
        // Only non-empty days compute stats; an empty day leaves the counters' old text in place
        // but hidden.
        if (showable.isEmpty()) {
            layHeaders.setVisibility(View.GONE);
            txtEmptyDay.setVisibility(View.VISIBLE);
        } else {
            layHeaders.setVisibility(View.VISIBLE);
            txtEmptyDay.setVisibility(View.GONE);
            updateTaskStats(showable);
        }
    }

    private void updateTaskStats(TrackDataShowable showable) {
        // Number of tasks
        txtNumTasks.setText(String.valueOf(showable.tasks.size()));

        // Number of flagged tasks
        int numFavs = 0;
        for (HTTask task : showable.tasks) {
            if (task.isFlagged()) {
                numFavs++;
            }
        }
        txtNumFavs.setText(String.valueOf(numFavs));

        // Number of hours, capped at one full day
        long totalDuration = 0;
        for (HTEventShowable event : showable.showableEvents) {
            totalDuration += event.getDurationMinutes();
        }
        // Minutes are summed, capped at 1440, then divided by 60. For example, 90 minutes shows
        // 1.5, and 1500 minutes is cut to 1440 and shows 24.0.
        float totalDurationHours = Math.min(24 * 60, totalDuration) / 60f;
        String durationFormat = HTApplication.getAppContext().getResources().getString(R.string.track_today_header_events_duration_format);
        txtNumHours.setText(String.format(durationFormat, totalDurationHours));
    }

    @Override
    public void onClick(View view) {
        // The listener is told the state before the toggle: an expanded day gets collapseDay, then
        // expanded becomes false.
        if (showable.expanded) {
            listener.collapseDay(getAdapterPosition(), showable);
        } else {
            listener.expandDay(getAdapterPosition(), showable);
        }
        showable.expanded = !showable.expanded;
    }
}
