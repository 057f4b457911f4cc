/*
 * Part of the REST backend stand-in (see Backend.java): household, tenants and invites (area L).
 */
package backend;

class HouseholdEndpoints {
    private final Backend b;

    HouseholdEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
    }
}
