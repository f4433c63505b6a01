/*
 * Lists the repeat choices a task can have, each with a stable integer value used to store it and
 * a fixed frequency number returned by getFrequency. fromValue turns a stored integer back into a
 * constant.
 */
package com.bratavo.me.model;

public enum HTRepeating {

    NEVER(0) {
        @Override
        public int getFrequency() {
            return 0;
        }
    },
    EVERY_DAY(1) {
        @Override
        public int getFrequency() {
            return 6;
        }
    },
    EVERY_LABORAL_DAY(2) {
        @Override
        public int getFrequency() {
            return 6;
        }
    },
    EVERY_WEEK(3) {
        @Override
        public int getFrequency() {
            return 3;
        }
    },
    EVERY_MONTH(4) {
        @Override
        public int getFrequency() {
            return 2;
        }
    },
    EVERY_YEAR(5) {
        @Override
        public int getFrequency() {
            return 1;
        }
    },
    ADVANCED(6) {
        @Override
        public int getFrequency() {
            return 6;
        }
    };

    /**
     * Stored code for the constant, distinct from its ordinal, so reordering the constants does
     * not change stored values.
     */
    int value;

    HTRepeating(int value) {
        this.value = value;
    }

    public static HTRepeating fromValue(int value) {
        // Scans every constant: fromValue(3) returns EVERY_WEEK, while an unknown value such as 9
        // falls through to ADVANCED.
        for (HTRepeating repeating : values()) {
            if (repeating.value == value) {
                return repeating;
            }
        }
        return ADVANCED;
    }

    public abstract int getFrequency();

    public int getValue() {
        return value;
    }
}
