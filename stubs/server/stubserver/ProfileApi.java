package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Profile and favourites: the legacy teams list, notification items, recorded favourites. */
final class ProfileApi {

    private ProfileApi() {
    }

    static void routes(StubServer s, Store st) {
        // the legacy generic teams list the favourites picker asks for ("teams/1": its first and
        // only page holds every team): {"teams":[{id,name,abbr,logo}]}
        s.get("/api/teams/{page}", q -> {
            JsonArray teams = new JsonArray();
            for (JsonObject t : Store.items(st.list("teams"))) teams.add(st.teamJson(t.get("id")));
            JsonObject o = new JsonObject();
            o.add("teams", teams);
            return o;
        });

        // the alert categories; this call answers "response", not "status"
        s.get("/api/notification_items", q -> {
            JsonObject o = new JsonObject();
            o.addProperty("response", "ok");
            o.add("items", st.list("notification_items"));
            return o;
        });

        // form user_id, favourites = [{id, type "TEAM", items:[{id, checked 1|0}]}]: the user's
        // favourites become the teams with their checked items, as the next login returns them
        s.post("/api/record_user_favourites", q -> {
            JsonObject u = st.find("users", q.arg("user_id"));
            if (u == null) throw new StubServer.Fail(404, "no user " + q.arg("user_id"));
            JsonArray favourites = new JsonArray();
            for (JsonElement e : JsonParser.parseString(q.arg("favourites")).getAsJsonArray()) {
                JsonObject f = e.getAsJsonObject();
                if (!"TEAM".equals(Store.str(f, "type"))) continue;
                if (st.team(f.get("id")) == null) throw new StubServer.Fail(422, "no team " + f.get("id"));
                JsonArray notifications = new JsonArray();
                for (JsonObject item : Store.items(f.getAsJsonArray("items"))) {
                    if (item.get("checked").getAsInt() == 1) notifications.add(item.get("id").getAsInt());
                }
                JsonObject saved = new JsonObject();
                saved.addProperty("team", f.get("id").getAsInt());
                saved.add("notifications", notifications);
                favourites.add(saved);
            }
            u.add("favourites", favourites);
            JsonObject o = new JsonObject();
            o.addProperty("response", "ok");
            return o;
        });
    }
}
