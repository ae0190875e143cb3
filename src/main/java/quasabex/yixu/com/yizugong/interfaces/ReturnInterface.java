package quasabex.yixu.com.yizugong.interfaces;

/**
 * Passes one integer to the implementer and returns nothing.
 */
public interface ReturnInterface {
    void orderDetail( int i);
}
