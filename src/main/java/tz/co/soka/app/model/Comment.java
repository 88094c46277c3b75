package tz.co.soka.app.model;

/**
 * A user's comment on a match: the same as a comment on an article.
 */
public class Comment extends tz.co.soka.comments.model.Comment {

    public Comment(String id, String body, String time) {
        super(id, body, time);
    }
}
