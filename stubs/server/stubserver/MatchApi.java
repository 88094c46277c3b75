package stubserver;

/** The match screen's calls (issues 4 and 5): one match, predictions, lineups, past meetings, match comments, and the legacy reporting calls. */
final class MatchApi {

    private MatchApi() {
    }

    static void routes(StubServer s, Store st) {
    }
}
