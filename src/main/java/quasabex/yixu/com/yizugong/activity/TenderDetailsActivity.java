/*
 * Shows the details of one tender, whose id comes from the launching intent's "Id" extra. onCreate
 * loads the saved user id and token, binds the views, then requests the tender JSON through
 * OKHttpUtil with message code 1. The shared handler dismisses the progress dialog and sends the
 * reply to setData(String), which parses it with Gson. A good reply fills every view. An empty or
 * failed reply shows the retry overlay. An invalid token opens LoginActivity, and a successful
 * login return reloads the credentials and fetches again.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.TenderBean;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;

public class TenderDetailsActivity extends BaseActivity {

   RelativeLayout rl_tender_shelter;
    TextView tv_tender_hint,tv_tender_refresh,tv_tender_name,tv_tender_price;
    TextView tv_tender_price_unit,tv_tender_num,tv_tender_address,tv_tender_time,
            tv_tender_state,tv_time_tender,tv_time_winning,tv_agent_name,tv_agent_number,tv_tender_type;
   ImageView iv_dial;

   /**
    * Created in onCreate before the first fetch, because obtainTenderData calls show() on it.
    */
   ProgressDialog progressDialog;
   int id;
    String token,userId;


    /**
     * Number dialled before any tender data arrives; setData overwrites it with the agent's
     * mobile, which may be null, and then the dial button shows a toast instead.
     */
    String phoneNumber = "13800000000";

    /**
     * Runs on the thread that created the activity, so it can touch the views. Every message
     * dismisses the progress dialog first. A what of 0 shows the retry overlay, and a what of 1
     * passes the response text in obj to setData.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int  what = msg.what;
            if (progressDialog !=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            String content = (String) msg.obj;
            switch (what){
                case 0:
                    rl_tender_shelter.setVisibility(View.VISIBLE);
                    tv_tender_refresh.setVisibility(View.VISIBLE);
                    tv_tender_hint.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    setData(content);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is initialized before setContentView, ahead of inflating the layout.
        Fresco.initialize(this);
        setContentView(R.layout.activity_tender_details);
        Intent intent = getIntent();
        id = intent.getIntExtra("Id",0);   //招投标 id
        progressDialog = new ProgressDialog(this);
        // Credentials must be loaded before obtainTenderData, because userId and token are sent
        // with the request; initView must also run first so the handler finds bound views.
        takeUserID();
        initTitle();
        initView();
        obtainTenderData();
    }

    private void initTitle(){
        TextView tv_title = (TextView) findViewById(R.id.tv_title);  //初始化标题
        tv_title.setText("投标详情");
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void initView(){
        rl_tender_shelter = (RelativeLayout) findViewById(R.id.rl_tender_shelter);                //提示布局
        tv_tender_refresh = (TextView) findViewById(R.id.tv_tender_refresh);                      //刷新按钮
        tv_tender_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                obtainTenderData();
            }
        });
        tv_tender_hint = (TextView) findViewById(R.id.tv_tender_hint);                            //暂无招标信息
        tv_tender_price_unit = (TextView) findViewById(R.id.tv_tender_price_unit);                //投标价格单位
        tv_tender_name = (TextView) findViewById(R.id.tv_tender_name);                            //投标资源 标题
        tv_tender_price =  (TextView) findViewById(R.id.tv_tender_price);                              //投标价格
        tv_tender_num =  (TextView) findViewById(R.id.tv_tender_num);                                  //参投人数
        tv_tender_time =  (TextView) findViewById(R.id.tv_tender_time);                                      //投标发布时间

        tv_tender_address =  (TextView) findViewById(R.id.tv_tender_address);                      //招标资源地址
        tv_tender_type = (TextView) findViewById(R.id.tv_tender_type);                          //住房类型
        tv_tender_state = (TextView) findViewById(R.id.tv_tender_state);                                        //投标状态
        tv_time_tender =  (TextView) findViewById(R.id.tv_time_tender);                            //投标时间
        tv_time_winning =  (TextView) findViewById(R.id.tv_time_winning);                          //投标结束 或 中标时间
        tv_agent_name =  (TextView) findViewById(R.id.tv_agent_name);                                  //招标经纪人名称
        tv_agent_number =  (TextView) findViewById(R.id.tv_agent_number);                              //招标经纪人电话号码
        iv_dial =  (ImageView) findViewById(R.id.iv_dial);                                                   //拨电话

        // A null or empty phoneNumber only shows a toast; otherwise the dialer opens with the
        // number filled in, and the user still has to place the call.
        iv_dial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneNumber == null || phoneNumber.equals("")){
                    ToastHandler.shortShowToast(TenderDetailsActivity.this,"暂未获取到改经济人联系号码");
                }else {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            }
        });

    }

    /**
     * Always uses message code 1, so the reply reaches setData through the handler. The retry
     * button calls this again with the same id.
     */
    private void obtainTenderData(){
        String url = "https://api.rental.example/api/TenderInfo/Get?id=" + id;  //获取招标资源详情
        String time = TimeUtil.getTime();
        int what = 1;
        progressDialog.show();
        OKHttpUtil.getUserHttp(url,handler,what,time,userId,token);
    }

    /**
     * Three outcomes: Success with Data fills the views; Success with null Data, or any error
     * other than "Token_Invalid", shows the overlay with the retry button; "Token_Invalid" opens
     * the login screen.
     */
    private void  setData(String content){
        Gson gson = new Gson();
        TenderBean tenderBean = gson.fromJson(content,TenderBean.class);
        if (tenderBean.Success){
            TenderBean.TenderData tenderData = tenderBean.Data;
            if (tenderData != null){
                setData(tenderData);
            }else{
                rl_tender_shelter.setVisibility(View.VISIBLE);
                tv_tender_refresh.setVisibility(View.VISIBLE);
                tv_tender_hint.setVisibility(View.VISIBLE);
            }
        }else {
            if ("Token_Invalid".equals(tenderBean.Error)){
                toLogin();
            }else {
                rl_tender_shelter.setVisibility(View.VISIBLE);
                tv_tender_refresh.setVisibility(View.VISIBLE);
                tv_tender_hint.setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * 对控件进行赋值
     */
    private void setData(TenderBean.TenderData tenderData){
        rl_tender_shelter.setVisibility(View.GONE);
        tv_tender_refresh.setVisibility(View.GONE);
        tv_tender_hint.setVisibility(View.GONE);
        tv_tender_name.setText("" + tenderData.Title);  //投标标题名称
        tv_tender_price.setText("￥" + tenderData.MinPrice + "—" + tenderData.MaxPrice);           //价格
        String priceStr = "元";
        // Only PriceType 1 to 5 is mapped, shifted to a zero-based index; for example 2 reads
        // priceTypes[1]. Any other value keeps the default unit "元".
        if (tenderData.PriceType > 0 && tenderData.PriceType < 6){
            priceStr = MyConfig.priceTypes[tenderData.PriceType - 1];
        }
        tv_tender_price_unit.setText(priceStr);


        tv_tender_num.setText(""+tenderData.TenderCount);           //投标人数
        tv_tender_address.setText("" + tenderData.Address);         //投过的楼盘地址

        String housingTypeStr = "";
        // HouseTypeId 1 to 6 maps to housingTypes[0..5]; for example 6 reads housingTypes[5].
        // Anything else leaves the type empty after the label.
        if (tenderData.HouseTypeId > 0 && tenderData.HouseTypeId < 7){
            housingTypeStr = MyConfig.housingTypes[tenderData.HouseTypeId - 1];
        }

        tv_tender_type.setText("类型： "  + housingTypeStr);            //投过的楼盘类型

        // Status 1 means still bidding and 2 means won; every other value is shown as not won.
        // Only the won state shows the winning-time row.
        int  status = tenderData.Status;  //当前状态
        if (status == 1){
            tv_tender_state.setText("投标中");   //投标中
            tv_time_winning.setVisibility(View.GONE);      //中标时间隐藏
            tv_tender_state.setTextColor(getResources().getColor(R.color.color_green));
        }else if (status == 2){
            tv_tender_state.setText("恭喜,中标");  //中标
            tv_time_winning.setVisibility(View.VISIBLE);
            tv_tender_state.setTextColor(getResources().getColor(R.color.text_orange));
        }else{
            tv_tender_state.setText("很遗憾，未中标");  //未中标
            tv_time_winning.setVisibility(View.GONE);     //未中标时间隐藏
            tv_tender_state.setTextColor(getResources().getColor(R.color.text_light));
        }

        // Stored in the field so the dial button uses the agent's number from now on.
        phoneNumber = tenderData.AgentMobile;
        tv_time_tender.setText(""+ tenderData.CreateTime);   //投标时间
        tv_time_winning.setText(""+tenderData.UpdateTime);   //中标时间
        tv_agent_number.setText(""+phoneNumber);
        tv_agent_name.setText(tenderData.AgentName);
        // For strings of at least 10 characters, only characters 5 to 9 are shown. A value
        // formatted as yyyy-MM-dd... therefore displays as MM-dd. Shorter or null values are shown
        // whole, with null appearing as "null".
        if (tenderData.ReleaseTime != null && tenderData.ReleaseTime.length() >= 10){
            tv_tender_time.setText(tenderData.ReleaseTime.substring(5,10));
        }else {
            tv_tender_time.setText("" + tenderData.ReleaseTime);       //添加的时间
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; a login return reloads the saved credentials before
        // fetching again, so the new token is used.
        if (resultCode == MyCityConfig.LOGING_CODE){
            takeUserID();
            obtainTenderData();
        }
    }

    private void toLogin(){
        Intent loginIntent = new Intent(this,LoginActivity.class);
        // Request code 1; onActivityResult ignores it and acts on the result code alone.
        startActivityForResult(loginIntent,1);
    }

    private void takeUserID(){
        // Missing keys fall back to empty strings, so userId and token are never null.
        SharedPreferences share = getSharedPreferences("user_config",Context.MODE_PRIVATE);
        userId = share.getString("UserId","");
        token = share.getString("Token","");
    }
}
