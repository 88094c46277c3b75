package tz.co.soka.app.model;

import java.io.Serializable;

/**
 * A quiz topic. It is Serializable, not Parcelable, so it travels as the "topic" extra without
 * an ambiguous putExtra.
 */
public class Topics implements Serializable {

    private final String id;
    private final String name;
    private final String icon;
    private String attempts;

    public Topics(String id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * A path with its leading slash, appended to the image host.
     */
    public String getIcon() {
        return icon;
    }

    public String getAttempts() {
        return attempts;
    }

    public void setAttempts(String attempts) {
        this.attempts = attempts;
    }
}
