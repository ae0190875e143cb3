/*
 * Response wrapper for account listings: a Success flag, Message and Error text, and a list of
 * payment-account entries in Data.
 */
package quasabex.yixu.com.yizugong.bean;

import java.util.List;

/**
 * 作用：我的账户
 */

public class AccountBean {
    public boolean Success;
    public String Message;

    public String Error;
    public List<AlipayData> Data;

    public static class AlipayData{
        public int Id;
        public String PayAccount;
        public String UserName;
        public int Type;
        public String CreateTime;
        public int state;
    }
}
