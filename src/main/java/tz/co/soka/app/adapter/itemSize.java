package tz.co.soka.app.adapter;

import java.util.ArrayList;

import tz.co.soka.app.model.Match;

/**
 * Implementations return the match list itself, not a number.
 */
public interface itemSize {
    ArrayList<Match> getItemSize();
}
