package stubserver;

import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Competitions and teams: stages, standings, top scorers, teams, players. */
final class CompetitionApi {

    private CompetitionApi() {
    }

    static void routes(StubServer s, Store st) {
        // the competition with its stages: the rounds (leagues) or stages (cups) of its matches, in kick-off order
        s.get("/competitions/{id}", q -> {
            JsonObject c = competition(st, q.param("id")), data = st.competitionJson(c.get("id"));
            Set<String> stages = new LinkedHashSet<>();
            for (JsonObject m : matches(st, c)) if (stage(m) != null) stages.add(stage(m));
            JsonArray list = new JsonArray();
            stages.forEach(list::add);
            data.add("stages", list);
            return ok(data);
        });

        // ?filter[competition_id]=: [{stage, matches}] for that round or stage, [] when it has no matches
        s.get("/matches/stage/{stage}", q -> {
            JsonArray matches = new JsonArray(), data = new JsonArray();
            for (JsonObject m : matches(st, competition(st, q.query("filter[competition_id]")))) {
                if (q.param("stage").equals(stage(m))) matches.add(st.matchJson(m));
            }
            if (matches.size() > 0) {
                JsonObject o = new JsonObject();
                o.addProperty("stage", q.param("stage"));
                o.add("matches", matches);
                data.add(o);
            }
            return ok(data);
        });

        s.get("/competitions/{id}/standing", q -> standing(st, competition(st, q.param("id"))));

        // the standing of the league the team plays in (an empty table when it plays in none)
        s.get("/teams/{id}/standing", q -> {
            String team = team(st, q.param("id")).get("id").getAsString();
            for (JsonObject c : Store.items(st.list("competitions"))) {
                if ("league".equals(Store.str(c, "type")) && teamIds(st, c).contains(team)) return standing(st, c);
            }
            JsonObject o = ok(new JsonArray());
            o.add("rules", new JsonArray());
            o.addProperty("hasGroups", false);
            return o;
        });

        // goals (G, PG; not own goals) of the competition's matches by player, most first
        s.get("/competitions/{id}/topScorers", q -> {
            Map<String, Integer> goals = new LinkedHashMap<>();
            for (JsonObject m : matches(st, competition(st, q.param("id")))) {
                for (JsonObject e : Store.items(m.getAsJsonArray("events"))) {
                    String type = Store.str(e, "type");
                    if (type.equals("G") || type.equals("PG")) goals.merge(Store.str(e, "player"), 1, Integer::sum);
                }
            }
            List<Map.Entry<String, Integer>> ranked = new ArrayList<>(goals.entrySet());
            ranked.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
            JsonArray data = new JsonArray();
            for (Map.Entry<String, Integer> g : ranked) {
                JsonObject p = st.player(g.getKey()), o = new JsonObject();
                for (String k : new String[]{"id", "fname", "mname", "sname"}) o.add(k, p.get(k));
                o.addProperty("goals", g.getValue());
                o.add("team", st.teamJson(p.get("team")));
                data.add(o);
            }
            return ok(data);
        });

        // all teams, or ?filter[competition_id]= the teams of one competition
        s.get("/teams", q -> {
            JsonArray data = new JsonArray();
            String comp = q.query("filter[competition_id]");
            if (comp == null) {
                for (JsonObject t : Store.items(st.list("teams"))) data.add(st.teamJson(t.get("id")));
            } else {
                for (String id : teamIds(st, competition(st, comp))) data.add(st.teamJson(id));
            }
            return ok(data);
        });

        // the team {id, name, abbr, logo} with its details, coach, stadium, country, its last five
        // played matches (latest first) and its next match (null when none is scheduled)
        s.get("/teams/{id}", q -> {
            JsonObject t = team(st, q.param("id")), data = st.teamJson(t.get("id"));
            String id = Store.str(t, "id");
            JsonArray previous = new JsonArray();
            JsonElement next = JsonNull.INSTANCE;
            List<JsonObject> all = Store.items(st.list("matches"));
            // latest first: the played ones fill the last five, the last not-played one seen is the next
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject m = all.get(i);
                if (!id.equals(Store.str(m, "home")) && !id.equals(Store.str(m, "away"))) continue;
                if ("P".equals(Store.str(m, "status")) && previous.size() < 5) previous.add(st.matchJson(m));
                if ("NP".equals(Store.str(m, "status"))) next = st.matchJson(m);
            }
            data.add("previousMatches", previous);
            data.add("nextMatch", next);
            data.add("country", country(st, t.get("country")));
            JsonObject details = new JsonObject();
            details.add("established", t.get("founded"));
            details.add("major_league_trophies", t.get("trophies"));
            data.add("details", details);
            data.add("coach", t.get("coach"));
            data.add("stadium", t.get("stadium"));
            return ok(data);
        });

