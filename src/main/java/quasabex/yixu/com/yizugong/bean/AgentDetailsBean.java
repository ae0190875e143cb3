/*
 * Response wrapper for one agent's detail view: profile fields plus deal totals, deal price and
 * size, house and viewing counts, level, area and contact number.
 */
package quasabex.yixu.com.yizugong.bean;

/**
 * 作用：经纪人信息
 */

public class AgentDetailsBean {
    public boolean Success;
    public String Message;

    public String Error;
    public AgentDetailsData Data;

    public class AgentDetailsData{
        public int UserId;
        public String RealName;
        public String Avatar;
        public int Gender;
        public int WorkingYears;

        public int AgentType;
        public String IDCardNum;
        public String Profiles;
        public String CreateTime;
        public int CityId;

        /**
         * Deal size and deal price are doubles, while the house, viewing and deal totals are ints.
         */
        public double DealSize;
        public String ContactNumber;
        public double DealPrice;
        public int HouseTotal;
        public int SeeTotal;

        public int DealTotal;
        public int LevelId;
        public String Area;
    }
}
