package tz.co.soka.comments.model;

/**
 * A user's comment on an article or a match. time is a local time "yyyy-MM-dd HH:mm:ss".
 */
public class Comment {

    private final String id;
    private final String body;
    private final String time;
    private User user;

    public Comment(String id, String body, String time) {
        this.id = id;
        this.body = body;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public String getTime() {
        return time;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
