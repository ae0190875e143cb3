/*
 * Bundles a set of list filter values into one event object. The constructor fills every field and
 * only getters follow, so values are fixed once built. The zero initializers are always
 * overwritten by the single constructor.
 */
package quasabex.yixu.com.yizugong.event;

public class HousingListEvent {
    private int housingType=0;
    private int intentionType=0;
    private int cityCode=0;
    private int priceType=0;
    private int area=0;
    private int sortCondition=0;
    private int fragmentType;
    /**
     * lable is stored exactly as passed and may be null; every other field is a primitive.
     */
    private String lable;


    /**
     * Parameter order differs from field order, with fragmentType first and lable last, so callers
     * must follow this signature rather than the field list.
     */
    public HousingListEvent(int fragmentType, int housingType,int intentionType,int cityCode,int priceType,int area,int sortCondition,String lable) {
        this.fragmentType=fragmentType;
        this.housingType=housingType;
        this.intentionType=intentionType;
        this.cityCode=cityCode;
        this.priceType=priceType;
        this.area=area;
        this.sortCondition=sortCondition;
        this.lable=lable;
    }


    public int getFragmentType() {
        return fragmentType;
    }

    public int getHousingType() {
        return housingType;
    }

    public int getIntentionType() {
        return intentionType;
    }

    public int getCityCode() {
        return cityCode;
    }

    public int getPriceType() {
        return priceType;
    }

    public int getSortCondition() {
        return sortCondition;
    }

    public int getArea() {
        return area;
    }

    public String getLable() {
        return lable;
    }
}
