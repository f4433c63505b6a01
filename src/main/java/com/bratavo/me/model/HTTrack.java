/*
 * Describes a configurable track: a titled set of filters over tags, projects, energy and time
 * estimates, due-date range and period, plus display flags and child tracks. Tracks are made once
 * through Builder, travel between Android components as Parcelables, and are equal when their ids
 * match. The nested enums each carry an integer code used by fromCode that differs from their
 * ordinal, while the parcel code writes ordinals, so the two numberings must not be mixed.
 */
package com.bratavo.me.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Only expanded can change after construction through a setter, but the getters return the list
 * objects themselves, so callers can still change list contents.
 */
public class HTTrack extends HTItem implements Parcelable {

    private final String id;
    private final String title;
    private final String subtitle;
    private final TrackType type;
    private final boolean enabled;
    private int limit;
    private boolean showDone;
    private boolean showEmpty;
    private Period period;
    private Content content;
    private List<String> includedTags;
    private List<String> excludedTags;
    private List<String> projects;
    private DueDateValues dueDateRange;
    private boolean includeOverdue;
    private List<HTEnergy> energies;
    private List<HTTime> times;
    private boolean hideScheduled;
    private boolean expanded;
    private String query;
    /**
     * Builder has no method that fills it, so tracks it builds hold an empty list.
     */
    private List<HTTrack> childTracks;

