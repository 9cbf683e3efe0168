/*
 * Parses JSON array text into TagEntity and SessionEntity lists. Each non-empty image URL not yet
 * in DataStore.pics is registered as a new ImageEntity with an empty path, and a URL that is
 * already known reuses its stored path. Both methods catch parse errors and return whatever
 * entries were built before the failure, so a missing key or a malformed element ends the list
 * early instead of throwing.
 */
package com.valtavel.dastan.utils;

import android.util.Log;

import com.valtavel.dastan.entities.ImageEntity;
import com.valtavel.dastan.entities.SessionEntity;
import com.valtavel.dastan.entities.TagEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    static String TAG = "JsonParser";

    public static ArrayList<TagEntity> jsonToTagArray(String jsonStr) {
        ArrayList<TagEntity> tags = new ArrayList<>();
        try {
            JSONArray tagsArr = new JSONArray(jsonStr);
            int len = tagsArr.length();

            // Each element needs Id, TagName, TagIcon and TagBackground; a missing key throws and
            // stops the loop at that element.
            for (int i = 0; i < len; i++) {
                JSONObject json = tagsArr.getJSONObject(i);
                int id = json.getInt("Id");
                String title = json.getString("TagName");
                String iconUrl = json.getString("TagIcon");
                String iconPath = "";
                String backgroundUrl = json.getString("TagBackground");
                String backgroundPath = "";
                int sessionNumber = 0;

                // A new icon URL is added with the number 1 and leaves iconPath empty, while a
                // known one takes its stored path; backgrounds below use 2 and session images 3.
                if (!iconUrl.equals("")) {
                    ImageEntity img = DataStore.getPicsPathByUrl(iconUrl);
                    if (img == null) {
                        DataStore.pics.add(new ImageEntity(iconUrl, iconPath, 1));
                    } else {
                        iconPath = img.getPath();
                    }
                }

                if (!backgroundUrl.equals("")) {
                    ImageEntity img = DataStore.getPicsPathByUrl(backgroundUrl);
                    if (img == null) {
                        DataStore.pics.add(new ImageEntity(backgroundUrl, backgroundPath, 2));
                    } else {
                        backgroundPath = img.getPath();
                    }
                }

                // The title is passed for both name arguments, and sessionNumber always starts at
                // 0.
                TagEntity tag = new TagEntity(id, title, title, iconUrl, iconPath, backgroundUrl, backgroundPath, sessionNumber);
                tags.add(tag);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.e("JsonParser", "tags: " + ex.getMessage());
        }

        return tags;
    }

    public static ArrayList<SessionEntity> jsonToSessionArray(String jsonStr, int tagId, boolean downloadImage) {
        ArrayList<SessionEntity> sessions = new ArrayList<>();

        try {
            JSONArray sessionArr = new JSONArray(jsonStr);
            int len = sessionArr.length();

            for (int i = 0; i < len; i++) {
                JSONObject json = sessionArr.getJSONObject(i);
                int id = json.getInt("Id");
                String title = json.getString("SeasonTitle");

                String imageUrl = json.getString("SeasonImage");
                String imagePath = "";
                String description = json.getString("Body");
                boolean isFavorite = false;

                // With downloadImage false, no ImageEntity is registered and imagePath stays
                // empty, even for a known URL.
                if (downloadImage) {
                    if (!imageUrl.equals("")) {
                        ImageEntity img = DataStore.getPicsPathByUrl(imageUrl);
                        if (img == null) {
                            DataStore.pics.add(new ImageEntity(imageUrl, imagePath, 3));
                        } else {
                            imagePath = img.getPath();
                        }
                    }
                }

                // isFavorite is always false for parsed sessions, and tagId comes from the caller
                // rather than from the JSON.
                SessionEntity session = new SessionEntity(id, tagId, title, imageUrl, imagePath, description, isFavorite);
                sessions.add(session);
            }
        } catch (Exception ex) {
            Log.e(TAG, "" + ex.getMessage());
            ex.printStackTrace();
        }

        return sessions;
    }
}
