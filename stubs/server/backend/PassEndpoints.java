/*
 * Part of the REST backend stand-in (see Backend.java): gate, beach and entry passes, QR codes, identity badge (area K).
 */
package backend;

class PassEndpoints {
    private final Backend b;

    PassEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
    }
}
