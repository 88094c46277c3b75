/*
 * A source that hands out its current list of matches on request.
 */
package tz.co.soka.app.adapter;

import java.util.ArrayList;

import tz.co.soka.app.model.Match;

public interface MatchListProvider {
    ArrayList<Match> getMatches();
}
