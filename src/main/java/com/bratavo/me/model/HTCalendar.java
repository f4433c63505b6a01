package com.bratavo.me.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A calendar that events belong to, with its server id, description (the name shown), icon color
 * and visibility.
 */
public class HTCalendar extends HTItem implements Parcelable {
    private String identifier;

    //Name of the calendar, as shown to the user
    private String description;

    //Color of the calendar (primarily used for the calendar icon)
    private HTColor color;

    //Whether to display or hide the calendar
    private boolean visible;

    public HTCalendar(String identifier, String description, HTColor color, boolean visible) {
        this.identifier = identifier;
        this.description = description;
        this.color = color;
        this.visible = visible;
    }

    /**
     * New calendars are visible unless stated otherwise.
     */
    public HTCalendar(String identifier, String description, HTColor color) {
        this(identifier, description, color, true);
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getDescription() {
        return description;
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
        // Write order must match the read order in the Parcel constructor: identifier, description,
        // color, visible.
        dest.writeString(this.identifier);
        dest.writeString(this.description);
        dest.writeInt(this.color == null ? -1 : this.color.ordinal());
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
    }

    protected HTCalendar(Parcel in) {
        this.identifier = in.readString();
        this.description = in.readString();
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
