/*
 * Shows the user's saved payout accounts in a list, then either returns the tapped one to the
 * caller or opens screens to add or inspect accounts. The int "State" extra picks the mode: 0
 * means pick-and-return, and 1 means manage, where a blank placeholder row is appended that leads
 * to account binding. onCreate loads credentials, builds the adapter and then sends the list
 * request. The reply arrives on the handler, which refills the shared lists and notifies the
 * adapter. A child screen that finishes with ACCOUNT_CODE makes the whole list reload.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.adapter.AccountAdapter;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.AccountBean;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PayAccountactivity extends BaseActivity {

    String userId;
    String token;
    AccountAdapter adapter;
    ListView lv_alipay_account;
    /**
     * Mode from the "State" extra, 0 when the extra is absent; setData and selectedEvent both
     * branch on it.
     */
    int state;
    ProgressDialog progressDialog;
    /**
     * Backing list shared by reference with the adapter, so it is changed in place and never
     * replaced.
     */
    List<AccountBean.AlipayData> lists = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_account);
        Intent intent = getIntent();
        state = intent.getIntExtra("State", 0);
        progressDialog = new ProgressDialog(this);
        // Must run before obtainAccount, whose request sends userId and token.
        setUserId();
        initTitle();
        // Creates the adapter before the request is sent, so setData always has one to notify.
        initView();
        obtainAccount();
    }

    private void setUserId() {
        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
    }

    private void initTitle() {
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("支付宝账号");
    }

    private void initView() {
        lv_alipay_account = (ListView) findViewById(R.id.lv_alipay_account);
        lv_alipay_account.setVerticalScrollBarEnabled(true);
        // The adapter reports a tapped row by its position in lists, and selectedEvent reads that
        // row back.
        adapter = new AccountAdapter(this, lists, new ReturnInterface() {
            @Override
            public void orderDetail(int index) {
                selectedEvent(index);
            }
        });
        lv_alipay_account.setAdapter(adapter);
    }

    private void obtainAccount() {
        String url = "https://api.rentapp.example/api/UserPayAccount/GetList";
        int what = 1;
        String time = TimeUtil.getTime();
        progressDialog.show();
        // The reply is posted to handler with what = 1, which routes it to setData.
        OKHttpUtil.getUserHttp(url, handler, what, time, userId, token);
    }

    private void setData(String content) {
        // Clearing first keeps a reload from duplicating rows.
        lists.clear();
        Gson gson = new Gson();
        try {
            AccountBean bean = gson.fromJson(content, AccountBean.class);
            if (bean.Success) {
                List<AccountBean.AlipayData> datas = bean.Data;
                if (datas != null && datas.size() > 0) {
                    lists.addAll(datas);
                }
            }
        } catch (Exception e) {

        }
        // The placeholder is added last, so in manage mode it sits below the real accounts and
        // appears even when the request failed.
        if (state == 1) {
            AccountBean.AlipayData data = new AccountBean.AlipayData();
            data.state = 1;
            data.PayAccount = "";
            data.UserName = "";
            data.Type = 0;
            lists.add(data);
        }
        adapter.notifyDataSetChanged();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            int what = msg.what;
            String content = (String) msg.obj;
            switch (what){
                case 1:
                    setData(content);
                    break;
            }
        }
    };

    private void selectedEvent(int index) {
        AccountBean.AlipayData data = lists.get(index);
        if (state == 0) {
            if (data.state == 0) {
                // Reuses the launching intent and adds "NAME" and "code", so the caller gets its
                // own extras back plus the chosen account.
                Intent intent = getIntent();
                intent.putExtra("NAME", data.UserName);
                intent.putExtra("code", data.PayAccount);
                setResult(MyIntegerConfig.ACCOUNT_CODE, intent);
                finish();
            }
        } else if (state == 1) {
            // The placeholder row (state 1) opens binding, while a real row opens its details with
            // its fields passed as extras.
            if (data.state == 1) {
                Intent intent = new Intent(this, BindingAccountActivity.class);
                startActivityForResult(intent, 1);
            } else {
                Intent intent = new Intent(this, PayAccountDetailsActivity.class);
                intent.putExtra("UserName", data.UserName);
                intent.putExtra("PayAccount", data.PayAccount);
                intent.putExtra("CreateTime", data.CreateTime);
                intent.putExtra("Id", data.Id);
                startActivityForResult(intent, 2);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are not checked, so any child that returns ACCOUNT_CODE triggers a fresh
        // load.
        if (resultCode == MyIntegerConfig.ACCOUNT_CODE) {
            obtainAccount();
        }
    }
}
