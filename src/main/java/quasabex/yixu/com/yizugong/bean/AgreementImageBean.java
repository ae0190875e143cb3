/*
 * Response wrapper listing agreement image entries.
 */
package quasabex.yixu.com.yizugong.bean;

import java.util.List;

/**
 * 作用：现场图片BEAN
 */

public class AgreementImageBean {
    public boolean Success;
    public String Message;
    public String Error;
    public List<AgreementImageData> Data;

    /**
     * Static, so entries can be created without an outer bean; UploadAgreementAdapter prefers
     * localPath over FileName.
     */
    public static class AgreementImageData{
        public String FileName;
        public String localPath;
    }

}
