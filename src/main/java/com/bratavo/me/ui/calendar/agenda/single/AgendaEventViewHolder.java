/*
 * Shows one agenda row: a colour swatch, the time range, a countdown or status for timed events,
 * and the title. A tap on the row reports the bound event.
 */
package com.bratavo.me.ui.calendar.agenda.single;

import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.ui.calendar.utils.HTEventShowable;

import java.util.Date;

public class AgendaEventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Callback that receives the event of a tapped row.
     */
    public interface OnItemSelected {
        void onItemSelected(HTEvent event);
    }

    private View colorView;
    private TextView hourText;
    private TextView leftText;
    private TextView titleText;
    private AgendaEventViewHolder.OnItemSelected listener;
    private HTEvent event;

    public AgendaEventViewHolder(View root, AgendaEventViewHolder.OnItemSelected listener) {

        super(root);
        this.listener = listener;
        colorView = root.findViewById(R.id.calendar_color);
        hourText = (TextView) root.findViewById(R.id.txtHour);
        leftText = (TextView) root.findViewById(R.id.txtLeft);
        titleText = (TextView) root.findViewById(R.id.txtTitle);
        root.setOnClickListener(this);


    }

    public void bind(HTEventShowable m) {
        this.event = m;

        // mutate gives this row its own drawable state, so setting its colour does not recolour
        // other rows that load the same shape.
        GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(HTApplication.getAppContext(), R.drawable.shape_calendar_color).mutate();
        int color = m.getColor().resolveColor();
        drawable.setColor(color);
        colorView.setBackground(drawable);

        hourText.setText(m.getTimeRange());

        // All-day events hide the countdown with INVISIBLE rather than GONE, so the row keeps its
        // layout space.
        if (!m.isAllDay()) {
            leftText.setVisibility(View.VISIBLE);
            leftText.setText(formatTimeLeft(m));
        }
        else {
            leftText.setVisibility(View.INVISIBLE);
        }

        titleText.setText(m.getTitle());
    }

    /**
     * Builds the label from the time until start, using the largest whole unit and truncating. For
     * example, 150 minutes ahead gives 2 hours and 0 days, so "2h", and 59 seconds ahead gives
     * "0min". Events that have already started read as active until their end and as finished
     * after it.
     */
    private String formatTimeLeft(HTEventShowable m) {
        String result;
        String fmt = HTApplication.getAppContext().getString(R.string.calendar_agenda_time_left);

        Date now = new Date();
        long timeDiff = m.getStart().getTime() - now.getTime();

        if (timeDiff > 0) {

            int nMinutesLeft = (int)((timeDiff / 1000) / 60);
            int nHoursLeft   = nMinutesLeft / 60;
            int nDaysLeft    = nHoursLeft / 24;

            String timeLeftStr;

            if (nDaysLeft > 0) {
                timeLeftStr = String.format("%dd", nDaysLeft);
            }
            else if (nHoursLeft > 0) {
                timeLeftStr = String.format("%dh", nHoursLeft);
            }
            else {
                timeLeftStr = String.format("%dmin", nMinutesLeft);
            }

            // The unit string fills the placeholder of the localized time-left format.
            result = String.format(fmt, timeLeftStr);

        }
        else {
            // A start exactly at now also lands here, because a timeDiff of 0 is not positive.
            if (now.before(m.getEnd())) {
                result = HTApplication.getAppContext().getString(R.string.calendar_agenda_active);
            }
            else {
                result = HTApplication.getAppContext().getString(R.string.calendar_agenda_finished);
            }
        }

        return result;

    }

    @Override
    public void onClick(View view) {
        // The bound event is sent, so a tap before bind passes null.
        listener.onItemSelected(this.event);
    }
}