    /**
     * Copies builder fields by reference, so the built track shares its lists with the builder:
     * calling addTag or addEnergy on the builder after build() changes the track, and two build()
     * calls give tracks that share every list.
     */
    private HTTrack(Builder builder) {
        id = builder.id;
        title = builder.title;
        subtitle = builder.subtitle;
        enabled = builder.enabled;
        type = builder.type;
        limit = builder.limit;
        showDone = builder.showDone;
        showEmpty = builder.showEmpty;
        period = builder.period;
        content = builder.content;
        includedTags = builder.includedTags;
        excludedTags = builder.excludedTags;
        projects = builder.projects;
        dueDateRange = builder.dueDateRange;
        includeOverdue = builder.includeOverdue;
        energies = builder.energies;
        times = builder.times;
        hideScheduled = builder.hideScheduled;
        expanded = builder.expanded;
        query = builder.query;
        childTracks = builder.childTracks;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public TrackType getType() {
        return type;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isShowDone() {
        return showDone;
    }

    public boolean isShowEmpty() {
        return showEmpty;
    }

    public Period getPeriod() {
        return period;
    }

    public Content getContent() {
        return content;
    }

    public List<String> getIncludedTags() {
        return includedTags;
    }

    public List<String> getExcludedTags() {
        return excludedTags;
    }

    public List<String> getProjects() {
        return projects;
    }

    public DueDateValues getDueDateRange() {
        return dueDateRange;
    }

    public boolean isIncludeOverdue() {
        return includeOverdue;
    }

    public List<HTEnergy> getEnergies() {
        return energies;
    }

    public List<HTTime> getTimes() {
        return times;
    }

    public boolean isHideScheduled() {
        return hideScheduled;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getQuery() {
        return query;
    }

    public List<HTTrack> getChildTracks() {
        return childTracks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor. Enums go as ordinals with -1 for null, so
     * DueDateValues.NONE writes 0, not its code -1, and a -1 read back gives null rather than
     * NONE.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.limit);
        dest.writeByte(this.showDone ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showEmpty ? (byte) 1 : (byte) 0);
        dest.writeInt(this.period == null ? -1 : this.period.ordinal());
        dest.writeInt(this.content == null ? -1 : this.content.ordinal());
        dest.writeStringList(this.includedTags);
        dest.writeStringList(this.excludedTags);
        dest.writeStringList(this.projects);
        dest.writeInt(this.dueDateRange != null ? this.dueDateRange.ordinal() : -1);
        dest.writeByte(this.includeOverdue ? (byte) 1 : (byte) 0);
        dest.writeList(this.energies);
        dest.writeList(this.times);
        dest.writeByte(this.hideScheduled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.expanded ? (byte) 1 : (byte) 0);
        dest.writeString(this.query);
        // Child tracks are written recursively in this same layout.
        dest.writeTypedList(this.childTracks);
    }

    protected HTTrack(Parcel in) {

        this.id = in.readString();
        this.title = in.readString();
        this.subtitle = in.readString();
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : TrackType.values()[tmpType];
        this.enabled = in.readByte() != 0;
        this.limit = in.readInt();
        this.showDone = in.readByte() != 0;
        this.showEmpty = in.readByte() != 0;
        int tmpPeriod = in.readInt();
        this.period = tmpPeriod == -1 ? null : Period.values()[tmpPeriod];
        int tmpContent = in.readInt();
        this.content = tmpContent == -1 ? null : Content.values()[tmpContent];
        this.includedTags = in.createStringArrayList();
        this.excludedTags = in.createStringArrayList();
        this.projects = in.createStringArrayList();
        int tmpDueDateRange = in.readInt();
        this.dueDateRange = tmpDueDateRange == -1 ? null : DueDateValues.values()[tmpDueDateRange];
        this.includeOverdue = in.readByte() != 0;
        // Created here because readList appends into an existing list rather than returning one.
        this.energies = new ArrayList<>();
        in.readList(this.energies, List.class.getClassLoader());
        this.times = new ArrayList<>();
        in.readList(this.times, List.class.getClassLoader());
        this.hideScheduled = in.readByte() != 0;
        this.expanded = in.readByte() != 0;
        this.query = in.readString();
        this.childTracks = in.createTypedArrayList(HTTrack.CREATOR);
    }

    public static final Creator<HTTrack> CREATOR = new Creator<HTTrack>() {
        @Override
        public HTTrack createFromParcel(Parcel source) {
            return new HTTrack(source);
        }

        @Override
        public HTTrack[] newArray(int size) {
            return new HTTrack[size];
        }
    };


    /**
     * Equality and hash both use the id alone, so they stay consistent with each other, and both
     * need a non-null id.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (!(o instanceof HTTrack)) return false;

        HTTrack trackToCompare = (HTTrack) o;
        return getId().equals(trackToCompare.getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    /**
     * Code is ordinal minus one: TASKS has ordinal 1 and code 0, so fromCode(1) returns
     * TASKS_EVENTS, not TASKS.
     */
    public enum Content {
        NONE(-1), TASKS(0), TASKS_EVENTS(1), EVENTS(2);

        private final int code;

        Content(int code) {
            this.code = code;
        }

        /**
         * Linear scan over the constants; an unknown code throws IllegalArgumentException rather
         * than returning null.
         */
        public static Content fromCode(int code) {
            for (Content value : values()) {
                if (value.code == code) {
                    return value;
                }
            }
            throw new IllegalArgumentException("Content value not found");
        }
    }

    /**
     * Codes run from -1 to 6, one below each ordinal.
     */
    public enum DueDateValues {
        NONE(-1) {
            @Override
            public int getDayRange() {
                return -1;
            }
        },
        TODAY(0) {
            @Override
            public int getDayRange() {
                return 0;
            }
        },
        TOMORROW(1) {
            @Override
            public int getDayRange() {
                return -1;
            }
        },
        TODAY_TOMORROW(2) {
            @Override
            public int getDayRange() {
                return 1;
            }
        },
        NEXT_7_DAYS(3) {
            @Override
            public int getDayRange() {
                return 7;
            }
        },
        NEXT_15_DAYS(4) {
            @Override
            public int getDayRange() {
                return 15;
            }
        },
        NEXT_30_DAYS(5) {
            @Override
            public int getDayRange() {
                return 30;
            }
        },
        OVERDUE(6) {
            @Override
            public int getDayRange() {
                return -1;
            }
        };

        private final int code;

        DueDateValues(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static DueDateValues fromCode(int code) {
            for (DueDateValues value : values()) {
                if (value.code == code) {
                    return value;
                }
            }
            throw new IllegalArgumentException("DueDateValues value not found");
        }

        /**
         * Day span per constant: 0 for TODAY, 1 for TODAY_TOMORROW, 7, 15 or 30 for the NEXT_
         * constants, and -1 for NONE, TOMORROW and OVERDUE, so -1 alone doesn't tell those three
         * apart.
         */
        public abstract int getDayRange();
    }

    /**
     * Codes run from -1 to 4, one below each ordinal.
     */
    public enum Period {
        NONE(-1) {
            @Override
            public int getDayCount() {
                return 0;
            }
        },
        NEXT_3_DAYS(0) {
            @Override
            public int getDayCount() {
                return 3;
            }
        },
        WORK_WEEK(1) {
            @Override
            public int getDayCount() {
                return -1;
            }
        },
        NEXT_7_DAYS(2) {
            @Override
            public int getDayCount() {
                return 7;
            }
        },
        NEXT_2_WEEKS(3) {
            @Override
            public int getDayCount() {
                return 14;
            }
        },
        NEXT_30_DAYS(4) {
            @Override
            public int getDayCount() {
                return 30;
            }
        };

        private final int code;

        Period(final int code) {
            this.code = code;
        }

        public static Period fromCode(int code) {
            for (Period value : values()) {
                if (value.code == code) {
                    return value;
                }
            }
            throw new IllegalArgumentException("Period value not found");
        }

        /**
         * Days covered: 0 for NONE, 3, 7, 14 or 30 for the NEXT_ constants, and -1 for WORK_WEEK,
         * the one constant with a negative count.
         */
        public abstract int getDayCount();
    }

    /**
     * Codes match ordinals here, unlike the other nested enums.
     */
    public enum TrackType {
        OVERVIEW(0), GET_IT_DONE(1), REVIEW(2);

        private final int code;

        TrackType(int code) {
            this.code = code;
        }

        public static TrackType fromCode(int code) {
            for(TrackType t: values()) {
                if(t.code == code) {
                    return t;
                }
            }
            throw new IllegalArgumentException("TrackType value not found");
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Builds a track. The lists start empty, and period, content and due date start at NONE.
     */
    public static class Builder {
        private String id;
        private String title;
        private String subtitle;
        private TrackType type;
        private boolean enabled;
        private int limit;
        private boolean showDone;
        private boolean showEmpty;
        /**
         * Passing null to setPeriod, setContent or setDueDate still stores null, which
         * writeToParcel writes as -1.
         */
        private Period period = Period.NONE;
        private Content content = Content.NONE;
        private List<String> includedTags = new ArrayList<>();
        private List<String> excludedTags = new ArrayList<>();
        private List<String> projects = new ArrayList<>();
        private DueDateValues dueDateRange = DueDateValues.NONE;
        private boolean includeOverdue;
        private List<HTEnergy> energies = new ArrayList<>();
        private List<HTTime> times = new ArrayList<>();
        private boolean hideScheduled;
        private boolean expanded;
        private String query;
        private List<HTTrack> childTracks = new ArrayList<>();

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        /**
         * Stores the name as the track's title.
         */
        public Builder setName(String name) {
            this.title = name;
            return this;
        }

        /**
         * Stores the description as the subtitle.
         */
        public Builder setDescription(String description) {
            this.subtitle = description;
            return this;
        }

        /**
         * Stores the value as the track's limit, returned by getLimit.
         */
        public Builder setPosition(int position) {
            this.limit = position;
            return this;
        }

        /**
         * Stores the value as enabled, which has no getter here but is parceled.
         */
        public Builder setFixed(boolean fixed) {
            this.enabled = fixed;
            return this;
        }

        /**
         * Stores the value as hideScheduled.
         */
        public Builder setIsStack(boolean isStack) {
            this.hideScheduled = isStack;
            return this;
        }

        /**
         * Stores the value as expanded, the one field a built track can still change through a
         * setter.
         */
        public Builder setIsOpen(boolean isOpen) {
            this.expanded = isOpen;
            return this;
        }

        /**
         * Stores the string as the query.
         */
        public Builder setStack(String stack) {
            this.query = stack;
            return this;
        }

        public Builder setType(TrackType type) {
            this.type = type;
            return this;
        }

        public Builder setPeriod(Period period) {
            this.period = period;
            return this;
        }

        public Builder setContent(Content content) {
            this.content = content;
            return this;
        }

        /**
         * Stores the value as showDone.
         */
        public Builder setAllLists(boolean allLists) {
            this.showDone = allLists;
            return this;
        }

        /**
         * Stores the value as showEmpty.
         */
        public Builder setAllCalendars(boolean allCalendars) {
            this.showEmpty = allCalendars;
            return this;
        }

        /**
         * Stores the value as includeOverdue.
         */
        public Builder setStarred(boolean starred) {
            this.includeOverdue = starred;
            return this;
        }

        public Builder setDueDate(DueDateValues dueDate) {
            this.dueDateRange = dueDate;
            return this;
        }

        /**
         * Appends to includedTags; duplicates are kept.
         */
        public Builder addList(String listId) {
            includedTags.add(listId);
            return this;
        }

        /**
         * Appends to excludedTags, read back with getExcludedTags.
         */
        public Builder addTag(String tagId) {
            excludedTags.add(tagId);
            return this;
        }

        /**
         * Appends to projects.
         */
        public Builder addCalendar(String calendarId) {
            projects.add(calendarId);
            return this;
        }

        /**
         * Appends to energies; duplicates and null are kept.
         */
        public Builder addEnergy(HTEnergy energy) {
            energies.add(energy);
            return this;
        }

        public Builder addTime(HTTime time) {
            times.add(time);
            return this;
        }

        /**
         * Each call makes a new track over the same builder lists.
         */
        public HTTrack build() {
            return new HTTrack(this);
        }
    }
}
