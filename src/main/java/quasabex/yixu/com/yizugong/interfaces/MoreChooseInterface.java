package quasabex.yixu.com.yizugong.interfaces;

/**
 * Carries the chosen area, price and sort options in one call.
 */
public interface MoreChooseInterface {
    void moreChangeType(int areaType, int priceType, int sortType);
}
