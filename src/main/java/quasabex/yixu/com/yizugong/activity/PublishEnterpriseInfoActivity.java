/*
 * Creates an enterprise from a typed name and moves on with its new id. The name is posted as a
 * Name field with what 1, and on success the handler passes Data, the new id, to nextStep. With
 * State 1, nextStep posts a rebind of house Id to that enterprise as what 2; when that succeeds,
 * the screen shows the server message and closes. Otherwise nextStep opens the house or park
 * publishing screen. A Token_Invalid error opens LoginActivity, and onActivityResult reloads
 * userId and token so the next tap sends fresh credentials.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.network.HttpConfig;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增工商注册（企业），再像选择企业一样继续发布房源，或（State 1）改绑房源的企业
 */
public class PublishEnterpriseInfoActivity extends BaseActivity {

    EditText ed_enterprise_name;
    /**
     * Intent extras are read once in onCreate; each defaults to 0 when absent.
     */
    int publishType, state, houseid;
    /**
     * name is kept in a field so nextStep can pass it on after the reply arrives.
     */
    String userId, token, name;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_enterprise);
        Intent intent = getIntent();
        publishType = intent.getIntExtra("HousingType", 0);
        state = intent.getIntExtra("State", 0);
        houseid = intent.getIntExtra("Id", 0);
        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
        progressDialog = new ProgressDialog(this);

        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("添加企业信息");
        ed_enterprise_name = (EditText) findViewById(R.id.ed_enterprise_name);
        Button bt_enterprise_next = (Button) findViewById(R.id.bt_enterprise_next);
        bt_enterprise_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishEvent();
            }
        });
    }

    private void publishEvent() {
        // The name is trimmed, so a name of only spaces counts as empty.
        name = ed_enterprise_name.getText().toString().trim();
        if (name.equals("")) {
            ToastHandler.shortShowToast(this, "请输入企业名称");
            return;
        }
        String json = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("Name", name);
            json = obj.toString();
        } catch (JSONException e) {
        }
        progressDialog.show();
        OKHttpUtil.postUserHttp(HttpConfig.MY_URL + HttpConfig.PUBLISH_ENTERPRISE, json, handler, 1,
                TimeUtil.getTime(), userId, token);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // what 0 is OKHttpUtil's failure code, and msg.obj then holds error text rather than
            // JSON, so the handler returns before parsing.
            if (msg.what == 0) {
                ToastHandler.shortShowToast(PublishEnterpriseInfoActivity.this, "网络连接异常，请检查网络");
                return;
            }
            try {
                JSONObject obj = new JSONObject((String) msg.obj);
                if (obj.getBoolean("Success")) {
                    // what 1 is the creation reply; any other successful reply here is the what 2
                    // rebind reply.
                    if (msg.what == 1) {
                        nextStep(obj.getInt("Data"));
                    } else {
                        ToastHandler.shortShowToast(PublishEnterpriseInfoActivity.this, obj.getString("Message"));
                        finish();
                    }
                } else if (obj.getString("Error").equals("Token_Invalid")) {
                    // The request is not resent; the user must tap again after logging in.
                    startActivityForResult(new Intent(PublishEnterpriseInfoActivity.this, LoginActivity.class), 1);
                } else {
                    ToastHandler.shortShowToast(PublishEnterpriseInfoActivity.this, obj.getString("Message"));
                }
            } catch (JSONException e) {
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Credentials are reloaded only when the result code equals LOGING_CODE; the request code
        // is not checked.
        if (resultCode == MyCityConfig.LOGING_CODE) {
            SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
            userId = share.getString("UserId", "");
            token = share.getString("Token", "");
        }
    }

    /**
     * 同 ChooseEnterpriseActivity：State 1 改绑房源的企业，否则进入发布
     */
    private void nextStep(int id) {
        if (state == 1) {
            // Ids go in the query string: houseId 12 and id 5 append houseId=12&eId=5 after
            // UPDATE_ENTERPRISE, and the body is empty.
            String url = HttpConfig.MY_URL + HttpConfig.UPDATE_ENTERPRISE + "houseId=" + houseid + "&eId=" + id;
            OKHttpUtil.postUserHttp(url, "", handler, 2, TimeUtil.getTime(), userId, token);
        } else {
            Intent intent;
            // A HousingType below 6 goes to the house form with the type passed on; 6 and above
            // goes to the park form without it.
            if (publishType < 6) {
                intent = new Intent(this, PublishHoseBasicActivity.class);
                intent.putExtra("HousingType", publishType);
            } else {
                intent = new Intent(this, PublishParkActivity.class);
            }
            intent.putExtra("PublishType", 0);
            intent.putExtra("EnterpriseId", id);
            intent.putExtra("EnterpriseName", name);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so leaving the form does not
            // return here.
            finish();
        }
    }
}
