/*
 * Models a serializable football competition with its id, name, logo, short code, kind, match
 * list, round labels and promotion and relegation values. The main constructor passes the kind
 * string through setType into the nested Type enum, and the copy constructor rebuilds an instance
 * from another's getters. The other members store and return references as given.
 */
package tz.co.soka.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Competition implements Serializable {

    /**
     * Starts as an empty list, so it is non-null unless setMatches replaces it. Java serialization
     * of a competition only succeeds if every Match in this list is serializable too.
     */
    private ArrayList<Match> matches = new ArrayList<>();
    private String id;
    private String abbr;
    private String name;
    /**
     * Final, so the logo is fixed at construction; there is no setter, and both constructors
     * assign it.
     */
    private final String logo;
    private Type type;
    private String promotedValue;
    private String relagatedValue;
    private ArrayList<String> competitionRound;

    public Competition(String id, String name, String logo, String type) {
        this.id = id;
        this.name = name;
        this.logo = logo;
        this.setType(type);
    }

    /**
     * Copies id, name, logo, type and the round-list reference, so both instances share one round
     * list. The copy gets a new empty match list, and its abbr, promoted and relegated values stay
     * null.
     */
    public Competition(Competition c) {
        this.id = c.getId();
        this.name = c.getName();
        this.logo = c.getLogo();
        this.type = c.getType();
        this.competitionRound = c.getCompetitionRound();
    }

    public ArrayList<String> getCompetitionRound() {
        return competitionRound;
    }

    public void setCompetitionRound(ArrayList<String> competitionRound) {
        this.competitionRound = competitionRound;
    }

    public String getRelagatedValue() {
        return relagatedValue;
    }

    public void setRelagatedValue(String relagatedValue) {
        this.relagatedValue = relagatedValue;
    }

    public String getPromotedValue() {
        return promotedValue;
    }

    public void setPromotedValue(String promotedValue) {
        this.promotedValue = promotedValue;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Match> getMatches() {
        return matches;
    }

    public void setMatches(ArrayList<Match> matches) {
        this.matches = matches;
    }

    public String getLogo() {
        return logo;
    }

    public Type getType() {
        return type;
    }

    /**
     * Matching ignores case, so "League" gives LEAGUE. Any unknown string, such as "friendly",
     * falls through to CLUB_FRIENDLY, and a null argument throws NullPointerException from
     * toLowerCase.
     */
    public void setType(String type) {
        switch (type.toLowerCase()) {
            case "league": this.type = Type.LEAGUE; break;
            case "cup": this.type = Type.CUP; break;
            case "international-friendly": this.type = Type.INTERNATIONAL_FRIENDLY; break;
            default: this.type = Type.CLUB_FRIENDLY;
        }
    }

    public void setAbbr(String abbr) { this.abbr = abbr; }

    public String getAbbr() { return abbr;  }


    public enum Type {
        LEAGUE,
        CUP,
        CLUB_FRIENDLY,
        INTERNATIONAL_FRIENDLY,
    }
}
