/*
 * Part of the REST backend stand-in (see Backend.java): communities, units and property (area B).
 */
package backend;

class CommunityEndpoints {
    private final Backend b;

    CommunityEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
    }
}
