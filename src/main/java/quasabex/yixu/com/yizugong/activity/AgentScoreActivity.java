/*
 * Lets the user rate an agent for an order on three rating bars and submit the scores. onCreate
 * reads the agent name, order id and rating type from the intent, shows a bundled avatar and the
 * name, and loads the stored user id and token. The submit button builds a JSON body with the
 * order id, type and three ratings and posts it through OKHttpUtil with code 1. The handler toasts
 * the server's Message; when Success is true, it returns SUCCESS_CODE to the caller and finishes.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：订单评分
 */
public class AgentScoreActivity extends BaseActivity {
    SimpleDraweeView iv_agent;
    RatingBar ratingBar_house;
    RatingBar ratingBar_attitude;
    RatingBar ratingBar_language;
    /**
     * Kept so that the same starting intent can be handed back with setResult.
     */
    Intent intent;
    String AgentName;
    long OrderId;//订单id
    int MarkerType;//评分类型
    String userId;
    String token;
    /**
     * Expects msg.obj to be the JSON reply string. A reply lacking Message or Success throws
     * JSONException, which is caught and leaves the screen open.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject json = new JSONObject((String) msg.obj);
                        ToastHandler.shortShowToast(AgentScoreActivity.this, "" + json.getString("Message"));
                        if (json.getBoolean("Success")) {
                            // On failure no result is set, and the activity stays open for another
                            // submit.
                            setResult(MyIntegerConfig.SUCCESS_CODE, intent);//评价成功，返回结果码
                            finish();
                        }
                    } catch (JSONException e) {
                    }

                    break;
            }
        }
    };
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fresco.initialize(this);
        setContentView(R.layout.activity_agent_score);

        intent = getIntent();
        AgentName = intent.getStringExtra("NAME");
        // When the extras are missing, the order id defaults to 0 and the rating type to 1.
        OrderId = intent.getLongExtra("Id", 0);
        MarkerType = intent.getIntExtra("Type", 1);

        progressDialog = new ProgressDialog(this);
        // Runs after the extras are read, because initView shows AgentName.
        initView();
        initTitle();
        setUserId();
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
        tv_title.setText("评价");
    }

    private void initView() {
        iv_agent = (SimpleDraweeView) findViewById(R.id.iv_agent);
        Uri uri = Uri.parse("res:///2130837672");
        iv_agent.setImageURI(uri);
        TextView tv_agent_name = (TextView) findViewById(R.id.tv_agent_name);
        // A null or empty name leaves the layout's default text in place.
        if (AgentName != null && !AgentName.equals("")) {
            tv_agent_name.setText("" + AgentName);
        }
        ratingBar_house = (RatingBar) findViewById(R.id.ratingBar_house);
        ratingBar_attitude = (RatingBar) findViewById(R.id.ratingBar_attitude);
        ratingBar_language = (RatingBar) findViewById(R.id.ratingBar_language);
        Button bt_score_submit = (Button) findViewById(R.id.bt_score_submit);
        bt_score_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluateAgent();
            }
        });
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
     * 评价经纪人
     */
    private void evaluateAgent() {
        JSONObject jsonObject = new JSONObject();
        String tenderJson;
        try {
            jsonObject.put("OrderId", OrderId);
            jsonObject.put("MarkerType", MarkerType);
            // getRating returns a float star count, such as 4.0, which goes into the body as a
            // JSON number.
            jsonObject.put("Mark1", ratingBar_house.getRating());
            jsonObject.put("Mark2", ratingBar_attitude.getRating());
            jsonObject.put("Mark3", ratingBar_language.getRating());
            tenderJson = jsonObject.toString();
        } catch (JSONException e) {
            // If building the body fails, the method returns before the dialog is shown or
            // anything is sent.
            return;
        }
        String url = "https://api.rental-app.example/api/Order/Mark";
        String time = TimeUtil.getTime();
        progressDialog.show();
        // Sends the user id and token read in setUserId, so that method must have run first;
        // onCreate calls it.
        OKHttpUtil.postUserHttp(url, tenderJson, handler, 1, time, userId, token);

    }
}
