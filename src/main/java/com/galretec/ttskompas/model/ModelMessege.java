package com.galretec.ttskompas.model;

import java.io.Serializable;

/**
 * Wraps a single message string. ModelGift and ModelPoin hold arrays of these.
 */
public class ModelMessege implements Serializable {
    private String Message;

    public String getMessage() {
        return Message;
    }
}
