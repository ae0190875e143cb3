/*
 * Carries a list of payment records beside Message, Success and Error; each record keeps its
 * amount and time as strings, plus a name and an int PayType.
 */
package quasabex.yixu.com.yizugong.bean;

import java.util.List;

public class PayRecordBean {

    public String Message;
    public boolean Success;
    public String Error;
    public List<PayRecordData> Data;

    public class PayRecordData {

        public String Payments;
        public String PayTime;
        public String Name;
        public int PayType;
    }
}
