package stubserver;

import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The quiz: topics, questions, leaderboards, attempts. */
final class QuizApi {

    private QuizApi() {
    }

    static void routes(StubServer s, Store st) {
        // both topic lists (quiz home, all topics): every topic, the played topics by their number
        // of attempts, and the user's points over all attempts
        s.get("/topics", q -> {
            JsonObject u = user(q);
            JsonArray all = new JsonArray(), top = new JsonArray();
            List<JsonObject> played = new ArrayList<>();
            for (JsonObject t : Store.items(st.list("topics"))) {
                all.add(topicJson(t));
                if (attempts(st, t, null).size() > 0) played.add(t);
            }
            played.sort(Comparator.comparing(t -> -attempts(st, t, null).size()));
            for (JsonObject t : played) {
                JsonObject o = new JsonObject();
                o.add("topic", topicJson(t));
                o.addProperty("attempts", attempts(st, t, null).size());
                top.add(o);
            }
            int total = 0;
            for (JsonObject a : Store.items(st.list("attempts"))) if (same(a.get("user"), u)) total += a.get("points").getAsInt();
            JsonObject data = new JsonObject();
            data.add("allTopics", all);
            data.add("topTopics", top);
            data.addProperty("totalPoints", total);
            return ok(data);
        });

        // one topic (topic screen, play again): the user's all-time rank and points, its players
        // and its questions
        s.get("/topics/{id}", q -> {
            JsonObject u = user(q), t = topic(st, q);
            JsonArray board = board(st, t, null);
            JsonObject data = new JsonObject();
            data.addProperty("rank", rank(board, u));
            data.addProperty("players", board.size());
            data.addProperty("userTopicPoints", points(board, u));
            data.add("questions", t.get("questions"));
            return ok(data);
        });

        // the leaderboards of a topic, today's and all time (points summed per user, most first),
        // with the user's rank and points in each; "allTImeUserPoints" is spelled as the app reads it
        s.get("/topics/{id}/leaderboards", q -> {
            JsonObject u = user(q), t = topic(st, q);
            JsonArray today = board(st, t, Store.TIME.format(LocalDateTime.now()).substring(0, 10)), allTime = board(st, t, null);
            JsonObject data = new JsonObject();
            data.addProperty("todayRank", rank(today, u));
            data.addProperty("todayUserPoints", points(today, u));
            data.add("todayLeaderboard", today);
            data.addProperty("allTimeRank", rank(allTime, u));
            data.addProperty("allTImeUserPoints", points(allTime, u));
            data.add("allTimeLeaderboard", allTime);
            return ok(data);
        });

        // {"points", "topic_id"} -> the attempt, stored for the user of the token
        s.post("/attempts", q -> {
            JsonObject u = user(q), t = st.find("topics", q.arg("topic_id"));
            if (t == null) throw new StubServer.Fail(404, "no such topic");
            if (q.arg("points") == null) throw new StubServer.Fail(422, "points is required");
            JsonObject a = new JsonObject();
            a.addProperty("id", st.nextId("attempts"));
            a.add("user", u.get("id"));
            a.add("topic", t.get("id"));
            a.addProperty("points", Integer.parseInt(q.arg("points")));
            a.addProperty("time", Store.TIME.format(LocalDateTime.now()));
            st.list("attempts").add(a);
            return ok(a);
        });
    }

    private static JsonObject user(StubServer.Req q) {
        JsonObject u = q.user();
        if (u == null) throw new StubServer.Fail(401, "a valid Bearer token is required");
        return u;
    }

    private static JsonObject topic(Store st, StubServer.Req q) {
        JsonObject t = st.find("topics", q.param("id"));
        if (t == null) throw new StubServer.Fail(404, "no such topic");
        return t;
    }

    /** {id, name, icon} (icon: a path starting with "/"). */
    private static JsonObject topicJson(JsonObject t) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "icon"}) o.add(k, t.get(k));
        return o;
    }

    private static boolean same(JsonElement id, JsonObject o) {
        return id.getAsString().equals(o.get("id").getAsString());
    }

    /** The topic's attempts, of one day ("yyyy-MM-dd") or of all time (day null). */
    private static List<JsonObject> attempts(Store st, JsonObject topic, String day) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : Store.items(st.list("attempts"))) {
            if (same(a.get("topic"), topic) && (day == null || Store.str(a, "time").startsWith(day))) out.add(a);
        }
        return out;
    }

    /** [{points, user {id, fname}}]: each player's summed points, most first (ties in order of play). */
    private static JsonArray board(Store st, JsonObject topic, String day) {
        Map<String, Integer> sums = new LinkedHashMap<>();
        for (JsonObject a : attempts(st, topic, day)) sums.merge(a.get("user").getAsString(), a.get("points").getAsInt(), Integer::sum);
        List<Map.Entry<String, Integer>> rows = new ArrayList<>(sums.entrySet());
        rows.sort(Comparator.comparing(e -> -e.getValue()));
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Integer> e : rows) {
            JsonObject u = st.find("users", e.getKey()), user = new JsonObject(), row = new JsonObject();
            user.add("id", u.get("id"));
            user.add("fname", u.get("fname"));
            row.addProperty("points", e.getValue());
            row.add("user", user);
            out.add(row);
        }
        return out;
    }

    /** The user's place on the board (1 = first), or "-" when the user has no points there. */
    private static String rank(JsonArray board, JsonObject u) {
        for (int i = 0; i < board.size(); i++) if (same(board.get(i).getAsJsonObject().getAsJsonObject("user").get("id"), u)) return String.valueOf(i + 1);
        return "-";
    }

    private static int points(JsonArray board, JsonObject u) {
        for (int i = 0; i < board.size(); i++) {
            JsonObject row = board.get(i).getAsJsonObject();
            if (same(row.getAsJsonObject("user").get("id"), u)) return row.get("points").getAsInt();
        }
        return 0;
    }
}
