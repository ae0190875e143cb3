/*
 * Shows the details of one house-viewing appointment and lets the user act on it: sign in on site,
 * cancel, delete, rate the viewing, or turn it into an order. onCreate reads the appointment id
 * and a list type from the launching intent, loads the user id and token from shared preferences,
 * and requests the detail. Every request passes the shared handler a distinct what code from 1 to
 * 6, and the handler routes each reply to setData, dealWithData or signSusscess. Sign-in runs a
 * permission check, then a one-shot location fix, then a distance check against the house position
 * that initView stored. The flag isChange decides whether returnEvent reports a result code to the
 * caller.
 */
package quasabex.yixu.com.yizugong.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Tile : LookAppointActivity
 * @Description :预约看房详情页面
 */
public class LookAppointActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Shown just before each request is sent, and dismissed at the start of every handler message,
     * so at most one spinner covers a request in flight.
     */
    ProgressDialog progressDialog;
    /**
     * id is the appointment id from the intent extra ID (default 0), used in every request.
     * HouseId stays 0 until initView copies it from the detail reply, and createOrder sends it.
     */
    int id,HouseId;
    /**
     * LOOKED and NOLOOK name the two typeState values that initView compares against.
     */
    int state = 0,LOOKED = 2,NOLOOK = 1;
    /**
     * Read from the intent extra Type (default 0). With any value other than 1 or 2, initView's
     * status branches and the left button do nothing, while the right button falls through to
     * ignoreEvent. signSusscess switches it from 1 to 2 after a successful sign-in.
     */
    int typeState;// 1未看房 2已看房
    ImageView iv_user_feedback;
    LinearLayout ll_feedback,ll_look_agreement;
    CheckBox check_agreed;
    TextView tv_cancel_appoint,tv_appiont_state,tv_look_agreement;
    Button bt_appoint_left,bt_appoint_right;
    /**
     * An empty userId makes every request method open the login screen instead. phoneNumber stays
     * "" until a detail reply supplies an agent mobile, and the dial click checks for that empty
     * value.
     */
    String userId,token,phoneNumber = "";
    /**
     * Mirrors the agreement checkbox. It starts true, and initTitle also ticks the box, so sign-in
     * is allowed unless the user unticks it.
     */
    boolean isAgreed = true;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both SDKs are initialized before setContentView, because the layout inflates a Baidu
        // MapView and a Fresco SimpleDraweeView, and each needs its library ready first.
        SDKInitializer.initialize(getApplicationContext());
        Fresco.initialize(this);
        setContentView(R.layout.activity_look_appoint);
        // The views bound here are later changed by initView and signSusscess, so binding must
        // happen before any network reply can reach the handler.
        initTitle();
        Intent intent = getIntent();
        id = intent.getIntExtra("ID",0);
        typeState = intent.getIntExtra("Type",0);
        progressDialog = new ProgressDialog(this);
        SharedPreferences share = getSharedPreferences("user_config", Context.MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
        // The map is bound before the request so that mMapView is set before the lifecycle
        // callbacks that forward to it.
        initMapView();
        obtainData();
    }

    /**
     * Binds the title bar and the action controls, and routes their clicks to onClick. The back
     * arrow goes through returnEvent, so it reports changes the same way the hardware back key
     * does.
     */
    private void initTitle() {
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnEvent();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("看房详情");
        bt_appoint_left = (Button) findViewById(R.id.bt_appoint_left);
        bt_appoint_right = (Button) findViewById(R.id.bt_appoint_right);
        ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
        tv_cancel_appoint = (TextView) findViewById(R.id.tv_cancel_appoint);
        tv_appiont_state = (TextView) findViewById(R.id.tv_appiont_state);
        iv_user_feedback = (ImageView) findViewById(R.id.iv_user_feedback);
        ll_look_agreement = (LinearLayout) findViewById(R.id.ll_look_agreement);
        check_agreed = (CheckBox) findViewById(R.id.check_agreed);
        tv_look_agreement = (TextView) findViewById(R.id.tv_look_agreement);
        // The listener is attached before setChecked(true), so isAgreed keeps following the box
        // from then on.
        check_agreed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isAgreed = b;
            }
        });
        check_agreed.setChecked(true);
        bt_appoint_left.setOnClickListener(this);
        bt_appoint_right.setOnClickListener(this);
        tv_cancel_appoint.setOnClickListener(this);
        tv_look_agreement.setOnClickListener(this);
    }

    /**
     * Sends the detail request with what 1, and the reply goes to setData. onActivityResult also
     * calls it again after a successful login, which reloads the screen with the new credentials.
     */
    private void obtainData() {
        String url = "https://api.housing.example/api/HouseSee/" + id;
        String time = System.currentTimeMillis() + "";
        int what = 1;
        // An empty user id means no one is logged in, so the detail is never requested and the
        // login screen opens instead.
        if(userId!= null && !userId.equals("")){
            progressDialog.show();
            OKHttpUtil.getUserHttp(url, handler, what, time, userId, token);
        }else {
            toLogin();
        }
    }

    /**
     * Gate for sign-in. The agreement box must be ticked. On Android 6.0 and later, runtime
     * permissions are checked first in showContacts; earlier versions grant them at install, so
     * location starts directly.
     */
    private void initPositioning(){
        if(isAgreed){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                showContacts();
            } else {
                positioningEvent();
            }
        }else {
            ToastHandler.shortShowToast(LookAppointActivity.this,"请查看协议并勾选");
        }
    }

    /**
     * Every action control lands here. iv_dial only gets this listener inside initView, so dialing
     * becomes possible only after a detail reply has been shown.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_dial:
                if(phoneNumber.equals("")){
                    ToastHandler.shortShowToast(LookAppointActivity.this,"该经纪人号码暂时无法获取");
                    return;
                }
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.tv_look_agreement:
                ToastHandler.shortShowToast(LookAppointActivity.this,"查看协议");
                break;
            case R.id.tv_cancel_appoint:
                // isChange is set when the button is pressed, before the request runs. As a
                // result, leaving the screen afterwards reports a result code whatever the server
                // answers.
                isChange = true;
                deleteEvent();
                break;
            case R.id.bt_appoint_left:
                isChange = true;
                // The left button means sign in while the viewing is pending (typeState 1). After
                // the viewing (typeState 2), it means satisfied, which creates an order.
                if(typeState == 1){
                    initPositioning();
                }else if(typeState == 2){
                    createOrder();
                }
                break;
            case R.id.bt_appoint_right:
                isChange = true;
                // The right button cancels a pending appointment. In every other state it marks
                // the viewing as not satisfying through ignoreEvent.
                if(typeState == 1){
                    cancelEvent();
                }else {
                    ignoreEvent();
                }
                break;
        }
    }

    /**
     * @Title ignoreEvent
     * @Description 忽略
     */
    private void ignoreEvent(){
        // The appointment id travels in the query string and the POST body is empty. The reply
        // arrives with what 2 and is handled by dealWithData.
        String url = "https://api.housing.example/api/HouseSee/Ignore?id=" + id;
        String time = System.currentTimeMillis() + "";
        String jsonString = "";
        int what = 2;
        if(userId!= null && !userId.equals("")){
            progressDialog.show();
            OKHttpUtil.postUserHttp(url, jsonString, handler, what, time, userId, token);
        }else {
            toLogin();
        }
    }

    /**
     * @Title createOrder
     * @Description 生成订单
     */
    private void createOrder(){
        // The body carries HouseId, which is filled only once initView has run; before that it
        // sends 0. The reply comes back with what 3.
        String url = "https://api.housing.example/api/Order/Create";
        String time = System.currentTimeMillis() + "";
        String jsonString = "";
        int what = 3;
        if(userId!= null && !userId.equals("")){
            // JSONObject.put declares the checked JSONException, so the body is built inside a
            // try; on failure a generic error toast is shown and nothing is sent.
            JSONObject object = new JSONObject();
            try {
                object.put("HouseId",HouseId);
                object.put("SeeId",id);
                object.put("UserId",userId);
                jsonString = object.toString();
            }catch (Exception e){
                ToastHandler.shortShowToast(LookAppointActivity.this,"程序异常请稍后再试");
                return;
            }
            progressDialog.show();
            OKHttpUtil.postUserHttp(url, jsonString, handler, what, time, userId, token);
        }else {
            toLogin();
        }
    }

    /**
     * @Title cancelEvent
     * @Description 取消
     */
    private void cancelEvent(){
        // Like ignoreEvent, this sends the id in the query with an empty body; the reply comes
        // back with what 4.
        String url = "https://api.housing.example/api/HouseSee/Cancel?id=" + id;
        String time = System.currentTimeMillis() + "";
        String jsonString = "";
        int what = 4;
        if(userId!= null && !userId.equals("")){
            progressDialog.show();
            OKHttpUtil.postUserHttp(url, jsonString, handler, what, time, userId, token);
        }else {
            toLogin();
        }
    }

    /**
     * @Title deleteEvent
     * @Description 删除预约
     */
    private void deleteEvent(){
        // The delete endpoint takes a JSON array of id objects. For id 42 the body is [{"Id":42}].
        // The reply comes back with what 5, and if building the body fails the method returns
        // silently.
        String url = "https://api.housing.example/api/HouseSee/Delete";
        String jsonString = "";
        String time = System.currentTimeMillis() + "";
        int what = 5;
        if(userId!= null && !userId.equals("")){
            JSONArray array = new JSONArray();
            try {
                JSONObject object = new JSONObject();
                object.put("Id",id);
                array.put(object);
                jsonString = array.toString();
            }catch (Exception e){
                return;
            }
            progressDialog.show();
            OKHttpUtil.postUserHttp(url, jsonString, handler, what, time, userId, token);
        }else {
            toLogin();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissing first clears the spinner for every reply, including codes that no case
            // below handles.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            int what = msg.what;
            String content = (String) msg.obj;
            switch (what) {
                case 1:
                    setData(content);
                    break;
                case 2:
                    dealWithData(what,content);
                    break;
                case 3:
                    dealWithData(what,content);
                    break;
                case 4:
                    dealWithData(what,content);
                    break;
                case 5:
                    dealWithData(what,content);
                    break;
                case 6:
                    signSusscess(content);
                    break;
            }
        }
    };

    /**
     * Shared reply handler for ignore (2), order (3), cancel (4) and delete (5). On Success it
     * shows the matching toast and leaves through returnEvent with isChange forced true, so the
     * caller gets the result code. Otherwise a Token_Invalid error sends the user to log in, and
     * any other error shows the server's Message. A parse failure or a missing key is caught and
     * dropped, leaving the screen as it was.
     */
    private void dealWithData(int type,String content){
        try {
            JSONObject obj = new JSONObject(content);
            if(obj.getBoolean("Success")){
                if(type == 2){
                    ToastHandler.shortShowToast(LookAppointActivity.this,"已经忽略");
                }else if(type == 3){
                    ToastHandler.shortShowToast(LookAppointActivity.this,"已生成订单，赶快联系经纪人吧！");
                }else if(type == 4){
                    ToastHandler.shortShowToast(LookAppointActivity.this,"取消成功");
                }else if(type == 5){
                    ToastHandler.shortShowToast(LookAppointActivity.this,"删除成功");
                }
                Intent intent = getIntent();
                isChange = true;
                returnEvent();
            }else {
                String msg ;
                if(obj.getString("Error").equals("Token_Invalid")){
                    toLogin();
                }else {
                    msg = obj.getString("Message");
                    ToastHandler.shortShowToast(LookAppointActivity.this,msg + "");
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Parses the detail reply with Gson into AppointDetailsBean. Only a successful reply with
     * non-null Data reaches initView; a Token_Invalid error opens login, and any other failure,
     * including a parse exception, leaves the screen unchanged.
     */
    private void setData(String content){
        Gson gson = new Gson();
        try {
            AppointDetailsBean appointDetailsBean = gson.fromJson(content, AppointDetailsBean.class);
            if(appointDetailsBean != null && appointDetailsBean.Success){
                AppointDetailsBean.AppointData appointData = appointDetailsBean.Data;
                if(appointData != null)
                    initView(appointData);
            }else if(appointDetailsBean != null && "Token_Invalid".equals(appointDetailsBean.Error)){
                toLogin();
            }
        }catch (Exception e){

        }
    }

    /**
     * Fills every detail field from the reply, and stores HouseId and the house position for later
     * order and sign-in requests. It then picks the status text, icon and button labels from
     * typeState together with ProcessState or Result.
     */
    private void initView(AppointDetailsBean.AppointData data){
        SimpleDraweeView image_view = (SimpleDraweeView) findViewById(R.id.image_view);
        Uri uri = ImageUrlUtil.getImageUri(data.Cover);
        image_view.setImageURI(uri);

        HouseId = data.HouseId;
        TextView tv_cover_up = (TextView) findViewById(R.id.tv_cover_up);
        tv_cover_up.setVisibility(View.GONE);

        TextView tv_housing_name = (TextView) findViewById(R.id.tv_housing_name);
        tv_housing_name.setText(data.HouseName+"");

        TextView tv_housing_address = (TextView) findViewById(R.id.tv_housing_address);
        tv_housing_address.setText(data.Address+"");

        // 标签类型 和 意向
        FlowLayout fl_housing_label = (FlowLayout) findViewById(R.id.fl_housing_label);
        List<String> strs = new ArrayList<>();
        //标签
        String hosingType = "";
        int housType = data.HouseTypeId;
        // HouseTypeId runs from 1 to 6 and maps to indexes 0 to 5, so 3 selects housingTypes[2].
        // Out-of-range values add no tag and leave the type line below empty.
        if(housType > 0 && housType < 7){
            hosingType = MyConfig.housingTypes[housType - 1];
            strs.add(hosingType);
        }
        int intention = data.Intention;
        // Intention 1 to 3 maps to intentionType[0] to [2]; any other value adds no tag.
        if(intention > 0 && intention < 4){
            strs.add(MyConfig.intentionType[intention-1]);
        }
        addTag(fl_housing_label,strs);

        // 均价
        String priceUnit;
        int price = data.PriceType;
        // PriceType 1 to 5 selects a unit from priceTypes; any other value falls back to plain
        // yuan. For example, Price 8000 with PriceType 0 shows 8000元.
        if(price > 0 && price < 6){
            priceUnit = MyConfig.priceTypes[price - 1];
        }else {
            priceUnit = "元";
        }
        TextView tv_housing_price = (TextView) findViewById(R.id.tv_housing_price);
        tv_housing_price.setText(data.Price + "" + priceUnit);

        // 面积
        TextView tv_housing_acreage = (TextView) findViewById(R.id.tv_housing_acreage);
        tv_housing_acreage.setText(data.HouseSize + "㎡");

        // 预约类型
        TextView tv_appiont_type = (TextView) findViewById(R.id.tv_appiont_type);
        tv_appiont_type.setText("类型： " + hosingType);

        TextView tv_appiont_time = (TextView) findViewById(R.id.tv_appiont_time);
        tv_appiont_time.setText("预约时间： " + data.CreateTime);

        TextView tv_appiont_look_time = (TextView) findViewById(R.id.tv_appiont_look_time);
        tv_appiont_look_time.setText("看房时间： " + data.SeeTime);

        TextView tv_agent_name = (TextView) findViewById(R.id.tv_agent_name);
        tv_agent_name.setText(data.AgentName+"");

        TextView tv_agent_number = (TextView) findViewById(R.id.tv_agent_number);
        tv_agent_number.setText(data.AgentMobile+"");
        // phoneNumber is replaced only by a non-null mobile, so the dial click's empty check still
        // catches a missing number.
        if(data.AgentMobile != null){
            phoneNumber = data.AgentMobile;
        }

        ImageView iv_dial = (ImageView) findViewById(R.id.iv_dial);
        iv_dial.setOnClickListener(this);

        // Stored as the target for the distance check in signIn. It stays null until this detail
        // has been shown.
        latLng = new LatLng(data.Latitude,data.Longitude);

        // 根据状态显示
        if(typeState == NOLOOK){// 未看房
            // ProcessState 1 (not yet viewed) shows the feedback buttons as sign in and cancel,
            // together with the agreement row. ProcessState 4 (cancelled) hides them and shows the
            // delete link. Any other ProcessState leaves the layout's defaults in place.
            if(data.ProcessState == 1){
                tv_appiont_state.setText("状态： 未看房");
                iv_user_feedback.setImageResource(R.drawable.not_see);
                ll_feedback.setVisibility(View.VISIBLE);
                tv_cancel_appoint.setVisibility(View.GONE);
                bt_appoint_left.setText(R.string.sign_in);
                bt_appoint_right.setText(R.string.cancel_appoint);
                ll_look_agreement.setVisibility(View.VISIBLE);
            }else if(data.ProcessState == 4){// 已取消
                // 未看房显示已取消
                tv_appiont_state.setText("状态： 已取消");
                iv_user_feedback.setImageResource(R.drawable.abolish);
                ll_feedback.setVisibility(View.GONE);
                tv_cancel_appoint.setVisibility(View.VISIBLE);
                ll_look_agreement.setVisibility(View.GONE);
            }

        }else if(typeState == LOOKED){// 已看房

            // 已看房显示已看房
            tv_appiont_state.setText("状态： 已看房");
            ll_look_agreement.setVisibility(View.GONE);
            // Result 0 means not yet rated, so the satisfied and not-satisfied buttons are
            // offered. Otherwise the buttons are hidden and delete is offered, with the icon
            // chosen by whether Result is 1.
            if(data.Result == 0){

                ll_feedback.setVisibility(View.VISIBLE);
                tv_cancel_appoint.setVisibility(View.GONE);

                bt_appoint_left.setText(R.string.satisfied);
                bt_appoint_right.setText(R.string.no_satisfied);
                iv_user_feedback.setImageResource(R.drawable.seen);

            }else {
                ll_feedback.setVisibility(View.GONE);
                tv_cancel_appoint.setVisibility(View.VISIBLE);
                if(data.Result == 1){
                    iv_user_feedback.setImageResource(R.drawable.mark_icon_01);
                }else {
                    iv_user_feedback.setImageResource(R.drawable.mark_icon_02);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login screen's result code triggers a reload of the detail. The request code is not
        // checked, so any child activity returning LOGING_CODE has the same effect.
        if(resultCode == MyCityConfig.LOGING_CODE){
            obtainData();
        }
    }

    /**
     * @Title addTag
     * @Description 添加标签
     */
    private void addTag(FlowLayout fl_housing_label, List<String> lists){
        int len = lists.size();
        fl_housing_label.removeAllViews();
        for (int i = 0; i < len; i++) {
            TextView tv = new TextView(this);
            tv.setText(lists.get(i));
            tv.setTag(lists.get(i));
            tv.setBackgroundResource(R.drawable.corners_text);
            tv.setPadding(15, 5, 15, 5);
            tv.setMinimumHeight(0);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(getResources().getColor(R.color.text_orange));
            tv.setTextSize(11);
            tv.setLayoutParams(new FlowLayout.LayoutParams(15, 5));
            fl_housing_label.addView(tv);
        }
    }

    /**
     * Opens login with request code 1; the reload after login happens in onActivityResult.
     */
    private void toLogin(){
        ToastHandler.shortShowToast(LookAppointActivity.this,"登录失效，请重新登陆");
        Intent intent = new Intent(LookAppointActivity.this, LoginActivity.class);
        startActivityForResult(intent, 1);
    }

    // 经纬度坐标
    LatLng latLng = null;
    /**
     * @Title signIn
     * @Description 签到
     */
    private void signIn(LatLng ll){

        int distance = (int)DistanceUtil.getDistance(latLng, ll);
        LogUtil.LogI(distance+"-----");
        LogUtil.LogI("--latitude---"+ll.latitude + "-longitude--" + ll.longitude);
        if(distance > 0 && distance < MyIntegerConfig.SIGN_DISTANCE){
            String jsonString = "";
            JSONObject object = new JSONObject();
            try {
                object.put("SeeId",id);
                object.put("Latitude",ll.latitude);
                object.put("Longitude",ll.longitude);
                object.put("SignType",1);
                jsonString = object.toString();
            }catch (Exception e){
                return;
            }
            String url = "https://api.housing.example/api/HouseSee/Sign";
            String time = TimeUtil.getTime();
            int what = 6;
            progressDialog.show();
            OKHttpUtil.postUserHttp(url, jsonString, handler, what, time, userId, token);
        }else {
            ToastHandler.shortShowToast(this,"不在房源签到范围内无法签到");
        }
    }

    /**
     * On success, switches the screen to the viewed state in place without reloading, matching
     * initView's LOOKED branch with Result 0. Setting typeState to 2 makes the next left click
     * create an order. Failures follow the same Token_Invalid or Message rule as dealWithData.
     */
    private void signSusscess(String content){
        try {
            JSONObject obj = new JSONObject(content);
            if(obj.getBoolean("Success")){
                typeState = 2;
                tv_appiont_state.setText("状态： 已看房");
                ll_look_agreement.setVisibility(View.GONE);
                ll_feedback.setVisibility(View.VISIBLE);
                tv_cancel_appoint.setVisibility(View.GONE);
                bt_appoint_left.setText(R.string.satisfied);
                bt_appoint_right.setText(R.string.no_satisfied);
                iv_user_feedback.setImageResource(R.drawable.seen);
                isChange = true;
            }else {
                String msg ;
                if(obj.getString("Error").equals("Token_Invalid")){
                    toLogin();
                }else {
                    msg = obj.getString("Message");
                    ToastHandler.shortShowToast(LookAppointActivity.this,msg+"");
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Set by the action buttons and by successful replies. It makes returnEvent hand back
     * APPOINT_RETURN_CODE so the calling screen can refresh.
     */
    boolean isChange = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnEvent();
        }
        return false;
    }

    /**
     * When something changed, the launching intent is returned under APPOINT_RETURN_CODE before
     * finishing. Otherwise the activity just finishes with no result set.
     */
    private void returnEvent(){
        if(isChange){
            Intent intent=getIntent();
            setResult(MyIntegerConfig.APPOINT_RETURN_CODE, intent);
            finish();
        }else {
            finish();
        }
    }

    MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Enables the map's my-location layer; onDestroy turns it off again.
     */
    private void initMapView() {
        mMapView = (MapView) findViewById(R.id.map_view);
        // 获取百度地图
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
    }

    String[] PERMISSIONS_CONTACT = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * If any one of the four permissions is missing, a request with code 2 is made and
     * onRequestPermissionsResult continues from there. Otherwise location starts right away.
     */
    public void showContacts() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // 请求权限
            ActivityCompat.requestPermissions(this, PERMISSIONS_CONTACT, 2);
        } else {
            positioningEvent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            positioningEvent();
        } else {
            ToastHandler.shortShowToast(this, "请开放定位权限，否则将无法定位，无法签到");
        }
    }

    // 定位相关
    LocationClient mLocClient;
    /**
     * One listener instance is reused for every LocationClient that positioningEvent creates.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * When MyUtils.isOPen returns false, a dialog offers to open location settings and no fix is
     * requested. Otherwise any previous client is stopped before a new one starts, so repeated
     * taps do not leave several clients delivering fixes.
     */
    private void positioningEvent() {
        if (!MyUtils.isOPen(this)) {
            initDialog();
        } else {
            if (mLocClient != null) {
                mLocClient.stop();
            }
            mLocClient = new LocationClient(this);
            mLocClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            // bd09ll asks the SDK for Baidu latitude and longitude coordinates, which then go into
            // the sign request.
            option.setCoorType("bd09ll"); // 设置坐标类型
            mLocClient.setLocOption(option);
            mLocClient.start();
        }
    }

    @Override
    public void onPause() {
        // Baidu's MapView must receive the activity's pause, resume and destroy calls to manage
        // its rendering.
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
        // 退出时关闭定位图层
        if (mBaiduMap != null) {
            // The location layer and client are shut down before the map is destroyed, so no fix
            // is delivered to a finished activity.
            mBaiduMap.setMyLocationEnabled(false);
        }
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mMapView.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    CustomDialog dialog;
    /**
     * The dialog's right button (cancel) only closes it, while the confirm button opens location
     * settings and then closes.
     */
    private void initDialog() {
        String title = "定位没有打开，要去开启吗";
        String right = "取消";
        String left = "确定";
        dialog = new CustomDialog(this);
        dialog.setCustomDialog(title, right, left);
        dialog.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnLifeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGPSSetting();
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Falls back to the general settings screen when no activity handles the location-settings
     * action. If that fails too, nothing happens.
     */
    private void openGPSSetting() {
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

    // 定位服务
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // 只定位一次，收到结果即停止
            mLocClient.stop();
            // The client is already stopped, so a null fix ends this sign-in attempt; the user has
            // to tap again.
            if (location == null) {
                return;
            }
            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());

            // Each tap yields one fix, and each fix makes exactly one distance check and at most
            // one sign request.
            signIn(ll);
        }

        public void onReceivePoi(BDLocation poiLocation) {

        }
    }
}
