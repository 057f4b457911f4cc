/*
 * Part of the REST backend stand-in (see Backend.java): home services (area G).
 */
package backend;

class ServiceEndpoints {
    private final Backend b;

    ServiceEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
    }
}
