/*
 * Holds app-wide static lists of known images and tags, plus the currently selected tag and
 * session, with linear lookups into the lists.
 */
package com.valtavel.dastan.utils;

import android.util.Log;

import com.valtavel.dastan.entities.ImageEntity;
import com.valtavel.dastan.entities.SessionEntity;
import com.valtavel.dastan.entities.TagEntity;

import java.util.ArrayList;

public class DataStore {

    public static ArrayList<ImageEntity> pics = new ArrayList<>();
    public static ArrayList<TagEntity> tags = new ArrayList<>();
    public static TagEntity currentTag;
    public static SessionEntity currentSession;

    /**
     * Returns the first image whose URL equals url, or null when none matches, including when url
     * is null.
     */
    public static ImageEntity getPicsPathByUrl(String url) {
        for (ImageEntity img : pics) {
            if (img.getUrl().equals(url)) {
                return img;
            }
        }
        return null;
    }

    /**
     * Scans the tags linearly by id and returns null if none matches.
     */
    public static TagEntity getTagById(int id) {
        Log.e("DataStore", "get tagg by id : "+id);
        for (TagEntity tag:tags) {
            Log.e("DataStore", "ids : "+tag.getId());
            if(tag.getId()==id)
                return tag;
        }
        return null;
    }
}
