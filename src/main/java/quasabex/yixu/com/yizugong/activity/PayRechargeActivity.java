/*
 * Creates a wallet recharge order and pays it through WeChat. The entered amount is checked,
 * posted to the recharge endpoint, and the returned signed order fields are copied into a PayReq
 * that is sent through the WeChat API. The payment outcome does not come back through this
 * request; it arrives later as a WechatEvent from the EventBus, delivered to onEventMainThread. A
 * token-invalid reply opens the login screen, and onActivityResult reloads the stored credentials
 * after a successful login.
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
import quasabex.yixu.com.yizugong.bean.WechatPayInfo;
import quasabex.yixu.com.yizugong.event.WechatEvent;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;
import quasabex.yixu.com.yizugong.network.HttpConfig;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;

import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ypy.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包充值：生成充值单，再用微信支付；支付结果由WechatEvent返回，成功时返回100020
 */
public class PayRechargeActivity extends BaseActivity {

    EditText ed_recharge_amount;
    TextView tv_recharge_state;
    String userId, token;
    IWXAPI wxApi;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_recharge);
        // Registration here is paired with unregister in onDestroy so a finished screen no longer
        // receives payment events.
        EventBus.getDefault().register(this);
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("充值");
        ed_recharge_amount = (EditText) findViewById(R.id.ed_recharge_amount);
        tv_recharge_state = (TextView) findViewById(R.id.tv_recharge_state);
        Button bt_recharge = (Button) findViewById(R.id.bt_recharge);
        bt_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rechargeEvent();
            }
        });
        progressDialog = new ProgressDialog(this);
        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
        // The app is registered with the WeChat id once, before any sendReq call.
        wxApi = WXAPIFactory.createWXAPI(this, MyConfig.WX_APP_ID);
        wxApi.registerApp(MyConfig.WX_APP_ID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void rechargeEvent() {
        String amount = ed_recharge_amount.getText().toString().trim();
        try {
            // Empty or non-numeric text throws and shows "请输入充值金额"; "0" or "-5" shows the
            // must-be-positive message; e.g. "12.50" passes and is sent unchanged as the string
            // "12.50".
            if (Double.parseDouble(amount) <= 0) {
                ToastHandler.shortShowToast(this, "充值金额要大于0");
                return;
            }
        } catch (Exception e) {
            ToastHandler.shortShowToast(this, "请输入充值金额");
            return;
        }
        String json = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("UserId", userId);
            obj.put("Amount", amount);
            json = obj.toString();
        } catch (JSONException e) {
        }
        progressDialog.show();
        // Message what 1 carries the order reply; what 0 is the network-failure path handled
        // below.
        OKHttpUtil.postUserHttp(HttpConfig.MY_URL + HttpConfig.RECHARGE, json, handler, 1,
                TimeUtil.getTime(), userId, token);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Any what other than 0 is treated as the order reply.
            if (msg.what == 0) {
                ToastHandler.shortShowToast(PayRechargeActivity.this, "网络连接异常，请检查网络");
                return;
            }
            try {
                // Parse errors or a null body fall into the silent catch and leave the screen
                // unchanged.
                WechatPayInfo info = new Gson().fromJson((String) msg.obj, WechatPayInfo.class);
                if (info.Success && info.Data != null) {
                    PayReq req = new PayReq();
                    req.appId = info.Data.appid;
                    req.partnerId = info.Data.partnerid;
                    req.prepayId = info.Data.prepay_id;
                    req.nonceStr = info.Data.noncestr;
                    req.timeStamp = info.Data.timestamp;
                    // The package value is the fixed string, while the other fields come from the
                    // server-signed Data.
                    req.packageValue = "Sign=WXPay";
                    req.sign = info.Data.sign;
                    //支付结果由 WechatEvent 返回
                    wxApi.sendReq(req);
                } else if ("Token_Invalid".equals(info.Error)) {
                    startActivityForResult(new Intent(PayRechargeActivity.this, LoginActivity.class), 1);
                } else {
                    ToastHandler.shortShowToast(PayRechargeActivity.this, info.Message);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * 微信支付结果：0 成功，-2 取消，其他失败
     */
    public void onEventMainThread(WechatEvent event) {
        if (event.code == 0) {
            ToastHandler.shortShowToast(this, "充值成功");
            // The caller receives MyIntegerConfig.RECHARGE_CODE with the original Intent on
            // success.
            setResult(MyIntegerConfig.RECHARGE_CODE, getIntent());
            finish();
        } else if (event.code == -2) {
            tv_recharge_state.setText("支付已取消，充值未完成");
        } else {
            tv_recharge_state.setText("支付未完成，余额未变");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login the new credentials are reloaded, but no order is re-sent; the
        // user has to tap recharge again.
        if (resultCode == MyCityConfig.LOGING_CODE) {
            SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
            userId = share.getString("UserId", "");
            token = share.getString("Token", "");
        }
    }
}
