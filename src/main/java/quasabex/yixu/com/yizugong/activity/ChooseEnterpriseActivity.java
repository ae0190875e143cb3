/*
 * Lists the signed-in user's published enterprise records, fetched in pages of 10 over HTTP and
 * shown in a pull-to-refresh list. A tapped entry goes to a publishing screen, or, when the
 * launching intent carries State 1, to a server call that rebinds a house to that enterprise.
 * onCreate reads the intent extras and the login preferences, then obtainData sends a request
 * whose response reaches the shared handler under a code: 1 replaces the list, 2 appends to it and
 * 3 handles the rebind result. PageIndex is shared paging state, reset to 1 on refresh and
 * advanced after each successful page. A missing user id or an invalid token opens the login
 * screen, and a login result reloads the first page.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.adapter.EnterpriseAdapter;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.EnterpriseBean;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;
import quasabex.yixu.com.yizugong.view.XListView;

import com.google.gson.Gson;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseEnterpriseActivity extends BaseActivity implements XListView.IXListViewListener{

    XListView       lv_enterprise;
    EnterpriseAdapter adapter;
    List<EnterpriseBean.EnterpriseData> lists = new ArrayList<>();
    /**
     * Next page number to request. obtainData(1, ...) resets it to 1 and setData increments it
     * after each successful response, so a refresh followed by one load-more asks for pages 1 and
     * then 2.
     */
    int       PageIndex;
    ProgressDialog  progressDialog;
    /**
     * Copied from userId in setUserId and sent as the userid query parameter, so the list holds
     * that user's own records.
     */
    String hostId       = "";
    String userId;
    String token;
    /**
     * The HousingType extra; in nextStep a value below 6 opens PublishHoseBasicActivity and
     * anything else opens PublishParkActivity.
     */
    int publishType;
    int type;
    /**
     * Empty-state view, shown by setData whenever lists is empty after a response.
     */
    RelativeLayout rl_housing_shelter;
    /**
     * The State extra; when it is 1, picking an enterprise rebinds the existing house houseid
     * instead of starting a new publish.
     */
    int state;
    /**
     * Read from the intent only when state is 1, otherwise it stays 0.
     */
    int houseid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_enterprise);
        Intent intent = getIntent();
        publishType = intent.getIntExtra("HousingType", 0);
        type = intent.getIntExtra("Type", 0);
        state = intent.getIntExtra("State", 0);
        if (state == 1){
            houseid = intent.getIntExtra("Id",0);
        }
        progressDialog = new ProgressDialog(this);
        // Must run before obtainData, which needs userId, token and hostId for the request.
        setUserId();
        initTitle();
        initView();
        obtainData(1, "");
    }

    private void setUserId(){
        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        userId = share.getString("UserId","");
        token = share.getString("Token", "");
        hostId = this.userId;
    }

    private void initTitle() {
        ImageButton image_return = (ImageButton)findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseEnterpriseActivity.this.finish();
            }
        });
        TextView tv_title= (TextView)findViewById(R.id.tv_title);
        tv_title.setText("选择企业信息");

        ImageView iv_right = (ImageView)findViewById(R.id.iv_right);
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button opens the enterprise form and forwards the same HousingType,
                // State and Id extras this screen received.
                Intent basicIntent = new Intent(ChooseEnterpriseActivity.this, PublishEnterpriseInfoActivity.class);
                basicIntent.putExtra("HousingType", publishType);
                basicIntent.putExtra("State", state);
                basicIntent.putExtra("Id", houseid);
                startActivity(basicIntent);
            }
        });
    }

    private void initView(){
        RelativeLayout rl_search = (RelativeLayout)findViewById(R.id.rl_search);
        rl_search.setVisibility(View.GONE);
        lv_enterprise = (XListView)findViewById(R.id.lv_enterprise);
        // The adapter reports a row index into lists, the same list it displays, so
        // lists.get(index) is the tapped enterprise.
        adapter = new EnterpriseAdapter(this, lists, new ReturnInterface() {
            @Override
            public void orderDetail(int index) {
                EnterpriseBean.EnterpriseData data = lists.get(index);
                nextStep(data.Id, data.Name);
            }
        });
        lv_enterprise.setAdapter(adapter);

        lv_enterprise.setXListViewListener(this);

        // Load-more stays off until setData sees a full page.
        lv_enterprise.setPullLoadEnable(false);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String time = formatter.format(date);
        lv_enterprise.setRefreshTime(time);//设置刷新时间

        rl_housing_shelter = (RelativeLayout)findViewById(R.id.rl_housing_shelter);

    }
    /**
     * what is 1 for refresh or 2 for load-more, and it is passed on as the message code the
     * handler switches on.
     */
    private void obtainData(int what, String keyword) {
        if (what == 1) {
            PageIndex = 1;
        }

        String url = "https://api.rental.example/api/EnterpriseInfo/GetMyPublish?PageIndex="+PageIndex+"&PageSize=10" +
                "&auditStatus=1&userid="+hostId;
        String timeStr = TimeUtil.getTime();
        // Without a stored user id no request is sent; the login screen opens instead, and
        // onActivityResult reloads once login reports success.
        if (this.userId != null && !this.userId.equals("")) {
            progressDialog.show();
            OKHttpUtil.getUserHttp(url, handler, what, timeStr, this.userId, this.token);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Receives the responses for codes 1 to 3, dismissing the progress dialog first; msg.obj is
     * cast to String as the response body.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            int what = msg.what;
            String content = (String) msg.obj;
            switch (what) {
                case 1://刷新
                    // Clearing before setData makes a refresh replace the rows instead of
                    // appending page 1 again.
                    lists.clear();
                    setData(content);
                    break;
                case 2://加载更多
                    setData(content);
                    break;
                case 3://修改绑定
                    updateDealWith(content);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * A page of exactly 10 items enables load-more and a shorter page disables it, so 10 items
     * keep paging open while 7 close it. PageIndex advances on any successful response, even an
     * empty one. A Token_Invalid error opens login, and parse exceptions are swallowed. The
     * adapter refresh and the empty-view toggle at the end run in every case.
     */
    private void setData(String content) {
        Gson gson = new Gson();
        try {
            EnterpriseBean enterpriseBean = gson.fromJson(content, EnterpriseBean.class);
            if (enterpriseBean.Success) {
                List<EnterpriseBean.EnterpriseData> enterpriseDatas = enterpriseBean.Data;
                if (enterpriseDatas != null && enterpriseDatas.size() > 0) {
                    if (enterpriseDatas.size() == 10) {
                        lv_enterprise.setPullLoadEnable(true);//可加载更多
                    }else{
                        lv_enterprise.setPullLoadEnable(false);
                    }

                    lists.addAll(enterpriseDatas);
                }else{
                    lv_enterprise.setPullLoadEnable(false);
                }
                PageIndex++;
            } else {
                String error = enterpriseBean.Error;
                if (error.equals("Token_Invalid")){
                    toLogin();
                }
            }
        } catch (Exception e) {

        }
        adapter.notifyDataSetChanged();
        if (lists.size() > 0){
            rl_housing_shelter.setVisibility(View.GONE);
        }else {
            rl_housing_shelter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Stops the list's refresh and load indicators as soon as the request is sent, not when
        // the response arrives.
        onLoad();
        obtainData(1, "");
    }

    @Override
    public void onLoadMore() {
        onLoad();
        obtainData(2, "");
    }
    /**
     * 停止刷新
     */
    private void onLoad() {
        lv_enterprise.stopRefresh();
        lv_enterprise.stopLoadMore();
        // Clears the "last refreshed" label that initView had set to the current time.
        lv_enterprise.setRefreshTime("");
    }
    private void toLogin(){
        Intent intent = new Intent(this, LoginActivity.class);
        // onActivityResult checks only the result code, so request code 1 here and 3 in obtainData
        // get the same handling.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the preferences first, since a successful login may have stored a new user id
        // and token.
        if (resultCode == MyCityConfig.LOGING_CODE) {
            setUserId();
            obtainData(1, "");
        }
    }

    /**
     * Two paths: state 1 rebinds the house on the server, and otherwise the publish form opens
     * with the enterprise id and name, and PublishType 0.
     */
    private void nextStep(int id, String Name){
        if (state == 1){//更新企业信息
            updateEmterprise(id);
        }else {
            if (publishType < 6) {
                Intent basicIntent = new Intent(ChooseEnterpriseActivity.this, PublishHoseBasicActivity.class);
                basicIntent.putExtra("HousingType", publishType);
                basicIntent.putExtra("PublishType", 0);
                basicIntent.putExtra("EnterpriseId", id);//企业id
                basicIntent.putExtra("EnterpriseName", Name);//企业名称
                startActivity(basicIntent);
            } else {
                Intent intent = new Intent(this, PublishParkActivity.class);
                intent.putExtra("EnterpriseId", id);
                intent.putExtra("PublishType", 0);
                intent.putExtra("EnterpriseName", Name);//企业名称
                startActivity(intent);
            }
        }
    }

    /**
     * Posts an empty body and routes the reply to the handler as code 3; unlike obtainData it does
     * not show the progress dialog.
     */
    private void updateEmterprise(int eid){
        String url = "https://api.rental.example/api/HouseResources/UpdateEnterprise?houseId="+houseid+"&eId="+eid;
        String timeStr = TimeUtil.getTime();
        String json = "";
        OKHttpUtil.postUserHttp(url, json, handler, 3, timeStr, this.userId, this.token);
    }
    /**
     * Always toasts the server's Message. On Success it returns PUBLISH_CODE to the caller and
     * closes; malformed JSON or missing keys are silently ignored and the screen stays open.
     */
    private void updateDealWith(String json){
        try {
            JSONObject obj = new JSONObject(json);
            ToastHandler.shortShowToast(this, obj.getString("Message"));
            if (obj.getBoolean("Success")){
                Intent intent = getIntent();
                setResult(MyIntegerConfig.PUBLISH_CODE, intent);
                finish();
            }
        }catch (JSONException e){

        }
    }

}
