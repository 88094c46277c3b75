package tz.co.soka.app.model;

import java.io.Serializable;

public class Stadium implements Serializable {

    private final String id;
    private final String name;
    private final String location;
    private final String image;

    /**
     * location is the region the API sends.
     */
    public Stadium(String id, String name, String location, String image) {
        this.id = id;
        this.name = name;
        this.location = location;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    /**
     * A path relative to the image host.
     */
    public String getImage() {
        return image;
    }
}
