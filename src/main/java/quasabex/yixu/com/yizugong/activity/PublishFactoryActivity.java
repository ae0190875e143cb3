/*
 * Lets a user publish a new factory or warehouse listing, or update an existing one, by entering
 * the floor count, the height of one storey, the maximum power, the function, the structure type
 * and how long it is vacant, plus two yes/no switches. The "State" extra picks the mode. When it
 * is 2, onCreate fetches the existing record and the shelter overlay stays up until setData fills
 * the form; otherwise the overlay is hidden at once. The popups, the switches and the
 * multiple-choice result write into shared fields that publishFactory checks and packs into JSON.
 * Both network replies come back through one Handler, which routes them by msg.what: 1 is the
 * publish or update reply, 2 is the loaded record.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.FactoryBean;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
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

/**
 * 发布厂房的界面
 */

public class PublishFactoryActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout ll_publish_factory;
    EditText ed_factory_floor, ed_factory_height, ed_factory_most_powerful;
    TextView tv_factory_function, tv_factory_structure, tv_can_use;
    MySwitch switch_industrial_power, switch_title_deed;
    RelativeLayout rl_publish_shelter;
    TextView tv_publish_refresh, tv_publish_hint;
    CustomDialog dialog;

    /**
     * -1 means no vacancy option is chosen yet, and publishFactory rejects any value below 0.
     * Otherwise it holds the popup index, which is also sent as IsEmpty.
     */
    private int canUseTimeType = -1;
    /**
     * Holds the function selection as a string of indexes. MyUtils.indexesToNames turns it into
     * names for display. An empty or null value means nothing is chosen and blocks publishing.
     */
    private String functionType = "";
    /**
     * 0 means no structure is chosen. Otherwise it holds the popup index plus one, so the first
     * option is stored as 1.
     */
    private int structureType = 0;
    private boolean isTitleDeed = true;//是否购买自土地的房屋产权
    private boolean isIndustrialPower = true;//是否符合工业用电

    private boolean isFactory = false;//传递过来的是厂房还是仓库的标示
    private int housingId;
    private ProgressDialog progressDialog;
    String userId = "";
    String token = "";
   /**
    * A value of 2 loads and then updates an existing record. A value of 0 or 1 uses the publish
    * endpoint. After success, only 0 goes to HomeActivity; any other value returns a result and
    * finishes.
    */
   int state;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_factory);
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing. The value is sent as HouseId and used in the
        // fetch URL.
        housingId = intent.getIntExtra("HousingId", 0);
        isFactory = intent.getBooleanExtra("isFactory", false);
        state=intent.getIntExtra("State",0);//从外面传回来的表示添加和更新的参数
        int type = intent.getIntExtra("PublishType", 0);
        initTitle(type);
        // initView must run before obtainData, because obtainData shows the progressDialog created
        // there. setUserId must also run first, because the fetch sends userId and token.
        initView();
        setUserId();
        if (state == 2) {
            obtainData();//获取数据
        } else {
            cancelShelter();
        }


    }

    private void initTitle(int type) {
        View view = findViewById(R.id.title_publish);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        if (type == 0) {
            tv_title.setText("企业发布");
        } else {
            tv_title.setText("个人发布");

        }
        ImageButton image_return = (ImageButton) view.findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog is built lazily on the first tap and then reused. The back
                // key follows the same path.
                if (dialog == null) {
                    initDialog();//初始化对话框
                    dialog.show();
                } else {
                    dialog.show();
                }
            }
        });

        TextView tv_publish_type = (TextView) findViewById(R.id.tv_publish_type);
        if (isFactory) {
            tv_publish_type.setText("厂房信息");
        } else {
            tv_publish_type.setText("仓储信息");

        }


    }


    private void initView() {
        ll_publish_factory = (RelativeLayout) findViewById(R.id.ll_publish_factory);
        Button bt_basic_next = (Button) findViewById(R.id.bt_publish_factory);
        bt_basic_next.setOnClickListener(this);
        tv_factory_structure = (TextView) findViewById(R.id.tv_factory_structure);
        tv_factory_structure.setOnClickListener(this);
        tv_factory_function = (TextView) findViewById(R.id.tv_factory_function);
        tv_factory_function.setOnClickListener(this);
        tv_can_use = (TextView) findViewById(R.id.tv_can_use);
        tv_can_use.setOnClickListener(this);
        ed_factory_floor = (EditText) findViewById(R.id.ed_factory_floor);
        ed_factory_height = (EditText) findViewById(R.id.ed_factory_height);
        ed_factory_most_powerful = (EditText) findViewById(R.id.ed_factory_most_powerful);
        switch_industrial_power = (MySwitch) findViewById(R.id.switch_industrial_power);
        switch_title_deed = (MySwitch) findViewById(R.id.switch_title_deed);
        // Keeps isTitleDeed in step with the switch. This includes the setChecked calls in
        // setData, which also fire this listener.
        switch_title_deed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isTitleDeed = true;
                } else {
                    isTitleDeed = false;
                }
            }
        });
        switch_industrial_power.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isIndustrialPower = true;
                } else {
                    isIndustrialPower = false;
                }
            }
        });

        Button bt_publish_factory = (Button) findViewById(R.id.bt_publish_factory);
        bt_publish_factory.setOnClickListener(this);
        // A single ProgressDialog is shared by the fetch and the publish calls. The Handler
        // dismisses it when any reply arrives.
        progressDialog = new ProgressDialog(this);


        /**
         * 等待页面的view
         */

        rl_publish_shelter = (RelativeLayout) findViewById(R.id.rl_publish_shelter);
        tv_publish_refresh = (TextView) findViewById(R.id.tv_publish_refresh);
        tv_publish_hint = (TextView) findViewById(R.id.tv_publish_hint);
        tv_publish_refresh.setOnClickListener(this);
    }


    /**
     * 获取数据
     */
    private void obtainData() {
        // housingId is passed as the houseId query parameter. what = 2 makes the Handler pass the
        // reply to setData.
        String url = "https://api.rental.example/api/HouseResources/GetFactory?houseId=" + housingId;
        String time = TimeUtil.getTime();
        int what = 2;
        progressDialog.show();

        OKHttpUtil.getUserHttp(url, handler, what, time, userId, token);
    }


    /**
     * 取消等待页面的view
     */
    private void cancelShelter() {
        rl_publish_shelter.setVisibility(View.GONE);
        // INVISIBLE hides the refresh text but keeps its layout space, unlike the two GONE views.
        tv_publish_refresh.setVisibility(View.INVISIBLE);
        tv_publish_hint.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_factory_structure:

                // Popup type 2 is the structure list, with its height given as 200dp converted to
                // pixels. structureType - 1 passes the current selection, so a stored 2 highlights
                // index 1, and the unchosen 0 passes -1.
                PopupWindowUtil.switchWindown("结构类型", MyUtils.dip2px(this, 200.0F), 2, PublishFactoryActivity.this, ll_publish_factory,
                        structureType - 1, new MyInterface());
                break;
            case R.id.tv_factory_function:
                /**
                 * 是否可以用多选
                 */
                Intent intent = new Intent(this, MultipleChoiceActivity.class);
                intent.putExtra("Type", 0);
                intent.putExtra("Function", functionType);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_can_use:
                // Popup type 3 is the vacancy list. canUseTimeType is passed as the current index,
                // which is -1 before any choice.
                PopupWindowUtil.switchWindown("空置时间", MyUtils.dip2px(this, 280.0F), 3, PublishFactoryActivity.this, ll_publish_factory,
                        canUseTimeType, new MyInterface());
                break;
            case R.id.bt_publish_factory:
                //发布
                publishFactory();
                break;

            case R.id.tv_publish_refresh:
                // The refresh text retries the fetch, for example after a load that did not fill
                // the form.
                obtainData();
                break;
        }
    }


    /**
     * 发布厂房的方法，这里也包含修改
     */
    private void publishFactory() {
        // The checks run in order: floor, height, function, structure, power, then vacancy. The
        // first failure shows a toast and stops, so only one message appears per tap.
        String floor = ed_factory_floor.getText().toString().trim();
        String height = ed_factory_height.getText().toString().trim();
        String mostPowerful = ed_factory_most_powerful.getText().toString().trim();

        if (floor.equals("")) {
            ToastHandler.shortShowToast(this, "请输入楼层数");
        } else {
            try {
                // The floor must parse as an int no greater than 255. For example, "12" passes,
                // "300" is too large, and "3.5" throws and is reported as invalid.
                int floorNum = Integer.parseInt(floor);
                if (floorNum>255){
                    ToastHandler.shortShowToast(this, "你输入的楼层数太大，请重新输入");
                    return;
                }
            }catch (Exception e){//捕获异常
                ToastHandler.shortShowToast(this, "你输入的楼层数有误，请重新输入");
              return;
            }

            if (height.equals("")) {
                ToastHandler.shortShowToast(this, "请输入单层楼高度");
            } else {
               try {
                   // The height must parse as a double no greater than 20. For example, "4.5"
                   // passes and "25" is rejected as too large.
                   double heightNum=Double.parseDouble(height);
                   if (heightNum>20){
                       ToastHandler.shortShowToast(this, "你输入的单层楼高度太大，请重新输入");
                       return;
                   }
               }catch (Exception e){
                   ToastHandler.shortShowToast(this, "你输入的单层楼高度有误，请重新输入");
                   return;
               }

                if (functionType == null || functionType.equals("")) {
                    ToastHandler.shortShowToast(this, "请选择功能");
                } else {
                    if (structureType == 0) {
                        ToastHandler.shortShowToast(this, "请选择结构类型");
                    } else {
                        // The maximum power is only checked for being non-empty. It is sent as the
                        // raw trimmed text, without numeric parsing.
                        if (mostPowerful.equals("")) {
                            ToastHandler.shortShowToast(this, "请输入最大的功率");
                        } else {
                            if (canUseTimeType < 0) {
                                ToastHandler.shortShowToast(this, "请选择空置状态");
                            } else {
                                /**
                                 * 符合要求之后，开始打包上传
                                 */
                                JSONObject obj = new JSONObject();
                                String json = "";
                                try {
                                    obj.put("HouseId", housingId);
                                    // Warehouse and Factory are always opposites, both taken from
                                    // the isFactory extra.
                                    obj.put("Warehouse", !isFactory);
                                    obj.put("Factory", isFactory);
                                    obj.put("Structure", structureType);
                                    obj.put("Function", functionType);
                                    // Deep carries the floor count and Storey carries the storey
                                    // height. Both are put as the trimmed strings the user typed,
                                    // not as the parsed numbers.
                                    obj.put("Deep", floor);
                                    obj.put("Storey",height);
                                    obj.put("IsProperty", isTitleDeed);
                                    obj.put("IsIndustrialPower", isIndustrialPower);
                                    obj.put("MaxPower", mostPowerful);
                                    obj.put("IsEmpty", canUseTimeType);


                                    json = obj.toString();
                                } catch (Exception e) {
                                }

                                // Publishing sends a millisecond timestamp string, while
                                // obtainData uses TimeUtil.getTime().
                                String time = System.currentTimeMillis() + "";
                                int what = 1;
                                String url = "";
                                // State 2, or any value other than 0 or 1, goes to the update
                                // endpoint.
                                if (state == 0 || state == 1) {
                                   url = "https://api.rental.example/api/HouseResources/PublishFactory";//发布
                                } else {

                                    url = "https://api.rental.example/api/HouseResources/UpdateFactory";//更新
                                }


                                progressDialog.show();
                                LogUtil.LogI(json);
                                // what = 1 routes the reply to the Success/Error handling in
                                // handler.
                                OKHttpUtil.postUserHttp(url, json, handler, what, time, userId, token);


                            }
                        }
                    }
                }

            }

        }


    }


    /**
     * 将获取到的数据填充到界面
     */
    private void setData(String content) {

        // Any exception while parsing or filling is swallowed. In that case the shelter stays
        // visible, and the refresh text is the way to retry.
        Gson gson = new Gson();
        try {
            FactoryBean factoryBean = gson.fromJson(content, FactoryBean.class);

            if (factoryBean.Success) {
                FactoryBean.FactoryData factoryData = factoryBean.Data;
                if (factoryData != null) {
                    ed_factory_floor.setText(factoryData.Deep + "");
                    ed_factory_height.setText(factoryData.Storey + "");
                    ed_factory_most_powerful.setText(factoryData.MaxPower + "");
                    canUseTimeType = factoryData.IsEmpty;
                    // vacancyTimes is indexed directly by IsEmpty, so a value of 3 shows
                    // vacancyTimes[3]. Values of 7 or more leave the label unchanged, but
                    // canUseTimeType still takes the value.
                    if (canUseTimeType < 7) {
                        tv_can_use.setText(MyConfig.vacancyTimes[canUseTimeType]);
                    }
                    functionType = factoryData.Function;
                    if (functionType != null && !functionType.equals("")) {
                        tv_factory_function.setText(MyUtils.indexesToNames(functionType, MyConfig.functionType));
                    }
                    structureType = factoryData.Structure;
                    // Only structure values 1 to 3 are shown, mapped to structureTypes[value - 1];
                    // for example, 2 shows structureTypes[1]. Other values are still stored in
                    // structureType.
                    if (structureType > 0 && structureType < 4) {
                        tv_factory_structure.setText(MyConfig.structureTypes[structureType - 1]);
                    }
                    isIndustrialPower = factoryData.IsIndustrialPower;
                    switch_industrial_power.setChecked(isIndustrialPower);
                    isTitleDeed = factoryData.IsProperty;
                    switch_title_deed.setChecked(isTitleDeed);
                    // The overlay is removed only when Success is true and Data is non-null. A
                    // failed load keeps it up.
                    cancelShelter();

                }
            } else {
                // On failure, the server's Message is shown as a toast. Appending "" prints "null"
                // instead of throwing when Message is missing.
                ToastHandler.shortShowToast(this, factoryBean.Message + "");
            }

        } catch (Exception e) {
        }

    }

    /**
     * 成功后是什么事件
     */
    private void successEvent() {
        if (state == 0) {
            ToastHandler.longShowToast(this, "发布成功");
            Intent intent = new Intent(this,HomeActivity.class);
            startActivity(intent);
        } else {
            Intent intent = getIntent();
            // Sends back the intent that started this activity with PUBLISH_CODE, so the caller
            // can tell that the update or re-publish succeeded.
            setResult(MyIntegerConfig.PUBLISH_CODE, intent);
            finish();
          }
    }

    private void setUserId() {
        // Reads the login from the "user_config" preferences. Missing keys give empty strings,
        // which are still sent with the request.
        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
    }

    private void toLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Request code 123. When login comes back with LOGING_CODE, only the stored credentials
        // are reloaded, so the user has to press publish again.
        startActivityForResult(intent, 123);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10 comes from the function chooser. The extra keys must match the chooser's
        // keys exactly as spelled here.
        if (resultCode == 10) {
            String funtion = data.getStringExtra("Funtion");

            String funtionName = data.getStringExtra("FuntionName");

            tv_factory_function.setText(funtionName);
            functionType = funtion;
        } else if (resultCode == MyCityConfig.LOGING_CODE) {//登录之后返回
            setUserId();
        }

    }


    /**
     * 这里是接收从服务器传递过来的数据的地方
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is dismissed before branching, whichever request answered.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            int what = msg.what;
            // msg.obj is expected to be non-null. Its string form is the raw response body.
            String content = msg.obj.toString();
            if (what == 1) {
                try {

                    JSONObject obj = new JSONObject(content);
                    // Only the Token_Invalid error leads anywhere, to the login screen. Other
                    // failures show nothing, and a reply without an "Error" key throws into the
                    // empty catch.
                    if (obj.getBoolean("Success")) {
                        successEvent();
                    } else {

                        if (obj.getString("Error").equals("Token_Invalid")) {
                            toLogin();
                        }
                    }
                } catch (Exception e) {
                }
            }

            if (what == 2) {
                setData(content);
            }
        }
    };


    private class MyInterface implements SwitchInterface {
        @Override
        public void switchReturn(int type, int index) {
            // Looks up the option text by popup type and chosen index in the shared MyConfig.strs
            // table.
            String content = MyConfig.strs[type][index];

            switch (type) {
                case 3:
                    canUseTimeType = index;
                    tv_can_use.setText(content);
                    break;
                case 2:
                    // Storing index + 1 keeps 0 free to mean "not chosen", which publishFactory
                    // checks for.
                    structureType = index + 1;
                    tv_factory_structure.setText(content);
                    break;

            }

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the same confirm dialog as the title's return button. False is
        // returned for every key, and super.onKeyDown is never called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dialog == null) {
                initDialog();//初始化对话框
                dialog.show();
            } else {
                dialog.show();
            }
        }
        return false;
    }

    /**
     * 对话框
     */
    private void initDialog() {

        // The right button (取消) only closes the dialog. The button wired through setOnLifeListener
        // (确定) finishes the activity, which drops whatever was entered.
        String title = "返回数据将无法保存，确定要退出吗";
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
                finish();
                dialog.dismiss();
            }
        });


    }


}
