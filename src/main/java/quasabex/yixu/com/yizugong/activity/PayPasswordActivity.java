/*
 * Lets the user change, reset or set the payment password. The boolean "State" extra marks whether
 * a password already exists and decides which options appear. With a password, both entries show:
 * the first opens old-password verification and the second reads as "forgot password". Without
 * one, the first is hidden and the second offers to set a password. Both lead to verification
 * screens, and a PAY_PASSWORD result from either is passed back up.
 */
package quasabex.yixu.com.yizugong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;

public class PayPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept from onCreate so that onActivityResult can return the launching intent.
     */
    Intent intent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_password);
        intent = getIntent();
        initTitle();
        initView();
    }

    private void initTitle() {
        ImageButton  image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("支付管理");
    }

    private void initView() {
        boolean state = intent.getBooleanExtra("State", false);
        TextView tv_pay_password_1 = (TextView) findViewById(R.id.tv_pay_password_1);
        TextView  tv_pay_password_2 = (TextView) findViewById(R.id.tv_pay_password_2);
        tv_pay_password_2.setOnClickListener(this);
        if (state){
            // The first entry gets a listener only when it is shown; when hidden it never fires.
            tv_pay_password_1.setOnClickListener(this);
            tv_pay_password_2.setText("忘记支付密码");
        }
        else{
            tv_pay_password_1.setVisibility(View.GONE);
            tv_pay_password_2.setText("设置支付密码");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_pay_password_1:
                Intent intentPass = new Intent(this, PayVerificPasswordActivity.class);
                startActivityForResult(intentPass, 1);
                break;
            case R.id.tv_pay_password_2:
                // The second entry always opens code verification, whether the user is setting a
                // password or resetting one.
                Intent intentVer = new Intent(this, PayVerificCodeActivity.class);
                startActivityForResult(intentVer, 2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1 and 2 are not told apart; a PAY_PASSWORD result from either child closes
        // this screen and passes the same code on to its caller.
        if (resultCode == MyIntegerConfig.PAY_PASSWORD){
            setResult(MyIntegerConfig.PAY_PASSWORD,intent);
            finish();
        }
    }
}
