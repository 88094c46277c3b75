package tz.co.soka.app.model;

import java.io.Serializable;

/**
 * A news page: its id is the query filter appended to the news URL ("videos" for the video list),
 * its name the tab title.
 */
public class NewsCategory implements Serializable {

    private final String id;
    private final String name;

    public NewsCategory(String id, String name) {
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
