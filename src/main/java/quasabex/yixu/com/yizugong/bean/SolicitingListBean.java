/*
 * Carries a list of request rows shaped like SolicitingDetailsBean's record, but with Address,
 * WantedId and isCheck in place of Intention and Describe.
 */
package quasabex.yixu.com.yizugong.bean;

import java.util.List;

public class SolicitingListBean {

    public String Message;
    public boolean Success;
    public String Error;
    public List<SolicitingData> Data;

    public class SolicitingData {

        public int Id;
        public String Title;
        public int HouseTypeId;
        public String Labels;
        public String CreateTime;
        public int UserId;
        public String Address;
        public int CityId;
        public double MinSize;
        public double MaxSize;
        public double MinPrice;
        public double MaxPrice;
        public int PriceType;
        public int TenderCount;
        public int WantedId;
        /**
         * isCheck is an int rather than a boolean, matching the int isCheck in StringBean and in
         * the tender beans.
         */
        public int isCheck;
    }
}
