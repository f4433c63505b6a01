/*
 * Shows one event row in a week list, with an optional weekday and day-number header, the time
 * range, the title and a color marker, and reports taps on the row to a listener. bind must run
 * before a tap, because onClick passes the event stored by the most recent bind; a tap before any
 * bind sends null. The header uses the same "EEE" weekday format as the day header row.
 */
package com.bratavo.me.ui.calendar.week.single;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.ui.calendar.utils.HTEventShowable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WeekEventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    // To format date
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE", Locale.getDefault());

    // Click listener
    public interface OnItemSelected {
        void onItemSelected(HTEvent event);
    }

    // Data
    private OnItemSelected listener;
    private HTEvent event;

    // Views
    private View dayInfoLayout;
    private TextView dayNameView;
    private TextView dayNumberView;
    private View colorView;
    private TextView hourView;
    private TextView eventView;


    public WeekEventViewHolder(View itemView, OnItemSelected listener) {
        super(itemView);

        // Data
        this.listener = listener;

        // Listener
        itemView.setOnClickListener(this);

        // Views
        dayInfoLayout = itemView.findViewById(R.id.layDayInfo);
        dayNameView = (TextView) itemView.findViewById(R.id.txtDayName);
        dayNumberView = (TextView) itemView.findViewById(R.id.txtDayNumber);
        colorView = itemView.findViewById(R.id.calendar_color);
        hourView = (TextView) itemView.findViewById(R.id.txtHour);
        eventView = (TextView) itemView.findViewById(R.id.txtEvent);
    }

    public void bind(HTEventShowable event, boolean showDate) {
        this.event = event;

        // When showDate is false the header is made INVISIBLE rather than GONE, so it still takes
        // up its space and the time and title stay aligned with rows that show it.
        if (showDate) {
            dayInfoLayout.setVisibility(View.VISIBLE);

            // Get day
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(event.getStart());
            int number = calendar.get(Calendar.DAY_OF_MONTH);

            //Views
            dayNumberView.setText(String.valueOf(number));
            dayNameView.setText(dateFormat.format(event.getStart()));
        }
        else
            dayInfoLayout.setVisibility(View.INVISIBLE);

        hourView.setText(event.getTimeRange());
        eventView.setText(event.getTitle());

        // mutate() gives this row its own drawable state, so setting the color does not change the
        // shared resource instance that other rows draw.
        GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(HTApplication.getAppContext(), R.drawable.shape_calendar_color).mutate();
        shape.setColor(event.getColor().resolveColor());
        // setBackground exists only from Jelly Bean on, so older versions use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            colorView.setBackground(shape);
        } else {
            colorView.setBackgroundDrawable(shape);
        }
    }

    /**
     * Hands the listener the event from the most recent bind.
     */
    @Override
    public void onClick(View view) {
        listener.onItemSelected(event);
    }
}
