/*
 * Carries one user profile in Data beside Message, Success and Error; Birthday is kept as a
 * string, and Gender, CityId, UserType and PointsTimes are ints.
 */
package quasabex.yixu.com.yizugong.bean;

public class USerDataBean {

    public UserData Data;
    public String Message;
    public boolean Success;
    public String Error;

    public class UserData {

        public String Username;
        public String Mobile;
        public String Realname;
        public int Gender;
        public String Nickname;
        public String Avatar;
        public int CityId;
        public String Birthday;
        public String Signature;
        public int UserType;
        public int PointsTimes;
    }
}
