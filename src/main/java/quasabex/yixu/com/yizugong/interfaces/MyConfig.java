/*
 * Shared constants: preference key names, option label arrays, and the integer positions that pick
 * those arrays out of the two outer arrays strs and multipleStr. A caller turns a stored pair of
 * ints into text as strs[group][choice] or multipleStr[group][choice]. The group constants only
 * work while the outer arrays keep their order.
 */
package quasabex.yixu.com.yizugong.interfaces;

public interface MyConfig {

    /**
     * Position of housingTypes within strs.
     */
    int HOUSING_TYPE = 9;
    String NICK = "Nickname";
    String HOUSING_TYPE_NAME = "HousingType";
    String CITY_CODE_NAME = "CityCode";
    /**
     * Position of rentSell within strs.
     */
    int RENT_SELL = 13;
    int SHOP_STATE = 10;
    int MULTIPLE_CODE = 10;
    String USER_ID = "UserId";
    String TOKEN = "Token";
    String AVATAR = "Avatar";
    String USER_NAME = "Username";
    String USER_PASSWORD = "UserPassword";
    String USER_TYPE = "UserType";
    String TAG = "lhb";
    int PRICE_INDEX = 0;
    int INTENTION_INDEX = 1;
    int STRUCTURE_INDEX = 2;
    int VACANCY_INDEX = 3;
    int PROVIDE_INDEX = 4;
    int DECORATE_INDEX = 5;
    /**
     * Position of licenseTypes within strs.
     */
    int LICENSE_TYPE = 12;

    //用户配置
    String WX_APP_ID = "YOUR_WX_APP_ID"; // appid
    String USER_CONFIG = "user_config";
    /**
     * Position of genderType within strs, so strs[14][0] gives the first gender label.
     */
    int genderIndex = 14;

    String SHARE_URL = "http://www.rental-app.example/app/download";
    //租金类型
    String[] priceTypes = {"元/月", "元/年", "元/㎡/月", "元/㎡/天", "元/㎡/年"};
    //意向类型
    String[] intentionType = {"转让", "出租", "出售",};
    //结构类型
    String[] structureTypes = {"轻钢结构", "重钢结构", "砖混结构"};
    //空置时间
    String[] vacancyTimes = {"当前空置", "一个月后空置", "两个月后空置", "三个月后空置", "四个月后空置", "五个月后空置", "六个月后空置",};
    //提供
    String[] provideType = {"不提供佣金", "0.5个月佣金", "一个月佣金", "两个月佣金"};
    String[] decorateType = {"毛胚", "简装", "精装", "豪装"};
    //土地
    //土地性质
    String[] landNature = {"工业用地", "商业用地", "仓储物流用地", "农业用地"};
    //通平情况
    String[] landState = {"三通一平", "七通一平", "九通一平", "其他"};
    //土地权限
    String[] landModel = {"出租", "出售"};
    //房产类型
    String[] housingTypes = {"厂房", "仓储", "办公", "商铺", "土地", "园区"};
    //商铺类型
    String[] shopState = {"经营中", "空置中", "新铺"};
    //商铺特征
    String[] shopFeatures = {"园商铺", "写字楼底商", "商业综合体", "社区商铺", "临街商铺", "商场市场商铺", "地铁景点商铺", "工业区商铺",};
    //执照类型
    String[] licenseTypes = {"三证", "三证合一"};
    String[] rentSell = {"出租", "出售"};
    //判断性别  0 男  1 女
    String[] genderType = {"男", "女"};
    String[] solicitingInte = {"转让", "租赁", "买卖"};
    String[] solicitingrentSell = {"租赁", "买卖"};
    /**
     * Position here is the group number: priceTypes is 0, through decorateType at 5, landNature 6,
     * landState 7, landModel 8, housingTypes 9, shopState 10, shopFeatures 11, licenseTypes 12,
     * rentSell 13, genderType 14, solicitingInte 15 and solicitingrentSell 16. These match the
     * index constants, so inserting an array shifts every later constant.
     */
    String[][] strs = {priceTypes, intentionType, structureTypes, vacancyTimes,
            provideType, decorateType, landNature, landState, landModel, housingTypes, shopState, shopFeatures, licenseTypes, rentSell, genderType, solicitingInte, solicitingrentSell};
    /**
     * Titles in the same order as multipleStr, so multipleName[i] labels multipleStr[i].
     */
    String[] multipleName = {"功能", "转让条件", "适合经营"};
    String[] functionType = {"孵化", "办公", "仓储", "科研", "生产"};
    String[] attachedConditions = {"附带设备转让", "附带物品转让"};
    String[] suitableBusiness = {"酒楼餐饮", "美容美发", "服饰鞋包", "休闲娱乐", "百货超市", "生活服务", "电子通讯", "汽车美容", "医药保健", "家居建材", "教育培训", "空铺转让", "旅馆宾馆", "其他行业"};
    /**
     * Indexed by FUNCTION_TYPE 0, CONDITIONS_TYPE 1 and BUSINESS_TYPE 2; for example
     * multipleStr[BUSINESS_TYPE][0] is the first suitableBusiness entry.
     */
    String[][] multipleStr = {functionType, attachedConditions, suitableBusiness};

    int FUNCTION_TYPE = 0;
    int CONDITIONS_TYPE = 1;
    int BUSINESS_TYPE = 2;
    int num = 9;

    /**
     * Position of shopFeatures within strs.
     */
    int FEATURES_TYPE = 11;
    int GEOCODE_RESULT = 11;

    String EASHTECH_API_SIGN_PRIVATE_KEY = "YOUR_API_SIGN_PRIVATE_KEY";
    String submitsource = "3";

    //土地性质
    int LAND_NATURE = 6;
    //通平情况
    int LAND_STATE = 7;
    //土地权限
    int LAND_MODEL = 8;
    //招商意向
    int SOLICITING_INT = 15;
    //租赁买卖
    int SOLICITING_RE = 16;

}
