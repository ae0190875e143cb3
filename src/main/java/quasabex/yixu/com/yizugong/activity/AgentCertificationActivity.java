/*
 * Lets a user fill in and submit an agent certification form that needs two ID card photos. Each
 * photo is picked from the gallery and uploaded at once, and the file name the server returns is
 * kept per slot; submitting requires both names. When the launch state is not 0, the existing
 * application is fetched first to fill the form, applyId, avatar, gender and city. All network
 * replies come back to one Handler keyed by message what, which also dismisses the shared progress
 * dialog. Submission posts to the apply or update endpoint depending on state.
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
import quasabex.yixu.com.yizugong.bean.AgentBean;
import quasabex.yixu.com.yizugong.network.HttpConfig;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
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
 * 经纪人认证：State 0 新申请，1 认证中、3 认证失败时先取回申请再修改；提交成功返回1001
 */
public class AgentCertificationActivity extends BaseActivity implements View.OnClickListener {

    EditText ed_agent_name, ed_agent_card, ed_agent_years, ed_agent_profiles;
    /**
     * Slot 0 is the front and slot 1 the back; the same index is used in cardNames, cardPaths, the
     * request code offset and the upload call.
     */
    SimpleDraweeView[] cardViews = new SimpleDraweeView[2];
    //身份证正面、反面：上传后的文件名，和选中的本地路径
    String[] cardNames = new String[2];
    String[] cardPaths = new String[2];
    /**
     * applyId is filled only by setData and sent only when state is not 0; cityId starts from the
     * saved "code" preference (310 if absent) and may be replaced by the fetched application.
     */
    int state, gender, applyId, cityId;
    String avatar, userId, token;
    UploadAgreementFileUtil uploadUtil;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is initialized before setContentView because the layout inflates SimpleDraweeView
        // widgets.
        Fresco.initialize(this);
        setContentView(R.layout.activity_agent_certification);
        Intent intent = getIntent();
        state = intent.getIntExtra("State", 0);
        avatar = intent.getStringExtra("Avatar");
        gender = intent.getIntExtra("gender", 0);
        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
        cityId = share.getInt("code", 310);
        // handler is a field initializer, so it runs at construction before onCreate and is
        // already non-null when handed to the uploader here.
        uploadUtil = new UploadAgreementFileUtil(token, userId, "Agent", handler, this);
        progressDialog = new ProgressDialog(this);

        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("经纪人认证");
        ed_agent_name = (EditText) findViewById(R.id.ed_agent_name);
        ed_agent_card = (EditText) findViewById(R.id.ed_agent_card);
        ed_agent_years = (EditText) findViewById(R.id.ed_agent_years);
        ed_agent_profiles = (EditText) findViewById(R.id.ed_agent_profiles);
        cardViews[0] = (SimpleDraweeView) findViewById(R.id.iv_card_front);
        cardViews[1] = (SimpleDraweeView) findViewById(R.id.iv_card_back);
        cardViews[0].setOnClickListener(this);
        cardViews[1].setOnClickListener(this);
        Button bt_agent_submit = (Button) findViewById(R.id.bt_agent_submit);
        bt_agent_submit.setOnClickListener(this);
        // The NAME extra only pre-fills the field; for state != 0 the fetched application
        // overwrites it when reply 2 arrives.
        String name = intent.getStringExtra("NAME");
        if (name != null) {
            ed_agent_name.setText(name);
        }
        // Loading the existing application is what sets applyId, which submitEvent needs to send
        // an Id to the update endpoint.
        if (state != 0) {
            progressDialog.show();
            OKHttpUtil.getUserHttp(HttpConfig.MY_URL + HttpConfig.AGENT_INFO, handler, 2, TimeUtil.getTime(), userId, token);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_return:
                finish();
                break;
            case R.id.iv_card_front:
                pickPhoto(0);
                break;
            case R.id.iv_card_back:
                pickPhoto(1);
                break;
            case R.id.bt_agent_submit:
                submitEvent();
                break;
        }
    }

    private void pickPhoto(int index) {
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The request code is 10 plus the slot, e.g. the back photo gives 11, and onActivityResult
        // subtracts 10 to recover it.
        startActivityForResult(pick, 10 + index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only codes 10 and 11 are photo picks; other codes, such as 1 from the login screen, fall
        // through untouched.
        if ((requestCode == 10 || requestCode == 11) && resultCode == RESULT_OK && data != null) {
            String path = PhotoUploadActivity.getImagePath(this, data.getData());
            if (path != null && new File(path).exists()) {
                // The local path is stored before uploading so setImage can show the local file
                // once the server confirms; on failure cardNames keeps its previous value.
                cardPaths[requestCode - 10] = path;
                progressDialog.show();
                // The slot index is passed along so the reply can say which slot it belongs to,
                // since setImage reads it back from msg.arg1.
                uploadUtil.updataFile(new File(path), requestCode - 10);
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
            // Every reply dismisses the dialog first, whichever request it answers, and msg.obj is
            // cast to the response body string.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            String content = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    ToastHandler.shortShowToast(AgentCertificationActivity.this, "网络连接异常，请检查网络");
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
                    // Only the first returned Path is kept, and it is the value later sent as
                    // IDCardFront or IDCardBack. An empty Data array leaves the slot unchanged
                    // with no message.
                    cardNames[index] = array.getJSONObject(0).getString("Path");
                    cardViews[index].setImageURI(Uri.parse("file://" + cardPaths[index]));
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
            // Parse errors or missing fields end in the catch below, which leaves the form as it
            // was without any message.
            AgentBean bean = new Gson().fromJson(content, AgentBean.class);
            if (bean.Success && bean.Data != null) {
                AgentBean.AgentData data = bean.Data;
                applyId = data.Id;
                ed_agent_name.setText(data.RealName);
                ed_agent_card.setText(data.IDCardNum);
                // The integer is shown as text, e.g. 5 becomes "5", so submitEvent can parse it
                // back.
                ed_agent_years.setText("" + data.WorkingYears);
                ed_agent_profiles.setText(data.Profiles);
                // A null Avatar keeps the value from the Intent, and a CityId of 0 keeps the
                // preference value.
                if (data.Avatar != null) {
                    avatar = data.Avatar;
                }
                gender = data.Gender;
                if (data.CityId != 0) {
                    cityId = data.CityId;
                }
                cardNames[0] = data.IDCardFront;
                cardNames[1] = data.IDCardBack;
                for (int i = 0; i < 2; i++) {
                    // Server-side names are shown via IMAGE_URL plus the name; a slot without a
                    // name keeps its empty view and will block submission.
                    if (cardNames[i] != null && !cardNames[i].equals("")) {
                        cardViews[i].setImageURI(Uri.parse(HttpConfig.IMAGE_URL + cardNames[i]));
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
        String name = ed_agent_name.getText().toString().trim();
        String card = ed_agent_card.getText().toString().trim();
        // Empty or non-numeric years are not rejected: "" or "abc" is submitted as 0.
        int years = 0;
        try {
            years = Integer.parseInt(ed_agent_years.getText().toString().trim());
        } catch (NumberFormatException e) {
        }
        if (name.equals("")) {
            ToastHandler.shortShowToast(this, "请输入真实姓名");
            return;
        }
        if (card.equals("")) {
            ToastHandler.shortShowToast(this, "请输入身份证号");
            return;
        }
        // Both photos must have finished uploading; a picked photo whose upload failed has a path
        // but no name and still blocks here.
        if (cardNames[0] == null || cardNames[0].equals("") || cardNames[1] == null || cardNames[1].equals("")) {
            ToastHandler.shortShowToast(this, "请上传身份证正反面照片");
            return;
        }
        String json = "";
        try {
            JSONObject obj = new JSONObject();
            if (state != 0) {
                obj.put("Id", applyId);
            }
            obj.put("RealName", name);
            // A missing avatar is sent as an empty string rather than left out.
            obj.put("Avatar", avatar == null ? "" : avatar);
            obj.put("Gender", gender);
            obj.put("IDCardNum", card);
            obj.put("WorkingYears", years);
            obj.put("Profiles", ed_agent_profiles.getText().toString().trim());
            obj.put("IDCardFront", cardNames[0]);
            obj.put("IDCardBack", cardNames[1]);
            obj.put("CityId", cityId);
            json = obj.toString();
        } catch (JSONException e) {
        }
        // State 0 posts a new application; any other state posts an update carrying the Id added
        // above.
        String url = HttpConfig.MY_URL + (state == 0 ? HttpConfig.APPLY_AGENT : HttpConfig.UPDATA_ADENT);
        progressDialog.show();
        OKHttpUtil.postUserHttp(url, json, handler, 3, TimeUtil.getTime(), userId, token);
    }

    private void submitResult(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            // The server message is shown for both success and failure; a body without Message,
            // Success or Error drops into the silent catch.
            ToastHandler.shortShowToast(this, obj.getString("Message"));
            if (obj.getBoolean("Success")) {
                // Result code 1001 tells the caller the submission succeeded, returning the
                // original Intent.
                setResult(1001, getIntent());
                finish();
            } else if (obj.getString("Error").equals("Token_Invalid")) {
                startActivityForResult(new Intent(this, LoginActivity.class), 1);
            }
        } catch (JSONException e) {
        }
    }
}
