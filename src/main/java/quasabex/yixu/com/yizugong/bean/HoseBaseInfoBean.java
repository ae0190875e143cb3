/*
 * Response wrapper for one house's base information: name, plus size, price and commission as
 * Strings, price type, intention, address, park, city, coordinates, agent contact, image list and
 * read count.
 */
package quasabex.yixu.com.yizugong.bean;

import java.util.List;

/**
 * 作用：房屋基础信息
 */

public class HoseBaseInfoBean {

    public boolean Success;
    public String Message;
    public String Error;
    public HoseBaseData Data;
    public class HoseBaseData{
        public int Id;
        public String Cover;
        public String CreateTime;
        //标签ID
        public String Labels;
        public String Name;

        public String HouseSize;
        public String Price;
        public int PriceType;
        public String Commission;
        //客户
        public int Intention;

        public String Introduce;
        public int UserId;
        public int EnterpriseId;
        public String Address;
        public int ParkId;

        public String ParkName;
        public int CityId;
        /**
         * Coordinates arrive as Strings here, while HousingDetailBean holds them as doubles, so
         * they need parsing before any numeric use.
         */
        public String Longitude;
        public String Latitude;
        public int HouseTypeId;

        public String AgentName;
        public String AgentMobile;
        public int AgentId;
        /**
         * ImageData is an inner class of the outer bean, not of HoseBaseData, and is distinct from
         * HousingDetailBean.ImageData.
         */
        public List<ImageData> Images;
        //点击量
        public int ReadTimes;
    }

    public class ImageData{
        public String FileName;
    }
}
