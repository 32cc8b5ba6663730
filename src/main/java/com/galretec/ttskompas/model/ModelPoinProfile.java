/*
 * Holds a user's point profile. The counts and point totals are ints and default to 0, and the
 * email and name are Strings.
 */
package com.galretec.ttskompas.model;

import java.io.Serializable;

public class ModelPoinProfile implements Serializable {

    private String user_email;
    private String user_name;
    private int user_count_tts;
    private int user_duration;
    private int user_point_available;
    private int user_point_redeemed;


    public String getUser_email() {
        return user_email;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getUser_count_tts() {
        return user_count_tts;
    }

    public int getUser_duration() {
        return user_duration;
    }

    public int getUser_point_available() {
        return user_point_available;
    }

    public int getUser_point_redeemed() {
        return user_point_redeemed;
    }
}
