/*
 * Carries a type code with a duration and a tick interval, both held as long values and fixed at
 * construction.
 */
package quasabex.yixu.com.yizugong.event;

public class TimeEvent {
    private long millisInFuture;
    private long countDownInterval;
    private int type;

    /**
     * The type comes first here, ahead of the two durations, which is the reverse of the field
     * declaration order.
     */
    public TimeEvent(int type,long millisInFuture,long countDownInterval){
        this.type=type;
        this.millisInFuture=millisInFuture;
        this.countDownInterval=countDownInterval;
    }

    public long getMillisInFuture() {
        return millisInFuture;
    }


    public long getCountDownInterval() {
        return countDownInterval;
    }

    public int getType() {
        return type;
    }
}
