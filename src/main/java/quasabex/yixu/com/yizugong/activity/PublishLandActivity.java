/*
 * Lets the user enter or edit the land details of a housing listing and send them to the server,
 * either as a new publish or as an update. onCreate reads the publish type, listing id and state
 * from the launching intent, and the user id and token from the user_config preferences. State 2
 * starts a GET whose reply fills the form through the handler and setData; any other state just
 * hides the loading shelter. The function choice comes back from MultipleChoiceActivity through
 * onActivityResult, and land nature and land state come from popup lists through MyInterface.
 * publishLand checks the fields and posts JSON, and the one handler routes each reply by its
 * message code: 1 for the post, 2 for the load, 0 for a toast.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.LandBean;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;
import quasabex.yixu.com.yizugong.interfaces.SwitchInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.LogUtil;
import quasabex.yixu.com.yizugong.utility.MyUtils;
import quasabex.yixu.com.yizugong.utility.PopupWindowUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;
import quasabex.yixu.com.yizugong.view.CustomDialog;
import quasabex.yixu.com.yizugong.view.MySwitch;

import com.google.gson.Gson;

import org.json.JSONObject;

public class PublishLandActivity extends BaseActivity implements View.OnClickListener{
    RelativeLayout ll_publish_land;
    TextView tv_land_function, tv_land_nature, tv_land_state;
    MySwitch switch_land_certificate;
    CustomDialog dialog;
    /**
     * From the "PublishType" extra: 0 picks one title text and any other value picks the other.
     */
    int publishType;
    /**
     * From the "State" extra: 2 loads existing data and posts to the update endpoint, 0 and 1 post
     * to the publish endpoint, and 0 alone goes on to HomeActivity after success.
     */
    int state;
    int housingId;
    /**
     * natureType and stateType are 1-based positions in the MyConfig lists, and 0 means not
     * chosen, which publishLand rejects; the popups get the value minus one as the preselected
     * index, so an unset field passes -1.
     */
    int natureType;
    int stateType;
    /**
     * Encoded selection string, taken from MultipleChoiceActivity or from the server; empty or
     * null counts as unset.
     */
    String functionType = "";
    /**
     * Mirrors the certificate switch and is sent as LandCard.
     */
    boolean isHave = false;
    private ProgressDialog progressDialog;
    /**
     * Overlay that covers the form until loaded data arrives; tv_publish_refresh inside it retries
     * the load.
     */
    RelativeLayout rl_publish_shelter;
    TextView tv_publish_refresh,tv_publish_hint;

    String userId = "";
    String token = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_publish_land);
        Intent intent = getIntent();
        // Missing extras default to 0, so a bare launch is a type-0 publish for housing id 0.
        publishType = intent.getIntExtra("PublishType",0);
        housingId = intent.getIntExtra("HousingId",0);
        state = intent.getIntExtra("State",0);
        // Credentials must be read before obtainData, because the request sends them.
        setUserId();
        initTitle();
        initView();
        // Created before obtainData, which calls show on it; initView has already bound the
        // shelter views that cancelShelter hides.
        progressDialog = new ProgressDialog(this);
        if (state == 2)
            obtainData();
        else
            cancelShelter();
    }

    private void initTitle() {
        View view = findViewById(R.id.title_land);
        TextView tv_title = view.findViewById(R.id.tv_title);
        if (publishType == 0)
            tv_title.setText("公司发布");
        else
            tv_title.setText("个人发布");
        ImageButton image_return = view.findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog is built on first use and then reused by both the title
                // button and the back key.
                if (dialog == null) {
                    initDialog();
                    dialog.show();
                }else
                    dialog.show();
            }
        });
    }

    private void initView() {
        ll_publish_land = findViewById(R.id.ll_publish_land);
        tv_land_function = findViewById(R.id.tv_land_function);
        tv_land_nature = findViewById(R.id.tv_land_nature);
        tv_land_state = findViewById(R.id.tv_land_state);
        tv_land_function.setOnClickListener(this);
        tv_land_nature.setOnClickListener(this);
        tv_land_state.setOnClickListener(this);
        switch_land_certificate = findViewById(R.id.switch_land_certificate);
        switch_land_certificate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isHave = isChecked;
            }
        });
        Button bt_land_complete = findViewById(R.id.bt_land_complete);
        bt_land_complete.setOnClickListener(this);

        rl_publish_shelter = findViewById(R.id.rl_publish_shelter);
        tv_publish_refresh = findViewById(R.id.tv_publish_refresh);
        tv_publish_hint = findViewById(R.id.tv_publish_hint);
        tv_publish_refresh.setOnClickListener(this);
    }

    private void setUserId() {
        // Either value is an empty string when it was never stored.
        SharedPreferences share = getSharedPreferences("user_config",MODE_PRIVATE);
        userId = share.getString("UserId","");
        token = share.getString("Token","");
    }

    private void toLogin() {
        Intent intent = new Intent(this,LoginActivity.class);
        startActivityForResult(intent,123);
    }

    private void obtainData(){
        String url = "https://api.rental-platform.example/api/HouseResources/GetEarth?houseId="+housingId;
        final String time = TimeUtil.getTime();
        // Code 2 tags the reply so the handler passes it to setData.
        final int what = 2;
        progressDialog.show();
        OKHttpUtil.getUserHttp(url,handler,what,time,userId,token);
    }

    private void cancelShelter(){
        rl_publish_shelter.setVisibility(View.GONE);
        // INVISIBLE keeps the refresh view's layout space, while GONE on the other two removes
        // theirs.
        tv_publish_refresh.setVisibility(View.INVISIBLE);
        tv_publish_hint.setVisibility(View.GONE);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_publish_refresh:
                obtainData();
                break;
            case R.id.tv_land_function:
                // Passes type 0 and the current selection; the answer comes back in
                // onActivityResult with result code 10.
                Intent intent = new Intent(this,MultipleChoiceActivity.class);
                intent.putExtra("Type",0);
                intent.putExtra("Function",functionType);
                startActivityForResult(intent,1);
                break;
            case R.id.tv_land_nature://土地性质
                // Popup list type 6, 280dp wide and placed over the root layout; the user's pick
                // arrives in MyInterface.switchReturn.
                PopupWindowUtil.switchWindown("土地性质", MyUtils.dip2px(this,280),6,this,ll_publish_land,natureType-1,new MyInterface());
                break;
            case R.id.tv_land_state://土地状态
                PopupWindowUtil.switchWindown("土地状态",MyUtils.dip2px(this,280),7,this,ll_publish_land,stateType-1,new MyInterface());
                break;
            case R.id.bt_land_complete:
                publishLand();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code, so any returned activity that
        // answers with code 10 and these extras sets the function.
        if (resultCode == 10){
            String funtion = data.getStringExtra("Funtion");
            String funtionName = data.getStringExtra("FuntionName");
            tv_land_function.setText(funtionName);
            functionType = funtion;
        }
    }

    private void publishLand(){
        // Checks run in this order, and the first empty field shows its toast with nothing sent.
        if (functionType == null || functionType.equals(""))
            ToastHandler.shortShowToast(this,"请选择意向");
        else if (natureType == 0)
            ToastHandler.shortShowToast(this,"请选择土地性质");
        else if (stateType == 0)
            ToastHandler.shortShowToast(this,"请选择土地状态");
        else {
            JSONObject obj = new JSONObject();
            String json = "";
            try {
                obj.put("HouseId",housingId);
                obj.put("Function",functionType);
                obj.put("LandNature",natureType);
                obj.put("LandState",stateType);
                obj.put("LandCard",isHave);
                json = obj.toString();
            }catch (Exception e){

            }
            // The timestamp here is epoch milliseconds, while obtainData uses TimeUtil.getTime.
            final String time = ""+System.currentTimeMillis();
            final int what = 1;
            String url;
            // State 0 or 1 publishes a new record; any other state, such as 2, updates the
            // existing one.
            if (state == 0 || state == 1)
                url = "https://api.rental-platform.example/api/HouseResources/PublishEarth";
            else
                url = "https://api.rental-platform.example/api/HouseResources/UpdateEarth";
            progressDialog.show();
            LogUtil.LogI(json);
            OKHttpUtil.postUserHttp(url,json,handler,what,time,userId,token);
        }
    }

    private void setData(String content){
        Gson gson = new Gson();
        try {
            LandBean factoryBean = gson.fromJson(content,LandBean.class);
            // When Success is false the server Message is shown; when Data is null the shelter
            // stays up, so refresh can retry.
            if (factoryBean.Success){
                LandBean.LandData landData = factoryBean.Data;
                if (landData != null) {
                    cancelShelter();
                    functionType = landData.Function;
                    // Turns the stored function string into display names using
                    // MyConfig.functionType.
                    String function = MyUtils.indexesToNames(functionType, MyConfig.functionType);
                    tv_land_function.setText(""+function);
                    natureType = landData.LandNature;
                    stateType = landData.LandState;
                    isHave = landData.LandCard;
                    // Only values 1 to the list length map to text: with 4 entries, 4 shows index
                    // 3, while 0 or 5 leave the view unchanged.
                    if (stateType > 0 && stateType < MyConfig.landState.length+1)
                        tv_land_state.setText(MyConfig.landState[stateType-1]);
                    if (natureType > 0 && natureType < MyConfig.landNature.length+1)
                        tv_land_nature.setText(MyConfig.landNature[natureType-1]);
                    // setChecked fires the switch listener, which writes the same value back to
                    // isHave.
                    switch_land_certificate.setChecked(isHave);
                }
            }else
                ToastHandler.shortShowToast(this,""+factoryBean.Message);
        }catch (Exception e){

        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so the
     * replies it handles here can update views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // Every reply closes the progress dialog first, including code 0.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            String content = msg.obj.toString();
            if (what == 1){
                try {
                    JSONObject obj = new JSONObject(content);
                    // Only Success true acts; a false flag or a body that fails to parse ends with
                    // no message.
                    if (obj.getBoolean("Success"))
                        successEvent();
                }catch (Exception e){
                }
            }else if (what == 2){
                setData(content);
            }else if (what == 0){
                ToastHandler.shortShowToast(PublishLandActivity.this,"请检查网络");
            }
        }
    };

    private void successEvent(){
        // State 0 shows a toast and opens HomeActivity without finishing this screen; other states
        // return PUBLISH_CODE with the launching intent and close.
        if (state == 0){
            ToastHandler.longShowToast(this,"发布成功");
            Intent intent = new Intent(this,HomeActivity.class);
            startActivity(intent);
        }else{
            Intent intent = getIntent();
            setResult(MyIntegerConfig.PUBLISH_CODE,intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the confirm dialog; false is returned for every key code.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (dialog == null){
                initDialog();
                dialog.show();
            }else
                dialog.show();
        }
        return false;
    }

    private void initDialog(){
        String title, right, left;
        title = "返回数据将无法保存，确定要退出吗";
        right = "取消";
        left = "确定";
        dialog = new CustomDialog(this);
        dialog.setCustomDialog(title,right,left);
        // The right button only closes the dialog, while the listener set by setOnLifeListener
        // finishes the activity.
        dialog.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnLifeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
    }

    private class MyInterface implements SwitchInterface {

        @Override
        public void switchReturn(int type, int index) {
            // Display text for the picked row of popup list type, read before the switch.
            String content = MyConfig.strs[type][index];
            switch (type){
                case 6://土地性质
                    // Stored 1-based, so index 0 becomes 1 and 0 stays free to mean unset.
                    natureType = index+1;
                    tv_land_nature.setText(content);
                    break;
                case 7:
                    stateType = index+1;
                    tv_land_state.setText(content);
                    break;
            }
        }
    }
}
