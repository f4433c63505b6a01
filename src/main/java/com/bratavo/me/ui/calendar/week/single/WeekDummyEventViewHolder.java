/*
 * Fills a day header row with a date's abbreviated weekday name and its day-of-month number. The
 * constructor looks up both text views once, and bindDate can then be called again for each date
 * the row is reused for.
 */
package com.bratavo.me.ui.calendar.week.single;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratavo.me.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WeekDummyEventViewHolder extends RecyclerView.ViewHolder {

    // To format date
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE", Locale.getDefault());

    // View
    private TextView dayNameView;
    private TextView dayNumberView;

    public WeekDummyEventViewHolder(View itemView) {
        super(itemView);
        dayNameView = (TextView) itemView.findViewById(R.id.txtDayName);
        dayNumberView = (TextView) itemView.findViewById(R.id.txtDayNumber);
    }

    /**
     * The number comes from a Calendar in the default time zone, so a date on the 9th shows "9".
     * The name uses the shared "EEE" format, for example "Mon" in an English locale.
     */
    public void bindDate(Date date) {
        // Get day
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int number = calendar.get(Calendar.DAY_OF_MONTH);

        // Views
        dayNumberView.setText(String.valueOf(number));
        dayNameView.setText(dateFormat.format(date));
    }
}
