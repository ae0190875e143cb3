/*
 * Response wrapper for a house listing, with private fields behind getters. Each HousingData row
 * carries display fields (cover, name, size, price, address, order price) plus an isCheck
 * selection state and an Intention value. Those two are the only fields with setters, so they are
 * the ones callers can change on a row. Labels, EnterpriseId, DataState and HouseId are public and
 * read directly.
 */
package quasabex.yixu.com.yizugong.bean;

import java.util.List;

public class HousingBean {
    private boolean Success;
    private String Message;
    private String Error;
    private List<HousingData> Data;

    public boolean isSuccess() {
        return Success;
    }

    public String getMessage() {
        return Message;
    }

    public String getError() {
        return Error;
    }

    public List<HousingData> getData() {
        return Data;
    }

    //房源列表
    public class HousingData{
        //是否选中 0是未选择，1是末选中状态，2是选中状态
        private int isCheck;
        private int Id;
        private int HouseTypeId;
        private String Cover;
        private String Name;

        /**
         * Size and price are Strings, while OrderPrice is a double, so arithmetic on them needs
         * parsing first.
         */
        private String HouseSize;
        private int PriceType;
        private String Address;
        private String Price;
        //标签
        public String Labels;

        //企业ID
        public int EnterpriseId;
        //有无预约
        private int Intention;
        //有无下架
        public int DataState;

        /**
         * HouseId sits beside Id with no accessor; the getters expose only Id.
         */
        public int HouseId;
        private double OrderPrice;

        public int getHouseTypeId() {
            return HouseTypeId;
        }

        public String getName() {
            return Name;
        }

        public String getCover() {
            return Cover;
        }

        public String getHouseSize() {
            return HouseSize;
        }

        public String getPrice() {
            return Price;
        }

        public int getPriceType() {
            return PriceType;
        }

        public double getOrderPrice() {
            return OrderPrice;
        }

        public int getIsCheck() {
            return isCheck;
        }

        public void setIsCheck(int isCheck) {
            this.isCheck = isCheck;
        }

        public String getAddress() {
            return Address;
        }

        public int getId() {
            return Id;
        }

        public int getIntention() {
            return Intention;
        }

        public void setIntention(int intention) {
            Intention = intention;
        }
    }

}
