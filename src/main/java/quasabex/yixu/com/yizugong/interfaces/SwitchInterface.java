package quasabex.yixu.com.yizugong.interfaces;

/**
 * Passes two integers in one call, in the order i, then s.
 */
public interface SwitchInterface {
    void switchReturn( int i,int s);
}
