/*
 * A plain holder for one session's fields. The constructor sets every field, and only favorite can
 * change afterwards, through setFavorite.
 */
package com.valtavel.dastan.entities;

import java.io.Serializable;

/**
 * Serializable session: a titled entry of a tag, with its image and text, passed between screens
 * as an Intent extra.
 */
public class SessionEntity implements Serializable {

    private int id;
    private int tagId;
    private String title;
    /**
     * The remote image address, next to imagePath, which holds the file path of a local copy.
     */
    private String imageUrl;
    private String imagePath;
    /**
     * Holds HTML: Utils.shareSession passes it through Html.fromHtml before sharing.
     */
    private String description;
    private boolean favorite;

    public SessionEntity(int id, int tagId, String title, String imageUrl, String imagePath, String description, boolean favorite) {
        this.id = id;
        this.tagId = tagId;
        this.title = title;
        this.imageUrl = imageUrl;
        this.imagePath = imagePath;
        this.description = description;
        this.favorite = favorite;
    }

    public int getId() {
        return id;
    }

    public int getTagId() {
        return tagId;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getDescription() {
        return description;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
