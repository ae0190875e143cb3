/*
 * Carries one int type fixed at construction, the same shape as OneEvent and ThreeEvent.
 */
package quasabex.yixu.com.yizugong.event;

public class TwoEvent {
    private int type;

    public TwoEvent(int type){
        this.type=type;
    }
    public int getType() {
        return type;
    }
}
