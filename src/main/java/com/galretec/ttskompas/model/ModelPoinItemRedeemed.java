/*
 * Records one redemption by a user. It has the same point_redeem_list_id field name as
 * ModelPoinItemAvailable. It is Serializable and provides getters only.
 */
package com.galretec.ttskompas.model;

import java.io.Serializable;
import java.util.Date;

public class ModelPoinItemRedeemed implements Serializable {

    private String point_redeem_tran_id;
    private String point_redeem_list_id;
    private String user_email;
    /**
     * The numeric fields are longs and default to 0 when never assigned.
     */
    private long itemnumber;
    private long cost;
    private long quantitiy;
    private Date modifieddate;

    public String getPoint_redeem_tran_id() {
        return point_redeem_tran_id;
    }

    public String getPoint_redeem_list_id() {
        return point_redeem_list_id;
    }

    public String getUser_email() {
        return user_email;
    }

    public long getItemnumber() {
        return itemnumber;
    }

    public long getCost() {
        return cost;
    }

    public long getQuantitiy() {
        return quantitiy;
    }

    public Date getModifieddate() {
        return modifieddate;
    }
}
