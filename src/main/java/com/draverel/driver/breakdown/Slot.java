/*
 * Holds a label and a long timestamp, both exposed only through getters; no code in this class
 * assigns either field.
 */
package com.draverel.driver.breakdown;

import java.io.Serializable;

public class Slot implements Serializable {

    private String label;

    private long timestamp;

    public String getLabel() {
        return label;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
