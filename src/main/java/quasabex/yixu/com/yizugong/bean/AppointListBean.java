/*
 * Response wrapper listing appointment records; each AppointData carries the same kinds of house,
 * participant, processing and price fields as the detail bean, plus an Id.
 */
package quasabex.yixu.com.yizugong.bean;

import java.util.List;

/**
 * 作用：我的预约 约房bean
 */

public class AppointListBean {
    public boolean Success;
    public String Message;

    public String Error;
    public List<AppointData> Data;

    public class AppointData{
        public int Id;
        public String AgentMobile;
        public String UserMobile;
        public String HostMobile;
        public String HouseName;
        public String Cover;

        public String Address;
        public int HouseTypeId;
        public String SeeTime;
        /**
         * HouseSize is a double here, unlike the String in AppointDetailsBean, so the two records
         * can't be copied field for field.
         */
        public double HouseSize;
        public double Price;

        public int PriceType;
        public int Commission;
        public int Intention;
        public int UserId;
        public int HostId;
        public int AgentId;

        public int HouseId;
        public String HostName;
        public String UserName;
        public String AgentName;
        public String CreateTime;

        public String ProcessTime;
        public int ProcessState;
        public int Result;
        public double OrderPrice;
        public String Introduce;
    }
}
