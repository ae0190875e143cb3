/*
 * Carries one request record in Data beside Message, Success and Error, holding paired minimum and
 * maximum bounds for size and price as doubles.
 */
package quasabex.yixu.com.yizugong.bean;

public class SolicitingDetailsBean {

    public SolicitingData Data;
    public String Message;
    public boolean Success;
    public String Error;

    public class SolicitingData {

        public int Id;
        public String Title;
        public String CreateTime;
        public int UserId;
        public int HouseTypeId;
        public String Labels;
        public int Intention;
        public int CityId;
        /**
         * Each min and max pair is stored exactly as received, and no code here relates one bound
         * to the other.
         */
        public double MinSize;
        public double MaxSize;
        public double MinPrice;
        public double MaxPrice;
        public int PriceType;
        public String Describe;
        public int TenderCount;
    }
}
