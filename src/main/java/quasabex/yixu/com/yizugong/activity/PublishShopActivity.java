/*
 * Lets the user fill in and send the details of a shop listing: industry, shop feature, business
 * state, suitable businesses, transfer conditions and, when Intention is 1, a transfer fee. With
 * State 2 it first fetches the existing listing, and the reply goes through the handler into
 * setData to fill the form; otherwise the form starts empty. Picks come back through popup windows
 * (MyInterface) and child activities (onActivityResult) and are stored in fields. publishShop
 * checks those fields, turns them into JSON and posts them, and the reply returns through the
 * handler to successEvent or to the login screen. The back key and the title's back button both
 * ask for confirmation before leaving.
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
import quasabex.yixu.com.yizugong.bean.ShopBean;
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

import com.google.gson.Gson;

import org.json.JSONObject;

//发布商铺
public class PublishShopActivity extends BaseActivity implements View.OnClickListener {

    //商铺特色
    int functionType = 0;
    //经营状态
    int stateType = 0;
    //转让条件
    String conditions = "0";
    //适合经营
    String business = "";
    //所属行业
    String Industry = "";

    TextView tv_shop_decorate;
    TextView tv_shop_function;
    TextView tv_business_state;
    TextView tv_suitable_business;
    TextView tv_transfer_conditions;
    TextView tv_fee;
    EditText ed_shop_fee;
    RelativeLayout rl_shop_fee;
    RelativeLayout ll_publish_shop;
    CustomDialog dialog;
    RelativeLayout rl_publish_shelter;
    TextView tv_publish_hint;
    TextView tv_publish_refresh;

    /**
     * Read from the "user_config" preferences by setUserId and sent with every request; both are
     * read again after returning from login, so a refreshed token is used on the next publish.
     */
    String userId = "", token = "";
    //所属租售
    private int Intention;
    /**
     * Comes from the "State" extra: 2 loads the existing shop on start, and publishShop sends 0 or
     * 1 to PublishShop and any other value to UpdateShop.
     */
    int state;

    int publishType;  //类型 0公司 1个人


    //房屋Id
    int housingId;
    /**
     * Shown before each request and dismissed at the top of handleMessage, whatever the reply
     * turns out to be.
     */
    ProgressDialog progressDialog;

    /**
     * Receives both server replies: the what value matches the code handed to OKHttpUtil (1 for
     * publish or update, 2 for loading), and msg.obj holds the response text.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            String content = msg.obj.toString();
            switch (what) {
                case 1:
                    //发布或修改信息
                    try {
                        // A reply that is not JSON or lacks "Success" throws and is silently
                        // ignored, leaving the user on the form.
                        JSONObject obj = new JSONObject(content);
                        boolean success = obj.getBoolean("Success");
                        if (success) {
                            successEvent();
                        } else {
                            String error = obj.getString("Error");
                            // Only an invalid token triggers a reaction; any other error string
                            // leaves the form open with no message.
                            if (error.equals("Token_Invalid")) {
                                toLogin();
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;

                case 2:
                    //显示数据
                    setData(content);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_shop);
        Intent intent = getIntent();
        //公司个人
        publishType = intent.getIntExtra("PublishType", 0);
        //房屋ID
        housingId = intent.getIntExtra("HousingId", 0);
        // Intention 1 turns on the transfer fee row in initView and setData and makes the fee
        // required in publishShop.
        Intention = intent.getIntExtra("Intention", 0);
        state = intent.getIntExtra("State", 0);
        initTitle();
        initView();
        setUserId();
        // Editing an existing shop (state 2) keeps the shelter view up until setData succeeds; new
        // listings hide it at once.
        if (state == 2) {
            obtainData();
        } else {
            cancelShelter();
        }
    }

    //初始化标题
    private void initTitle() {
        View view = findViewById(R.id.title_shop);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        if (publishType == 0) {
            tv_title.setText("公司发布");
        } else {
            tv_title.setText("个人发布");
        }
        ImageButton image_return = (ImageButton) view.findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirmation dialog is built on first use and reused afterwards; the back
                // key follows the same pattern.
                if (dialog == null) {
                    initDialog();
                    dialog.show();
                } else {
                    dialog.show();
                }
            }
        });
    }

    private void initView() {
        progressDialog = new ProgressDialog(this);
        ll_publish_shop = (RelativeLayout) findViewById(R.id.ll_publish_shop);
        tv_shop_decorate = (TextView) findViewById(R.id.tv_shop_decorate);
        tv_fee = (TextView) findViewById(R.id.tv_fee);
        ed_shop_fee = (EditText) findViewById(R.id.ed_shop_fee);
        rl_shop_fee = (RelativeLayout) findViewById(R.id.rl_shop_fee);
        tv_shop_function = (TextView) findViewById(R.id.tv_shop_function);
        tv_transfer_conditions = (TextView) findViewById(R.id.tv_transfer_conditions);
        tv_business_state = (TextView) findViewById(R.id.tv_business_state);
        tv_suitable_business = (TextView) findViewById(R.id.tv_suitable_business);
        //租售类型为1时显示转让费
        if (Intention == 1) {
            tv_fee.setVisibility(View.VISIBLE);
            rl_shop_fee.setVisibility(View.VISIBLE);
        } else {
            tv_fee.setVisibility(View.GONE);
            rl_shop_fee.setVisibility(View.GONE);
        }
        Button bt_shop_complete = (Button) findViewById(R.id.bt_shop_complete);
        bt_shop_complete.setOnClickListener(this);
        tv_shop_decorate.setOnClickListener(this);
        tv_business_state.setOnClickListener(this);
        tv_suitable_business.setOnClickListener(this);
        tv_transfer_conditions.setOnClickListener(this);
        tv_shop_function.setOnClickListener(this);
        rl_publish_shelter = (RelativeLayout) findViewById(R.id.rl_publish_shelter);
        tv_publish_refresh = (TextView) findViewById(R.id.tv_publish_refresh);
        tv_publish_hint = (TextView) findViewById(R.id.tv_publish_hint);
        tv_publish_refresh.setOnClickListener(this);
    }

    //得到用户Id 和 Token
    private void setUserId() {
        // Missing keys give empty strings, which are still sent as the user id and token.
        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
    }

    //跳转登录页面
    private void toLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The login screen is detected on return by its result code MyCityConfig.LOGING_CODE, not
        // by this request code 123.
        startActivityForResult(intent, 123);
    }

    //查看商铺信息
    private void obtainData() {
        String url = "https://api.rental.example/api/HouseResources/GetShop?houseId=" + housingId;
        String time = TimeUtil.getTime();
        progressDialog.show();
        // Code 2 routes the reply into setData through the handler's case 2.
        OKHttpUtil.getUserHttp(url, handler, 2, time, userId, token);
    }

    //隐藏刷新提示
    private void cancelShelter() {
        // Hides the overlay, refresh link and hint that setData shows when loading fails.
        rl_publish_shelter.setVisibility(View.GONE);
        tv_publish_refresh.setVisibility(View.INVISIBLE);
        tv_publish_hint.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //所属行业
            case R.id.tv_shop_decorate:
                Intent intentIndus = new Intent(this, ChooseIndustryActivity.class);
                startActivityForResult(intentIndus, 10);
                break;
            //商铺特色
            case R.id.tv_shop_function:
                // functionType is 1-based, so functionType - 1 is the popup index to preselect;
                // before any choice it is -1. Type 11 is the same type the popup hands back to
                // MyInterface.switchReturn.
                PopupWindowUtil.switchWindown("商铺特色", MyUtils.dip2px(this, 300), 11,
                        this, ll_publish_shop, functionType - 1, new MyInterface());
                break;
            //转让条件
            case R.id.tv_transfer_conditions:
                Intent intent = new Intent(this, MultipleChoiceActivity.class);
                // Passes the current conditions string so the multiple-choice screen can show
                // existing picks; the result comes back as request code 1.
                intent.putExtra("Type", 1);
                intent.putExtra("Function", conditions);
                startActivityForResult(intent, 1);
                break;
            //经营状态
            case R.id.tv_business_state:
                PopupWindowUtil.switchWindown("是否经营中", MyUtils.dip2px(this, 280), 10,
                        this, ll_publish_shop, stateType - 1, new MyInterface());
                break;
            //适合经营
            case R.id.tv_suitable_business:
                Intent intentBusiness = new Intent(this, MultipleChoiceActivity.class);
                intentBusiness.putExtra("Type", 2);
                intentBusiness.putExtra("Function", business);
                startActivityForResult(intentBusiness, 2);
                break;
            //发布商铺
            case R.id.bt_shop_complete:
                publishShop();
                break;
            // The refresh link only appears after a failed load, so it retries the same GET.
            case R.id.tv_publish_refresh:
                obtainData();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10 comes from MultipleChoiceActivity; the request code tells transfer
        // conditions (1) from suitable business (2).
        if (resultCode == 10) {
            String funtion = data.getStringExtra("Funtion");
            String funtionName = data.getStringExtra("FuntionName");
            switch (requestCode) {
                //选择转让条件
                case 1:
                    conditions = funtion;
                    // An empty name leaves the old label, but the stored value is still replaced
                    // by the returned one.
                    if (!funtionName.equals("")) {
                        tv_transfer_conditions.setText(funtionName);
                    }
                    break;
                //选择适合经营
                case 2:
                    // Suitable business stores the "Type" extra, not "Funtion", and that value is
                    // what publishShop sends as SuitBusiness.
                    business = data.getStringExtra("Type");
                    if (!funtionName.equals("")) {
                        tv_suitable_business.setText(funtionName);
                    }
                    break;
            }
        } else if (resultCode == MyCityConfig.INDUSTRY) {
            // The industry name is used both as the label and as the value posted as Industry.
            Industry = data.getStringExtra("Name");
            tv_shop_decorate.setText("" + Industry);
        } else if (resultCode == MyCityConfig.LOGING_CODE) {//登录之后返回
            // Reloads credentials saved by the login screen so the next request carries the new
            // token.
            setUserId();
        }
    }


    //发布商铺
    private void publishShop() {
        //商铺特色
        if (functionType == 0) {
            // Checks run in a fixed order (feature, industry, state, suitable business, fee) and
            // stop at the first gap, so only one toast shows.
            ToastHandler.shortShowToast(this, "请选择商铺特色");
            return;
        }
        //所属行业
        if (Industry == null || Industry.equals("")) {
            ToastHandler.shortShowToast(this, "请选择所属行业");
            return;
        }
        //经营状态
        if (stateType == 0) {
            ToastHandler.shortShowToast(this, "请选择经营状态");
            return;
        }
        //适合经营
        if (business.equals("")) {
            ToastHandler.shortShowToast(this, "请选择适合经营");
            return;
        }
        // Sent as "0" whenever no transfer fee is asked for (Intention other than 1).
        String shop_fee = "0";
        //转让费
        if (Intention == 1) {
            shop_fee = ed_shop_fee.getText().toString().trim();
            if (shop_fee.equals("")) {
                ToastHandler.shortShowToast(this, "请输入转让费");
                return;
            } else {
                //检验
                try {
                    // "abc" throws NumberFormatException and shows the wrong-price toast;
                    // "100000000000000" parses to 1.0E14, which is above the cap and shows the
                    // too-large toast; "2500.5" passes and is sent as typed.
                    double value = Double.parseDouble(shop_fee);
                    if (value > 9999999999999.99) {
                        ToastHandler.shortShowToast(this, "您输入的价格太大，请重新输入");
                        return;
                    }
                } catch (Exception e) {
                    ToastHandler.shortShowToast(this, "您输入的价格有误，请重新输入");
                    return;
                }
            }
        }
        // The fee goes out as the trimmed string the user typed, not as the parsed double.
        JSONObject obj = new JSONObject();
        String body = "";
        try {
            obj.put("HouseId", housingId);
            obj.put("ShopFlavor", functionType);
            obj.put("Industry", Industry);
            obj.put("TransferFee", shop_fee);
            obj.put("Transfer", conditions);
            obj.put("IsBusiness", stateType);
            obj.put("SuitBusiness", business);
            body = obj.toString();
        } catch (Exception e) {
            return;
        }
        // Publishing stamps the request with milliseconds here, while obtainData uses
        // TimeUtil.getTime().
        String time = System.currentTimeMillis() + "";
        String url = "";
        //新发布或修改商铺
        if (state == 0 || state == 1) {
            url = "https://api.rental.example/api/HouseResources/PublishShop";
        } else {
            url = "https://api.rental.example/api/HouseResources/UpdateShop";
        }
        // The reply comes back under code 1 and ends in successEvent or toLogin.
        progressDialog.show();
        LogUtil.LogI(body);
        OKHttpUtil.postUserHttp(url, body, handler, 1, time, userId, token);
    }


    //显示数据
    private void setData(String content) {
        Gson gson = new Gson();
        try {
            // Parsing errors and a missing "Success" fall into the empty catch, so the shelter
            // stays as it was.
            ShopBean bean = gson.fromJson(content, ShopBean.class);
            boolean success = bean.Success;
            if (success) {
                ShopBean.ShopData shopData = bean.Data;
                if (shopData != null) {
                    //租售类型为1时显示转让费
                    if (Intention == 1) {
                        tv_fee.setVisibility(View.VISIBLE);
                        rl_shop_fee.setVisibility(View.VISIBLE);
                        // The fee is written into the edit box, so resubmitting sends it back
                        // unchanged unless the user edits it.
                        ed_shop_fee.setText("" + shopData.TransferFee);
                    } else {
                        tv_fee.setVisibility(View.GONE);
                        rl_shop_fee.setVisibility(View.GONE);
                    }
                    //所属行业
                    Industry = shopData.Industry;
                    tv_shop_decorate.setText("" + Industry);
                    //商铺特色
                    functionType = shopData.ShopFlavor;
                    // Only 1..8 map into MyConfig.shopFeatures. Any other server value resets to
                    // 0, so publishing asks for a choice again.
                    if (functionType > 0 && functionType < 9) {
                        // Server value 5 shows shopFeatures[4] and keeps functionType 5; value 9
                        // or 0 clears it to 0, so publishShop asks for a feature again.
                        tv_shop_function.setText(MyConfig.shopFeatures[functionType - 1]);
                    } else {
                        functionType = 0;
                    }
                    //经营状态
                    stateType = shopData.IsBusiness;
                    // Only 1 to 3 map into MyConfig.shopState; anything else resets to 0 and must
                    // be chosen again.
                    if (stateType > 0 && stateType < 4) {
                        tv_business_state.setText(MyConfig.shopState[stateType - 1]);
                    } else {
                        stateType = 0;
                    }
                    //适合经营
                    business = shopData.SuitBusiness;
                    // The suitable business value is shown as received, without any mapping to
                    // names.
                    tv_suitable_business.setText(business);
                    //转让条件
                    conditions = shopData.Transfer;
                    // The stored conditions string is turned into readable names through
                    // MyConfig.attachedConditions only for display; the raw string is what gets
                    // posted.
                    String transfer = MyUtils.indexesToNames(conditions, MyConfig.attachedConditions);
                    tv_transfer_conditions.setText(transfer);
                    // The shelter is hidden only when the data was shown; a success with null Data
                    // leaves it visible.
                    cancelShelter();
                }
            } else {
                // A failed load shows the overlay with the refresh link, which calls obtainData
                // again.
                rl_publish_shelter.setVisibility(View.VISIBLE);
                tv_publish_refresh.setVisibility(View.VISIBLE);
                tv_publish_hint.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    //成功事件
    private void successEvent() {
        // A new listing (state 0) goes to HomeActivity without finishing this screen; any other
        // state returns PUBLISH_CODE to the caller and closes.
        if (state == 0) {
            ToastHandler.longShowToast(this, "发布成功");
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        } else {
            Intent intent = getIntent();
            // Hands back the launching intent unchanged, so the caller sees the same extras it
            // sent.
            setResult(MyIntegerConfig.PUBLISH_CODE, intent);
            finish();
        }
    }


    //设置点击返回按钮功能
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press opens the confirmation instead of leaving; the activity closes only
        // through the dialog's confirm button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dialog == null) {
                initDialog();
                dialog.show();
            } else {
                dialog.show();
            }
        }
        return false;
    }


    //初始化dialog
    private void initDialog() {
        // The right button cancels and the left one confirms, matching the listeners set below.
        String title = "返回数据将无法保存，确定要退出吗";
        String right = "取消";
        String left = "确定";
        dialog = new CustomDialog(this);
        dialog.setCustomDialog(title, right, left);
        dialog.setOnRightListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnLifeListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the screen without saving; the form's values are lost.
                finish();
                dialog.dismiss();
            }
        });
    }


    //选择 是否经营 商铺特色
    private class MyInterface implements SwitchInterface {

        @Override
        public void switchReturn(int type, int index) {
            // MyConfig.strs is indexed by popup type (10 or 11) and then by the picked row.
            String content = MyConfig.strs[type][index];
            switch (type) {
                //经营状态
                case 10:
                    // Stored 1-based so 0 can mean "not chosen"; picking row 0 gives stateType 1,
                    // which publishShop sends as IsBusiness 1.
                    stateType = index + 1;
                    tv_business_state.setText(content);
                    break;
                //商铺特色
                case 11:
                    // Picking row 2 gives functionType 3, posted as ShopFlavor 3, and reopening
                    // the popup preselects row 2 again.
                    functionType = index + 1;
                    tv_shop_function.setText(content);
                    break;
            }
        }
    }


}
