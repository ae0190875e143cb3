/*
 * No-argument callback invoked whenever its holder signals a refresh event.
 */
package quasabex.yixu.com.yizugong.interfaces;

public interface OnRefreshListener {

    public void onRefreshEvent();
}
