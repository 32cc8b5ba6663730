/*
 * Bundles the point data for one user: a transaction result, messages, a profile, items that can
 * be redeemed and items already redeemed. Its getters return the stored objects and arrays
 * themselves.
 */
package com.galretec.ttskompas.model;

import java.io.Serializable;

public class ModelPoin implements Serializable {

    private ModelTransaction Transaction ;
    private ModelMessege[] Message ;
    private ModelPoinProfile Profile ;
    /**
     * The available and redeemed arrays are null, not empty, when never assigned.
     */
    private ModelPoinItemAvailable []ItemAvailable ;
    private ModelPoinItemRedeemed []ItemRedeemed ;

    private String user_email;

    public String getUser_email() {
        return user_email;
    }

    public ModelTransaction getTransaction() {
        return Transaction;
    }

    public ModelMessege[] getMessage() {
        return Message;
    }

    public ModelPoinProfile getProfile() {
        return Profile;
    }

    public ModelPoinItemAvailable[] getItemAvailable() {
        return ItemAvailable;
    }

    public ModelPoinItemRedeemed[] getItemRedeemed() {
        return ItemRedeemed;
    }
}
