package tz.co.soka.app.model;

import java.io.Serializable;

/**
 * An article (id, title, date) or a video (id, title, link, YouTube video id; no date). The date
 * is a local time "yyyy-MM-dd HH:mm:ss" as Constants.dateFormat gives it.
 */
public class NewsItem implements Serializable {

    private final String id;
    private final String title;
    private String date;
    private String link;
    private String videoId;
    private String image;
    private String comments;
    private String views;
    private boolean displayCommentCount;
    private boolean displayViewsCount;

    public NewsItem(String id, String title, String date) {
        this.id = id;
        this.title = title;
        this.date = date;
    }

    public NewsItem(String id, String title, String link, String videoId) {
        this.id = id;
        this.title = title;
        this.link = link;
        this.videoId = videoId;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Null for a video.
     */
    public String getDate() {
        return date;
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * A path relative to the media host.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public boolean isDisplayCommentCount() {
        return displayCommentCount;
    }

    public void setDisplayCommentCount(boolean displayCommentCount) {
        this.displayCommentCount = displayCommentCount;
    }

    public boolean isDisplayViewsCount() {
        return displayViewsCount;
    }

    public void setDisplayViewsCount(boolean displayViewsCount) {
        this.displayViewsCount = displayViewsCount;
    }
}
