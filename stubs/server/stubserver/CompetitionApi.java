package stubserver;

/** Competitions and teams (issue 6): stages, standings, top scorers, teams, players. */
final class CompetitionApi {

    private CompetitionApi() {
    }

    static void routes(StubServer s, Store st) {
    }
}
