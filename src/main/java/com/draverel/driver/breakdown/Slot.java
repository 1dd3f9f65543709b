package com.draverel.driver.breakdown;

/**
 * Has no setters, so timestamp reads 0 until it is assigned from outside this class.
 */
public class Slot {

    private String label;

    private long timestamp;

    public String getLabel() {
        return label;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
