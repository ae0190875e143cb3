package quasabex.yixu.com.yizugong.interfaces;

/**
 * Receives an item position together with whether its delete button (true) or its image (false)
 * was tapped.
 */
public interface AgreementInterface {
    void onClickInterface(int position, boolean isDelete);
}
