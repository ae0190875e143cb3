/*
 * Shows the signed-in user's account balance and opens the recharge, withdrawal, trading record,
 * bank account and pay-password screens. onCreate builds the views and progress dialog, reads the
 * user id and token from the "user_config" preferences, then requests the pay info, handing the
 * request the handler and what code 1. The handler hides the dialog and passes the reply string to
 * setData, which fills the balance text and the HasPayPassword flag that onClick later passes to
 * the password screen. onActivityResult fetches again after a recharge, success or login result,
 * and re-reads the stored credentials after login.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBalanceActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Set only by setData, as the yuan sign followed by the balance.
     */
    TextView tv_balance_num;

    /**
     * Read from preferences by setUserId, with empty strings when nothing is stored, and sent with
     * every pay-info request.
     */
    String userId, token;

    /**
     * Starts false and is set either from the server reply or to true when the password screen
     * returns PAY_PASSWORD; it is sent as the "State" extra.
     */
    boolean HasPayPassword;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_balance);
        initTitle();
        initView();

        // Must exist before obtainWithdrawlInfo, which shows it.
        progressDialog = new ProgressDialog(this);

        // Credentials are read before the first request so that request carries them.
        setUserId();

        obtainWithdrawlInfo();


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
        tv_title.setText("资产管理");
    }

    private void initView() {
         tv_balance_num = (TextView) findViewById(R.id.tv_balance_num);

        RelativeLayout rl_top_up = (RelativeLayout) findViewById(R.id.rl_top_up);
        rl_top_up.setOnClickListener(this);

        RelativeLayout rl_withdrawal = (RelativeLayout) findViewById(R.id.rl_withdrawal);
        rl_withdrawal.setOnClickListener(this);

        RelativeLayout rl_trading_record = (RelativeLayout) findViewById(R.id.rl_trading_record);
        rl_trading_record.setOnClickListener(this);

        RelativeLayout rl_bank_card = (RelativeLayout) findViewById(R.id.rl_bank_card);
        rl_bank_card.setOnClickListener(this);

        RelativeLayout rl_pay_password = (RelativeLayout) findViewById(R.id.rl_pay_password);
        rl_pay_password.setOnClickListener(this);
    }

    private void setUserId() {

        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");


    }

    /**
     * Shows the progress dialog and starts the pay-info request with the current time from
     * TimeUtil and the stored credentials; the handler dismisses the dialog when a message comes
     * back.
     */
    private void obtainWithdrawlInfo() {

        String url = "https://api.rental-app.example/api/User/GetPayInfo";
        String time = TimeUtil.getTime();

        // Must match case 1 in the handler, or setData is never reached.
        int what = 1;

        progressDialog.show();


        OKHttpUtil.getUserHttp(url, handler, what, time, userId, token);

    }

    @Override
    public void onClick(View v) {
        // Recharge, withdrawal, password and bank-account screens are started for a result so
        // onActivityResult can refresh; the trading record is only viewed.
        switch (v.getId()){
            case R.id.rl_top_up:

                Intent intentRecharge = new Intent(this, PayRechargeActivity.class);
                startActivityForResult(intentRecharge, 1);

                break;
            case R.id.rl_withdrawal:

                Intent intentWithdrawal = new Intent(this, PayWithdrawalActivity.class);
                startActivityForResult(intentWithdrawal, 2);

                break;
            case R.id.rl_trading_record:

                Intent intentRecord = new Intent(this, PayRecordActivity.class);
                startActivity(intentRecord);

                break;
            case R.id.rl_bank_card:

                obtainAccount();
                break;
            case R.id.rl_pay_password:

                Intent intentPassword = new Intent(this, PayPasswordActivity.class);
                // Before the first reply has arrived this is still false.
                intentPassword.putExtra("State", HasPayPassword);
                startActivityForResult(intentPassword, 5);

                break;
        }
    }

    /**
     * Opens the account screen with State 1 under request code 1, the same code as recharge;
     * onActivityResult branches only on result codes, so the shared request code does not change
     * how the result is handled.
     */
    private void obtainAccount() {
        Intent intent = new Intent(this, PayAccountactivity.class);
        intent.putExtra("State", 1);
        startActivityForResult(intent, 1);
    }

    /**
     * Created as a field on the main thread, so its messages run there and may touch views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);



            // Dismissed before the switch so the dialog closes whatever the what code or reply.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            int what = msg.what;
            String content = (String) msg.obj;

            switch (what) {
                case 1:

                    setData(content);

                    break;

            }


        }
    };

    /**
     * Parses the JSON reply. On Success it reads Data.Balance and Data.HasPayPassword; the double
     * is appended as it is, so a Balance of 10 shows as "￥10.0". On failure only "Token_Invalid"
     * opens login. Replies that are not JSON or lack a field throw JSONException, which is caught,
     * so the screen keeps its old values.
     */
    private void setData(String content) {

        try {
            JSONObject obj = new JSONObject(content);

            if (obj.getBoolean("Success")) {
                JSONObject data = obj.getJSONObject("Data");

                double Balance = data.getDouble("Balance");

                HasPayPassword = data.getBoolean("HasPayPassword");

                tv_balance_num.setText("￥" + Balance);

            } else {

                // A missing Error field throws here and lands in the catch, so no login is
                // started.
                String Error = obj.getString("Error");

                if (Error.equals("Token_Invalid")) {
                    toLogin();
                }

            }

        } catch (JSONException e) {
        }

    }

    /**
     * Request code 11 is not checked on return; the LOGING_CODE result code is what triggers the
     * reload.
     */
    private void toLogin() {

        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 11);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Branches go by result code only, so any child screen returning one of these codes
        // triggers that branch.
        if (resultCode == MyIntegerConfig.RECHARGE_CODE) {
            obtainWithdrawlInfo();
        } else if (resultCode == MyIntegerConfig.PAY_PASSWORD) {
             HasPayPassword = true;
        } else if (resultCode == MyIntegerConfig.SUCCESS_CODE) {
            obtainWithdrawlInfo();
        } else if (resultCode == MyCityConfig.LOGING_CODE) {
            // Credentials are re-read first so the refetch uses the new token.
            setUserId();
            obtainWithdrawlInfo();
        }

    }
}
