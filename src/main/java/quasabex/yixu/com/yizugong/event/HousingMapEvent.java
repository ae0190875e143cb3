/*
 * Carries the same filter values as HousingListEvent plus a longitude and latitude pair, all fixed
 * at construction and exposed only through getters. The zero initializers on the filter fields are
 * always replaced by the single constructor.
 */
package quasabex.yixu.com.yizugong.event;

public class HousingMapEvent {
    private int housingType=0;
    private int intentionType=0;
    private int cityCode=0;
    private int priceType=0;
    private int area=0;
    private int sortCondition=0;
    private int fragmentType;
    private double longitude;
    private double latitude;
    private String lable;


    /**
     * Longitude comes before latitude in the parameter list even though the body assigns latitude
     * first. The assignment order has no effect, but swapping the two arguments at a call site
     * would silently swap the coordinates.
     */
    public HousingMapEvent(int fragmentType, int housingType,int intentionType,int cityCode,int priceType,int area,int sortCondition,double longitude,double latitude,String lable) {
        this.fragmentType=fragmentType;
        this.housingType=housingType;
        this.intentionType=intentionType;
        this.cityCode=cityCode;
        this.priceType=priceType;
        this.area=area;
        this.sortCondition=sortCondition;
        this.latitude=latitude;
        this.longitude=longitude;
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
    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLable() {
        return lable;
    }
}
