/*
 * Holds one button's state: an int flag and its message text. No constructor or setter in this
 * class assigns them.
 */
package com.galretec.ttskompas.model;

import java.io.Serializable;

public class ModelCTASend implements Serializable {

    /**
     * An int rather than a boolean, so callers compare it with a number.
     */
    private int is_used;
    private String ButtonMessage;

    public int getIs_used() {
        return is_used;
    }

    public String getButtonMessage() {
        return ButtonMessage;
    }
}
