/*
 * Models an event reminder as an amount plus a time unit, and converts it between a compact string
 * code, a localized label, a minute count and a Parcel. The code is the unit's digit followed by
 * the amount, so HOUR with 2 gives "12", and the String constructor reads it back by splitting off
 * the first character. An unset alarm uses measure NONE, encodes to "" and reports -1 minutes.
 */
package com.bratavo.me.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;

public class HTAlarmTime implements Parcelable {
    private int amount;
    private HTTimeMeasure measure;

    public HTAlarmTime(int amount, HTTimeMeasure measure) {
        this.amount = amount;
        this.measure = measure;
    }

    /**
     * An empty string or any parse failure yields NONE; for example "12" gives amount 2 and HOUR,
     * while "" leaves amount at 0.
     */
    public HTAlarmTime(String time) {
        try {
            if (time.length() > 0) {
                this.amount = Integer.valueOf(time.substring(1));
                this.measure = HTTimeMeasure.parse(time.substring(0, 1));
            } else {
                this.measure = HTTimeMeasure.NONE;
            }
        } catch (Exception e) {
            this.measure = HTTimeMeasure.NONE;
        }
    }

    public int getAmount() {
        return amount;
    }

    /**
     * value is the digit used by encode and the index into the measure label array; it is not the
     * ordinal, since NONE takes ordinal 0 but value -1.
     */
    public enum HTTimeMeasure {
        NONE(-1),
        MINUTE(0),
        HOUR(1),
        DAY(2),
        WEEK(3);

        int value;
        HTTimeMeasure(int value) {
            this.value = value;
        }

        /**
         * Expects a one-digit string: a non-number throws NumberFormatException, and a number with
         * no matching value throws IllegalArgumentException.
         */
        public static HTTimeMeasure parse(String s) {
            return HTTimeMeasure.fromValue(Integer.parseInt(s));
        }

        public static HTTimeMeasure fromValue(int value) {
            for (HTTimeMeasure each : HTTimeMeasure.values()) {
                if (each.value == value) {
                    return each;
                }
            }
            throw new IllegalArgumentException("Time measure value not found");
        }

        public int getValue() {
            return value;
        }

        public String asText() {
            return String.valueOf(this.getValue());
        }
    }
    public HTTimeMeasure getMeasure() {
        return measure;
    }

    public String encode() {
        // An unset alarm encodes to "", which the String constructor maps back to NONE, so the
        // round trip keeps the unset state.
        return isSet() ? measure.asText() + String.valueOf(amount) : "";
    }

    public boolean isSet() {
        return !measure.equals(HTTimeMeasure.NONE);
    }

    public String toString() {
        String result;
        if (!this.isSet()) {
            result = HTApplication.getAppContext().getResources().getString(R.string.event_alarm_time_none);
        } else if (amount == 0) {
            result = HTApplication.getAppContext().getResources().getString(R.string.event_alarm_time_at_the_time);
        } else {
            // The label array is indexed by getValue, so MINUTE, HOUR, DAY and WEEK take entries 0
            // to 3 in that order.
            String rawMeasure = HTApplication.getAppContext().getResources().getStringArray(R.array.event_alarm_time_reminder_measure)[measure.getValue()];
            result = String.format(HTApplication.getAppContext().getResources().getString(R.string.event_alarm_time), amount, rawMeasure);
        }

        return result;
    }

    //Returns the number of minutes before the start of the event
    public int toMinutes() {
        // Example: 2 with DAY gives 2 × 1440 = 2880; NONE falls to the default branch and returns
        // -1 without reading amount.
        int multiplier;
        switch (measure) {
            case MINUTE:
                multiplier = 1;
                break;
            case HOUR:
                multiplier = 60;
                break;
            case DAY:
                multiplier = 60 * 24;
                break;
            case WEEK:
                multiplier = 60 * 24 * 7;
                break;
            default:
                return -1;
        }

        return amount * multiplier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.amount);
        // Stores the ordinal, not getValue, with -1 marking null; the Parcel constructor indexes
        // values() with it, so both sides must keep using the ordinal.
        dest.writeInt(this.measure == null ? -1 : this.measure.ordinal());
    }

    protected HTAlarmTime(Parcel in) {
        this.amount = in.readInt();
        int tmpMeasure = in.readInt();
        this.measure = tmpMeasure == -1 ? null : HTTimeMeasure.values()[tmpMeasure];
    }

    public static final Parcelable.Creator<HTAlarmTime> CREATOR = new Parcelable.Creator<HTAlarmTime>() {
        @Override
        public HTAlarmTime createFromParcel(Parcel source) {
            return new HTAlarmTime(source);
        }

        @Override
        public HTAlarmTime[] newArray(int size) {
            return new HTAlarmTime[size];
        }
    };
}
