/*
 * Binds one day's header row. It shows the day of month and the short weekday name, plus a
 * background and text color that depend on whether the day has tasks. It then shows either an
 * empty-day label or counts of flagged, done and overdue tasks. The row keeps the TrackData it was
 * last bound to. A tap flips that day's expanded flag and reports the new state, with the row's
 * adapter position, through ExpandCollapseDay.
 */
package com.bratavo.me.ui.track.review;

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
import com.bratavo.me.ui.track.TrackData;
import com.bratavo.me.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReviewDayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * "E" gives the locale's short weekday name; one static formatter is shared by every day row.
     */
    private static final SimpleDateFormat dayNameFormat = new SimpleDateFormat("E", Locale.getDefault());

    @Bind(R.id.layDayInfo)ViewGroup layDayInfo;
    @Bind(R.id.txtDayNumber)TextView txtDayNumber;
    @Bind(R.id.txtDayName)TextView txtDayName;
    @Bind(R.id.txtEmptyDay)TextView txtEmptyDay;
    @Bind(R.id.layHeaders)ViewGroup layHeaders;
    @Bind(R.id.txtNumDone)TextView txtNumDone;
    @Bind(R.id.txtNumFavs) TextView txtNumFavs;
    @Bind(R.id.txtNumOverdue) TextView txtNumOverdue;
    private ExpandCollapseDay listener;
    /**
     * The day last bound, read by onClick; it stays null until bind runs.
     */
    private TrackData trackData;

    public ReviewDayViewHolder(View itemView, ExpandCollapseDay listener) {
        super(itemView);

        ButterKnife.bind(this, itemView);
        this.listener = listener;
        // The whole row is the tap target for expanding and collapsing.
        itemView.setOnClickListener(this);
    }

    public void bind(TrackData trackData) {
        this.trackData = trackData;
        bindHeader(trackData.date, trackData.tasks);
        updateEmptyState(trackData.date, trackData.tasks);
    }

    private void bindHeader(Date date, List<HTTask> tasks) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        int dayNumber = day.get(Calendar.DAY_OF_MONTH);
        txtDayNumber.setText(String.valueOf(dayNumber));
        txtDayName.setText(dayNameFormat.format(date));

        Drawable bgRef = null;
        int color = 0;
        // An empty day gets the empty-day shape and grey text; any other day gets the primary
        // color with white text.
        if (tasks.isEmpty()) {
            bgRef = ContextCompat.getDrawable(HTApplication.getAppContext(), R.drawable.shape_calendar_week_empty_day);
            color = ContextCompat.getColor(HTApplication.getAppContext(), R.color.GREY_500);
        } else {
            bgRef = ContextCompat.getDrawable(HTApplication.getAppContext(), R.color.PrimaryColor);
            color = ContextCompat.getColor(HTApplication.getAppContext(), R.color.WHITE);
        }

        // setBackground exists only from JELLY_BEAN on, so older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layDayInfo.setBackgroundDrawable(bgRef);
        } else {
            layDayInfo.setBackground(bgRef);
        }

        txtDayName.setTextColor(color);
        txtDayNumber.setTextColor(color);
    }

    private void updateEmptyState(Date date, List<HTTask> tasks) {
        if (tasks.isEmpty()) {
            layHeaders.setVisibility(View.GONE);
            txtEmptyDay.setVisibility(View.VISIBLE);
        } else {
            layHeaders.setVisibility(View.VISIBLE);
            txtEmptyDay.setVisibility(View.GONE);
            updateCounts(date, tasks);
        }
    }

    private void updateCounts(Date date, List<HTTask> tasks) {
        // The checks below compare Dates with equals, so a task date matches only when it is
        // exactly this start of day.
        Date startOfDay = TimeUtils.getStartOfDay(date);
        int numFavs = 0;
        int numDone = 0;
        int numOverdue = 0;
        for (HTTask task : tasks) {
            if (task.isFlagged()) numFavs++;
            if (task.isDone() && task.getDoneDate().equals(startOfDay)) numDone++;
            // && binds tighter than ||. So this counts a task due on this day, or a task with a
            // repeat parent id other than "0" that starts on this day. Either case is skipped when
            // the task is done with a done date equal to its due date.
            if ((task.hasDueDate() && task.getDueDate().equals(startOfDay) ||
                    !task.getRepeatParentId().equals("0") && task.getStartDate().equals(startOfDay))
                    && !(task.isDone() && task.getDoneDate().equals(task.getDueDate()))) {
                numOverdue++;
            }
        }
        txtNumDone.setText(String.valueOf(numDone));
        txtNumFavs.setText(String.valueOf(numFavs));
        txtNumOverdue.setText(String.valueOf(numOverdue));
    }

    @Override
    public void onClick(View v) {
        // The flag is flipped before notifying, so the adapter's row counts already reflect the
        // new state when rows are inserted or removed.
        trackData.expanded = !trackData.expanded;
        if (!trackData.expanded) {
            listener.onDayCollapsed(getAdapterPosition(), trackData);
        } else {
            listener.onDayExpanded(getAdapterPosition(), trackData);
        }
    }

    /**
     * Implemented by ReviewAdapter, which turns these calls into row insert and remove
     * notifications just below pos.
     */
    public interface ExpandCollapseDay {
        void onDayExpanded(int pos, TrackData dayData);
        void onDayCollapsed(int pos, TrackData dayData);
    }
}
