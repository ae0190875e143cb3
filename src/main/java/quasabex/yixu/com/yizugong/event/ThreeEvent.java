/*
 * Carries one int type fixed at construction, the same shape as OneEvent and TwoEvent.
 */
package quasabex.yixu.com.yizugong.event;

public class ThreeEvent {
    private int type;

    public ThreeEvent(int type){
        this.type=type;
    }
    public int getType() {
        return type;
    }
}
