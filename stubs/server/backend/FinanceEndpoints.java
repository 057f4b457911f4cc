/*
 * Part of the REST backend stand-in (see Backend.java): finance and invoices (area O).
 */
package backend;

class FinanceEndpoints {
    private final Backend b;

    FinanceEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
    }
}
