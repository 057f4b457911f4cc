/*
 * Part of the REST backend stand-in (see Backend.java): my profile and settings (area N).
 */
package backend;

class ProfileEndpoints {
    private final Backend b;

    ProfileEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
    }
}
