/*
 * Integer constants: two width and height pairs (60 by 60 and 80 by 80), a distance, request codes
 * from 100010 upward, and small counts.
 */
package quasabex.yixu.com.yizugong.interfaces;

public interface MyIntegerConfig {
    int WIDTH = 60;
    int HEIGHT = 60;
    int WIDTH_1 = 80;
    int HEIGHT_1 = 80;
    int SIGN_DISTANCE = 2000;
    int ENTERPRISE_CODE = 100010;
    int PRAK_CODE = 100011;
    int REGISTERE_CODE = 100012;
    int APPOINT_RETURN_CODE = 100013;
    int HOME_NEW_NUM = 5;
    int PUBLISH_CODE = 100015;
    int LABELS_CODE = 100016;
    int HOUSE_CHAGE = 100017;
    int AGREEMENT_CODE = 100018;
    int PAY_PASSWORD = 100019;
    int RECHARGE_CODE = 100020;
    int SUCCESS_CODE = 100021;
    int CHECK_CODE = 100022;
    int ACCOUNT_CODE = 100022;
    int IMAGE_MAX_NUM = 8;
}
