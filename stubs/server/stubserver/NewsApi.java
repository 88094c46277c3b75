package stubserver;

/** News and videos (issue 7): news lists, an article, its comments, posted comments, videos. */
final class NewsApi {

    private NewsApi() {
    }

    static void routes(StubServer s, Store st) {
    }
}
