/*
 * Part of the REST backend stand-in (see Backend.java): shop (area I).
 */
package backend;

class ShopEndpoints {
    private final Backend b;

    ShopEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
    }
}
