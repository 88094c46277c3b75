/*
 * Pairs a user's points, kept as text, with that user. The user is set after construction and
 * stays null until setUser is called.
 */
package tz.co.soka.app.model;

import tz.co.soka.comments.model.User;

/**
 * One leaderboard row: a user and their points.
 */
public class LeaderBoard {

    private final String points;
    private User user;

    public LeaderBoard(String points) {
        this.points = points;
    }

    public String getPoints() {
        return points;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
