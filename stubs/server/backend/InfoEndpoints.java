/*
 * Part of the REST backend stand-in (see Backend.java): community information and support (area Q).
 */
package backend;

class InfoEndpoints {
    private final Backend b;

    InfoEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
    }
}
