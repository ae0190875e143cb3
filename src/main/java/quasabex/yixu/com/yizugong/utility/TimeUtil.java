package quasabex.yixu.com.yizugong.utility;

/**
 * The time stamp that goes with every request, and from which its sign is made.
 */
public class TimeUtil {

    public static String getTime() {
        return System.currentTimeMillis() + "";
    }
}
