package tz.co.soka.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A team as the API sends it (id, name, abbr, logo file name). The details set later (country,
 * stadium, coach, trophies, founding year) stay null until the team screen fills them. It is
 * Serializable so it can travel as the "team" extra and inside a Match or Competition.
 */
public class Team implements Serializable {

    private final String id;
    private final String name;
    private final String abbr;
    private final String logo;
    private String established;
    private String coachName;
    private String trophies;
    private Country country;
    private Stadium stadium;
    private final ArrayList<Match> matches = new ArrayList<>();

    public Team(String id, String name, String abbr, String logo) {
        this.id = id;
        this.name = name;
        this.abbr = abbr;
        this.logo = logo;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAbbr() {
        return abbr;
    }

    /**
     * The abbreviation when the API sent one, otherwise the full name.
     */
    public String getShortName() {
        return abbr == null || abbr.isEmpty() ? name : abbr;
    }

    /**
     * Only the file name; callers prepend the logo-teams path.
     */
    public String getLogo() {
        return logo;
    }

    public String getEstablished() {
        return established;
    }

    public void setEstablished(String established) {
        this.established = established;
    }

    public String getCoachName() {
        return coachName;
    }

    public void setCoachName(String coachName) {
        this.coachName = coachName;
    }

    public String getTrophies() {
        return trophies;
    }

    public void setTrophies(String trophies) {
        this.trophies = trophies;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public Stadium getStadium() {
        return stadium;
    }

    public void setStadium(Stadium stadium) {
        this.stadium = stadium;
    }

    /**
     * Never null; callers clear and fill it in place.
     */
    public ArrayList<Match> getMatches() {
        return matches;
    }
}
