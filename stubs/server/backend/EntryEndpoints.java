/*
 * Part of the REST backend stand-in (see Backend.java): entry and account (issue: area A): guest public area, forgot password/username, districts, community details, invite codes, complete profile.
 */
package backend;

class EntryEndpoints {
    private final Backend b;

    EntryEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
    }
}
