/*
 * Shows one house-viewing appointment fetched from the server and lets the user check in on site,
 * change the viewing time, or dial the people involved. onCreate reads the appointment ID and Type
 * extras plus the stored UserId and Token, then obtainData requests the record; every server reply
 * comes back through the shared handler, which routes it by its what code to setData, dealWithData
 * or signSusscess. Check-in runs initPositioning, then a permission check, then positioningEvent,
 * then one Baidu location fix in MyLocationListenner, then signIn's post. Changing the time fills
 * selectDate and selectTime from wheel pickers before changeTime posts them. isChange tells
 * returnEvent whether to hand a result back to the caller.
 */
package quasabex.yixu.com.yizugong.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.AppointDetailsBean;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.ImageUrlUtil;
import quasabex.yixu.com.yizugong.utility.LogUtil;
import quasabex.yixu.com.yizugong.utility.MyUtils;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;
import quasabex.yixu.com.yizugong.view.CustomDialog;
import quasabex.yixu.com.yizugong.view.FlowLayout;
import quasabex.yixu.com.yizugong.wheel.DatePicker;
import quasabex.yixu.com.yizugong.wheel.TimePicker;
import quasabex.yixu.com.yizugong.wheel.WheelView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LookPassiveAppointActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Appointment ID from the "ID" extra; it is used in every request URL and body, and is 0 when
     * the extra is missing.
     */
    int id;
    LinearLayout ll_passive,ll_feedback,ll_look_agreement;
    private Calendar calendar;
    private PopupWindow pw;
    private int currentDay;// 当前 天
    private int currentHour;// 当前 时
    private int currentMinute;// 当前 分
    Button bt_appoint_left,bt_appoint_right;
    TextView tv_appiont_state,tv_appiont_look_time,tv_look_agreement;
    RelativeLayout rl_client;
    ImageView  iv_user_feedback;
    /**
     * Start empty so the dial handlers can tell "no number" apart; they are filled only from
     * non-null mobile fields in initView.
     */
    String hostNumber = "",clientNumber = "";
    CheckBox check_agreed;
    /**
     * typeState comes from the "Type" extra and picks the layout branch in initView; signSusscess
     * moves it to 2 after a successful check-in. HouseId is stored from the loaded data.
     */
    int typeState,HouseId;//1,未看房，2,已看房
    private String selectDate;// 被选择的 日期
    private String selectTime;
    private int selectDay;// 被选择的 天
    private int selectHour;// 被选择的 时
    private int selectMinute;// 被选择的 分
    /**
     * Mirrors check_agreed and gates check-in in initPositioning; it starts true to match the box
     * being checked by default.
     */
    boolean isAgreed = true;
    ProgressDialog progressDialog;
    String userId,token;
    CustomDialog dialog;
    /*百度地图相关*/
    private BaiduMap mBaiduMap;
    MapView mMapView;
    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * House coordinates, set only in initView; signIn measures the device's distance from this
     * point.
     */
    LatLng latLng = null;
    /**
     * Set by the two action buttons and by successful server replies; when true, returnEvent
     * passes APPOINT_RETURN_CODE back to the caller.
     */
    boolean isChange = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco and the Baidu map SDK must be initialised before setContentView, because the
        // layout inflates a SimpleDraweeView and a MapView.
        Fresco.initialize(this);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_look_passive_appoint);
        initTitle();
        initMapView();
        // Order matters: the views and the progress dialog must exist and the credentials must be
        // read before obtainData, which shows the dialog and needs userId.
        Intent intent = getIntent();
        id = intent.getIntExtra("ID",0);
        typeState = intent.getIntExtra("Type",0);
        progressDialog = new ProgressDialog(this);
        SharedPreferences share = getSharedPreferences("user_config",
                MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
        obtainData();
    }

    private void initTitle() {
        ll_passive = (LinearLayout) findViewById(R.id.ll_passive);
        //返回
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnEvent();
            }
        });
        //标题
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("看房详情");

        // The Calendar is taken once here, so showPopupWindow treats the time this screen opened
        // as "now".
        calendar = Calendar.getInstance();
        ll_look_agreement = (LinearLayout) findViewById(R.id.ll_look_agreement);
        check_agreed = (CheckBox) findViewById(R.id.check_agreed);
        check_agreed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAgreed = isChecked;
            }
        });
        // Checking the box fires the listener above, so isAgreed and the box start in step.
        check_agreed.setChecked(true);//默认同意协议
        ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);//反馈
        tv_look_agreement = (TextView) findViewById(R.id.tv_look_agreement);
        tv_look_agreement.setOnClickListener(this);
        //按钮
        bt_appoint_left = (Button) findViewById(R.id.bt_appoint_left);
        bt_appoint_left.setOnClickListener(this);
        bt_appoint_right = (Button) findViewById(R.id.bt_appoint_right);
        bt_appoint_right.setOnClickListener(this);

        tv_appiont_state = (TextView) findViewById(R.id.tv_appiont_state);
        iv_user_feedback = (ImageView) findViewById(R.id.iv_user_feedback);//客户反馈
        rl_client = (RelativeLayout) findViewById(R.id.rl_client);//客户信息
        tv_appiont_look_time = (TextView) findViewById(R.id.tv_appiont_look_time);
    }

    private void obtainData() {
        // GET request for the appointment record; the reply arrives in handler with what 1 and
        // goes to setData.
        String url = "https://api.rental.example/api/HouseSee/"+id;
        String time = System.currentTimeMillis()+"";
        int what = 1;
        // With no stored user ID nothing is requested; the login screen opens, and its result
        // re-triggers obtainData through onActivityResult.
        if(userId != null && !userId.equals("")){
            progressDialog.show();
            OKHttpUtil.getUserHttp(url,handler,what,time,userId,token);
        }else{
            toLogin();
        }
    }
    /**
     * Runs on the main thread; msg.what is the request tag passed to OKHttpUtil and msg.obj the
     * raw response text. The progress dialog is dismissed for every reply before dispatch.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            int what = msg.what;
            String content = (String) msg.obj;

            switch (what){
                case 1://获取数据
                    setData(content);
                    break;
                // Codes 2 and 4 also go to dealWithData, which shows no toast for them but still
                // updates the viewing-time text on success.
                case 2:
                    dealWithData(what,content);
                    break;
                case 3://修改时间
                    dealWithData(what,content);
                    break;
                case 4:
                    dealWithData(what,content);
                    break;
                case 5://删除
                    dealWithData(what,content);
                    break;
                case 6://签到返回
                    signSusscess(content);
                    break;


            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_appoint_left://签到
                // isChange is set when the button is pressed, before the server has accepted
                // anything, so backing out afterwards still reports a change.
                isChange = true;
                initPositioning();

                break;
            case R.id.bt_appoint_right://修改看房时间

                isChange = true;
                showPopupWindow();
                break;
            // The dial icons only get this listener in initView, so they respond only after data
            // has loaded.
            case R.id.iv_host_dial://打电话
                if(hostNumber.equals("")){
                    ToastHandler.shortShowToast(this,"该房东号码暂时无法获取");
                }else{
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + hostNumber));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case R.id.iv_client_dial://客户打电话
                if(clientNumber.equals("")){
                    ToastHandler.shortShowToast(this,"该租户号码暂时无法获取");
                }else{
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + clientNumber));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }


                break;
        }
    }

    //修改看房时间
    private void changeTime(){
        // selectDate ends in a space, so the two parts join as date plus time, e.g. month 3, day
        // 7, hour 9, minute 5 gives "-03-07 09:05:00" after the year. The values travel in the
        // query string and the body is empty.
        String url = "https://api.rental.example/api/HouseSee/ChangeSeeTime?id="+id+"&seeTime="+selectDate+selectTime;
        String time = System.currentTimeMillis()+"";
        int what = 3;
        if(userId == null || userId.equals("")){
            toLogin();
            return;
        }
        // The unused JSONObject and empty json mean the POST carries no payload.
        JSONObject object = new JSONObject();
        String json = "";
        progressDialog.show();
        OKHttpUtil.postUserHttp(url,json,handler,what,time,userId,token);

    }
    //删除看房时间

    private void deleteEvent(){
        String url = "https://api.rental.example/api/HouseSee/Delete";
        String time = System.currentTimeMillis()+"";
        int what = 5;
       if(userId == null || userId.equals("")){
            toLogin();
            return;
        }
        // The delete body is an array holding a single object, e.g. [{"Id":12}] for ID 12.
        JSONArray array = new JSONArray();
        String json = "";
        try {
            JSONObject object = new JSONObject();
            object.put("Id",id);
            array.put(object);
            json = array.toString();
        }catch (Exception e){
            // A JSON build failure returns before the progress dialog is shown, so nothing needs
            // dismissing.
            return;
        }
        progressDialog.show();
        OKHttpUtil.postUserHttp(url,json,handler,what,time,userId,token);
    }
    //处理数据，修改看房时间，删除数据
    private void dealWithData(int type,String content){
        try {
            JSONObject obj = new JSONObject(content);
            boolean isSusscess = obj.getBoolean("Success");
            if(isSusscess){
                if(type == 3){
                    ToastHandler.shortShowToast(this,"修改成功");
                }else if(type == 5){
                    ToastHandler.shortShowToast(this,"删除成功");
                }
                isChange = true;
                // The label is rebuilt from the locally selected values rather than from the
                // server reply.
                tv_appiont_look_time.setText("看房时间： "+selectDate+selectTime);
            }else {
                String error = obj.getString("Error");
                if(error.equals("Token_Invalid")){
                    toLogin();
                }else {
                    ToastHandler.shortShowToast(this,""+obj.getString("Message"));
                }
            }
        }catch (Exception e){
            return;
        }
    }

    //设置数据
    private void setData(String content){
        Gson gson = new Gson();
        try {
            AppointDetailsBean appointDetailsBean = gson.fromJson(content,AppointDetailsBean.class);
            if(appointDetailsBean != null && appointDetailsBean.Success){
                //成功
                AppointDetailsBean.AppointData appointData = appointDetailsBean.Data;
                if(appointData != null){
                    initView(appointData);
                }
            }else if(appointDetailsBean != null && "Token_Invalid".equals(appointDetailsBean.Error)){
                //失效
                toLogin();
            }
        }catch (Exception e){
        }
    }

    //更新view
    private void initView(AppointDetailsBean.AppointData data) {
        SimpleDraweeView image_view = (SimpleDraweeView) findViewById(R.id.image_view);
        Uri uri = ImageUrlUtil.getImageUri(data.Cover);
        image_view.setImageURI(uri);//房屋图片
        HouseId = data.HouseId;
        //租房
        RelativeLayout rl_look_passive = (RelativeLayout) findViewById(R.id.rl_look_passive);
        rl_look_passive.setVisibility(View.VISIBLE);
        TextView tv_housing_name = (TextView) findViewById(R.id.tv_housing_name);
        tv_housing_name.setText(""+data.HouseName);//房源name
        TextView tv_housing_address = (TextView) findViewById(R.id.tv_housing_address);
        tv_housing_address.setText(""+data.Address);//房源位置
        //标签
        FlowLayout fl_housing_label = (FlowLayout) findViewById(R.id.fl_housing_label);
        List<String> strs= new ArrayList<>();
        int housType = data.HouseTypeId;
        String hosingType = "";
        // Only codes 1 to 6 map to a type label, e.g. HouseTypeId 3 reads housingTypes[2]. Other
        // codes leave hosingType empty, so no tag is added and the type line shows only its
        // prefix.
        if(housType > 0 && housType <7){
            hosingType = MyConfig.housingTypes[housType-1];
            strs.add(hosingType);
        }


        int intention = data.Intention;
        // Intention codes 1 to 3 map to intentionType[0..2]; anything else adds no tag.
        if(intention > 0 && intention < 4){
            strs.add(MyConfig.intentionType[intention-1]);
        }
        addTag(fl_housing_label,strs);
        //价格
        String priceUntil = "元";
        int price = data.PriceType;//计价单元
        // PriceType 1 to 5 picks the unit from priceTypes; 0 or out-of-range values keep the
        // default "元", e.g. Price 1500 with type 0 shows "1500元".
        if(price > 0 && price < 6){
            priceUntil = MyConfig.priceTypes[price-1];
        }

        // Stored for signIn's distance check, so check-in depends on this record having loaded.
        latLng = new LatLng(data.Latitude,data.Longitude);
        TextView tv_housing_price = (TextView) findViewById(R.id.tv_housing_price);
        tv_housing_price.setText(data.Price+priceUntil);//房源价格
        TextView tv_housing_acreage = (TextView) findViewById(R.id.tv_housing_acreage);
        tv_housing_acreage.setText(data.HouseSize+"㎡");//房源面积

        //预约类型
        TextView tv_appiont_type = (TextView) findViewById(R.id.tv_appiont_type);
        tv_appiont_type.setText("类型： "+hosingType);
        //预约时间
        TextView tv_appiont_time = (TextView) findViewById(R.id.tv_appiont_time);
        tv_appiont_time.setText("预约时间： "+data.CreateTime);
        //看房时间
        tv_appiont_look_time.setText("看房时间： "+data.SeeTime);
        //打电话
        ImageView iv_host_dial = (ImageView) findViewById(R.id.iv_host_dial);
        iv_host_dial.setOnClickListener(this);
        ImageView iv_client_dial = (ImageView) findViewById(R.id.iv_client_dial);
        iv_client_dial.setOnClickListener(this);

        //看房状态
        if(typeState == 1){//未看房
            // ProcessState 4 marks a cancelled appointment. The feedback panel becomes INVISIBLE
            // rather than GONE, so it keeps its space, and the buttons keep their existing text.
            if(data.ProcessState == 4){//已取消
                ll_feedback.setVisibility(View.INVISIBLE);
                tv_appiont_state.setText("状态： 已取消");
                iv_user_feedback.setImageResource(R.drawable.abolish);

            }else {
                ll_feedback.setVisibility(View.VISIBLE);//反馈
                tv_appiont_state.setText("状态： 未看房");//看房状态
                iv_user_feedback.setImageResource(R.drawable.not_see);
                bt_appoint_left.setText("签到");
                bt_appoint_right.setText("修改看房时间");
            }
        }else if(typeState == 2){//已看房

            ll_look_agreement.setVisibility(View.GONE);
            ll_feedback.setVisibility(View.INVISIBLE);
            tv_appiont_state.setText("状态： 已看房");//看房状态
            // Result 0, 1 and 2 each pick a different icon; any other value leaves the previous
            // image in place.
            if(data.Result == 0){
                iv_user_feedback.setImageResource(R.drawable.seen);
            }else if(data.Result == 1){
                iv_user_feedback.setImageResource(R.drawable.mark_icon_01);
            }else if(data.Result == 2){
                iv_user_feedback.setImageResource(R.drawable.mark_icon_02);
            }
            iv_user_feedback.setVisibility(View.VISIBLE);

        }
        //客户 经纪人 信息
        TextView tv_host = (TextView) findViewById(R.id.tv_host);
        TextView tv_host_name  = (TextView) findViewById(R.id.tv_host_name);
        TextView tv_host_number = (TextView) findViewById(R.id.tv_host_number);

        // The role test compares the stored user ID string with AgentId as text. A non-agent sees
        // only the agent's contact, with no client panel, feedback or agreement; the agent sees
        // the host and the client.
        if(!userId.equals(data.AgentId+"")){//当前用户不是经纪人，显示经纪人信息
            tv_host.setText("经纪人");

            // Hiding the feedback panel here overrides whatever visibility the state branch above
            // set.
            ll_feedback.setVisibility(View.GONE);//反馈
            rl_client.setVisibility(View.GONE);//客户不可见
            tv_host_name.setText(""+data.AgentName);//经纪人
            tv_host_number.setText(""+ data.AgentMobile);//经纪人电话
            if(data.AgentMobile != null){
                hostNumber = data.AgentMobile;
            }
            ll_look_agreement.setVisibility(View.GONE);
        } else {//当前用户是经纪人，显示房东和客户信息

            tv_host.setText("房东");
            rl_client.setVisibility(View.VISIBLE);//客户可见
            tv_host_name.setText(""+data.HostName);//房东
            tv_host_number.setText(""+ data.HostMobile);//房东电话
            if(data.HostMobile != null){
                hostNumber = data.HostMobile;
            }
            if(data.UserMobile != null){
                clientNumber = data.UserMobile;
            }
            TextView tv_client_name  = (TextView) findViewById(R.id.tv_client_name);
            tv_client_name.setText(""+data.UserName);//客户
            TextView tv_client_number = (TextView) findViewById(R.id.tv_client_number);
            tv_client_number.setText(""+data.UserMobile);//客户电话

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any screen returning LOGING_CODE triggers a fresh
        // load.
        if(resultCode == MyCityConfig.LOGING_CODE){
            //重新获取数据
            obtainData();
        }
    }

    //添加标签
    private void addTag(FlowLayout fl_housing_label, List<String> lists){
        int len = lists.size();
        fl_housing_label.removeAllViews();
        for(int i= 0;i<len;i++){
            TextView tv = new TextView(this);
            tv.setText(lists.get(i));
            tv.setTag(lists.get(i));
            tv.setBackgroundResource(R.drawable.corners_text);
            tv.setPadding(15,5,15,5);
            tv.setMinimumHeight(0);
            tv.setGravity(Gravity.CENTER);

            tv.setTextColor(getResources().getColor(R.color.text_orange));
            tv.setTextSize(11);
            tv.setLayoutParams(new FlowLayout.LayoutParams(15,5));
            fl_housing_label.addView(tv);
        }
    }

    //跳转登陆
    private void toLogin(){
        ToastHandler.shortShowToast(this,"登录失效，请重新登陆");
        Intent intent = new Intent(this, LoginActivity.class);
        // Request code 1; onActivityResult ignores the request code and reacts to the login result
        // code.
        startActivityForResult(intent,1);
    }

    /**
     * Stores the chosen day and a zero-padded "yyyy-MM-dd " string with a trailing space, e.g.
     * year Y, month 4, day 9 gives "Y-04-09 ".
     */
    DatePicker.OnChangeListener dp_onchanghelistener = new DatePicker.OnChangeListener() {

        @Override
        public void onChange(int year, int month, int day, int day_of_week) {
            selectDay = day;

            selectDate = year + "-"
                    + (month < 10 ? "0" + month : month) + "-"
                    + (day < 10 ? "0" + day : day) + " ";
        }

    };

    /**
     * Builds "HH:mm:00" with padding, e.g. hour 8, minute 3 gives "08:03:00", and keeps the raw
     * hour and minute for the past-time check.
     */
    TimePicker.OnChangeListener tp_onchanghelistener = new TimePicker.OnChangeListener() {

        @Override
        public void onChange(int hour, int minute) {
            selectTime = ((hour < 10 ? "0" + hour : "" + hour) + ":"
                    + (minute < 10 ? ("0" + minute) : minute) + ":" + "00");
            selectHour = hour;
            selectMinute = minute;
        }
    };
    /**
     * Shows the date and time wheels in a popup. The select fields are seeded with the current
     * values first, so pressing OK without moving a wheel submits the current time. The pickers'
     * listeners overwrite the fields as the wheels move.
     */
    private void showPopupWindow(){
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_time, null);

        selectDay = currentDay = calendar.get(Calendar.DATE);
        selectMinute = currentMinute = calendar.get(Calendar.MINUTE);

        selectHour = currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        int m = calendar.get(Calendar.MONTH) + 1;
        selectDate = calendar.get(Calendar.YEAR) +"-"
                + (m < 10 ? "0" + m : m) + "-"
                + (selectDay < 10 ? "0" + selectDay : selectDay) + " ";
        LogUtil.LogI("---"+selectDate);
        // 当前时间
        selectTime = ((selectHour < 10 ? "0" + selectHour : "" + selectHour)
                + ":" + (currentMinute < 10 ? ("0" + currentMinute)
                : currentMinute) + ":" + "00");
        DatePicker dp_test = (DatePicker) view.findViewById(R.id.dp_test);
        WheelView newDays = (WheelView) view.findViewById(R.id.newDays);
        dp_test.init(newDays);

        TimePicker tp_test = (TimePicker) view.findViewById(R.id.tp_test);


        WheelView hours = (WheelView) view.findViewById(R.id.hours);
        WheelView mins = (WheelView) view.findViewById(R.id.mins);
        tp_test.init(hours, mins);

        TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

        dp_test.setOnChangeListener(dp_onchanghelistener);
        tp_test.setOnChangeListener(tp_onchanghelistener);

        pw = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        // Gravity.END is passed as the y offset rather than as a gravity.
        pw.showAtLocation(ll_passive, Gravity.NO_GRAVITY, 0, Gravity.END);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The past-time check only runs when the chosen day of month equals today's. For
                // example, with "now" at 14:30, choosing 13:50 fails on the hour and 14:20 fails
                // on the minute, while any other day number passes straight to changeTime.
                if(selectDay == currentDay){
                    if(selectHour < currentHour){
                        Toast.makeText(LookPassiveAppointActivity.this.getApplicationContext(),
                                "不能选择过去的时间\n        请重新选择", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(selectHour == currentHour){
                        if(selectMinute < currentMinute){
                            Toast.makeText(LookPassiveAppointActivity.this.getApplicationContext(),
                                    "不能选择过去的时间\n        请重新选择", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                changeTime();
                pw.dismiss();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pw.dismiss();
            }
        });
    }
    //签到
    private void initPositioning(){
        // Check-in requires the agreement box to be ticked. On API 23 and above, runtime
        // permissions are checked first; older versions go straight to locating.
        if(isAgreed){

            if (Build.VERSION.SDK_INT >= 23) {
                showContacts();
            } else {
                // 低于API 23的版本
                positioningEvent();
            }
        }else {
            ToastHandler.shortShowToast(this,"请查看协议并勾选");
        }
    }

    /**
     * Accepts the fix only when the rounded distance to the house is strictly between 0 and
     * SIGN_DISTANCE, so a distance that truncates to 0 is refused. The coordinates are then posted
     * with SignType 2, and the reply comes back with what 6.
     */
    private  void signIn(LatLng ll) {
        int distance = (int) DistanceUtil.getDistance(latLng, ll);
        LogUtil.LogI(distance + "-----");
        LogUtil.LogI("--latitude---" + ll.latitude + "-longitude--"
                + ll.longitude);
        if (distance > 0 && distance < MyIntegerConfig.SIGN_DISTANCE) {
            JSONObject object = new JSONObject();
            String json = "";
            try {
                object.put("SeeId", id);
                object.put("Latitude", ll.latitude);
                object.put("Longitude", ll.longitude);
                object.put("SignType", 2);
                json = object.toString();
            } catch (Exception e) {
                return;
            }
            String url = "https://api.rental.example/api/HouseSee/Sign";
            // This request's time value comes from TimeUtil.getTime, while the other requests use
            // raw milliseconds.
            String time = TimeUtil.getTime();
            int what = 6;
            progressDialog.show();
            OKHttpUtil.postUserHttp(url, json, handler, what, time,userId, token);
        } else {
            //不在签到范围内
            ToastHandler.shortShowToast(this, "不在房源签到范围内无法签到");
        }
    }

    //处理签到成功数据
    private void signSusscess(String content){
        try {
            JSONObject obj = new JSONObject(content);
            boolean isSusscess = obj.getBoolean("Success");
            if(isSusscess){
                typeState = 2;
                tv_appiont_state.setText("状态： 已看房");//看房状态
                ll_feedback.setVisibility(View.GONE);//反馈
                ll_look_agreement.setVisibility(View.GONE);
                iv_user_feedback.setImageResource(R.drawable.seen);
                isChange = true;

            }else {
                String error = obj.getString("Error");
                if(error.equals("Token_Invalid")){
                    toLogin();
                }else {
                    ToastHandler.shortShowToast(this,""+obj.getString("Message"));
                }
            }
        }catch (Exception e){
            return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through returnEvent so the caller gets the result code when isChange is set;
        // the return value is false in all cases.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            returnEvent();
        }

        return false;
    }
    /**
     * Returns the activity's own launch intent as the result data, so the caller gets back the
     * extras it sent.
     */
    private void returnEvent(){
        if(isChange){
            Intent intent = getIntent();
            setResult(MyIntegerConfig.APPOINT_RETURN_CODE,intent);
            finish();
        }else {
            finish();
        }
    }

    /*签到功能*/
    String[] PERMISSIONS_CONTACT = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private void initMapView(){
        mMapView = (MapView) findViewById(R.id.map_view);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
    }

    /**
     * 检查定位等权限，未全部授予时请求权限
     */
    public void showContacts() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                ) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_CONTACT, 2);
        } else {
            positioningEvent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:    //showContacts的请求码
                positioningEvent();
                break;

            default:
                ToastHandler.shortShowToast(this, "请开放定位权限，否则将无法定位，无法签到");
                break;
        }
    }
    //定位签到事宜
    private void positioningEvent() {

        // When MyUtils.isOPen returns false, the user is offered the location settings instead and
        // must press check-in again afterwards.
        if (!MyUtils.isOPen(this)) {
            initDialog();
        } else {
            // Any earlier client is stopped before a new one is made, so repeated taps do not
            // leave several clients running.
            if (mLocClient != null) {
                mLocClient.stop();
            }
            mLocClient = new LocationClient(this);
            mLocClient.registerLocationListener(myListener); // 注册监听函数
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            // "bd09ll" gives coordinates in the same Baidu system used by the map and
            // DistanceUtil.
            option.setCoorType("bd09ll"); // 设置坐标类型

            mLocClient.setLocOption(option);
            mLocClient.start();

        }

    }
    /**
     * MapView needs the activity's pause, resume and destroy forwarded to it.
     */
    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // Location display and the client are shut down before the MapView is destroyed.
        if(mBaiduMap != null){
            mBaiduMap.setMyLocationEnabled(false);
        }
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mMapView.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /*
* 弹出框
* */
    private void initDialog() {
        String title = "定位没有打开，要去开启吗";
        String right = "取消";
        String left = "确定";
        dialog = new CustomDialog(this);
        dialog.setCustomDialog(title, right, left);
        dialog.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnLifeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGPSSetting();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 打开手机的位置设置
     */
    private void openGPSSetting() {
        // Tries the location settings screen and falls back to the general settings screen if no
        // activity handles it; a second failure is swallowed.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }
    /**
     * Receives fixes from mLocClient. It stops the client on the first callback, so each check-in
     * attempt uses one location; a null fix ends the attempt with no message.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            mLocClient.stop();
            if (location == null) {
                return;
            }

            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            signIn(ll);//签到
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}
