package tz.co.soka.app.model;

import java.util.ArrayList;

/**
 * One standing table: a group ("GROUP A") or, with a null title, the whole competition.
 */
public class Standing {

    private final String title;
    private final ArrayList<StandingEntry> standingEntries = new ArrayList<>();

    public Standing(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Never null; callers fill it in place.
     */
    public ArrayList<StandingEntry> getStandingEntries() {
        return standingEntries;
    }
}
