/*
 * Holds a country's id, name, abbreviation and flag as strings. It is Serializable so it can be
 * stored inside serialized objects or passed as an extra.
 */
package tz.co.soka.app.model;

import java.io.Serializable;

public class Country implements Serializable {

    private final String id;
    private final String name;
    private final String abbr;
    private final String flag;

    public Country(String id, String name, String abbr, String flag) {
        this.id = id;
        this.name = name;
        this.abbr = abbr;
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public String getAbbr() {
        return abbr;
    }
}
