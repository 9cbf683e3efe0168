/*
 * Serializable data holder for one tag. It holds an id, two titles, URL and path pairs for an icon
 * and a background, a session count, a new-sessions flag and a list of SessionEntity. Plain
 * getters and setters expose each field. Java serialization of a non-empty list also requires
 * SessionEntity to be serializable.
 */
package com.valtavel.dastan.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class TagEntity implements Serializable {

    private int id;
    private String title;
    private String en_title;
    private String iconUrl;
    private String iconPath;
    private String backgroundUrl;
    private String backgroundPath;
    private int sessionNumber;
    /**
     * Starts false under both constructors.
     */
    private boolean hasNewSessions;
    /**
     * The full constructor starts this as an empty list; the no-arg constructor leaves it null, so
     * getSessions can return null.
     */
    private ArrayList<SessionEntity> sessions;

    public TagEntity(int id, String title, String en_title, String iconUrl, String iconPath, String backgroundUrl, String backgroundPath, int sessionNumber) {
        this.id = id;
        this.title = title;
        this.en_title = en_title;
        this.iconUrl = iconUrl;
        this.iconPath = iconPath;
        this.backgroundUrl = backgroundUrl;
        this.backgroundPath = backgroundPath;
        this.sessionNumber = sessionNumber;
        this.hasNewSessions = false;
        this.sessions = new ArrayList<>();
    }

    /**
     * Only title and iconUrl are set here. Other strings stay null, numbers 0, the flag false and
     * sessions null.
     */
    public TagEntity() {
        title = "";
        iconUrl = null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEn_title() {
        return en_title;
    }

    public void setEn_title(String en_title) {
        this.en_title = en_title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public int getSessionNumber() {
        return sessionNumber;
    }

    public void setSessionNumber(int sessionNumber) {
        this.sessionNumber = sessionNumber;
    }

    public boolean hasNewSessions() {
        return hasNewSessions;
    }

    public void setNewSessions(boolean hasNewSessions) {
        this.hasNewSessions = hasNewSessions;
    }

    public ArrayList<SessionEntity> getSessions() {
        return sessions;
    }

    /**
     * Keeps the caller's list itself, so later changes made through either reference are shared.
     */
    public void setSessions(ArrayList<SessionEntity> sessions) {
        this.sessions = sessions;
    }
}
