/*
 * Carries a single public, mutable int code, the same shape as WechatEvent.
 */
package quasabex.yixu.com.yizugong.event;

public class WechatShareEvent {
    public int code;

    public WechatShareEvent(int code) {
        this.code = code;
    }
}
