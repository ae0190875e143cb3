package quasabex.yixu.com.yizugong.interfaces;

/**
 * Receives an item position together with its new checked state.
 */
public interface AgreementInterface {
    void onClickInterface(int positions, boolean check);
}
