package quasabex.yixu.com.yizugong.interfaces;

/**
 * Passes the option group (an index into MyConfig.strs) and the chosen option's index.
 */
public interface SwitchInterface {
    void switchReturn(int type, int index);
}
