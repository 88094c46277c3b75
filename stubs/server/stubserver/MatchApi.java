package stubserver;

import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/** The match screen's calls: one match, predictions, lineups, past meetings, match comments, and the legacy reporting calls. */
final class MatchApi {

    private static final String[] CODES = {"HW", "D", "AW"};
    private static final Map<String, String> GOAL_TYPES = Map.of("GO", "G", "OG", "OG", "PN", "PG");

    private MatchApi() {
    }

    static void routes(StubServer s, Store st) {
        // the match with its events, the prediction tally (and the caller's vote), the betting client
        s.get("/matches/{id}", q -> ok(detail(st, match(st, q.param("id")), q.user())));

        // {"match_id", "prediction": HW|D|AW}: the caller's vote, replacing an earlier one -> the tally
        s.post("/match-predictions", q -> {
            JsonObject u = q.user(), m = match(st, q.arg("match_id"));
            if (u == null) throw new StubServer.Fail(401, "a valid Bearer token is required");
            String code = q.arg("prediction");
            if (!List.of(CODES).contains(code)) throw new StubServer.Fail(422, "prediction must be HW, D or AW");
            if (!"NP".equals(Store.str(m, "status"))) throw new StubServer.Fail(422, "the match has started");
            if (!m.has("predictions")) m.add("predictions", new JsonObject());
            if (!m.has("votes")) m.add("votes", new JsonObject());
            JsonObject tally = m.getAsJsonObject("predictions"), votes = m.getAsJsonObject("votes");
            String old = Store.str(votes, Store.str(u, "id"));
            if (old != null) tally.addProperty(old, tally.get(old).getAsInt() - 1);
            tally.addProperty(code, (tally.has(code) ? tally.get(code).getAsInt() : 0) + 1);
            votes.addProperty(Store.str(u, "id"), code);
            JsonObject data = tally(m);
            data.remove("userPrediction");
            return ok(data);
        });

        // the first eleven of each side when the match has lineups; status is not read
        s.get("/matches/{id}/lineups", q -> {
            JsonObject m = match(st, q.param("id")), data = new JsonObject();
            data.add("homeLineups", lineup(st, m, "home"));
            data.add("awayLineups", lineup(st, m, "away"));
            return ok(data);
        });

        // each team's last five played matches before this one, latest first
        s.get("/matches/{id}/past", q -> {
            JsonObject m = match(st, q.param("id")), data = new JsonObject();
            data.add("homePastMatches", past(st, m, m.get("home")));
            data.add("awayPastMatches", past(st, m, m.get("away")));
            return ok(data);
        });

        // the match's comments, oldest first: [{id, comment, time, user {id, fname}}]
        s.get("/matches/{id}/comments", q -> {
            JsonObject m = match(st, q.param("id"));
            JsonArray data = new JsonArray();
            st.comments("match", m.get("id")).stream()
                    .sorted((a, b) -> Store.str(a, "time").compareTo(Store.str(b, "time")))
                    .forEach(c -> data.add(st.commentJson(c)));
            return ok(data);
        });

        // a comment of the caller on a match or a news item: {"target": match|news, "id", "content"}
        s.post("/comments", q -> {
            JsonObject u = q.user();
            if (u == null) throw new StubServer.Fail(401, "a valid Bearer token is required");
            String target = q.arg("target"), content = q.arg("content");
            JsonObject item = "match".equals(target) ? st.match(q.arg("id"))
                    : "news".equals(target) ? st.find("news", q.arg("id")) : null;
            if (item == null) throw new StubServer.Fail(404, "no " + target + " " + q.arg("id"));
            if (content == null || content.trim().isEmpty()) throw new StubServer.Fail(422, "content is required");
            st.addComment(target, item, u, content);
            JsonObject o = new JsonObject();
            o.addProperty("status", "ok");
            return o;
        });

        // ---- the legacy API (Constants.getServerUrl): squads and live reporting, no auth ----

        s.get("/api/players/{teamId}", q -> {
            JsonObject t = st.team(q.param("teamId"));
            if (t == null) throw new StubServer.Fail(404, "no team " + q.param("teamId"));
            JsonArray players = new JsonArray();
            for (JsonObject p : Store.items(t.getAsJsonArray("players"))) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "fname", "sname"}) o.add(k, p.get(k));
                players.add(o);
            }
            JsonObject team = new JsonObject(), o = new JsonObject();
            team.add("players", players);
            o.addProperty("response", "ok");
            o.add("team", team);
            return o;
        });

        // kick-off is now, so the live minute counts from the report
        s.post("/api/livescore/start_match/{id}", q -> {
            JsonObject m = match(st, q.param("id"));
            m.addProperty("status", "L");
            m.addProperty("time", Store.TIME.format(LocalDateTime.now().withNano(0)));
            return reported("Match started");
        });

        s.post("/api/livescore/end_match/{id}", q -> {
            match(st, q.param("id")).addProperty("status", "P");
            return reported("Match ended");
        });

        // {goal_type GO|OG|PN, team_id (the team credited), goal_minute?, player_id?}
        s.post("/api/livescore/{id}", q -> {
            String type = GOAL_TYPES.get(String.valueOf(q.arg("goal_type")));
            if (type == null) throw new StubServer.Fail(422, "goal_type must be GO, OG or PN");
            add(st, match(st, q.param("id")), type, q.arg("team_id"), q.arg("goal_minute"), q.arg("player_id"));
            return reported("Goal added");
        });

        // {player_id, match_id, team_id, minute?}
        s.post("/api/addYellowCard", q -> {
            add(st, match(st, q.arg("match_id")), "Y", q.arg("team_id"), q.arg("minute"), required(q, "player_id"));
            return reported("Yellow card added");
        });

        s.post("/api/addRedCard", q -> {
            add(st, match(st, q.arg("match_id")), "R", q.arg("team_id"), q.arg("minute"), required(q, "player_id"));
            return reported("Red card added");
        });

        // {player_id, match_id}: the player's last card of that colour in the match -> the match
        s.post("/api/deleteYellowCard", q -> ok(detail(st, removeCard(st, q, "Y"), null)));

        s.post("/api/deleteRedCard", q -> ok(detail(st, removeCard(st, q, "R"), null)));

        // {match_event_id, player_id, goal_minute?} -> the match
        s.post("/api/editScorer", q -> {
            JsonObject m = matchOfEvent(st, required(q, "match_event_id"));
            JsonObject e = event(m, q.arg("match_event_id")), p = player(st, required(q, "player_id"));
            e.add("player", p.get("id"));
            e.add("team", p.get("team"));
            if (q.arg("goal_minute") != null) e.addProperty("minute", minute(q.arg("goal_minute")));
            return ok(detail(st, m, null));
        });

        // {match_event_id} -> the match
        s.post("/api/deleteGoal", q -> {
            JsonObject m = matchOfEvent(st, required(q, "match_event_id"));
            m.getAsJsonArray("events").remove(event(m, q.arg("match_event_id")));
            return ok(detail(st, m, null));
        });
    }

    private static JsonObject match(Store st, String id) {
        JsonObject m = id == null ? null : st.match(id);
        if (m == null) throw new StubServer.Fail(404, "no match " + id);
        return m;
    }

    /** The match as the match screen reads it: matchJson with events, predictions and the betting client. */
    private static JsonObject detail(Store st, JsonObject m, JsonObject user) {
        JsonObject o = st.matchJson(m), p = tally(m);
        o.add("events", st.eventsJson(m));
        String vote = user == null || !m.has("votes") ? null : Store.str(m.getAsJsonObject("votes"), Store.str(user, "id"));
        if (vote != null) {
            JsonObject mine = new JsonObject();
            mine.addProperty("prediction", vote);
            p.add("userPrediction", mine);
        }
        o.add("predictions", p);
        if (m.has("betting")) {
            JsonObject b = st.find("betting_clients", m.get("betting")), client = new JsonObject();
            for (String k : new String[]{"name", "logo", "link"}) client.add(k, b.get(k));
            o.add("bettingClient", client);
        }
        return o;
    }

    /** {HW, D, AW, total, userPrediction: null}. */
    private static JsonObject tally(JsonObject m) {
        JsonObject seed = m.has("predictions") ? m.getAsJsonObject("predictions") : new JsonObject(), p = new JsonObject();
        int total = 0;
        for (String k : CODES) {
            int n = seed.has(k) ? seed.get(k).getAsInt() : 0;
            p.addProperty(k, n);
            total += n;
        }
        p.addProperty("total", total);
        p.add("userPrediction", JsonNull.INSTANCE);
        return p;
    }

    private static JsonArray lineup(Store st, JsonObject m, String side) {
        JsonArray out = new JsonArray();
        if (!m.has("lineups") || !m.get("lineups").getAsBoolean()) return out;
        List<JsonObject> players = Store.items(st.team(m.get(side)).getAsJsonArray("players"));
        for (JsonObject p : players.subList(0, Math.min(11, players.size()))) {
            JsonObject o = new JsonObject(), player = new JsonObject();
            for (String k : new String[]{"fname", "mname", "sname"}) player.add(k, p.get(k));
            o.add("position", p.get("position"));
            o.add("player", player);
            out.add(o);
        }
        return out;
    }

    private static JsonArray past(Store st, JsonObject m, JsonElement team) {
        JsonArray out = new JsonArray();
        List<JsonObject> matches = Store.items(st.list("matches"));
        matches.sort((a, b) -> Store.str(b, "time").compareTo(Store.str(a, "time")));
        for (JsonObject o : matches) {
            if (out.size() == 5) break;
            boolean plays = o.get("home").equals(team) || o.get("away").equals(team);
            if (plays && "P".equals(Store.str(o, "status")) && Store.str(o, "time").compareTo(Store.str(m, "time")) < 0) {
                out.add(st.matchJson(o));
            }
        }
        return out;
    }

    private static JsonObject reported(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("response", "ok");
        o.addProperty("msg", message);
        return o;
    }

    private static String required(StubServer.Req q, String name) {
        String v = q.arg(name);
        if (v == null || v.isEmpty()) throw new StubServer.Fail(422, name + " is required");
        return v;
    }

    private static JsonObject player(Store st, String id) {
        JsonObject p = st.player(id);
        if (p == null) throw new StubServer.Fail(422, "no player " + id);
        return p;
    }

    private static int minute(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new StubServer.Fail(422, "the minute must be a number");
        }
    }

    /**
     * A reported event: the team is the player's (an own goal then counts for the other side), or
     * without a player the team credited (the other side's own goal).
     */
    private static void add(Store st, JsonObject m, String type, String teamId, String minute, String playerId) {
        String home = Store.str(m, "home"), away = Store.str(m, "away");
        if (!home.equals(teamId) && !away.equals(teamId)) throw new StubServer.Fail(422, "team " + teamId + " does not play this match");
        JsonObject e = new JsonObject();
        int id = 0;
        for (JsonObject o : Store.items(st.list("matches"))) {
            for (JsonObject ev : Store.items(o.getAsJsonArray("events"))) id = Math.max(id, ev.get("id").getAsInt());
        }
        e.addProperty("id", id + 1);
        e.addProperty("type", type);
        if (minute == null || minute.isEmpty()) e.add("minute", JsonNull.INSTANCE);
        else e.addProperty("minute", minute(minute));
        if (playerId == null || playerId.isEmpty()) {
            e.add("player", JsonNull.INSTANCE);
            e.add("team", m.get(type.equals("OG") ? (home.equals(teamId) ? "away" : "home") : (home.equals(teamId) ? "home" : "away")));
        } else {
            JsonObject p = player(st, playerId);
            e.add("player", p.get("id"));
            e.add("team", p.get("team"));
        }
        m.getAsJsonArray("events").add(e);
    }

    private static JsonObject removeCard(Store st, StubServer.Req q, String type) {
        JsonObject m = match(st, q.arg("match_id"));
        String player = required(q, "player_id");
        JsonArray events = m.getAsJsonArray("events");
        for (int i = events.size() - 1; i >= 0; i--) {
            JsonObject e = events.get(i).getAsJsonObject();
            if (type.equals(Store.str(e, "type")) && player.equals(Store.str(e, "player"))) {
                events.remove(i);
                return m;
            }
        }
        throw new StubServer.Fail(404, "player " + player + " has no such card in match " + Store.str(m, "id"));
    }

    private static JsonObject matchOfEvent(Store st, String eventId) {
        for (JsonObject m : Store.items(st.list("matches"))) if (event(m, eventId) != null) return m;
        throw new StubServer.Fail(404, "no match event " + eventId);
    }

    private static JsonObject event(JsonObject m, String id) {
        for (JsonObject e : Store.items(m.getAsJsonArray("events"))) if (Store.str(e, "id").equals(id)) return e;
        return null;
    }
}
