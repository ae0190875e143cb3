/*
 * Carries one OfficeData record, with three int fields and a Function string, beside Message,
 * Success and Error, without any logic.
 */
package quasabex.yixu.com.yizugong.bean;

public class OfficeBean {

    public OfficeData Data;
    public String Message;
    public boolean Success;
    public String Error;

    public class OfficeData {

        public int Redecorated;
        public int Current;
        public String Function;
        public int IsEmpty;
    }
}
