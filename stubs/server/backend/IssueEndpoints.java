/*
 * Part of the REST backend stand-in (see Backend.java): issues (area F).
 */
package backend;

class IssueEndpoints {
    private final Backend b;

    IssueEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
    }
}
