/*
 * Describes, for each kind of item a track can be linked to, where its links are stored and how a
 * link row joins its item. FullTrackLoader picks a constant and asks it for the link table, the
 * link's key column, the item table and the item's key column. LIST, TAG and CALENDAR answer all
 * four; ENERGY and TIME answer only the first.
 */
package com.bratavo.me.database.loader;

import android.net.Uri;

import com.bratavo.me.database.contract.CalendarContract;
import com.bratavo.me.database.contract.ListContract;
import com.bratavo.me.database.contract.TagContract;
import com.bratavo.me.database.contract.TrackCalendarContract;
import com.bratavo.me.database.contract.TrackEnergyContract;
import com.bratavo.me.database.contract.TrackListContract;
import com.bratavo.me.database.contract.TrackTagContract;
import com.bratavo.me.database.contract.TrackTimeContract;

/**
 * For each linked element, names the track's link table and, for joined elements, the item table
 * and the key columns for FullTrackLoader.loadJoined.
 */
enum Element {
    /**
     * The link table's listId is matched against the list table's s_id.
     */
    LIST {
        // Each constant must override all four abstract getters, so a new constant has to name its
        // tables and columns, or null for a kind that is not joined.
        @Override
        public Uri getUri() {
            return TrackListContract.trackUri;
        }

        // For example, a link row whose listId is X joins the list row whose s_id is X.
        @Override
        public String getKeyColumn() {
            return "listId";
        }

        @Override
        public Uri getItemUri() {
            return ListContract.listUri;
        }

        @Override
        public String getItemKeyColumn() {
            return "s_id";
        }
    },
    /**
     * The link table's tagId is matched against the tag table's s_id.
     */
    TAG {
        @Override
        public Uri getUri() {
            return TrackTagContract.trackUri;
        }

        @Override
        public String getKeyColumn() {
            return "tagId";
        }

        @Override
        public Uri getItemUri() {
            return TagContract.tagUri;
        }

        @Override
        public String getItemKeyColumn() {
            return "s_id";
        }
    },
    /**
     * The link table's calendarId is matched against the calendar table's s_id.
     */
    CALENDAR {
        @Override
        public Uri getUri() {
            return TrackCalendarContract.trackUri;
        }

        @Override
        public String getKeyColumn() {
            return "calendarId";
        }

        @Override
        public Uri getItemUri() {
            return CalendarContract.calendarUri;
        }

        @Override
        public String getItemKeyColumn() {
            return "s_id";
        }
    },
    /**
     * ENERGY and TIME rows hold their values in the link table and are read by loadRows through
     * getUri only. Their other getters return null, so they cannot be passed to loadJoined.
     */
    ENERGY {
        @Override
        public Uri getUri() {
            return TrackEnergyContract.trackUri;
        }

        @Override
        public String getKeyColumn() {
            return null;
        }

        @Override
        public Uri getItemUri() {
            return null;
        }

        @Override
        public String getItemKeyColumn() {
            return null;
        }
    },
    /**
     * Has the same shape as ENERGY: only the link table is named, and the join getters give null.
     */
    TIME {
        @Override
        public Uri getUri() {
            return TrackTimeContract.trackUri;
        }

        @Override
        public String getKeyColumn() {
            return null;
        }

        @Override
        public Uri getItemUri() {
            return null;
        }

        @Override
        public String getItemKeyColumn() {
            return null;
        }
    };

    // link table between a track and its items
    public abstract Uri getUri();
    // column of the link table holding the item id
    public abstract String getKeyColumn();
    // table of the linked items
    public abstract Uri getItemUri();
    // id column of the linked items
    public abstract String getItemKeyColumn();
}
