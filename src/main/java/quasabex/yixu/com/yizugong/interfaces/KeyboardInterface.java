/*
 * Callback that delivers a result code, an int named which, and text content.
 */
package quasabex.yixu.com.yizugong.interfaces;

public interface KeyboardInterface {
    void keyboardListen(int resultCode, int which, String content);
}
