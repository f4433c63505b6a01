package com.bratavo.me.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A calendar that events belong to, with title, owning account, icon color and visibility.
 */
public class HTCalendar extends HTItem implements Parcelable {
    private String title;

    //Name of the account associated with the calendar
    private String accountName;

    //Color of the calendar (primarily used for the calendar icon)
    private HTColor color;

    //Whether to display or hide the calendar
    private boolean visible;

    public HTCalendar(String title, String accountName, HTColor color, boolean visible) {
        this.title = title;
        this.accountName = accountName;
        this.color = color;
        this.visible = visible;
    }

    /**
     * New calendars are visible unless stated otherwise.
     */
    public HTCalendar(String title, String accountName, HTColor color) {
        this(title, accountName, color, true);
    }

    public String getTitle() {
        return title;
    }

    public String getAccountName() {
        return accountName;
    }

    public HTColor getColor() {
        return color;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor: title, accountName,
        // color, visible.
        dest.writeString(this.title);
        dest.writeString(this.accountName);
        dest.writeInt(this.color == null ? -1 : this.color.ordinal());
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
    }

    protected HTCalendar(Parcel in) {
        this.title = in.readString();
        this.accountName = in.readString();
        int tmpColor = in.readInt();
        // The color is stored by ordinal, with -1 for null. Reordering HTColor constants changes
        // what existing parcels decode to.
        this.color = tmpColor == -1 ? null : HTColor.values()[tmpColor];
        this.visible = in.readByte() != 0;
    }

    public static final Parcelable.Creator<HTCalendar> CREATOR = new Parcelable.Creator<HTCalendar>() {
        @Override
        public HTCalendar createFromParcel(Parcel source) {
            return new HTCalendar(source);
        }

        @Override
        public HTCalendar[] newArray(int size) {
            return new HTCalendar[size];
        }
    };
}
