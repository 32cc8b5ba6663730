package com.galretec.ttskompas.model;

/**
 * One item of the redeem list: what HadiahModel holds plus the points it costs.
 */
public class RedeemModel {
    private String title;
    private String description;
    private String imageUrl;
    private int point;

    /**
     * point is the cost as given; nothing here checks its range.
     */
    public RedeemModel(String title, String description, String imgURL, int point) {
        this.title = title;
        this.description = description;
        this.imageUrl = imgURL;
        this.point = point;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getPoint() {
        return point;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
