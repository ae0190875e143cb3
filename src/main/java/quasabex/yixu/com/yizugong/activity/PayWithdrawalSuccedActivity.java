/*
 * Shows a completed withdrawal's user name, account and amount from the launching intent's extras.
 * Its button returns MyIntegerConfig.SUCCESS_CODE, which makes the withdrawal screen pass the same
 * code up and close itself as well.
 */
package quasabex.yixu.com.yizugong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;

public class PayWithdrawalSuccedActivity extends BaseActivity {

    Intent intent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_withdrawal_succed);
        intent=getIntent();
        initView();
    }

    private void initView() {

        String UserName=intent.getStringExtra("UserName");
        String PayAccount=intent.getStringExtra("PayAccount");
        String withdrawal=intent.getStringExtra("Withdrawal");

        TextView tv_user_name=(TextView) findViewById(R.id.tv_user_name);
        // Concatenating with "" means a missing extra is displayed as the text "null" rather than
        // failing.
        tv_user_name.setText(""+UserName);
        TextView tv_account_num=(TextView) findViewById(R.id.tv_account_num);
        tv_account_num.setText(""+PayAccount);

        TextView tv_withdrawal_num=(TextView) findViewById(R.id.tv_withdrawal_num);
        tv_withdrawal_num.setText("￥"+withdrawal);

        Button bt_pay_complete=(Button) findViewById(R.id.bt_pay_complete);
        bt_pay_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launching intent is returned as the result data. The caller only checks the
                // result code.
                setResult(MyIntegerConfig.SUCCESS_CODE,intent);//返回上一级
                finish();
            }
        });

    }
}
