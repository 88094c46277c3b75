package tz.co.soka.app.model;

/**
 * A player. The middle name may be empty or the text "null" (org.json's getString of a JSON null);
 * such a part is left out of the names shown.
 */
public class Player {

    private final String id;
    private final String fname;
    private final String mname;
    private final String sname;
    private final Team team;
    private final String image;
    private String position;
    private Country nationality;
    private int goals;

    public Player(String id, String fname, String mname, String sname, Team team, String image) {
        this.id = id;
        this.fname = fname;
        this.mname = mname;
        this.sname = sname;
        this.team = team;
        this.image = image;
    }

    /**
     * "John Paul Smith", skipping empty and "null" parts.
     */
    public String getName() {
        StringBuilder name = new StringBuilder();
        for (String part : new String[]{fname, mname, sname}) {
            if (part != null && !part.isEmpty() && !part.equals("null")) {
                if (name.length() > 0) name.append(" ");
                name.append(part);
            }
        }
        return name.toString();
    }

    /**
     * "John Smith" gives "J.Smith", like MatchEvent.getShortName. Without a first name it is the
     * surname alone.
     */
    public String getShortName() {
        return fname == null || fname.isEmpty() ? sname : fname.substring(0, 1) + "." + sname;
    }

    public Team getTeam() {
        return team;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public Country getNationality() {
        return nationality;
    }

    public void setNationality(Country nationality) {
        this.nationality = nationality;
    }

    public int getGoals() {
        return goals;
    }

    public void setGoals(int goals) {
        this.goals = goals;
    }
}
