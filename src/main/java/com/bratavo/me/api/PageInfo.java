/*
 * Immutable carrier of one step count, created only through the two factories.
 */
package com.bratavo.me.api;

/**
 * Progress of the first download on the bus: of(n) announces n steps, empty() marks one step done.
 */
public class PageInfo {

    private final int total;

    private PageInfo(int total) {
        this.total = total;
    }

    public static PageInfo of(int totalSteps) {
        return new PageInfo(totalSteps);
    }

    public static PageInfo empty() {
        return new PageInfo(0);
    }

    public int getTotal() {
        return total;
    }

    /**
     * of(0) and empty() both give true, so a zero-step announcement reads the same as one finished
     * step.
     */
    public boolean isEmpty() {
        return total == 0;
    }
}
