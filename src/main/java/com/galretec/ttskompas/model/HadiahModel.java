package com.galretec.ttskompas.model;

/**
 * One prize row of HadiahActivity: a title, a description and the url of its image.
 */
public class HadiahModel {
    private String title;
    private String description;
    private String imageUrl;

    /**
     * Fields are set only here and have no setters, so an instance never changes after it is
     * built.
     */
    public HadiahModel(String title, String description, String imgURL) {
        this.title = title;
        this.description = description;
        this.imageUrl = imgURL;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
