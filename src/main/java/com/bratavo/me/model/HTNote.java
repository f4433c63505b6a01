/*
 * Holds a note's identifier, title, content, date and category and moves them between Android
 * components as a Parcelable. The fields are set once by a constructor and only read through
 * getters afterwards. writeToParcel and the Parcel constructor must write and read the five fields
 * in the same order, with a sentinel standing in for a missing date.
 */
package com.bratavo.me.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class HTNote implements Parcelable {

    private String identifier;
    private String title;
    private String content;
    private Date date;
    private String category;

    public HTNote(String title, String content, Date date, String category) {
        // Notes made this way have a null identifier.
        this(null, title, content, date, category);
    }

    public HTNote(String identifier, String title, String content, Date date, String category) {
        this.identifier = identifier;
        this.title = title;
        this.content = content;
        this.date = date;
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Date getDate() {
        return date;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.identifier);
        dest.writeString(this.title);
        dest.writeString(this.content);
        // A null date is written as -1 and read back as null, so a Date whose time is exactly -1
        // also comes back as null.
        dest.writeLong(date != null ? date.getTime() : -1);
        dest.writeString(this.category);
    }

    protected HTNote(Parcel in) {
        this.identifier = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        long time = in.readLong();
        this.date = time == -1 ? null : new Date(time);
        this.category = in.readString();
    }

    public static final Creator<HTNote> CREATOR = new Creator<HTNote>() {
        @Override
        public HTNote createFromParcel(Parcel source) {
            return new HTNote(source);
        }

        @Override
        public HTNote[] newArray(int size) {
            return new HTNote[size];
        }
    };
}
