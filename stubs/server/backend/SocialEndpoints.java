/*
 * Part of the REST backend stand-in (see Backend.java): timeline and social (area C): feed, discussions, posts, likes, comments, reports.
 */
package backend;

class SocialEndpoints {
    private final Backend b;

    SocialEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
    }
}
