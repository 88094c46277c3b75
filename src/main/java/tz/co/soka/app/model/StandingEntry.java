/*
 * Holds one team's row in a standing table exactly as the API sent it. Every field is final, is
 * set once by the constructor and is read through a getter. No value is parsed or checked, so
 * counts such as played or points stay strings, and a caller that sorts or adds them has to
 * convert them first.
 */
package tz.co.soka.app.model;

/**
 * One team's row of a standing table. Numbers are kept as the API's strings.
 */
public class StandingEntry {

    private final String teamId;
    private final String teamShortName;
    private final String teamLogo;
    private final String played;
    private final String won;
    private final String lose;
    private final String drawn;
    private final String goalsScored;
    private final String goalsAllowed;
    /**
     * Stored as sent and never computed from goalsScored and goalsAllowed, so the three hold
     * whatever the API gave.
     */
    private final String goalsDifference;
    private final String points;

    /**
     * The arguments fill the fields one to one in this order. All are Strings, so two counts
     * passed in swapped order still compile and are only noticed on screen.
     */
    public StandingEntry(String teamId, String teamShortName, String teamLogo, String played, String won, String lose,
                         String drawn, String goalsScored, String goalsAllowed, String goalsDifference, String points) {
        this.teamId = teamId;
        this.teamShortName = teamShortName;
        this.teamLogo = teamLogo;
        this.played = played;
        this.won = won;
        this.lose = lose;
        this.drawn = drawn;
        this.goalsScored = goalsScored;
        this.goalsAllowed = goalsAllowed;
        this.goalsDifference = goalsDifference;
        this.points = points;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTeamShortName() {
        return teamShortName;
    }

    public String getTeamLogo() {
        return teamLogo;
    }

    public String getPlayed() {
        return played;
    }

    public String getWon() {
        return won;
    }

    public String getLose() {
        return lose;
    }

    public String getDrawn() {
        return drawn;
    }

    public String getGoalsScored() {
        return goalsScored;
    }

    public String getGoalsAllowed() {
        return goalsAllowed;
    }

    public String getGoalsDifference() {
        return goalsDifference;
    }

    public String getPoints() {
        return points;
    }
}
