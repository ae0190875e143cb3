/*
 * Carries one tender record in Data beside Message, Success and Error; it repeats every
 * TenderListBean row field and adds UpdateTime, ReleaseTime, AgentName and AgentMobile.
 */
package quasabex.yixu.com.yizugong.bean;

public class TenderBean {

    public TenderData Data;
    public String Message;
    public boolean Success;
    public String Error;

    public class TenderData {

        public int Id;
        public String Title;
        public int HouseTypeId;
        public double MinSize;
        public double MaxSize;
        public double MinPrice;
        public double MaxPrice;
        public int PriceType;
        public int Intention;
        public String Address;
        public String CreateTime;
        /**
         * All three time fields are plain strings, so any date comparison must parse them first.
         */
        public String UpdateTime;
        public String ReleaseTime;
        public String AgentName;
        public String AgentMobile;
        public int Status;
        public int TenderCount;
        public int isCheck;
    }
}
