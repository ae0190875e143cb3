/*
 * Collects a rental-wanted request (title, region, intention, area and price ranges, price unit,
 * description and feature labels), validates it and posts it as JSON, either as a new request or,
 * when the Id extra is greater than zero, as an update of an existing one. onCreate reads the
 * housing type and Id, builds the title and views, and in edit mode fills the form from intent
 * extras. Region and labels come back through onActivityResult, and intention and price unit come
 * from popup choices delivered to MyInterface. Together these set the shared fields areaId,
 * intentionId, priceType and Labels that publishSoliciting checks. The server reply arrives on the
 * handler, which dismisses the progress dialog and opens the home or login screen.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;
import quasabex.yixu.com.yizugong.interfaces.SwitchInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.sqlite.DBhelper;
import quasabex.yixu.com.yizugong.utility.LogUtil;
import quasabex.yixu.com.yizugong.utility.MyUtils;
import quasabex.yixu.com.yizugong.utility.PopupWindowUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;
import quasabex.yixu.com.yizugong.view.CustomDialog;

import org.json.JSONObject;

public class PublishSolicitingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Selected region code; 0 means no region is chosen yet and blocks publishing.
     */
    int areaId = 0;
    /**
     * Intention code sent to the server, with 0 meaning unset. It is filled from the edit intent
     * or by the popup callbacks, which map list positions to codes.
     */
    int intentionId = 0;
    /**
     * 1-based housing type: the title reads MyConfig.housingTypes[housingType - 1], and the value
     * 4 switches the intention popup to list 15.
     */
    int housingType = 1;
    /**
     * Price unit code 1..6 used by countOrderPrice; 0 means unset and blocks publishing.
     */
    int priceType = 0;
    /**
     * Position chosen in the shop intention list (list 15), passed to the popup as the preselected
     * index; -1 means none.
     */
    int shopType = -1;
    /**
     * Position chosen in the other-housing intention list (list 16), passed to the popup as the
     * preselected index; -1 means none.
     */
    int otherType = -1;
    /**
     * Id of the record being edited. A value above zero selects edit mode, the update endpoint and
     * an Id field in the request body.
     */
    int ID = 0;
    EditText ed_soliticting_name;//求租名称
    TextView tv_region_switch;
    EditText ed_housing_min_area, ed_housing_max_area, ed_housing_min_price, ed_housing_max_price;
    TextView tv_price;
    TextView tv_soliciting_intention;
    EditText ed_soliciting_describe;
    LinearLayout ll_publish_soliciting;
    ProgressDialog progressDialog;
    /**
     * Labels as received, separated by '|'. They are sent in that form, shown with commas, and
     * must be non-empty to publish.
     */
    String Labels;
    TextView tv_soliciting_features;
    CustomDialog dialog;
    /**
     * Runs on the thread that created the activity, so the network result can update views.
     * Message what 2 carries the publish response body in msg.obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            int what = msg.what;
            String content = msg.obj.toString();
            switch (what) {
                case 2:
                    LogUtil.LogI(msg.obj.toString());
                    try {
                        JSONObject obj = new JSONObject(content);
                        if (obj.getBoolean("Success")) {
                            ToastHandler.longShowToast(PublishSolicitingActivity.this, obj.getString("Message"));
                            Intent intent = new Intent(PublishSolicitingActivity.this, HomeActivity.class);
                            PublishSolicitingActivity.this.startActivity(intent);
                        } else {
                            // On failure only the Token_Invalid error is acted on, by showing the
                            // server message and opening the login screen.
                            if (obj.getString("Error").equals("Token_Invalid")) {
                                ToastHandler.shortShowToast(PublishSolicitingActivity.this, obj.getString("Message"));
                                toLogin();
                            }
                        }
                    } catch (Exception e) {

                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_soliciting);
        Intent intent = getIntent();
        // Missing extras give housing type 1 and Id 0, which means a new request. ID must be read
        // before initTitle because the title text depends on it.
        housingType = intent.getIntExtra("HousingType", 1);
        ID = intent.getIntExtra("Id", 0);
        initTitle();
        initView();
        // setData runs after initView because it writes into the views that initView looks up.
        if (ID > 0) {//修改求租信息
            setData(intent);
        }
    }

    private void initTitle() {
        // Shown in publishSoliciting and dismissed by the handler when the reply arrives.
        progressDialog = new ProgressDialog(this);
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The exit confirmation dialog is built on first use and reused afterwards.
                if (dialog == null) {
                    initDialog();
                    dialog.show();
                } else {
                    dialog.show();
                }
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        if (ID > 0) {
            // Housing types of 0 or below fall back to the first entry; for example, housingType 4
            // reads housingTypes[3].
            if (housingType > 0) {
                tv_title.setText("修改" + MyConfig.housingTypes[housingType - 1]);
            } else {
                tv_title.setText("修改" + MyConfig.housingTypes[0]);
            }
        } else {
            if (housingType > 0) {
                tv_title.setText("求租" + MyConfig.housingTypes[housingType - 1]);
            } else {
                tv_title.setText("求租" + MyConfig.housingTypes[0]);
            }
        }
    }

    private void initView() {
        ed_soliticting_name = (EditText) findViewById(R.id.ed_soliticting_name);
        tv_region_switch = (TextView) findViewById(R.id.tv_region_switch);
        tv_region_switch.setOnClickListener(this);
        ed_housing_min_area = (EditText) findViewById(R.id.ed_housing_min_area);
        ed_housing_max_area = (EditText) findViewById(R.id.ed_housing_max_area);
        ed_housing_min_price = (EditText) findViewById(R.id.ed_housing_min_price);
        ed_housing_max_price = (EditText) findViewById(R.id.ed_housing_max_price);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_price.setOnClickListener(this);
        tv_soliciting_intention = (TextView) findViewById(R.id.tv_soliciting_intention);
        tv_soliciting_intention.setOnClickListener(this);
        ed_soliciting_describe = (EditText) findViewById(R.id.ed_soliciting_describe);
        Button btn_publish_solliciting = (Button) findViewById(R.id.btn_publish_solliciting);
        btn_publish_solliciting.setOnClickListener(this);
        ll_publish_soliciting = (LinearLayout) findViewById(R.id.ll_publish_soliciting);
        tv_soliciting_features = (TextView) findViewById(R.id.tv_soliciting_features);
        tv_soliciting_features.setOnClickListener(this);
    }

    private void setData(Intent intent) {
        ed_soliticting_name.setText("" + intent.getStringExtra("NAME"));
        ed_soliciting_describe.setText("" + intent.getStringExtra("Describe"));
        // Numeric extras default to 0 and are shown in Double's string form, so an area of 80
        // appears as "80.0".
        ed_housing_min_area.setText("" + intent.getDoubleExtra("MinSize", 0));
        ed_housing_max_area.setText("" + intent.getDoubleExtra("MaxSize", 0));
        ed_housing_min_price.setText("" + intent.getDoubleExtra("MinPrice", 0));
        ed_housing_max_price.setText("" + intent.getDoubleExtra("MaxPrice", 0));
        Labels = intent.getStringExtra("Labels");
        if (Labels != null && !Labels.equals("")) {
            // "A|B" is shown as "A,B", while Labels keeps the '|' form for sending.
            String labelsText = Labels.replaceAll("\\|", ",");
            tv_soliciting_features.setText(labelsText);
        }
        // The region name shown is looked up by code in the local database.
        areaId = intent.getIntExtra("cityCode", 0);
        if (areaId > 0) {
            DBhelper dBhelper = new DBhelper(PublishSolicitingActivity.this);
            String area = dBhelper.getCityName(areaId);
            tv_region_switch.setText("" + area);
        }
        intentionId = intent.getIntExtra("Intention", 0);
        priceType = intent.getIntExtra("PriceType", 0);
        // Turns the stored intention code back into a list position for preselection. Shops use
        // code - 1 with valid positions 0..2, so code 2 gives 1. Other types use code - 2 with
        // valid positions 0..1, so code 3 gives 1. Positions out of range leave the label
        // unchanged.
        if (housingType == 4) {
            shopType = intentionId - 1;
            if (shopType > -1 && shopType < 3) {
                tv_soliciting_intention.setText(MyConfig.intentionType[shopType]);
            }
        } else {
            otherType = intentionId - 2;
            if (otherType > -1 && otherType < 2) {
                tv_soliciting_intention.setText(MyConfig.rentSell[otherType]);
            }
        }
    }

    /**
     * Checks the form in a fixed order and stops with a toast at the first failure, then builds
     * the JSON body and posts it. The reply reaches handler as message 2.
     */
    private void publishSoliciting() {
        String name = ed_soliticting_name.getText().toString().trim();
        if (name.equals("")) {
            ToastHandler.shortShowToast(PublishSolicitingActivity.this, "请输入标题");
            return;
        }
        if (areaId == 0) {
            ToastHandler.shortShowToast(PublishSolicitingActivity.this, "请选择求租区域");
            return;
        }
        if (intentionId == 0) {
            ToastHandler.shortShowToast(PublishSolicitingActivity.this, "请选择意向");
            return;
        }
        String minSize = ed_housing_min_area.getText().toString().trim();
        String maxSize = ed_housing_max_area.getText().toString().trim();
        if (minSize.equals("") || maxSize.equals("")) {
            ToastHandler.shortShowToast(PublishSolicitingActivity.this, "请输入面积范围");
            return;
        }
        String minPrice = ed_housing_min_price.getText().toString().trim();
        String maxPrice = ed_housing_max_price.getText().toString().trim();
        if (minPrice.equals("") || maxPrice.equals("")) {
            ToastHandler.shortShowToast(PublishSolicitingActivity.this, "请输入价格范围");
            return;
        }
        double minSizeInt = 0;
        double maxSizeInt = 0;
        double minPriceInt = 0;
        double maxPriceInt = 0;
        double minOrderPrice = 0;
        double maxOrderPrice = 0;
        // If any field holds non-numeric text, parseDouble throws and the catch below ends the
        // method without a message.
        try {
            minSizeInt = Double.parseDouble(minSize);
            maxSizeInt = Double.parseDouble(maxSize);
            if (minSizeInt > maxSizeInt) {
                ToastHandler.shortShowToast(PublishSolicitingActivity.this, "输入的面积范围不正确");
                return;
            }
            minPriceInt = Double.parseDouble(minPrice);
            maxPriceInt = Double.parseDouble(maxPrice);
            if (minPriceInt > maxPriceInt) {
                ToastHandler.shortShowToast(PublishSolicitingActivity.this, "输入的价格范围不正确");
                return;
            }
            // Both order prices are divided by the minimum area. With unit 1, prices 3000..6000
            // and area 100, they are 3000/100/30 = 1.0 and 6000/100/30 = 2.0.
            minOrderPrice = countOrderPrice(minPriceInt, minSizeInt);
            maxOrderPrice = countOrderPrice(maxPriceInt, minSizeInt);
        } catch (Exception e) {
            return;
        }
        // With priceType 0, countOrderPrice returns 0 for both prices, and publishing stops here
        // anyway.
        if (priceType == 0) {
            ToastHandler.shortShowToast(PublishSolicitingActivity.this, "请选择价格单位");
            return;
        }
        String describe = ed_soliciting_describe.getText().toString().trim();
        if (describe == null || describe.equals("")) {
            ToastHandler.shortShowToast(PublishSolicitingActivity.this, "请输入描述");
            return;
        }
        // Length is counted in chars after trimming, and 10 and 200 are both accepted.
        if (describe.length() < 10 || describe.length() > 200) {
            ToastHandler.shortShowToast(PublishSolicitingActivity.this, "描述应该在10—200之间");
            return;
        }
        if (Labels==null||Labels.equals("")){
            ToastHandler.shortShowToast(PublishSolicitingActivity.this,"请选择特色标签");
            return;
        }
        JSONObject obj = new JSONObject();
        String body = "";
        try {
            // Id is sent only in edit mode, together with the update URL chosen below.
            if (ID > 0) {
                obj.put("Id", ID);
            }
            obj.put("HouseTypeId", housingType);
            obj.put("Intention", intentionId);
            obj.put("Title", name);
            obj.put("CityId", areaId);
            obj.put("MinSize", minSizeInt);
            obj.put("Labels", Labels);
            obj.put("MaxSize", maxSizeInt);
            obj.put("PriceType", priceType);
            obj.put("MinPrice", minPriceInt);
            obj.put("MaxPrice", maxPriceInt);
            obj.put("MinOrderPrice", minOrderPrice);
            obj.put("MaxOrderPrice", maxOrderPrice);
            obj.put("Describe", describe);
            body = obj.toString();
        } catch (Exception e) {
            return;
        }
        // Current time in milliseconds, passed to postUserHttp with the user id and token.
        String time = "" + System.currentTimeMillis();
        int what = 2;
        String url = null;
        if (ID > 0) {
            url = "https://api.rental.example/api/HouseResources/UpdateWanted";
        } else {
            url = "https://api.rental.example/api/HouseResources/PublishWanted";
        }
        progressDialog.show();
        // User id and token are read from the user_config preferences; each is empty when absent.
        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        String userId = share.getString("UserId", "");
        String token = share.getString("Token", "");
        LogUtil.LogI(body);
        OKHttpUtil.postUserHttp(url, body, handler, what, time, userId, token);
    }

    /**
     * Converts a price in the chosen unit into an order price rounded to two decimals. Units 1 and
     * 2 divide by area and then by 30 or 365, units 3 and 5 divide only by 30 or 365, unit 4
     * passes the price through, and unit 6 divides by area. Any other unit gives 0. Example: unit
     * 6, price 500, area 40 gives 12.5.
     */
    private double countOrderPrice(double price, double houseSize) {
        // A zero area is replaced by 1 so the division by area stays finite.
        if (houseSize == 0) {
            houseSize = 1;
        }
        double orderPrice = 0;
        switch (priceType) {
            case 1:
                orderPrice = price / houseSize / 30;
                break;
            case 2:
                orderPrice = price / houseSize / 365;
                break;
            case 3:
                orderPrice = price / 30;
                break;
            case 4:
                orderPrice = price;
                break;
            case 5:
                orderPrice = price / 365;
                break;
            case 6:
                orderPrice = price / houseSize;
                break;
        }
        // Rounds to two decimals: 1.23456 * 100 rounds to 123, and 123 / 100.0 gives 1.23.
        orderPrice = Math.round(orderPrice * 100) / 100.0;
        return orderPrice;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_price://计价单位
                // The unit popup (list 0) is offered only for intention code 2. Other intentions
                // get unit 6, which MyInterface sets when the intention is chosen.
                if (intentionId == 0) {
                    ToastHandler.shortShowToast(PublishSolicitingActivity.this, "请先选择意向");
                } else {
                    if (intentionId == 2) {
                        // priceType - 1 turns the 1-based unit code into the preselected list
                        // position, so an unset unit gives -1.
                        PopupWindowUtil.switchWindown("单位选择", MyUtils.dip2px(PublishSolicitingActivity.this, 280), 0, PublishSolicitingActivity.this,
                                ll_publish_soliciting, priceType - 1, new MyInterface());
                    } else {
                        ToastHandler.shortShowToast(PublishSolicitingActivity.this, "该意向没有价格单位选择");
                    }
                }
                break;
            case R.id.tv_region_switch://选择求租地区
                Intent intent = new Intent(PublishSolicitingActivity.this, SolicitingAreaActivity.class);
                // Request code 2 is used here, but onActivityResult tells results apart only by
                // result code.
                intent.putExtra("TYPE", 2);
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_soliciting_intention://意向选择
                // Shops use intention list 15 and all other housing types use list 16, each with
                // its current position preselected.
                if (housingType == 4) {
                    PopupWindowUtil.switchWindown("意向", MyUtils.dip2px(PublishSolicitingActivity.this, 200), 15, PublishSolicitingActivity.this,
                            ll_publish_soliciting, shopType, new MyInterface());
                } else {
                    PopupWindowUtil.switchWindown("意向", MyUtils.dip2px(PublishSolicitingActivity.this, 200), 16, PublishSolicitingActivity.this,
                            ll_publish_soliciting, otherType, new MyInterface());
                }
                break;
            case R.id.tv_soliciting_features:
                Intent labelsIntent = new Intent(PublishSolicitingActivity.this, ChooseLabelsActivity.class);
                // The current labels are passed so the chooser can preselect them; null is sent as
                // an empty string.
                if (Labels != null) {
                    labelsIntent.putExtra("Labels", Labels);
                } else {
                    labelsIntent.putExtra("Labels", "");
                }
                startActivityForResult(labelsIntent, 123);
                break;
            case R.id.btn_publish_solliciting:
                publishSoliciting();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The region screen returns a name and a code. The label screen returns the raw Labels and
        // a display text, and the display text replaces the shown text only when non-empty.
        if (resultCode == MyCityConfig.AREA_ACTIVITY) {
            tv_region_switch.setText(data.getStringExtra("city"));
            areaId = data.getIntExtra("code", 0);
        } else if (resultCode == MyIntegerConfig.LABELS_CODE) {
            Labels = data.getStringExtra("Labels");
            String labelsText = data.getStringExtra("LabelseText");
            if (labelsText != null && !labelsText.equals("")) {
                tv_soliciting_features.setText(data.getStringExtra("LabelseText"));
            }
        }
    }

    private void toLogin() {
        Intent intent = new Intent(PublishSolicitingActivity.this, LoginActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Receives popup selections. type identifies the list shown (0 price units, 15 shop
     * intentions, 16 other intentions), index is the chosen position, and the text comes from
     * MyConfig.strs[type][index].
     */
    private class MyInterface implements SwitchInterface {

        @Override
        public void switchReturn(int type, int index) {
            String content = MyConfig.strs[type][index];
            switch (type) {
                case 0:
                    tv_price.setText(content);
                    // Unit codes are 1-based, so position 0 gives priceType 1.
                    priceType = index + 1;
                    break;
                case 15:
                    // Shop intention code is position + 1. Code 2 needs a unit chosen later, so
                    // priceType resets to 0. Any other code fixes the unit at 6, shown as 元.
                    intentionId = index + 1;
                    tv_soliciting_intention.setText(content);
                    intentionId = index + 1;
                    shopType = index;
                    // Resets the other-housing preselection to its first position.
                    otherType = 0;
                    tv_soliciting_intention.setText(content);
                    if (intentionId != 2) {
                        tv_price.setText("元");
                        priceType = 6;
                    } else {
                        priceType = 0;
                        tv_price.setText("请选择");
                    }
                    break;
                case 16:
                    // The if/else below assigns intentionId in both branches, so the final code is
                    // 2 for position 0 (unit reset for choosing) and 3 otherwise (unit fixed at
                    // 6). These codes match the code - 2 mapping in setData.
                    if (index == 0) {
                        intentionId = 4;
                    } else if (index == 1) {
                        intentionId = 1;
                    }
                    otherType = index;
                    shopType = 0;
                    if (index == 0) {
                        priceType = 0;
                        tv_price.setText("请选择");
                        intentionId = 2;
                    } else {
                        intentionId = 3;
                        tv_price.setText("元");
                        priceType = 6;
                    }
                    tv_soliciting_intention.setText(content);
                    break;
            }
        }
    }
    /**
     * The back key opens the exit confirmation instead of leaving the screen directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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

    /**
     * 弹出对话框
     */

    private void initDialog() {
        // The right button (cancel) only dismisses the dialog. The left button (confirm) leaves
        // the screen and discards the entered data.
        String title = "返回数据将无法保存，确定要退出吗";
        String right = "取消";
        String left = "确定";
        dialog = new CustomDialog(PublishSolicitingActivity.this);
        dialog.setCustomDialog(title, right, left);
        dialog.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Finishes the activity and then dismisses the dialog.
        dialog.setOnLifeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回上一个页面
                finish();
                dialog.dismiss();
            }
        });
    }
}
