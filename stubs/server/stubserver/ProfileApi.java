package stubserver;

/** Profile and favourites (issue 9): the legacy teams list, notification items, recorded favourites. */
final class ProfileApi {

    private ProfileApi() {
    }

    static void routes(StubServer s, Store st) {
    }
}
