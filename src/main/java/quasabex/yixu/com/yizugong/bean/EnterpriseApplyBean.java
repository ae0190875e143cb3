/*
 * Response wrapper holding one enterprise application: name, license type, code and image,
 * Corporation and CardId strings, ID-card images and the audit result.
 */
package quasabex.yixu.com.yizugong.bean;

public class EnterpriseApplyBean {
    public boolean Success;
    public String Message;

    public String Error;
    public EnterpriseApplyData Data;

    public class EnterpriseApplyData{
        public int Id;
        public String Name;
        public int LicenseType;
        public String Corporation;
        public String CardId;

        public String LicenseCode;
        public String IDCardFront;
        public String IDCardBack;
        public String LicenseImg;
        public int AuditResults;
    }
}
