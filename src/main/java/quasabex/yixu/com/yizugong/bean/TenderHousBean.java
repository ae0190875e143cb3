/*
 * Carries a list of house rows for tenders; each row has a single Size and Price as doubles rather
 * than TenderListBean's min and max ranges.
 */
package quasabex.yixu.com.yizugong.bean;

import java.util.List;

public class TenderHousBean {

    public String Message;
    public boolean Success;
    public String Error;
    public List<TenderHousData> Data;

    public class TenderHousData {

        public int Id;
        public String Title;
        public String CreateTime;
        public double Size;
        public int HouseTypeId;
        public int HouseId;
        public double Price;
        public String AgentName;
        public int PriceType;
    }
}
