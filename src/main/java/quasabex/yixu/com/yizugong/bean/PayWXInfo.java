/*
 * Carries four payment-request strings in Data beside Message, Success and Error; WechatPayInfo
 * holds the same four plus noncestr and timestamp.
 */
package quasabex.yixu.com.yizugong.bean;

public class PayWXInfo {

    public Data Data;
    public String Message;
    public boolean Success;
    public String Error;

    public class Data {

        public String appid;
        public String partnerid;
        public String prepay_id;
        public String sign;
    }
}