        // ?filter[team_id]=: the team's players with their nationality
        s.get("/players", q -> {
            JsonArray data = new JsonArray();
            for (JsonObject p : Store.items(team(st, q.query("filter[team_id]")).getAsJsonArray("players"))) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "fname", "mname", "sname", "position"}) o.add(k, p.get(k));
                o.add("country", country(st, p.get("nationality")));
                data.add(o);
            }
            return ok(data);
        });
    }

    private static JsonObject competition(Store st, String id) {
        JsonObject c = id == null ? null : st.competition(id);
        if (c == null) throw new StubServer.Fail(404, "no competition " + id);
        return c;
    }

    private static JsonObject team(Store st, String id) {
        JsonObject t = id == null ? null : st.team(id);
        if (t == null) throw new StubServer.Fail(404, "no team " + id);
        return t;
    }

    /** The competition's matches in kick-off order. */
    private static List<JsonObject> matches(Store st, JsonObject c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : Store.items(st.list("matches"))) if (Store.str(m, "competition").equals(Store.str(c, "id"))) out.add(m);
        return out;
    }

    /** A league match's round or a cup match's stage; null for a friendly. */
    private static String stage(JsonObject m) {
        return m.has("round") ? Store.str(m, "round") : Store.str(m, "stage");
    }

    /** The teams of its groups, its team list, or else (a cup) the teams of its matches. */
    private static Set<String> teamIds(Store st, JsonObject c) {
        Set<String> ids = new LinkedHashSet<>();
        if (c.has("groups")) {
            for (JsonObject g : Store.items(c.getAsJsonArray("groups"))) g.getAsJsonArray("teams").forEach(t -> ids.add(t.getAsString()));
        } else if (c.has("teams")) {
            c.getAsJsonArray("teams").forEach(t -> ids.add(t.getAsString()));
        } else {
            for (JsonObject m : matches(st, c)) {
                ids.add(Store.str(m, "home"));
                ids.add(Store.str(m, "away"));
            }
        }
        return ids;
    }

    /** {id, name, abbr, flag} of a country abbr. */
    private static JsonObject country(Store st, JsonElement abbr) {
        for (JsonObject c : Store.items(st.list("countries"))) if (Store.str(c, "abbr").equals(abbr.getAsString())) return c;
        throw new StubServer.Fail(500, "no country " + abbr);
    }

    /**
     * {status, rules, hasGroups, data}: data is [{groupName, standing}] for a competition with
     * groups, otherwise one table; each table is computed from the played matches and ordered by
     * points, goal difference, goals scored, then name.
     */
    private static JsonObject standing(Store st, JsonObject c) {
        JsonArray data = new JsonArray();
        if (c.has("groups")) {
            for (JsonObject g : Store.items(c.getAsJsonArray("groups"))) {
                Set<String> ids = new LinkedHashSet<>();
                g.getAsJsonArray("teams").forEach(t -> ids.add(t.getAsString()));
                JsonObject o = new JsonObject();
                o.add("groupName", g.get("name"));
                o.add("standing", table(st, c, ids));
                data.add(o);
            }
        } else {
            data = table(st, c, teamIds(st, c));
        }
        JsonObject o = ok(data);
        o.add("rules", c.has("rules") ? c.get("rules") : new JsonArray());
        o.addProperty("hasGroups", c.has("groups"));
        return o;
    }

    private static JsonArray table(Store st, JsonObject c, Set<String> ids) {
        Map<String, int[]> rows = new LinkedHashMap<>(); // played, wins, draws, looses, GS, GA
        for (String id : ids) rows.put(id, new int[6]);
        for (JsonObject m : matches(st, c)) {
            if (!"P".equals(Store.str(m, "status"))) continue;
            int[] score = st.score(m);
            add(rows.get(Store.str(m, "home")), score[0], score[1]);
            add(rows.get(Store.str(m, "away")), score[1], score[0]);
        }
        List<Map.Entry<String, int[]>> ranked = new ArrayList<>(rows.entrySet());
        ranked.sort(Comparator.<Map.Entry<String, int[]>>comparingInt(e -> -points(e.getValue()))
                .thenComparingInt(e -> e.getValue()[5] - e.getValue()[4])
                .thenComparingInt(e -> -e.getValue()[4])
                .thenComparing(e -> Store.str(st.team(e.getKey()), "name")));
        JsonArray out = new JsonArray();
        for (Map.Entry<String, int[]> e : ranked) {
            int[] r = e.getValue();
            JsonObject o = st.teamJson(e.getKey());
            o.addProperty("played", r[0]);
            o.addProperty("wins", r[1]);
            o.addProperty("looses", r[3]);
            o.addProperty("draws", r[2]);
            o.addProperty("GS", r[4]);
            o.addProperty("GA", r[5]);
            o.addProperty("GD", r[4] - r[5]);
            o.addProperty("points", points(r));
            out.add(o);
        }
        return out;
    }

    private static void add(int[] row, int scored, int allowed) {
        if (row == null) return;
        row[0]++;
        row[scored > allowed ? 1 : scored == allowed ? 2 : 3]++;
        row[4] += scored;
        row[5] += allowed;
    }

    private static int points(int[] row) {
        return 3 * row[1] + row[2];
    }
}
