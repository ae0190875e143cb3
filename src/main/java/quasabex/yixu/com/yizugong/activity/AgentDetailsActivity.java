/*
 * Shows one agent's profile and lets the user dial that agent. onCreate reads the agent id from
 * the intent, loads the stored user id and token, builds the title and views, and sends a GET
 * through OKHttpUtil with code 1 when the id is non-zero. The reply string reaches the handler,
 * which hides the progress dialog and passes it to setData. setData parses it with Gson, fills the
 * text views, hides the cover layout and stores the phone number that onClick later puts into a
 * dial intent.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import quasabex.yixu.com.yizugong.bean.AgentDetailsBean;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

/**
 * 类描述：经纪人详情
 */
public class AgentDetailsActivity extends BaseActivity implements View.OnClickListener {
    SimpleDraweeView simple_broker_portrait;
    TextView tv_manage_area;
    TextView tv_time;
    TextView tv_housing;
    TextView tv_num;
    TextView tv_area;
    TextView tv_level;
    TextView tv_look;
    TextView tv_price;
    TextView tv_ratio;
    int AgentId;
    String phoneNumber = "";
    String userId;
    String token;
    RelativeLayout rl_agent_shelter;

    /**
     * Created as a field during construction, so it runs on the main thread. It expects msg.obj to
     * be the response body string and acts only on what == 1, the code passed in obtainTenderData.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed before parsing, so the dialog shown in obtainTenderData closes whatever
            // the reply contains.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            String content = (String) msg.obj;
            int what = msg.what;
            switch (what) {
                case 1:
                    setData(content);
                    break;
            }
        }
    };
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fresco.initialize(this);
        setContentView(R.layout.activity_broker_details);
        // 0 is the default when the extra is missing. In that case onCreate skips the request and
        // the views keep the layout's defaults.
        AgentId = getIntent().getIntExtra("AgentId", 0);

        setUserId();
        // Created before obtainTenderData, which shows it; the handler dismisses it when the reply
        // arrives.
        progressDialog = new ProgressDialog(this);
        initTetil();
        initView();
        if (AgentId != 0) {
            obtainTenderData();
        }
    }

    private void initTetil() {
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("经纪人详情");
    }

    private void initView() {
        rl_agent_shelter=(RelativeLayout)findViewById(R.id.rl_agent_shelter);
        simple_broker_portrait = (SimpleDraweeView) findViewById(R.id.simple_broker_portrait);
        tv_manage_area = (TextView) findViewById(R.id.tv_manage_area);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_housing = (TextView) findViewById(R.id.tv_housing);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_level = (TextView) findViewById(R.id.tv_level);
        tv_look = (TextView) findViewById(R.id.tv_look);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_ratio = (TextView) findViewById(R.id.tv_ratio);
        //咨询
        RelativeLayout rl_consult = (RelativeLayout) findViewById(R.id.rl_consult);
        rl_consult.setOnClickListener(this);
    }

    private void obtainTenderData() {
        // The agent id is appended as a path segment, so id 12 gives .../api/AgentInfo/12.
        String url = "https://api.rental-app.example/api/AgentInfo/" + AgentId;
        String time = TimeUtil.getTime();
        progressDialog.show();
        // Code 1 comes back as msg.what, which the handler routes to setData.
        OKHttpUtil.getHttp(url, handler, 1, time);

    }

    /**
     * 获取userId
     */
    private void setUserId() {
        SharedPreferences share = getSharedPreferences("user_config", Context.MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
    }

    /**
     * 解析经纪人详情
     *
     * @param content 封装好的数据
     */
    private void setData(String content) {
        Gson gson = new Gson();
        // Any exception from parsing or from a null bean or field is caught below. In that case
        // setData ends and the screen stays as it was.
        try {
            AgentDetailsBean agentDetailsBean = gson.fromJson(content, AgentDetailsBean.class);
            // When Success is false, the server's Message is shown as a toast and the views keep
            // their earlier contents.
            if (agentDetailsBean.Success) {
                AgentDetailsBean.AgentDetailsData data = agentDetailsBean.Data;
                if (data != null) {
                    if (data.Avatar!=null&&!data.Avatar.equals("")) {
                        Uri uri = Uri.parse("http://file.rental-app.example/upload/images/" + data.Avatar);
                        simple_broker_portrait.setImageURI(uri);
                    } else {
                        Uri uri = Uri.parse("res:///2130837584");
                        simple_broker_portrait.setImageURI(uri);
                    }
                    // Kept for onClick; a null or empty value there shows a toast instead of
                    // opening the dialer.
                    phoneNumber = data.ContactNumber;//经纪人电话
                    tv_manage_area.setText(data.Area);
                    // Numbers are joined with "" so setText gets a CharSequence; an int would be
                    // taken as a string resource id.
                    tv_time.setText("" + data.WorkingYears);
                    tv_housing.setText("" + data.HouseTotal);
                    tv_num.setText("" + data.DealTotal);
                    // Units are added in the UI: ㎡ after the deal size, 万元 after the price and %
                    // after the last field.
                    tv_area.setText(data.DealSize + "㎡");
                    tv_level.setText("" + data.LevelId);
                    tv_look.setText(data.SeeTotal + "");
                    tv_price.setText(data.DealPrice + "万元");
                    tv_ratio.setText(data.HouseTotal + "%");
                    // The cover layout is hidden only after a successful parse with data, so it
                    // stays visible on any failure.
                    rl_agent_shelter.setVisibility(View.GONE);
                }
            } else {
                ToastHandler.shortShowToast(this, agentDetailsBean.Message);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_consult:
                // A null or empty number, which includes a tap before the details have loaded,
                // shows a toast instead.
                if(phoneNumber!=null&&!phoneNumber.equals("")){
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else{
                    ToastHandler.shortShowToast(this,"该经纪人号码暂时无法获取");
                }

                break;
        }
    }
}
