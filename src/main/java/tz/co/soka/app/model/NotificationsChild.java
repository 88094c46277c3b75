package tz.co.soka.app.model;

/**
 * A notification category (such as goals or line-ups) that can be switched on for a team.
 */
public class NotificationsChild {

    private final String id;
    private final String name;

    public NotificationsChild(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
