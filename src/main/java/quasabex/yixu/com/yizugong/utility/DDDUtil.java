/*
 * Declares an empty public class with no members.
 */
package quasabex.yixu.com.yizugong.utility;

public class DDDUtil {

}
