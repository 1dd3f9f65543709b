/*
 * Pairs an integer index with a list of Slot entries, both read through getters.
 */
package com.draverel.driver.breakdown;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SlotGroup implements Serializable {


    private int index;

    private List<Slot> slots;

    public List<Slot> getSlots() {
        // A null list is replaced by a new empty one and kept, so callers never get null and their
        // additions stay in this group.
        if (slots == null) {
            slots = new ArrayList<>();
        }
        return slots;
    }

    public int getIndex() {
        return index;
    }
}
