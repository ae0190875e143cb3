/*
 * Carries a list of tender rows beside Message, Success and Error; each row holds size and price
 * ranges, an int Status, a TenderCount and an int isCheck.
 */
package quasabex.yixu.com.yizugong.bean;

import java.util.List;

public class TenderListBean {

    public String Message;
    public boolean Success;
    public String Error;
    public List<TenderData> Data;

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
        public int Status;
        public int TenderCount;
        public int isCheck;
    }
}
