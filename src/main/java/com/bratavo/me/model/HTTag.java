/*
 * Represents a named tag with an identifier that can move between Android components as a
 * Parcelable. Tags compare and hash by identifier only, so two tags with the same identifier but
 * different names are equal.
 */
package com.bratavo.me.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HTTag extends HTItem implements Parcelable {

    private String name;
    private String identifier;

    public HTTag(String name) {
        // A new tag gets a temporary id from TempIdMaker.
        this(TempIdMaker.generateId(), name);
    }

    public HTTag(String identifier, String name) {
        this.identifier = identifier;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the other tag's identifier against this one's; anything that is not an HTTag is
        // never equal.
        if (o instanceof HTTag) {
            return ((HTTag) o).getIdentifier().equals(identifier);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes only the identifier, in line with equals, with 0 for a null identifier.
        return identifier == null ? 0 : identifier.hashCode();
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Name is written before identifier, and the Parcel constructor reads them in that same
        // order.
        dest.writeString(this.name);
        dest.writeString(this.identifier);
    }

    protected HTTag(Parcel in) {
        this.name = in.readString();
        this.identifier = in.readString();
    }

    public static final Creator<HTTag> CREATOR = new Creator<HTTag>() {
        @Override
        public HTTag createFromParcel(Parcel source) {
            return new HTTag(source);
        }

        @Override
        public HTTag[] newArray(int size) {
            return new HTTag[size];
        }
    };

}
