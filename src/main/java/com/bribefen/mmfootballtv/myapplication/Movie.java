/*
 * Serializable holder of one card's fields, filled through setters and read by the row presenter,
 * the details screen and the playback screen. Being serializable is what lets it pass whole
 * through intent extras.
 */
package com.bribefen.mmfootballtv.myapplication;

import java.io.Serializable;

/**
 * One card of the browse rows. It travels between activities as the "Movie" intent extra.
 */
public class Movie implements Serializable {
    private long id;
    private String title;
    private String description;
    private String studio;
    private String line;
    /**
     * Glide loads this URL both on the row card and on the details screen.
     */
    private String cardImageUrl;
    private String backgroundImageUrl;
    /**
     * PlaybackActivity is given this URL to play, as the details-to-playback test checks against
     * the player's current item.
     */
    private String videoUrl;

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStudio() {
        return studio;
    }

    public void setStudio(String studio) {
        this.studio = studio;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getCardImageUrl() {
        return cardImageUrl;
    }

    public void setCardImageUrl(String cardImageUrl) {
        this.cardImageUrl = cardImageUrl;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
