/*
 * Carries payment-request strings in Data, including noncestr and timestamp, which PayWXInfo
 * lacks, beside Message, Success and Error.
 */
package quasabex.yixu.com.yizugong.bean;

public class WechatPayInfo {

    public Data Data;
    public String Message;
    public boolean Success;
    public String Error;

    public class Data {

        public String appid;
        public String partnerid;
        public String prepay_id;
        public String sign;
        public String noncestr;
        public String timestamp;
    }
}
