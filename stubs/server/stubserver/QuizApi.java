package stubserver;

/** The quiz (issue 8): topics, questions, leaderboards, attempts. */
final class QuizApi {

    private QuizApi() {
    }

    static void routes(StubServer s, Store st) {
    }
}
