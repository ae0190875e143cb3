/*
 * Lets a user fill in and submit an enterprise certification form: company name, legal person, ID
 * number, license code, license type, and three photos (ID front, ID back, business license). Each
 * photo is picked from the gallery and uploaded at once; the server-returned file name is stored
 * per slot, and submission requires all three. A nonzero launch state first fetches the existing
 * application to fill the form and applyId, then submission goes to the update endpoint instead of
 * the new-application one. All network replies come back to one Handler keyed by message what,
 * which also dismisses the shared progress dialog.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.EnterpriseApplyBean;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.interfaces.SwitchInterface;
import quasabex.yixu.com.yizugong.network.HttpConfig;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.MyUtils;
import quasabex.yixu.com.yizugong.utility.PopupWindowUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;
import quasabex.yixu.com.yizugong.utility.UploadAgreementFileUtil;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业管理员认证：State 0 新申请，1 认证中、3 认证失败时先取回申请再修改；提交成功返回1001
 */
public class EnterpriseCertificaActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The four text fields are each required by submitEvent before anything is sent.
     */
    EditText ed_enterprise_name, ed_corporation, ed_card_id, ed_license_code;
    TextView tv_license_type;
    /**
     * Root view used only to anchor the license type popup window.
     */
    View ll_enterprise_certifica;
    //身份证正面、反面、营业执照：上传后的文件名，和选中的本地路径
    SimpleDraweeView[] imageViews = new SimpleDraweeView[3];
    String[] imageNames = new String[3];
    String[] imagePaths = new String[3];
    //执照类型：MyConfig.licenseTypes 的下标
    int state, licenseType, applyId;
    String userId, token;
    UploadAgreementFileUtil uploadUtil;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is initialized before setContentView because the layout inflates SimpleDraweeView
        // widgets.
        Fresco.initialize(this);
        setContentView(R.layout.activity_enterprise_certifica);
        state = getIntent().getIntExtra("State", 0);
        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
        // handler is a field initializer, so it is already non-null here; "Enterprise" is the tag
        // passed to the uploader with the credentials.
        uploadUtil = new UploadAgreementFileUtil(token, userId, "Enterprise", handler, this);
        progressDialog = new ProgressDialog(this);

        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("企业认证");
        ll_enterprise_certifica = findViewById(R.id.ll_enterprise_certifica);
        ed_enterprise_name = (EditText) findViewById(R.id.ed_enterprise_name);
        ed_corporation = (EditText) findViewById(R.id.ed_corporation);
        ed_card_id = (EditText) findViewById(R.id.ed_card_id);
        ed_license_code = (EditText) findViewById(R.id.ed_license_code);
        tv_license_type = (TextView) findViewById(R.id.tv_license_type);
        // Shows the default type so the label matches the index that will be submitted.
        tv_license_type.setText(MyConfig.licenseTypes[licenseType]);
        tv_license_type.setOnClickListener(this);
        imageViews[0] = (SimpleDraweeView) findViewById(R.id.iv_card_front);
        imageViews[1] = (SimpleDraweeView) findViewById(R.id.iv_card_back);
        imageViews[2] = (SimpleDraweeView) findViewById(R.id.iv_license);
        for (SimpleDraweeView view : imageViews) {
            view.setOnClickListener(this);
        }
        Button bt_enterprise_submit = (Button) findViewById(R.id.bt_enterprise_submit);
        bt_enterprise_submit.setOnClickListener(this);
        // Loading the existing application sets applyId, which submitEvent sends as Id to the
        // update endpoint.
        if (state != 0) {
            progressDialog.show();
            OKHttpUtil.getUserHttp(HttpConfig.MY_URL + HttpConfig.QUERY_ENTERPRISE, handler, 2, TimeUtil.getTime(), userId, token);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_return:
                finish();
                break;
            case R.id.tv_license_type:
                // The popup is told the current index so it can mark it; the callback's type
                // argument is ignored and only the chosen index is kept, keeping label and value
                // in step.
                PopupWindowUtil.switchWindown("执照类型", MyUtils.dip2px(this, 150), MyConfig.LICENSE_TYPE, this,
                        ll_enterprise_certifica, licenseType, new SwitchInterface() {
                            @Override
                            public void switchReturn(int type, int index) {
                                licenseType = index;
                                tv_license_type.setText(MyConfig.licenseTypes[index]);
                            }
                        });
                break;
            case R.id.iv_card_front:
                pickPhoto(0);
                break;
            case R.id.iv_card_back:
                pickPhoto(1);
                break;
            case R.id.iv_license:
                pickPhoto(2);
                break;
            case R.id.bt_enterprise_submit:
                submitEvent();
                break;
        }
    }

    private void pickPhoto(int index) {
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The request code is 10 plus the slot, e.g. the license photo gives 12.
        startActivityForResult(pick, 10 + index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Decodes the slot; codes outside 10 to 12, such as 1 from the login screen, give an index
        // outside 0 to 2 and are ignored.
        int index = requestCode - 10;
        if (index >= 0 && index < 3 && resultCode == RESULT_OK && data != null) {
            String path = PhotoUploadActivity.getImagePath(this, data.getData());
            if (path != null && new File(path).exists()) {
                // The path is stored before upload so setImage can display the local file once the
                // server confirms it.
                imagePaths[index] = path;
                progressDialog.show();
                // The slot index travels with the upload so the reply can be matched to a slot,
                // which setImage reads from msg.arg1.
                uploadUtil.updataFile(new File(path), index);
            } else {
                ToastHandler.shortShowToast(this, "无法读取该图片");
            }
        }
    }

    /**
     * what：0 网络失败，1 图片上传（arg1 为图片序号），2 已有申请，3 提交结果
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply dismisses the dialog first, whichever request it answers.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            String content = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    ToastHandler.shortShowToast(EnterpriseCertificaActivity.this, "网络连接异常，请检查网络");
                    break;
                case 1:
                    setImage(content, msg.arg1);
                    break;
                case 2:
                    setData(content);
                    break;
                case 3:
                    submitResult(content);
                    break;
            }
        }
    };

    private void setImage(String content, int index) {
        try {
            JSONObject obj = new JSONObject(content);
            if (obj.getBoolean("Success")) {
                JSONArray array = obj.getJSONArray("Data");
                if (array.length() > 0) {
                    // Only the first Path is kept and becomes the name sent at submission; an
                    // empty Data array leaves the slot as it was with no message.
                    imageNames[index] = array.getJSONObject(0).getString("Path");
                    imageViews[index].setImageURI(Uri.parse("file://" + imagePaths[index]));
                }
            } else {
                ToastHandler.shortShowToast(this, obj.getString("Message"));
            }
        } catch (JSONException e) {
            ToastHandler.shortShowToast(this, "图片上传失败");
        }
    }

    private void setData(String content) {
        try {
            // Parse errors or missing fields fall into the catch below, which leaves the form
            // unchanged and shows nothing.
            EnterpriseApplyBean bean = new Gson().fromJson(content, EnterpriseApplyBean.class);
            if (bean.Success && bean.Data != null) {
                EnterpriseApplyBean.EnterpriseApplyData data = bean.Data;
                applyId = data.Id;
                ed_enterprise_name.setText(data.Name);
                ed_corporation.setText(data.Corporation);
                ed_card_id.setText(data.CardId);
                ed_license_code.setText(data.LicenseCode);
                // The range check stops an unknown server value from indexing past licenseTypes;
                // e.g. with 3 types, a value of 5 keeps the current selection.
                if (data.LicenseType >= 0 && data.LicenseType < MyConfig.licenseTypes.length) {
                    licenseType = data.LicenseType;
                    tv_license_type.setText(MyConfig.licenseTypes[licenseType]);
                }
                imageNames[0] = data.IDCardFront;
                imageNames[1] = data.IDCardBack;
                imageNames[2] = data.LicenseImg;
                for (int i = 0; i < 3; i++) {
                    // Names from the server are shown via IMAGE_URL plus the name; an empty slot
                    // keeps its blank view and will block submission.
                    if (imageNames[i] != null && !imageNames[i].equals("")) {
                        imageViews[i].setImageURI(Uri.parse(HttpConfig.IMAGE_URL + imageNames[i]));
                    }
                }
            } else if ("Token_Invalid".equals(bean.Error)) {
                startActivityForResult(new Intent(this, LoginActivity.class), 1);
            } else {
                ToastHandler.shortShowToast(this, bean.Message);
            }
        } catch (Exception e) {
        }
    }

    private void submitEvent() {
        String name = ed_enterprise_name.getText().toString().trim();
        String corporation = ed_corporation.getText().toString().trim();
        String cardId = ed_card_id.getText().toString().trim();
        String licenseCode = ed_license_code.getText().toString().trim();
        if (name.equals("")) {
            ToastHandler.shortShowToast(this, "请输入企业名称");
            return;
        }
        if (corporation.equals("")) {
            ToastHandler.shortShowToast(this, "请输入法人姓名");
            return;
        }
        if (cardId.equals("")) {
            ToastHandler.shortShowToast(this, "请输入法人身份证号");
            return;
        }
        if (licenseCode.equals("")) {
            ToastHandler.shortShowToast(this, "请输入营业执照号");
            return;
        }
        // All three slots need a server name; a photo that was picked but whose upload failed
        // still counts as missing.
        for (String imageName : imageNames) {
            if (imageName == null || imageName.equals("")) {
                ToastHandler.shortShowToast(this, "请上传身份证正反面和营业执照照片");
                return;
            }
        }
        String json = "";
        try {
            JSONObject obj = new JSONObject();
            if (state != 0) {
                obj.put("Id", applyId);
            }
            obj.put("Name", name);
            // The index is sent as is, so its meaning depends on the order of
            // MyConfig.licenseTypes.
            obj.put("LicenseType", licenseType);
            obj.put("Corporation", corporation);
            obj.put("CardId", cardId);
            obj.put("LicenseCode", licenseCode);
            obj.put("IDCardFront", imageNames[0]);
            obj.put("IDCardBack", imageNames[1]);
            obj.put("LicenseImg", imageNames[2]);
            json = obj.toString();
        } catch (JSONException e) {
        }
        // State 0 creates a new application; any other state updates the one whose Id was added
        // above.
        String url = HttpConfig.MY_URL + (state == 0 ? HttpConfig.ENTERPRISE_CERTIFICA : HttpConfig.UPDATA_ENTERPRISE_CERTIFICA);
        progressDialog.show();
        OKHttpUtil.postUserHttp(url, json, handler, 3, TimeUtil.getTime(), userId, token);
    }

    private void submitResult(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            // The server message is shown whether or not the call succeeded; a body lacking these
            // keys is swallowed by the catch.
            ToastHandler.shortShowToast(this, obj.getString("Message"));
            if (obj.getBoolean("Success")) {
                // Result code 1001 signals a successful submission to the caller.
                setResult(1001, getIntent());
                finish();
            } else if (obj.getString("Error").equals("Token_Invalid")) {
                startActivityForResult(new Intent(this, LoginActivity.class), 1);
            }
        } catch (JSONException e) {
        }
    }
}
