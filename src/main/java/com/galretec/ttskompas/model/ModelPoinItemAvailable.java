/*
 * Describes one redeemable item as offered to a user. It combines catalogue data with the user's
 * own point figures. It is Serializable and provides getters only.
 */
package com.galretec.ttskompas.model;

import java.io.Serializable;
import java.util.Date;

public class ModelPoinItemAvailable implements Serializable {

    private String point_redeem_list_id;
    private String ImageUri;
    private String name;
    private String status;
    private String description;
    /**
     * Stock and cost are numeric longs, but the user_point_* and user_redeemed_* figures below are
     * Strings. So a caller comparing cost with the user's available points must parse the string
     * first.
     */
    private long stock;
    private long cost;
    /**
     * Date objects; they are null when never assigned, so validity checks must handle null.
     */
    private Date valid_from;
    private Date valid_to;
    private Date modifieddate;
    private String user_point_status;
    /**
     * A String, whereas ModelPoinProfile keeps the user's available points as an int.
     */
    private String user_point_available;
    private String user_point_available_reduced_by_cost;
    private String user_point_button_message;
    /**
     * Paired with user_point_button_message: one gives the button text, the other the action
     * string for that same button.
     */
    private String user_point_button_action;
    private String user_redeemed_count;
    private String user_redeemed_cost;

    public String getPoint_redeem_list_id() {
        return point_redeem_list_id;
    }

    public String getImageUri() {
        return ImageUri;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public long getStock() {
        return stock;
    }

    public long getCost() {
        return cost;
    }

    public Date getValid_from() {
        return valid_from;
    }

    public Date getValid_to() {
        return valid_to;
    }

    public Date getModifieddate() {
        return modifieddate;
    }

    public String getUser_point_status() {
        return user_point_status;
    }

    public String getUser_point_available() {
        return user_point_available;
    }

    public String getUser_point_available_reduced_by_cost() {
        return user_point_available_reduced_by_cost;
    }

    public String getUser_point_button_message() {
        return user_point_button_message;
    }

    public String getUser_point_button_action() {
        return user_point_button_action;
    }

    public String getUser_redeemed_count() {
        return user_redeemed_count;
    }

    public String getUser_redeemed_cost() {
        return user_redeemed_cost;
    }
}
