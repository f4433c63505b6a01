/*
 * Lets the user pick an alarm offset as an amount from 0 to 99 plus a unit from a string array,
 * starting from a given HTAlarmTime. Pressing Done hands a new HTAlarmTime to an AlarmChanged
 * listener. newInstance puts the alarm into the arguments and the listener into a field, and also
 * makes the listener the target fragment when it is a Fragment. onCreate reads the alarm back,
 * takes the listener from the target fragment if the field is empty, and rejects a missing alarm.
 * onCreateDialog builds the view through createView, which seeds the pickers from the alarm, so
 * onCreate has to run first.
 */
package com.bratavo.me.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.R;
import com.bratavo.me.model.HTAlarmTime;

public class SelectAlarmDialog extends DialogFragment {

    @Bind(R.id.pkrNumber)
    NumberPicker pkrNumber;
    @Bind(R.id.pkrMeasure)
    NumberPicker pkrMeasure;

    private HTAlarmTime alarm;
    AlarmChanged alarmListener;

    public static SelectAlarmDialog newInstance(
            HTAlarmTime alarm, AlarmChanged listener) {
        Bundle args = new Bundle();
        args.putParcelable("alarm", alarm);
        SelectAlarmDialog dialog = new SelectAlarmDialog();
        // The listener is kept in this field; the arguments bundle carries just the alarm. After
        // recreation the listener is the target fragment.
        dialog.alarmListener = listener;
        // Request code 0 is never read back; the target fragment only serves as the listener
        // source in onCreate.
        if (listener instanceof Fragment) dialog.setTargetFragment((Fragment) listener, 0);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The unit picker's index is turned back into a measure with fromValue,
                        // the reverse of the getValue() call createView used to select it.
                        int number = pkrNumber.getValue();
                        HTAlarmTime.HTTimeMeasure measure =
                                HTAlarmTime.HTTimeMeasure.fromValue(pkrMeasure.getValue());
                        HTAlarmTime time = new HTAlarmTime(number, measure);
                        alarmListener.onAlarmChanged(time);
                    }
                })
                .setView(createView((LayoutInflater)
                        getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
                .create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener given to newInstance wins; otherwise the target fragment is cast, which
        // throws ClassCastException if it does not implement AlarmChanged.
        if (alarmListener == null) alarmListener = (AlarmChanged) getTargetFragment();

        if (getArguments() != null) {
            alarm = getArguments().getParcelable("alarm");
        }

        // Reached both when there are no arguments and when the arguments carry no "alarm" entry.
        if (alarm == null) {
            throw new IllegalStateException("SelectAlarmDialog needs an " +
                    "initial Alarm time. Use SelectAlarmDialog.newInstance()");
        }
    }

    //////////////////////////////////////////////////
    // Creating the dialog's view
    //////////////////////////////////////////////////
    public View createView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.dialog_select_alarm, null, false);

        ButterKnife.bind(this, view);

        // The amount picker always spans 0 to 99, whatever the alarm's amount is.
        pkrNumber.setMinValue(0);
        pkrNumber.setMaxValue(99);
        pkrNumber.setValue(alarm.getAmount());

        String[] measures = getActivity().getResources()
                .getStringArray(R.array.event_alarm_time_reminder_measure);
        // The unit picker's indices run from 0 to measures.length-1, one per string, so a measure
        // whose getValue() is 2 shows measures[2]. setDisplayedValues needs at least max-min+1
        // strings, and here it gets exactly that many.
        pkrMeasure.setMinValue(0);
        pkrMeasure.setMaxValue(measures.length-1);
        pkrMeasure.setValue(alarm.getMeasure().getValue());
        pkrMeasure.setDisplayedValues(measures);

        return view;
    }

    //////////////////////////////////////////////////
    // Dialog listener
    //////////////////////////////////////////////////
    public interface AlarmChanged {
        /**
         * Receives a newly built HTAlarmTime; it is called only from the Done button.
         */
        void onAlarmChanged(HTAlarmTime alarm);
    }
}
