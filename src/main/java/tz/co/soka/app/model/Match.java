package tz.co.soka.app.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

import tz.co.soka.app.utils.MyDateFormats;

/**
 * One match. All values are kept as the API's strings; time is "yyyy-MM-dd HH:mm:ss" in local time.
 * It is Serializable so it can travel as the "match" extra and inside a Competition or Team.
 */
public class Match implements Serializable {

    private String id;
    private Team homeTeam;
    private Team awayTeam;
    private String round;
    private String stadium;
    private Status status;
    private String time;
    private String competitionId;
    private String homeScore;
    private String awayScore;

    public enum Status {
        NOT_PLAYED,
        PLAYED,
        LIVE,
        POSTPONED
    }

    /**
     * An empty match whose id is set later. Its status stays null until setStatus.
     */
    public Match() {
    }

    /**
     * A placeholder row, such as the "hype" ad slot of the home list.
     */
    public Match(String id) {
        this.id = id;
    }

    /**
     * status is the server's code, see setStatus. The teams may be null for a placeholder that
     * only carries a round.
     */
    public Match(String id, Team homeTeam, Team awayTeam, String round, String stadium, String status) {
        this.id = id;
        this.homeTeam = homeTeam;
        this.awayTeam = awayTeam;
        this.round = round;
        this.stadium = stadium;
        this.setStatus(status);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Team getHomeTeam() {
        return homeTeam;
    }

    public Team getAwayTeam() {
        return awayTeam;
    }

    public String getRound() {
        return round;
    }

    public void setRound(String round) {
        this.round = round;
    }

    public String getStadium() {
        return stadium;
    }

    public void setStadium(String stadium) {
        this.stadium = stadium;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * "NP" not played, "L" live, "P" played, "PP" postponed. Any other code counts as not played.
     * A null code throws.
     */
    public void setStatus(String status) {
        switch (status) {
            case "L": this.status = Status.LIVE; break;
            case "P": this.status = Status.PLAYED; break;
            case "PP": this.status = Status.POSTPONED; break;
            default: this.status = Status.NOT_PLAYED;
        }
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * The time of day of the kick-off, "HH:mm". The time must be set.
     */
    public String getKickOff() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(MyDateFormats.timeFromStr(time));
    }

    /**
     * The day of the match, "yyyy-MM-dd". The time must be set.
     */
    public String getDate() {
        return MyDateFormats.toYMD(MyDateFormats.timeFromStr(time));
    }

    public String getCompetitionId() {
        return competitionId;
    }

    public void setCompetitionId(String competitionId) {
        this.competitionId = competitionId;
    }

    public String getHomeScore() {
        return homeScore;
    }

    public void setHomeScore(String homeScore) {
        this.homeScore = homeScore;
    }

    public String getAwayScore() {
        return awayScore;
    }

    public void setAwayScore(String awayScore) {
        this.awayScore = awayScore;
    }
}
