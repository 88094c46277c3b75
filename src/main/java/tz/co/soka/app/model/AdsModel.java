package tz.co.soka.app.model;

/**
 * One banner from the ads API: the image path, the link it opens and its id.
 */
public class AdsModel {

    private final String path;
    private final String link;
    private final String id;

    public AdsModel(String path, String link, String id) {
        this.path = path;
        this.link = link;
        this.id = id;
    }
}
