package stubserver;

import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** The calls on the app's start path: login, match dates, app info, ads, competitions, matches. */
final class StartApi {

    private StartApi() {
    }

    static void routes(StubServer s, Store st) {
        // {"uuid"} -> the user of that install, created on its first login
        s.post("/login", q -> {
            String uuid = q.arg("uuid");
            if (uuid == null) throw new StubServer.Fail(400, "uuid is required");
            JsonObject u = st.login(uuid), data = new JsonObject();
            data.add("accessToken", u.get("token"));
            data.add("id", u.get("id"));
            data.add("uuid", u.get("uuid"));
            data.add("fname", u.get("fname"));
            data.add("favourites", st.favouritesJson(u));
            data.addProperty("reporter", u.has("reporter") && u.get("reporter").getAsBoolean());
            return ok(data);
        });

        // the name update, sent from several screens to several hosts: {"username"}
        s.put("/users/{id}", q -> {
            JsonObject u = q.user();
            if (u == null || !Store.str(u, "id").equals(q.param("id"))) throw new StubServer.Fail(403, "not this user");
            String name = q.arg("username");
            if (name == null || name.trim().isEmpty()) throw new StubServer.Fail(422, "username is required");
            u.addProperty("fname", name.trim());
            JsonObject o = new JsonObject();
            o.addProperty("status", "ok");
            return o;
        });

        s.get("/matches/dates", q -> {
            if (q.user() == null) throw new StubServer.Fail(401, "a valid Bearer token is required");
            return ok(st.dates());
        });

        s.get("/app-info", q -> {
            JsonObject data = new JsonObject();
            data.addProperty("current_version", st.currentVersion());
            return ok(data);
        });

        // ?filter[banner_type_id]=N; this call's status is "success"
        s.get("/api/ads", q -> {
            JsonArray data = new JsonArray();
            for (JsonObject ad : Store.items(st.list("ads"))) {
                if (q.query("filter[banner_type_id]") != null && !q.query("filter[banner_type_id]").equals(Store.str(ad, "banner_type_id"))) continue;
                JsonObject o = new JsonObject();
                for (String k : new String[]{"path", "link", "id"}) o.add(k, ad.get(k));
                data.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("status", "success");
            o.add("data", data);
            return o;
        });

        s.get("/competitions", q -> {
            JsonArray data = new JsonArray();
            for (JsonObject c : Store.items(st.list("competitions"))) data.add(st.competitionJson(c.get("id")));
            return ok(data);
        });

        // ?filter[date]=, filter[competition_id]=, filter[team_id]= (any of them); wrapInCompetition=1
        // groups the matches under their competitions in the competitions' order
        s.get("/matches", q -> {
            String date = q.query("filter[date]"), comp = q.query("filter[competition_id]"), team = q.query("filter[team_id]");
            JsonArray data = new JsonArray();
            Map<String, JsonArray> byCompetition = new LinkedHashMap<>();
            for (JsonObject c : Store.items(st.list("competitions"))) byCompetition.put(Store.str(c, "id"), new JsonArray());
            for (JsonObject m : Store.items(st.list("matches"))) {
                if (date != null && !date.equals(Store.date(m))) continue;
                if (comp != null && !comp.equals(Store.str(m, "competition"))) continue;
                if (team != null && !team.equals(Store.str(m, "home")) && !team.equals(Store.str(m, "away"))) continue;
                JsonObject json = st.matchJson(m);
                data.add(json);
                byCompetition.get(Store.str(m, "competition")).add(json);
            }
            if (!"1".equals(q.query("wrapInCompetition"))) return ok(data);
            JsonArray wrapped = new JsonArray();
            byCompetition.forEach((id, matches) -> {
                if (matches.isEmpty()) return;
                JsonObject c = st.competitionJson(id);
                c.add("matches", matches);
                wrapped.add(c);
            });
            return ok(wrapped);
        });
    }
}
