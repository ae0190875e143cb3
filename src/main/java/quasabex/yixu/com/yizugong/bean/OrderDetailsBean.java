/*
 * Carries one order's detail record in Data beside Message, Success and Error; the class only
 * stores values and computes nothing.
 */
package quasabex.yixu.com.yizugong.bean;

public class OrderDetailsBean {

    public OrderDetailsData Data;
    public String Message;
    public boolean Success;
    public String Error;

    public class OrderDetailsData {

        public double Payments;
        public String CreateTime;
        public String HouseName;
        public String Address;
        public String Commission;
        public double HouseSize;
        public String Price;
        public int PriceType;
        public int HouseType;
        public int HostId;
        public String Agent;
        public int AgentId;
        public int UserId;
        public int OrderState;
        public int TradeType;
        public int HouseId;
        public double PayMethod;
        public boolean HostMarked;
        public boolean UserMarked;
        public boolean ContractUploaded;
        /**
         * OrderId is a long here but an int in MyOrderBean, so copying it across to that bean
         * needs an explicit narrowing cast.
         */
        public long OrderId;
    }
}
