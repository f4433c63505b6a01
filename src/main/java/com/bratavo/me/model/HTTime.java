/*
 * Maps task time estimates to small integer codes 0 to 5 and back.
 */
package com.bratavo.me.model;

public enum HTTime {
    ZERO(0), FIVE_MIN(1), FIFTEEN_MIN(2), THIRTY_MIN(3), SIXTY_MIN(4), MORE(5);

    int minutes;

    HTTime(int minutes) {
        this.minutes = minutes;
    }

    /**
     * Linear scan over the six constants; any value outside 0 to 5 throws
     * IllegalArgumentException.
     */
    public static HTTime fromMinutes(int minutes) {
        for(HTTime t: values()) {
            if(t.minutes==minutes) {
                return t;
            }
        }
        throw new IllegalArgumentException("Time value not found");
    }

    public int getMinutes() {
        return minutes;
    }
}
