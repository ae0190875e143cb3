/*
 * Shows the status of a pending or rejected agent or enterprise certification and lets the user
 * reopen the matching form. onCreate reads the Type, State, Reason and NAME extras before init,
 * which fills the title, icon, status text and name from them. State 1 is treated as in progress
 * and 3 as failed. Type 1 selects the agent variant; any other type value selects the enterprise
 * icon and text.
 */
package quasabex.yixu.com.yizugong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;

public class ApplyWaitingActivity extends BaseActivity {
    private int applyType;
    private int applyState;
    private String refusedReason;
    private String name;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applay_wait);
        Intent intent = getIntent();
        applyType = intent.getIntExtra("Type", 0);
        applyState = intent.getIntExtra("State", 0);
        refusedReason = intent.getStringExtra("Reason");
        // The key is upper-case NAME, unlike the other extras; the value is null when the extra is
        // absent.
        name = intent.getStringExtra("NAME");
        init();
    }

    private void init() {
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView tv_title = (TextView) findViewById(R.id.tv_title);


        Button bt_apply_jump = (Button) findViewById(R.id.bt_apply_jump);
        bt_apply_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpEvent();
            }
        });

        // Only states 1 and 3 change the title and button text; any other value keeps the layout's
        // own text.
        if(applyState == 1){

            tv_title.setText("认证中");
            bt_apply_jump.setText("修改认证");
        }else if(applyState == 3){
            tv_title.setText("认证失败");
            bt_apply_jump.setText("重新认证");
        }


        TextView tv_hint_content = (TextView) findViewById(R.id.tv_hint_content);
        // The rejection reason replaces the hint only in the failed state, and only when the extra
        // was supplied.
        if(applyState == 3 && refusedReason != null){
            tv_hint_content.setText(refusedReason);
        }


        ImageView iv_applay_type = (ImageView) findViewById(R.id.iv_applay_type);
        TextView tv_applay_state = (TextView) findViewById(R.id.tv_applay_state);
        // Any state other than 1, including 0 when the extra is missing, shows the failure text
        // for the chosen variant.
        if(applyType == 1){
            iv_applay_type.setImageResource(R.drawable.agent);
            if(applyState == 1){
                tv_applay_state.setText("经纪人认证中···");
            }else{
                tv_applay_state.setText("经纪人认证失败");
            }
        }else{
            iv_applay_type.setImageResource(R.drawable.certifica_enterprise);
            if(applyState == 1){
                tv_applay_state.setText("企业认证中···");
            }else{
                tv_applay_state.setText("企业认证失败");
            }
        }

        TextView tv_applay_name = (TextView) findViewById(R.id.tv_applay_name);
        tv_applay_name.setText(name);
    }

    private void jumpEvent(){
        // Only type 1 or 2 together with state 1 or 3 opens a form, passing the state on under
        // request code 123. Any other combination makes the button do nothing.
        if(applyType == 1 && (applyState == 1 || applyState == 3)){
            Intent intent = new Intent(this, AgentCertificationActivity.class);
            intent.putExtra("State", applyState);
            startActivityForResult(intent, 123);
        }else if(applyType == 2 && (applyState == 1 || applyState == 3)){
            Intent intent = new Intent(this, EnterpriseCertificaActivity.class);
            intent.putExtra("State", applyState);
            startActivityForResult(intent, 123);
        }
    }
}
