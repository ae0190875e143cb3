/*
 * Response wrapper holding one factory record; unlike most beans here it has no Error field, and
 * it mixes int, double and boolean values for depth, storey, power and property.
 */
package quasabex.yixu.com.yizugong.bean;

/**
 * 作用：工厂bean类
 */

public class FactoryBean {
    public boolean Success;
    public String Message;

    public FactoryData Data;

    public class FactoryData{
        public int Deep;
        public int MaxPower;
        public double Storey;
        public int HouseId;
        public int Structure;

        public int IsEmpty;
        public String Function;
        public boolean IsProperty;
        public boolean IsIndustrialPower;
    }
}
