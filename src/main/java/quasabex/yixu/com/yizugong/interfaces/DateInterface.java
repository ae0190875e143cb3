package quasabex.yixu.com.yizugong.interfaces;

/**
 * Delivers a chosen date as text (yyyy-M-d) and as the number yyyyMMdd.
 */
public interface DateInterface {
    void returnDate(String date, int dateNumber);
}
