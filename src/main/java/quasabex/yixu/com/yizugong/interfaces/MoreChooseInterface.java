package quasabex.yixu.com.yizugong.interfaces;

/**
 * Carries two indexes plus a type code in one call.
 */
public interface MoreChooseInterface {
    void moreChangeType(int position, int i, int type);
}
