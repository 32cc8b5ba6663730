/*
 * Same shape as ModelCTASend: an int flag and a button message text. No constructor or setter here
 * assigns them.
 */
package com.galretec.ttskompas.model;

import java.io.Serializable;

public class ModelCTAUsed implements Serializable {

    private int is_used;
    private String ButtonMessage;

    public int getIs_used() {
        return is_used;
    }

    public String getButtonMessage() {
        return ButtonMessage;
    }

}
