/*
 * Part of the REST backend stand-in (see Backend.java): referral programme (area P).
 */
package backend;

class ReferralEndpoints {
    private final Backend b;

    ReferralEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
    }
}
