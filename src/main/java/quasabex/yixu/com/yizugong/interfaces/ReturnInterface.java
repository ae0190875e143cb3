package quasabex.yixu.com.yizugong.interfaces;

/**
 * Passes the position of the chosen item to the implementer.
 */
public interface ReturnInterface {
    void orderDetail(int position);
}
