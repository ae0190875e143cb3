/*
 * Response wrapper holding one agent profile in Data, with ID-card number and images, gender,
 * working years, city, audit result and data state as public fields.
 */
package quasabex.yixu.com.yizugong.bean;

/**
 * 作用：经纪人信息
 */

public class AgentBean {
    public boolean Success;
    public String Message;

    public String Error;
    public AgentData Data;

    /**
     * Non-static inner class, so building one by hand needs an outer instance, as in bean.new
     * AgentData().
     */
    public class AgentData{
        public int Id;
        public String RealName;
        public int UserId;
        public String Avatar;
        public String IDCardNum;
        public int Gender;
        public int WorkingYears;
        public String Profiles;
        public String IDCardFront;

        public String IDCardBack;
        public int CityId;
        public int DataState;
        public int AuditResults;
    }

}
