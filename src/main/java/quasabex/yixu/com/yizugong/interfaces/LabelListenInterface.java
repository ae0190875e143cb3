/*
 * Single-method callback that hands the implementer one int position.
 */
package quasabex.yixu.com.yizugong.interfaces;

public interface LabelListenInterface {
    void onLabelListen(int position);
}
