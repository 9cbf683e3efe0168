package com.valtavel.dastan.entities;

/**
 * An image's download URL, its local path and its type: 1 tag icon, 2 tag background, 3 session
 * image.
 */
public class ImageEntity {

    private String url;
    private String path;
    private int type;

    public ImageEntity(String url, String path, int type) {
        this.url = url;
        this.path = path;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }
}
