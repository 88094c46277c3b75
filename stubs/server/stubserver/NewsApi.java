package stubserver;

import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/** News and videos: news lists, an article, its comments, posted comments, videos; the comments module's calls. */
final class NewsApi {

    /** Items per page of the news and video lists. */
    static final int PAGE_SIZE = 6;

    private NewsApi() {
    }

    static void routes(StubServer s, Store st) {
        // ?filter[top]=1 | filter[transfer]=1 | filter[other_news]=1 | filter[competition_id]=N, &page=N (from 0);
        // newest first; the display flags come from the seed's "news_display"
        s.get("/news", q -> {
            String comp = q.query("filter[competition_id]");
            List<JsonObject> news = newestFirst(st.list("news")).stream()
                    .filter(n -> !"1".equals(q.query("filter[top]")) || flag(n, "top"))
                    .filter(n -> !"1".equals(q.query("filter[transfer]")) || flag(n, "transfer"))
                    .filter(n -> !"1".equals(q.query("filter[other_news]")) || flag(n, "other_news"))
                    .filter(n -> comp == null || comp.equals(Store.str(n, "competition_id")))
                    .collect(Collectors.toList());
            JsonObject page = page(news, q, n -> {
                JsonObject o = head(n);
                o.addProperty("commentsCount", st.comments("news", n.get("id")).size());
                return o;
            });
            for (String flag : new String[]{"displayCommentsCount", "displayViewsCount"}) {
                page.add(flag, st.object("news_display").get(flag));
            }
            return page;
        });

        s.get("/news/{id}", q -> {
            JsonObject n = st.find("news", q.param("id"));
            if (n == null) throw new StubServer.Fail(404, "no such news");
            JsonObject o = head(n), parts = new JsonObject();
            parts.add("part1", n.get("part1"));
            parts.add("part2", n.get("part2"));
            o.add("contentParts", parts);
            return ok(o);
        });

        // newest first: [{id, comment, time, user {id, fname}}]
        s.get("/news/{id}/comments", q -> {
            if (st.find("news", q.param("id")) == null) throw new StubServer.Fail(404, "no such news");
            JsonArray data = new JsonArray();
            for (JsonObject c : newestFirst(st.comments("news", q.param("id")))) data.add(st.commentJson(c));
            return ok(data);
        });

        // the comments module (tz.co.soka.comments, no auth) on a news item's comments, newest first:
        // {"comments": [{"comment": {id, comment, time, user {id, fname, sname}}}]}
        s.get("/api/news_comments/{id}", q -> {
            if (st.find("news", q.param("id")) == null) throw new StubServer.Fail(404, "no such news");
            JsonArray list = new JsonArray();
            for (JsonObject c : newestFirst(st.comments("news", q.param("id")))) {
                JsonObject json = st.commentJson(c), item = new JsonObject();
                String sname = Store.str(st.find("users", c.get("user")), "sname");
                json.getAsJsonObject("user").addProperty("sname", sname == null ? "" : sname);
                item.add("comment", json);
                list.add(item);
            }
            JsonObject o = new JsonObject();
            o.add("comments", list);
            return o;
        });

        // a comment sent by the module: form {user_id, comment}
        s.post("/api/news_comments/{id}", q -> {
            JsonObject n = st.find("news", q.param("id")), u = st.find("users", q.arg("user_id"));
            if (n == null) throw new StubServer.Fail(404, "no such news");
            if (u == null) throw new StubServer.Fail(404, "no user " + q.arg("user_id"));
            String content = q.arg("comment");
            if (content == null || content.trim().isEmpty()) throw new StubServer.Fail(422, "comment is required");
            st.addComment("news", n, u, content);
            JsonObject o = new JsonObject();
            o.addProperty("status", "ok");
            return o;
        });

        // one comment of the news item deleted by the module
        s.on("DELETE", "/api/news_comments/{id}/{commentId}", q -> {
            JsonArray all = st.list("comments");
            for (int i = 0; i < all.size(); i++) {
                JsonObject c = all.get(i).getAsJsonObject();
                if ("news".equals(Store.str(c, "target")) && q.param("id").equals(Store.str(c, "item"))
                        && q.param("commentId").equals(Store.str(c, "id"))) {
                    all.remove(i);
                    JsonObject o = new JsonObject();
                    o.addProperty("status", "ok");
                    return o;
                }
            }
            throw new StubServer.Fail(404, "no comment " + q.param("commentId") + " on news " + q.param("id"));
        });

        // /videos?page=N (from 0), newest first: [{id, title, link, videoId}]
        s.get("/videos", q -> page(newestFirst(st.list("videos")), q, v -> {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "title", "link", "videoId"}) o.add(k, v.get(k));
            return o;
        }));
    }

    /** {"status":"ok", currentPage (the page asked for), totalPages, nextPage (the page after it), data}. */
    private static JsonObject page(List<JsonObject> all, StubServer.Req q, Function<JsonObject, JsonObject> json) {
        int page = q.query("page") == null ? 0 : Integer.parseInt(q.query("page"));
        JsonArray data = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(all.size(), (page + 1) * PAGE_SIZE); i++) data.add(json.apply(all.get(i)));
        JsonObject o = ok(data);
        o.addProperty("currentPage", page);
        o.addProperty("totalPages", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        o.addProperty("nextPage", page + 1);
        return o;
    }

    /** {id, title, created_at, viewsCount, media [{media}]}. */
    private static JsonObject head(JsonObject n) {
        JsonObject o = new JsonObject();
        o.add("id", n.get("id"));
        o.add("title", n.get("title"));
        o.add("created_at", n.get("time"));
        o.add("viewsCount", n.get("views"));
        JsonArray media = new JsonArray();
        for (JsonElement path : n.getAsJsonArray("media")) {
            JsonObject m = new JsonObject();
            m.add("media", path);
            media.add(m);
        }
        o.add("media", media);
        return o;
    }

    private static boolean flag(JsonObject n, String key) {
        return n.has(key) && n.get(key).getAsBoolean();
    }

    /** By "time", newest first; ties by id, highest first. */
    private static List<JsonObject> newestFirst(JsonArray list) {
        return newestFirst(Store.items(list));
    }

    private static List<JsonObject> newestFirst(List<JsonObject> items) {
        items.sort(Comparator.comparing((JsonObject o) -> o.get("time").getAsString())
                .thenComparing(o -> o.get("id").getAsInt()).reversed());
        return items;
    }
}
