/*
 * Response wrapper for a full house detail. A single HousingDetailData record carries listing,
 * transfer and trade terms, shop, land and factory attributes, agent contact, park, city,
 * coordinates, images, read count and intention.
 */
package quasabex.yixu.com.yizugong.bean;

import java.util.List;

/**
 * 作用：房屋基础信息
 */

public class HousingDetailBean {

    public boolean Success;
    public String Message;
    public String Error;
    public HousingDetailData Data;

    public class HousingDetailData {
        public String Labels;
        public String Transfer;
        public String Name;
        /**
         * Money is split across types: TransferFee is a double, while Price and Commission are
         * Strings.
         */
        public double TransferFee;

        public String Price;
        public int PriceType;
        public String Commission;
        public String HouseSize;
        public int TradeMode;

        public int Redecorated;
        public int HouseTypeId;
        public String Industry;
        /**
         * Storey is a float here but a double in FactoryBean.
         */
        public float Storey;
        public int IsBusiness;

        public int ShopFlavor;
        public String Address;
        public int UserId;
        public int EnterpriseId;
        public String SuitBusiness;

        public String AgentMobile;
        public int AgentId;
        public String AgentName;
        public int ParkId;
        public String ParkName;

        public int CityId;
        public int LandState;
        public boolean LandCard;
        public int LandNature;
        public String Function;

        public int ConfirmStatus;
        public boolean IsIndustrialPower;
        public int Structure;
        public int Current;
        public boolean IsProperty;

        public int IsEmpty;
        public int Deep;
        public int MaxPower;
        /**
         * Coordinates are doubles here, unlike the String pair in HoseBaseInfoBean.
         */
        public double Latitude;
        public double Longitude;

        public List<ImageData> Images;

        public String CreateTime;
        //点击量
        public int ReadTimes;
        public String Introduce;
        public int Intention;

    }

    /**
     * Holds one image file name; it is nested in the outer bean, so constructing it by hand needs
     * a HousingDetailBean instance.
     */
    public class ImageData {
        public String FileName;
    }
}
