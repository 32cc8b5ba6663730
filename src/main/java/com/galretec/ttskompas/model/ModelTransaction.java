/*
 * Holds a transaction's type string and a boolean status. The status is read through isTranStatus
 * and is false when never set.
 */
package com.galretec.ttskompas.model;

import java.io.Serializable;

public class ModelTransaction implements Serializable {
    private String TranType;
    private boolean TranStatus;

    public String getTranType() {
        return TranType;
    }

    public boolean isTranStatus() {
        return TranStatus;
    }
}
