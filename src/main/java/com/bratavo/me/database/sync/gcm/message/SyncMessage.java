/*
 * Defines the common root of the sync messages and the numeric codes of their kinds. MessageType
 * maps an integer to one of eighteen kinds. They come in create, edit and delete triples for
 * lists, tasks, calendars, events, tags and tracks.
 */
package com.bratavo.me.database.sync.gcm.message;

/**
 * Base-message für GCMSync: a local or pushed change posted on the bus.
 */
public abstract class SyncMessage {

    /**
     * The kind of a pushed change, read from the push's "type". The codes follow the order in
     * which SyncGcmListenerService handles them, from 1.
     */
    public enum MessageType {
        LIST_CREATED(1),
        LIST_EDITED(2),
        LIST_DELETED(3),
        TASK_CREATED(4),
        TASK_EDITED(5),
        TASK_DELETED(6),
        CALENDAR_CREATED(7),
        CALENDAR_EDITED(8),
        CALENDAR_DELETED(9),
        EVENT_CREATED(10),
        EVENT_EDITED(11),
        EVENT_DELETED(12),
        TAG_CREATED(13),
        TAG_EDITED(14),
        TAG_DELETED(15),
        TRACK_CREATED(16),
        TRACK_EDITED(17),
        TRACK_DELETED(18);

        /**
         * The codes run 1 to 18 without gaps. fromCode scans in declaration order, so if two
         * constants shared a code, the earlier one would win.
         */
        private int code;

        private MessageType(int code) {
            this.code = code;
        }

        /**
         * Null for a code that names no type.
         */
        public static MessageType fromCode(int code) {
            // This is a linear scan over eighteen values. fromCode(5) returns TASK_EDITED, while
            // fromCode(0) or fromCode(19) falls through to null, so callers must check for null.
            for (MessageType each : MessageType.values()) {
                if (each.code == code) {
                    return each;
                }
            }
            return null;
        }
    }
}
