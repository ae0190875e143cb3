/*
 * Carries one shop record beside Message, Success and Error; its Transfer and TransferFee are
 * strings, while ShopFlavor and IsBusiness are ints.
 */
package quasabex.yixu.com.yizugong.bean;

public class ShopBean {

    public ShopData Data;
    public String Message;
    public boolean Success;
    public String Error;

    public class ShopData {

        public int ShopFlavor;
        public String Industry;
        public String SuitBusiness;
        public String Transfer;
        public String TransferFee;
        public int IsBusiness;
    }
}
