/*
 * Names the calendar icon colors, maps each to a stored integer value and back, and resolves each
 * to a color int from the app's resources through the application context. BLUE is the default,
 * and NULL, which has no resource of its own, also resolves to the blue resource.
 */
package com.bratavo.me.model;

import android.support.v4.content.ContextCompat;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;

public enum HTColor {
    NULL(0),
    BLUE(1),
    GREEN(2),
    PURPLE(3),
    ORANGE(4);

    private final int value;
    public static HTColor getDefault () {
        return HTColor.BLUE;
    }
    private HTColor(int value) {
        this.value = value;
    }

    /**
     * Searches every constant in turn; a value with no match throws IllegalArgumentException
     * instead of returning NULL.
     */
    public static HTColor fromValue(int value) {
        for (HTColor each : HTColor.values()) {
            if (each.value == value) {
                return each;
            }
        }
        throw new IllegalArgumentException("Color value not found");
    }

    public int getValue() {
        return this.value;
    }

    public int resolveColor() {

        int color;

        switch (this) {
            case BLUE:
                color = ContextCompat.getColor(HTApplication.getAppContext(), R.color.calendarIconBlue);
                break;
            case GREEN:
                color = ContextCompat.getColor(HTApplication.getAppContext(), R.color.calendarIconGreen);
                break;
            case PURPLE:
                color = ContextCompat.getColor(HTApplication.getAppContext(), R.color.calendarIconPurple);
                break;
            case ORANGE:
                color = ContextCompat.getColor(HTApplication.getAppContext(), R.color.calendarIconOrange);
                break;
            // Only NULL reaches this branch, so it shows the same color as BLUE.
            default:
                color = ContextCompat.getColor(HTApplication.getAppContext(), R.color.calendarIconBlue);
                break;
        }

        return color;
    }
}
