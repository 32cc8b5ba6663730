/*
 * Groups two button settings, one for sending and one for using. Both nested types are
 * Serializable too.
 */
package com.galretec.ttskompas.model;

import java.io.Serializable;

public class ModelCTA implements Serializable {

    /**
     * Package-private fields with no setters here, so they are null unless assigned from within
     * this package.
     */
    ModelCTASend cta_Send;
    ModelCTAUsed cta_Use;

    public ModelCTAUsed getCta_Use() {
        return cta_Use;
    }

    public ModelCTASend getCta_Send() {
        return cta_Send;
    }
}
