/*
 * Part of the REST backend stand-in (see Backend.java): discover: business listings and deals (area J).
 */
package backend;

class DiscoverEndpoints {
    private final Backend b;

    DiscoverEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
    }
}
