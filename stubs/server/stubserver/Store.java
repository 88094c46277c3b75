package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The server stand-in's data: every top-level key of every seed file in the seed folder
 * (stubs/data/*.json) is one list, e.g. "teams", "matches", "users", "news", "topics", "attempts".
 * Handlers read and change these JsonObjects in place; the server runs one request at a time.
 * <p>
 * On load, a seed item's "day" (days from the start date) with "at" (HH:mm), or "min" (minutes from
 * the start), becomes "time" ("yyyy-MM-dd HH:mm:ss", default time zone), so every run has matches
 * yesterday, today (some live) and tomorrow. A match's seed events ["G"|"OG"|"PG"|"Y"|"R", minute,
 * playerId] become {id, type, minute, player, team} (team = the player's team; an own goal counts for
 * the other side); results are computed from them. Players (in their team's "players") get "team".
 * <p>
 * Seed references: match competition/home/away = ids, "lineups": true = each side's first eleven
 * players start, "predictions" = vote tallies {HW, D, AW}, "betting" = a betting_clients id; team
 * "country" and player "nationality" = a countries abbr; user favourites [{team, notifications:
 * [notification_items ids]}]; comments {target "news"|"match", item, user}; attempts {user, topic}.
 */
public final class Store {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Map<String, String> EVENT_NAMES = Map.of(
            "G", "Goal", "OG", "Own Goal", "PG", "Penalty Goal", "Y", "Yellow Card", "R", "Red Card");

    /** The moment the seed's relative times count from. */
    final LocalDateTime start = LocalDateTime.now().withNano(0);
    private final Map<String, JsonElement> seed = new HashMap<>();
    private final Map<String, JsonObject> players = new HashMap<>();

    Store(String dir) throws IOException {
        try (Stream<Path> files = Files.list(Path.of(dir))) {
            for (Path f : files.filter(p -> p.toString().endsWith(".json")).sorted().collect(Collectors.toList())) {
                seed.putAll(JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject().asMap());
            }
        }
        for (JsonElement list : seed.values()) {
            if (list.isJsonArray()) for (JsonElement e : list.getAsJsonArray()) if (e.isJsonObject()) resolveTime(e.getAsJsonObject());
        }
        for (JsonObject t : items(list("teams"))) {
            for (JsonObject p : items(t.getAsJsonArray("players"))) {
                p.add("team", t.get("id"));
                players.put(p.get("id").getAsString(), p);
            }
        }
        int eventId = 0;
        for (JsonObject m : items(list("matches"))) {
            JsonArray events = new JsonArray();
            if (m.has("events")) {
                for (JsonElement e : m.getAsJsonArray("events")) {
                    JsonArray a = e.getAsJsonArray();
                    JsonObject ev = new JsonObject();
                    ev.addProperty("id", ++eventId);
                    ev.add("type", a.get(0));
                    ev.add("minute", a.get(1));
                    ev.add("player", a.get(2));
                    ev.add("team", player(a.get(2)).get("team"));
                    events.add(ev);
                }
            }
            m.add("events", events);
        }
        List<JsonObject> byTime = items(list("matches"));
        byTime.sort(Comparator.comparing(m -> m.get("time").getAsString()));
        JsonArray sorted = new JsonArray();
        byTime.forEach(sorted::add);
        seed.put("matches", sorted);
        for (JsonObject u : items(list("users"))) u.addProperty("token", token(u.get("uuid").getAsString()));
    }

    private void resolveTime(JsonObject o) {
        LocalDateTime t;
        if (o.has("min")) {
            t = start.plusMinutes(o.remove("min").getAsLong()).withSecond(0);
        } else if (o.has("day")) {
            t = start.toLocalDate().plusDays(o.remove("day").getAsLong()).atTime(LocalTime.parse(o.remove("at").getAsString()));
        } else {
            return;
        }
        o.addProperty("time", TIME.format(t));
    }

    // ---- generic access ----

    /** A seed list by its key ("news", "videos", "comments", "topics", "attempts", "ads", ...). */
    JsonArray list(String key) {
        return seed.get(key).getAsJsonArray();
    }

    /** A seed object that is not a list ("app_info"). */
    JsonObject object(String key) {
        return seed.get(key).getAsJsonObject();
    }

    /** The elements of a JSON array as objects (a new list; the objects are the stored ones). */
    static List<JsonObject> items(JsonArray a) {
        return a.asList().stream().map(JsonElement::getAsJsonObject).collect(Collectors.toList());
    }

    /** The item of a list with this id (compared as text), or null. */
    JsonObject find(String key, Object id) {
        String s = id instanceof JsonElement ? ((JsonElement) id).getAsString() : String.valueOf(id);
        for (JsonElement e : list(key)) if (e.getAsJsonObject().get("id").getAsString().equals(s)) return e.getAsJsonObject();
        return null;
    }

    /** One more than the largest id of a list, for items the app creates. */
    int nextId(String key) {
        int max = 0;
        for (JsonElement e : list(key)) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }

    JsonObject team(Object id) { return find("teams", id); }

    JsonObject competition(Object id) { return find("competitions", id); }

    JsonObject match(Object id) { return find("matches", id); }

    JsonObject player(Object id) {
        return players.get(id instanceof JsonElement ? ((JsonElement) id).getAsString() : String.valueOf(id));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    // ---- users ----

    /** The same token for the same uuid on every run. */
    public static String token(String uuid) {
        return UUID.nameUUIDFromBytes(("token:" + uuid).getBytes(StandardCharsets.UTF_8)).toString();
    }

    JsonObject userByToken(String token) {
        for (JsonObject u : items(list("users"))) if (token.equals(str(u, "token"))) return u;
        return null;
    }

    /** The user of this install id, created (no name, no favourites) on its first login. */
    JsonObject login(String uuid) {
        for (JsonObject u : items(list("users"))) if (uuid.equals(str(u, "uuid"))) return u;
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId("users"));
        u.addProperty("uuid", uuid);
        u.add("fname", null);
        u.add("favourites", new JsonArray());
        u.addProperty("token", token(uuid));
        list("users").add(u);
        return u;
    }

    /** The user's favourites as the login sends them: [{team:{id,name,abbr,logo}, subscribedNotifications:[{id,name}]}]. */
    JsonArray favouritesJson(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject f : items(user.getAsJsonArray("favourites"))) {
            JsonObject o = new JsonObject();
            o.add("team", teamJson(f.get("team")));
            JsonArray subs = new JsonArray();
            for (JsonElement id : f.getAsJsonArray("notifications")) subs.add(find("notification_items", id));
            o.add("subscribedNotifications", subs);
            out.add(o);
        }
        return out;
    }

    /** The version app-info reports; -Dstub.current_version overrides the seed's (tests run in other class loaders). */
    String currentVersion() {
        return System.getProperty("stub.current_version", str(object("app_info"), "current_version"));
    }

    // ---- teams, competitions, matches as the app reads them ----

    /** {id, name, abbr, logo} (logo: a file name under /images/logo-teams/). */
    JsonObject teamJson(Object id) {
        JsonObject t = team(id), o = new JsonObject();
        for (String k : new String[]{"id", "name", "abbr", "logo"}) o.add(k, t.get(k));
        return o;
    }

    /** {id, name, abbr, logo, type} (logo: a path starting with "/"). */
    JsonObject competitionJson(Object id) {
        JsonObject c = competition(id), o = new JsonObject();
        for (String k : new String[]{"id", "name", "abbr", "logo", "type"}) o.add(k, c.get(k));
        return o;
    }

    /** The dates ("yyyy-MM-dd") that have matches, ascending. */
    JsonArray dates() {
        JsonArray out = new JsonArray();
        new TreeSet<>(items(list("matches")).stream().map(Store::date).collect(Collectors.toList())).forEach(out::add);
        return out;
    }

    static String date(JsonObject match) {
        return match.get("time").getAsString().substring(0, 10);
    }

    /** Goals of home and away, counted from the events (an own goal counts for the other team). */
    int[] score(JsonObject m) {
        int[] s = new int[2];
        for (JsonObject e : items(m.getAsJsonArray("events"))) {
            String type = str(e, "type");
            boolean home = e.get("team").getAsString().equals(m.get("home").getAsString());
            if (type.equals("G") || type.equals("PG")) s[home ? 0 : 1]++;
            if (type.equals("OG")) s[home ? 1 : 0]++;
        }
        return s;
    }

    /**
     * The match as every call sends it: {id, homeTeam, awayTeam, status (NP/L/P/PP), time, results
     * {homeGoals, awayGoals}, round (leagues) or stage (cups), competition {id,name,abbr,logo,type},
     * competition_id, stadium {id,name,region,image} (the home team's), hasLineups}.
     */
    JsonObject matchJson(JsonObject m) {
        JsonObject o = new JsonObject();
        o.add("id", m.get("id"));
        o.add("homeTeam", teamJson(m.get("home")));
        o.add("awayTeam", teamJson(m.get("away")));
        o.add("status", m.get("status"));
        o.add("time", m.get("time"));
        int[] s = score(m);
        JsonObject results = new JsonObject();
        results.addProperty("homeGoals", s[0]);
        results.addProperty("awayGoals", s[1]);
        o.add("results", results);
        if (m.has("round")) o.add("round", m.get("round"));
        if (m.has("stage")) o.add("stage", m.get("stage"));
        o.add("competition", competitionJson(m.get("competition")));
        o.add("competition_id", m.get("competition"));
        o.add("stadium", team(m.get("home")).get("stadium"));
        o.addProperty("hasLineups", m.has("lineups") && m.get("lineups").getAsBoolean());
        return o;
    }

    /** The match's events as the app reads them: [{id, name ("Goal", "Own Goal", ...), minute, isHomeEvent, player {id,fname,sname}|null}]. */
    JsonArray eventsJson(JsonObject m) {
        JsonArray out = new JsonArray();
        for (JsonObject e : items(m.getAsJsonArray("events"))) {
            JsonObject o = new JsonObject();
            o.add("id", e.get("id"));
            o.addProperty("name", EVENT_NAMES.get(str(e, "type")));
            o.add("minute", e.get("minute"));
            o.addProperty("isHomeEvent", e.get("team").getAsString().equals(m.get("home").getAsString()));
            JsonObject p = e.get("player") == null || e.get("player").isJsonNull() ? null : player(e.get("player"));
            if (p == null) {
                o.add("player", null);
            } else {
                JsonObject po = new JsonObject();
                for (String k : new String[]{"id", "fname", "sname"}) po.add(k, p.get(k));
                o.add("player", po);
            }
            out.add(o);
        }
        return out;
    }

    /** The stored comments on one match or news item (target "match" or "news"), in stored order. */
    List<JsonObject> comments(String target, Object item) {
        String id = item instanceof JsonElement ? ((JsonElement) item).getAsString() : String.valueOf(item);
        return items(list("comments")).stream()
                .filter(c -> target.equals(str(c, "target")) && id.equals(str(c, "item")))
                .collect(Collectors.toList());
    }

    /** Stores a comment by this user on one match or news item (target "match" or "news"), its text trimmed. */
    void addComment(String target, JsonObject item, JsonObject user, String content) {
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId("comments"));
        c.addProperty("target", target);
        c.add("item", item.get("id"));
        c.add("user", user.get("id"));
        c.addProperty("comment", content.trim());
        c.addProperty("time", TIME.format(LocalDateTime.now()));
        list("comments").add(c);
    }

    /** A stored comment as the app reads it: {id, comment, time, user {id, fname}}. */
    JsonObject commentJson(JsonObject c) {
        JsonObject o = new JsonObject(), user = new JsonObject(), u = find("users", c.get("user"));
        o.add("id", c.get("id"));
        o.add("comment", c.get("comment"));
        o.add("time", c.get("time"));
        user.add("id", u.get("id"));
        user.add("fname", u.get("fname"));
        o.add("user", user);
        return o;
    }
}
