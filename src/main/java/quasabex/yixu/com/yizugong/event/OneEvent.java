/*
 * Carries one int type, set at construction and read through getType.
 */
package quasabex.yixu.com.yizugong.event;

public class OneEvent {
    private int type;

    public OneEvent(int type){
        this.type=type;
    }
    public int getType() {
        return type;
    }
}
