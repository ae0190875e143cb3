/*
 * Lets the user enter or edit the office details of a housing listing and send them to the server,
 * either as a new publish or as an update. onCreate reads the publish type, listing id and state
 * from the launching intent, and the user id and token from the user_config preferences. State 2
 * loads the existing record through the handler into setData; any other state hides the loading
 * shelter. Decoration and vacancy come from popup lists through MyInterface, and the function
 * choice comes from MultipleChoiceActivity through onActivityResult. publishOffice checks the
 * floor text and each choice, then posts JSON, and the handler routes replies by code: 1 for the
 * post, 2 for the load, 0 for a toast.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.OfficeBean;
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

import com.google.gson.Gson;

import org.json.JSONObject;

public class PublishOfficeActivity extends BaseActivity implements View.OnClickListener{
    RelativeLayout ll_publish_office;
    TextView tv_office_decorate;
    TextView tv_office_function;
    TextView tv_office_can_use;
    EditText ed_office_floor;
    CustomDialog dialog;
    /**
     * From the "PublishType" extra: 0 picks one title text and any other value picks the other.
     */
    int publishType;
    /**
     * From the "State" extra: 2 loads data and posts to the update endpoint, 0 and 1 post to the
     * publish endpoint, and 0 alone goes on to HomeActivity after success.
     */
    int state;
    int housingId;
    /**
     * Vacancy is a 0-based index into MyConfig.vacancyTimes, so -1 marks it unset; the popup gets
     * it unchanged as its preselected index.
     */
    int canUseTimeType = -1;
    /**
     * Decoration is 1-based, so 0 marks it unset and the popup gets decorateType-1.
     */
    int decorateType = 0;
    /**
     * Encoded function selection; empty or null counts as unset.
     */
    String functionType = "";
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
        setContentView(R.layout.activity_publish_office);
        Intent intent = getIntent();
        publishType = intent.getIntExtra("PublishType",0);
        // Missing extras default to 0, so a bare launch is a type-0 publish for housing id 0.
        housingId = intent.getIntExtra("HousingId",0);
        state = intent.getIntExtra("State",0);
        setUserId();
        initView();
        initTitle();
        // initView has already bound the shelter views, and the progress dialog exists before
        // obtainData shows it.
        progressDialog = new ProgressDialog(this);
        if (state == 2)
            obtainData();
        else
            cancelShelter();
    }

    private void initView() {
        ll_publish_office = findViewById(R.id.ll_publish_office);
        tv_office_decorate = findViewById(R.id.tv_office_decorate);
        tv_office_decorate.setOnClickListener(this);
        tv_office_function = findViewById(R.id.tv_office_function);
        tv_office_function.setOnClickListener(this);
        tv_office_can_use = findViewById(R.id.tv_office_can_use);
        tv_office_can_use.setOnClickListener(this);
        ed_office_floor =  findViewById(R.id.ed_office_floor);
        Button bt_office_complete = findViewById(R.id.bt_office_complete);
        bt_office_complete.setOnClickListener(this);

        rl_publish_shelter = findViewById(R.id.rl_publish_shelter);
        tv_publish_refresh = findViewById(R.id.tv_publish_refresh);
        tv_publish_hint = findViewById(R.id.tv_publish_hint);
        tv_publish_refresh.setOnClickListener(this);
    }

    private void initTitle() {
        View view = findViewById(R.id.title_office);
        TextView tv_title = view.findViewById(R.id.tv_title);
        if (publishType == 0)
            tv_title.setText("企业发布");
        else
            tv_title.setText("个人发布");
        ImageButton image_return = (ImageButton) view.findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog is built on first use and then reused by the back key as
                // well.
                if (dialog == null) {
                    initDialog();
                    dialog.show();
                }else
                    dialog.show();
            }
        });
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
        String url = "https://api.rental-platform.example/api/HouseResources/GetOffice?houseId="+housingId;
        final String time = TimeUtil.getTime();
        // Code 2 sends the reply to setData.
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

    private void setData(String content){
        Gson gson = new Gson();
        try {
            OfficeBean bean = gson.fromJson(content,OfficeBean.class);
            // When Success is false, or Data is null, nothing is shown and the shelter stays up
            // for a retry.
            if (bean.Success){
                OfficeBean.OfficeData data = bean.Data;
                if (data != null){
                    canUseTimeType = data.IsEmpty;
                    decorateType = data.Redecorated;
                    functionType = data.Function;
                    String function = MyUtils.indexesToNames(functionType,MyConfig.functionType);
                    // A function string that maps to no names leaves the earlier text in place.
                    if (function != null && !function.equals(""))
                        tv_office_function.setText(function);
                    // The floor is written back as text, so publishOffice later parses it again.
                    ed_office_floor.setText(""+data.Current);
                    // The literal 7 bounds the vacancy lookup: 0 to 6 set text and anything else,
                    // such as -1, leaves it unchanged.
                    if (canUseTimeType >= 0 && canUseTimeType < 7)
                        tv_office_can_use.setText(MyConfig.vacancyTimes[canUseTimeType]);
                    // Decoration maps 1 to the list length onto index value-1; 0 means none.
                    if (decorateType > 0 && decorateType < MyConfig.decorateType.length+1)
                        tv_office_decorate.setText(MyConfig.decorateType[decorateType-1]);
                    cancelShelter();
                }
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_publish_refresh:
                obtainData();
                break;
            case R.id.tv_office_decorate://装修情况
                // Popup list type 5, 280dp wide, over the root layout; the pick arrives in
                // MyInterface.
                PopupWindowUtil.switchWindown("装修情况",MyUtils.dip2px(this,280),5,this,ll_publish_office,decorateType-1,new MyInterface());
                break;
            case R.id.tv_office_function://功能类型
                // Sends type 0 and the current selection; the answer comes back in
                // onActivityResult with result code 10.
                Intent intent = new Intent(this,MultipleChoiceActivity.class);
                intent.putExtra("Type",0);
                intent.putExtra("Function",functionType);
                startActivityForResult(intent,1);
                break;
            case R.id.tv_office_can_use://空置时间
                PopupWindowUtil.switchWindown("空置时间",MyUtils.dip2px(this,280),3,this,ll_publish_office,canUseTimeType,new MyInterface());
                break;
            case R.id.bt_office_complete:
                publishOffice();
                break;
        }
    }

    private void publishOffice(){
        // The trimmed floor text is both validated and sent as it is.
        String floor = ed_office_floor.getText().toString().trim();
        if (floor.equals(""))
            ToastHandler.shortShowToast(this,"请输入楼层");
        else{
            try {
                // "300" is rejected as too large, while "abc" or "3.5" throw on parsing and get
                // the input-error toast; "-2" passes, since only an upper bound is checked.
                if (Integer.parseInt(floor) > 255) {
                    ToastHandler.shortShowToast(this,"你输入的楼层数太大，请重新输入");
                    return;
                }
            }catch (Exception ex){
                ToastHandler.shortShowToast(this,"你输入的楼层数有误，请重新输入");
                return;
            }
            // Choices are checked only after the floor passes: decoration, then function, then
            // vacancy, and the first unset one stops the send.
            if (decorateType == 0)
                ToastHandler.shortShowToast(this,"请选择装修情况");
            else if (functionType == null || functionType.equals(""))
                ToastHandler.shortShowToast(this,"请选择功能");
            else if (canUseTimeType < 0)
                ToastHandler.shortShowToast(this,"请选择空置状态");
            else{
                JSONObject obj = new JSONObject();
                String json = "";
                try {
                    obj.put("HouseId",housingId);
                    obj.put("Function",functionType);
                    // Current goes out as the string, not the parsed number.
                    obj.put("Current",floor);
                    obj.put("Redecorated",decorateType);
                    obj.put("IsEmpty",canUseTimeType);
                    json = obj.toString();
                }catch (Exception e){

                }
                // Epoch milliseconds, while obtainData uses TimeUtil.getTime.
                final String time = ""+System.currentTimeMillis();
                final int what = 1;
                String url;
                // State 0 or 1 publishes a new record, and any other state updates it.
                if (state == 0 || state == 1)
                    url = "https://api.rental-platform.example/api/HouseResources/PublishOffice";
                else
                    url = "https://api.rental-platform.example/api/HouseResources/UpdateOffice";
                progressDialog.show();
                LogUtil.LogI(json);
                OKHttpUtil.postUserHttp(url,json,handler,what,time,userId,token);
            }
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
            // The progress dialog closes for every reply code, before routing.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            int what = msg.what;
            String content = msg.obj.toString();
            if (what == 1){
                try {
                    JSONObject obj = new JSONObject(content);
                    // Only Success true acts; a false flag or a parse failure ends silently.
                    if (obj.getBoolean("Success")){
                        successEvent();
                    }
                }catch (Exception e){
                }
            }else if (what == 2){
                setData(content);
            }else if (what == 0){
                ToastHandler.shortShowToast(PublishOfficeActivity.this,"请检查网络连接");
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any returned activity that answers with code 10 and
        // these extras sets the function.
        if (resultCode == 10){
            String funtion = data.getStringExtra("Funtion");
            String funtionName = data.getStringExtra("FuntionName");
            tv_office_function.setText(funtionName);
            functionType = funtion;
        }
    }

    private void successEvent(){
        // State 0 shows a toast and opens HomeActivity while this screen stays; other states
        // return PUBLISH_CODE with the launching intent and finish.
        if (state == 0){
            ToastHandler.longShowToast(this,"发布成功");
            Intent intent = new Intent(this,HomeActivity.class);
            startActivity(intent);
        }else {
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
        // The right button just closes the dialog, while the listener set by setOnLifeListener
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
            // Display text for the picked row of list type, read before the switch.
            String content = MyConfig.strs[type][index];
            switch (type){
                case 3://空置时间
                    // Vacancy keeps the raw 0-based index, which is why -1 and not 0 means unset.
                    canUseTimeType = index;
                    tv_office_can_use.setText(content);
                    break;
                case 5://装修情况
                    // Decoration is stored 1-based: index 0 becomes 1.
                    decorateType = index+1;
                    tv_office_decorate.setText(content);
                    break;
            }
        }
    }
}
