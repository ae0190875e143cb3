/*
 * Carries a result envelope with Message, Success and Error, plus a list of order rows in Data,
 * and has no logic.
 */
package quasabex.yixu.com.yizugong.bean;

import java.util.List;

public class MyOrderBean {

    public String Message;
    public boolean Success;
    public String Error;
    public List<MyOrderData> Data;

    /**
     * This is a non-static inner class, so each instance needs an enclosing MyOrderBean to be
     * created.
     */
    public class MyOrderData {

        public int OrderId;
        public String CreateTime;
        public String HouseName;
        public String Price;
        public int HouseType;
        public int HostId;
        public int UserId;
        public int AgentId;
        public String Cover;
        public int OrderState;
        public int OrderState2;
        public int PriceType;
    }
}
