/*
 * Part of the REST backend stand-in (see Backend.java): events, announcements and notifications (area D).
 */
package backend;

class EventEndpoints {
    private final Backend b;

    EventEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
    }
}
