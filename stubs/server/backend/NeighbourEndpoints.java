/*
 * Part of the REST backend stand-in (see Backend.java): neighbours and messaging (area M).
 */
package backend;

class NeighbourEndpoints {
    private final Backend b;

    NeighbourEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
    }
}
