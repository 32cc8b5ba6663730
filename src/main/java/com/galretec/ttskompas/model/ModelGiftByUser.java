/*
 * Pairs a user email with that user's gift items. Unlike the item type, it does not implement
 * Serializable.
 */
package com.galretec.ttskompas.model;

public class ModelGiftByUser {

    private ModelGiftItem []Item;

    private String UserEmail;

    public String getUserEmail() {
        return UserEmail;
    }

    public ModelGiftItem[] getItem() {
        return Item;
    }
}
