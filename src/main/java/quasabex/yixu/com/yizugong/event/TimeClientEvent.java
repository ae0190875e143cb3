/*
 * Immutable event posted on EventBus by TimeService: type 1 carries whole seconds left, and type 2
 * carries 0 at the end.
 */
package quasabex.yixu.com.yizugong.event;

/**
 * 倒计时的进度: type 1 计时中(time 为剩余秒数), 其他值 计时结束
 */
public class TimeClientEvent {
    private int type;
    private int time;

    public TimeClientEvent(int type, int time) {
        this.type = type;
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public int getTime() {
        return time;
    }
}
