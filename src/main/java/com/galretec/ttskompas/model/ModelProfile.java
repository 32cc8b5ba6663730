/*
 * Holds a user's profile details. Every count is kept as a String, not a number, so arithmetic on
 * them needs parsing. It is Serializable and provides getters only.
 */
package com.galretec.ttskompas.model;

import java.io.Serializable;

public class ModelProfile implements Serializable {

    private String profileEmail;
    private String profileName;
    private String profileMobilePhone;
    /**
     * A String here, while ModelPoinProfile holds its point totals as ints.
     */
    private String profileCountPoint;
    private String profileCountGift;
    private String profileCountTtsPremium;

    public String getProfileEmail() {
        return profileEmail;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getProfileMobilePhone() {
        return profileMobilePhone;
    }

    public String getProfileCountPoint() {
        return profileCountPoint;
    }

    public String getProfileCountGift() {
        return profileCountGift;
    }

    public String getProfileCountTtsPremium() {
        return profileCountTtsPremium;
    }
}
