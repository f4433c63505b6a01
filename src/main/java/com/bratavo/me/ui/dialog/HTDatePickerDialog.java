package com.bratavo.me.ui.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;

import com.bratavo.me.utils.AppData;

/**
 * Date picker whose first weekday follows the app setting rather than the locale.
 */
public class HTDatePickerDialog extends DatePickerDialog {

    /**
     * Creates a new date picker dialog for the specified date using the parent
     * context's default date picker dialog theme.
     *
     * @param context     the parent context
     * @param listener    the listener to call when the user sets the date
     * @param year        the initially selected year
     * @param monthOfYear the initially selected month of the year (0-11)
     * @param dayOfMonth  the initially selected day of month (1-31, depending
     *                    on month)
     */
    public HTDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, listener, year, monthOfYear, dayOfMonth);
        setupFirstDayOfWeek();
    }

    private void setupFirstDayOfWeek() {
        int firstDay = AppData.getWeekStartsOn(getContext());
        // DatePicker.setFirstDayOfWeek exists only from API 21, so older devices keep the locale's
        // first day. The value must be a Calendar day constant, such as 1 for Sunday.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            super.getDatePicker().setFirstDayOfWeek(firstDay);
    }
}
