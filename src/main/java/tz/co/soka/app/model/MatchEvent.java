/*
 * Models one timed match event with a name, description, minute, side, optional player id and
 * team, and a Type decoded from a string at construction. getShortName and getMinute build display
 * text from the stored name and minute instead of returning them raw.
 */
package tz.co.soka.app.model;

public class MatchEvent {

    private String id;
    private String name;
    private String description;
    private String minute;
    private String player_id;
    private Team team;

    public enum Type {
        GOAL,
        ASSIST,
        KICKOFF,
        FULLTIME
    }

    private Type type;
    private String side;

    public MatchEvent(String id, String name, String description, String minute, String type, String side) {
        this.name = name;
        this.description = description;
        this.minute = minute;
        this.id = id;
        this.setType(type);
        this.side = side;
    }

    /**
     * Matching is exact and case-sensitive: "GOAL" gives GOAL and "FULL_TIME" gives FULLTIME. Any
     * other string, including "goal" or "FULLTIME", gives KICKOFF, and null throws
     * NullPointerException.
     */
    private void setType(String type) {
        switch (type) {
            case "GOAL":
                this.type = Type.GOAL; break;
            case "FULL_TIME":
                this.type = Type.FULLTIME; break;
            default:
                this.type = Type.KICKOFF;
        }
    }

    public String getPlayer_id() {
        return player_id;
    }

    public void setPlayer_id(String player_id) {
        this.player_id = player_id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Joins the first word's initial, a dot and the second word, so "First Last" gives "F.Last"
     * and "First Middle Last" gives "F.Middle". A one-word name is returned whole.
     */
    public String getShortName() {
        String[] pieces = this.name.split(" ");
        return pieces.length > 1 ? pieces[0].substring(0,1)+"."+pieces[1] : this.name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Null, empty or "null" in any case yields a single space; "45" yields "45'".
     */
    public String getMinute() {
        return minute == null || minute.isEmpty() || minute.equalsIgnoreCase("null") ? " " : this.minute+"'";
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public Type getType() {
        return type;
    }

    public Team getTeam() {
        return team;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public String getSide() {
        return side;
    }
}
