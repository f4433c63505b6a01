/*
 * Four energy levels, from zero to high, each with an integer value that fromValue maps back,
 * throwing IllegalArgumentException for any number outside 0 to 3.
 */
package com.bratavo.me.model;

public enum HTEnergy {
    ZERO(0),
    LOW(1),
    MEDIUM(2),
    HIGH(3);
    int value;

    HTEnergy(int value) {
        this.value = value;
    }

    public static HTEnergy fromValue(int value) {
        for (HTEnergy each : HTEnergy.values()) {
            if (each.value == value) {
                return each;
            }
        }
        throw new IllegalArgumentException("Energy value not found");
    }

    public int getValue() {
        return value;
    }
}
