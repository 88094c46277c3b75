package tz.co.soka.comments.model;

/**
 * The author of a comment or a leaderboard entry. name is what is shown; fname is the first name
 * alone and may be null.
 */
public class User {

    private final String id;
    private final String name;
    private final String fname;

    public User(String id, String name, String fname) {
        this.id = id;
        this.name = name;
        this.fname = fname;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
