/*
 * Response wrapper holding one appointment record: house summary and cover, viewing time, the
 * user, host and agent with their mobile numbers, processing state and result, order price and
 * coordinates.
 */
package quasabex.yixu.com.yizugong.bean;

/**
 * 作用：预约详情
 */

public class AppointDetailsBean {
    public boolean Success;
    public String Message;

    public String Error;
    public AppointData Data;

    public class AppointData{
        public String Cover;
        public String Address;
        public String SeeTime;
        public String Introduce;

        public int UserId;
        public String UserName;
        public String UserMobile;
        public String HouseName;
        public int HouseId;

        public int HouseTypeId;
        /**
         * HouseSize stays a String here although AppointListBean types it as a double, while Price
         * and OrderPrice are doubles in both.
         */
        public String HouseSize;
        public double Price;
        public int  PriceType;
        public int Commission;

        public int HostId;
        public String HostName;
        public String HostMobile;
        public int AgentId;
        public int Intention;

        public int ProcessState;
        public String AgentName;
        public String AgentMobile;
        public int Result;
        public double OrderPrice;

        public String ProcessTime;
        public String CreateTime;
        public double Latitude;   //坐标
        public double Longitude;  //坐标
    }
}
