/*
 * Carries one public int code that the constructor sets and that stays writable afterwards.
 */
package quasabex.yixu.com.yizugong.event;

public class WechatEvent {
    public int code;

    public WechatEvent(int code) {
        this.code = code;
    }
}
