/*
 * Part of the REST backend stand-in (see Backend.java): requests and permissions (area H).
 */
package backend;

class RequestEndpoints {
    private final Backend b;

    RequestEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
    }
}
