/*
 * Shared keys, request codes and fixed values. The string constants serve as map, intent or
 * preference keys. The ints from 1001 to 1008 serve as request codes, and IDCARD holds a
 * validation regular expression.
 */
package quasabex.yixu.com.yizugong.interfaces;

public interface MyCityConfig {
    String CODE = "code";
    String ID = "Id";
    int NO_LOOK = 1004;
    int AREA_ACTIVITY = 1003;
    int USER_INFO = 1006;
    int CITY_ACTIVITY = 1002;
    int LOGING_CODE = 1001;
    int AGENT_CODE = 1008;
    int SETING_CODE = 1007;

    String CITYCODE = "cityCode";
    String HOST_ID = "HostId";
    String STRLIST = "ArrayList";
    String CITY = "city";
    String HINT_STR = "返回数据将无法保存，确定要退出吗";
    String PHONE_NUM = "PhoneNum";
    String VERSIONID = "VersionId";
    String LEVEL = "level";
    String ENTERPRISEID = "EnterpriseId";
    String AGENT = "isAgent";
    String AVATAR = "Avatar";
    String LABEL_TIME = "2015-09-01 12:00:00";
    String INTENTION = "Intention";
    String MINSIZE = "MinSize";
    String MINPRICE = "MinPrice";
    String MAXSIZE = "MaxSize";
    String MAXPRICE = "MaxPrice";
    String COLLECTION = "AlreadyExist";
    String PRICETYPE = "PriceType";
    String NAME = "NAME";

    String TIME = "Time";
    String LONGITUDE = "longitude";
    String LATITUDE = "latitude";
    String TYPE = "Type";
    String STATE = "State";
    String ERROR = "Token_Invalid";

    String DESCRIBE = "Describe";
    String LABELS_TEXT = "LabelseText";
    String LABELS = "Labels";
    String REASON = "Reason";
    String BIRTHDAY = "birthDay";
    String ROLE_TYPE = "roleType";
    String GENDER = "gender";
    String USER_NAME = "userName";
    /**
     * Matches 18 characters: two digits (the first 1–6, the second 0–7), four digits, a year
     * starting 19 or 20, a month 01–12, a day 01–31, three digits, and a final digit or X/x.
     */
    String IDCARD = "^([1-6][0-7])\\d{4}(19|20)\\d{2}((0[1-9])|(1[0-2]))((0[1-9])|([1-2]\\d)|(3[01]))\\d{3}[\\dXx]$";

    int CITY_CODE = 3;
    int PAGE_SIZE = 10;

    /**
     * Takes 1005, the one value left unused among the codes declared above.
     */
    int INDUSTRY = 1005;
}
