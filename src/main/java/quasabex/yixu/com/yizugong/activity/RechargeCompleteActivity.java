/*
 * Declares an empty class that has no members or behaviour.
 */
package quasabex.yixu.com.yizugong.activity;

public class RechargeCompleteActivity {
}
