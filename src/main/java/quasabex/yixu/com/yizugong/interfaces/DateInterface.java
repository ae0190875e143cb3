package quasabex.yixu.com.yizugong.interfaces;

/**
 * Delivers a string value plus an integer to the implementer.
 */
public interface DateInterface {
    void returnDate(String s, int i);
}
