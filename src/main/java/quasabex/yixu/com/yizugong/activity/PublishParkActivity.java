/*
 * Builds the form for publishing a new park listing or editing an existing one, checks the fields,
 * and posts them to the server as JSON. The State extra picks the mode: 0 starts with an empty
 * form, and any other value first loads the listing's detail and fills the form from it. Region,
 * map point and labels come back from other screens through onActivityResult. Photo choices arrive
 * as an ImageEvent over EventBus, and intention and price-unit choices come from popups through
 * MyInterface. All network replies reach the shared Handler, which branches on the message code: 1
 * for the publish or update reply, 2 for the detail, and 0 for a network failure.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.HoseBaseInfoBean;
import quasabex.yixu.com.yizugong.event.ImageEvent;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;
import quasabex.yixu.com.yizugong.interfaces.SwitchInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.sqlite.DBhelper;
import quasabex.yixu.com.yizugong.utility.LogUtil;
import quasabex.yixu.com.yizugong.utility.MyUtils;
import quasabex.yixu.com.yizugong.utility.PopupWindowUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;
import quasabex.yixu.com.yizugong.view.CustomDialog;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 园区发布/修改页面
 */

public class PublishParkActivity extends BaseActivity implements View.OnClickListener {
    EditText ed_housing_title, ed_housing_introduced, ed_park_area, ed_housing_location, ed_housing_price, ed_park_commission;
    TextView tv_commission_unit, tv_region_switch, tv_photo_hint, tv_image_num, tv_publish_refresh, tv_publish_hint, tv_house_labels;
    TextView tv_park_intention, tv_price_switch;
    ImageView im_photo_small, iv_photo;
    SimpleDraweeView image_release_basic;
    /**
     * File names of the chosen images. They are sent as the Images array and passed to the photo
     * screen when the existing set is edited.
     */
    ArrayList<String> imagePath;
    int publishType;//0为企业，1为个人
    String EnterpriseName;
    int EnterpriseId, housingId, HouseTypeId;
    int state;//0为发布，1为修改
    /**
     * Coordinates from the region picker, handed on to the map screen. They are separate from the
     * string Longitude and Latitude below, which come from the map screen and are what gets
     * published.
     */
    private double latitude, longitude;
    RelativeLayout ll_publish_park, rl_publish_shelter;
    /**
     * Coordinates of the marked spot. Both must be non-empty before publishPark will submit.
     */
    String Longitude = "", Latitude = "";

    /**
     * Raw label value from the label chooser or from the loaded detail. The loaded value is
     * pipe-separated and is shown with commas.
     */
    String Labels;
    /**
     * Zero in any of these ids means nothing is chosen yet, and publishPark refuses to submit
     * while intentionId, priceId or areaId is zero.
     */
    int areaId = 0, intentionId = 0, priceId = 0;
    /**
     * Cover holds the cover image's file name, not a full URL. city is the city name passed to the
     * map screen and shown in the region label.
     */
    String Cover = "", city = "";
    ProgressDialog progressDialog;
    List<ImageEvent.ImageData> images;
    /**
     * Read once in onCreate by setUserId and sent with the detail request.
     */
    String userId = "", token = "";
    CustomDialog dialog;

    /**
     * Fresco must be initialized before setContentView inflates the layout's SimpleDraweeView.
     * initView runs before setUserId and obtainData because obtainData shows progressDialog and
     * needs the user id and token. When editing, the shelter overlay stays visible until the
     * detail arrives.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so ImageEvent posts reach
        // onEventMainThread only while this screen exists.
        EventBus.getDefault().register(this);
        Fresco.initialize(this);
        setContentView(R.layout.activity_publish_park);
        Intent intent = getIntent();
        publishType = intent.getIntExtra("PublishType", 0);
        EnterpriseId = intent.getIntExtra("EnterpriseId", 0);
        EnterpriseName = intent.getStringExtra("EnterpriseName");

        housingId = intent.getIntExtra("HousingId", 0);
        state = intent.getIntExtra("State", 0);
        initTitle();
        initView();
        setUserId();
        if (state == 0) {
            cancelShelter();
        } else {
            obtainData();
        }
    }

    /**
     * The title text depends on publishType. The return button shows the exit confirmation, which
     * initDialog builds on first use and which is reused after that.
     */
    private void initTitle() {
        View view = findViewById(R.id.title_park);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        if (publishType == 0) {
            tv_title.setText("企业发布");
        } else {
            tv_title.setText("个人发布");
        }
        ImageButton image_return = (ImageButton) view.findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog == null) {
                    initDialog();
                    dialog.show();
                } else {
                    dialog.show();
                }
            }
        });
    }

    /**
     * Looks up every view and sends its clicks to onClick. imagePath and progressDialog are
     * created here, so this must run before any request or image event.
     */
    private void initView() {
        ll_publish_park = (RelativeLayout) findViewById(R.id.ll_publish_park);
        ed_housing_title = (EditText) findViewById(R.id.ed_housing_title);
        ed_housing_introduced = (EditText) findViewById(R.id.ed_housing_introduced);
        ed_park_area = (EditText) findViewById(R.id.ed_park_area);
        ed_housing_location = (EditText) findViewById(R.id.ed_housing_location);
        ed_housing_price = (EditText) findViewById(R.id.ed_housing_price);
        ed_park_commission = (EditText) findViewById(R.id.ed_park_commission);
        tv_commission_unit = (TextView) findViewById(R.id.tv_commission_unit);


        tv_region_switch = (TextView) findViewById(R.id.tv_region_switch);
        tv_region_switch.setOnClickListener(this);
        tv_park_intention = (TextView) findViewById(R.id.tv_park_intention);
        tv_park_intention.setOnClickListener(this);
        tv_price_switch = (TextView) findViewById(R.id.tv_price_switch);
        tv_price_switch.setOnClickListener(this);


        ImageView iv_park_position = (ImageView) findViewById(R.id.iv_park_position);
        iv_park_position.setOnClickListener(this);
        Button bt_publish_park = (Button) findViewById(R.id.bt_publish_park);
        bt_publish_park.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        iv_photo.setOnClickListener(this);
        image_release_basic = (SimpleDraweeView) findViewById(R.id.image_release_basic);
        tv_photo_hint = (TextView) findViewById(R.id.tv_photo_hint);
        tv_image_num = (TextView) findViewById(R.id.tv_image_num);
        im_photo_small = (ImageView) findViewById(R.id.im_photo_small);
        im_photo_small.setOnClickListener(this);
        imagePath = new ArrayList<>();

        rl_publish_shelter = (RelativeLayout) findViewById(R.id.rl_publish_shelter);
        tv_publish_refresh = (TextView) findViewById(R.id.tv_publish_refresh);
        tv_publish_hint = (TextView) findViewById(R.id.tv_publish_hint);
        tv_publish_refresh.setOnClickListener(this);

        tv_house_labels = (TextView) findViewById(R.id.tv_house_labels);
        tv_house_labels.setOnClickListener(this);
    }

    /**
     * Both values fall back to empty strings when nothing is stored under these keys.
     */
    private void setUserId() {
        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
    }

    /**
     * Message code 2 routes the reply to setData through the handler, which also dismisses the
     * progress dialog.
     */
    private void obtainData() {
        String url = "https://api.rental.example/api/HouseResources/GetDetail?id=" + housingId;
        String time = TimeUtil.getTime();
        int what = 2;
        progressDialog.show();
        OKHttpUtil.getUserHttp(url, handler, what, time, userId, token);
    }

    /**
     * Hides the overlay, its refresh button and its hint so the form can be used. setData shows
     * them again when the detail request reports failure.
     */
    private void cancelShelter() {
        rl_publish_shelter.setVisibility(View.GONE);
        tv_publish_refresh.setVisibility(View.INVISIBLE);
        tv_publish_hint.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_photo:
                // Opens the photo screen with no extras, for a first selection.
                Intent intent = new Intent(this, PhotoUploadActivity.class);
                startActivity(intent);
                break;
            case R.id.im_photo_small: {
                Intent photosIntent = new Intent(this, PhotoUploadActivity.class);
                // Type 1 and the current file names let the photo screen start from the existing
                // set instead of an empty one.
                photosIntent.putExtra("Type", 1);
                photosIntent.putStringArrayListExtra("ArrayList", imagePath);
                startActivity(photosIntent);
            }
            break;
            case R.id.tv_park_intention:
                // The intention popup uses type 13 and receives intentionId minus 2 as the current
                // index, because switchReturn stores intentionId as index plus 2.
                PopupWindowUtil.switchWindown("意向", MyUtils.dip2px(this, 200), 13, this, ll_publish_park, intentionId - 2, new MyInterface());
                break;

            case R.id.tv_price_switch:
                // Only intention 2 lets the user pick a price unit. Any other chosen intention has
                // priceId fixed at 6 by switchReturn, and 0 means no intention is chosen yet.
                if (intentionId == 2) {
                    PopupWindowUtil.switchWindown("价格单位", MyUtils.dip2px(this, 280), 0, this, ll_publish_park, priceId - 1, new MyInterface());
                } else if (intentionId == 0) {
                    ToastHandler.shortShowToast(this, "请先选择意向");
                } else {
                    ToastHandler.shortShowToast(this, "没有多余选项");
                }
                break;

            case R.id.tv_house_labels:
                Intent labelsIntent = new Intent(this, ChooseLabelsActivity.class);
                // The current labels are passed so the chooser can show them, or an empty string
                // when none are chosen.
                if (Labels != null) {
                    labelsIntent.putExtra("Labels", Labels);
                } else {
                    labelsIntent.putExtra("Labels", "");
                }
                // Request code 123. onActivityResult recognises the reply by its result code
                // LABELS_CODE.
                startActivityForResult(labelsIntent, 123);
                break;

            case R.id.tv_region_switch:
                Intent areaIntent = new Intent(this, HousingAreaActivity.class);
                startActivityForResult(areaIntent, 1);
                break;
            case R.id.iv_park_position:
                // The map screen needs a chosen region and a typed address. The region picker's
                // coordinates are passed along as well.
                String address = ed_housing_location.getText().toString().trim();
                if (city == null || city.equals("")) {
                    ToastHandler.shortShowToast(this, "请选择区域");
                    return;
                }
                if (address == null || address.equals("")) {
                    ToastHandler.shortShowToast(this, "请输入地址");
                    return;
                }
                Intent mapIntent = new Intent(this, MapGeoCoderActivity.class);
                mapIntent.putExtra("Address", address);
                mapIntent.putExtra("city", city);
                mapIntent.putExtra("longitude", longitude);
                mapIntent.putExtra("latitude", latitude);
                // Result code 11 from the map screen carries the marked Longitude and Latitude
                // strings.
                startActivityForResult(mapIntent, 11);
                break;
            case R.id.bt_publish_park:
                publishPark();
                break;
            case R.id.tv_publish_refresh:
                obtainData();
                break;
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a toast: title, area,
     * intention, price, price unit, region, address, map mark, commission, introduction, cover and
     * labels. Only when every check passes is the JSON body built and posted with message code 1.
     */
    private void publishPark() {
        String name = ed_housing_title.getText().toString().trim();
        if (name.equals("")) {
            ToastHandler.shortShowToast(this, "请输入标题");
        } else if (name.length() > 100) {
            ToastHandler.shortShowToast(this, "标题名称不能大于100个字");
        } else {
            String area = ed_park_area.getText().toString().trim();
            if (area.equals("")) {
                ToastHandler.shortShowToast(this, "请输入面积");
            } else {
                //限制面积 不能大于 一亿 平米
                try {
                    // Non-numeric input throws and is reported as a wrong area instead of
                    // crashing.
                    double num = Double.parseDouble(area);
                    if (num > 9.9999999E7) {
                        ToastHandler.shortShowToast(this, "您输入的面积太大，请重新输入");
                        return;
                    }
                } catch (Exception e) {
                    ToastHandler.shortShowToast(this, "您输入的面积有误，请重新输入");
                    return;
                }

                if (intentionId == 0) {
                    ToastHandler.shortShowToast(this, "请选择意向");
                } else {
                    String price = ed_housing_price.getText().toString().trim();
                    if (price.equals("")) {
                        ToastHandler.shortShowToast(this, "请输入价格");
                    } else {
                        //价格不能大于 十万亿
                        try {
                            // For example, 2e13 parses but exceeds the limit, while 12a throws and
                            // goes to the catch.
                            double num = Double.parseDouble(price);
                            if (num > 9.99999999999999E12) {
                                ToastHandler.shortShowToast(this, "您输入的价格太大，请重新输入");
                                return;
                            }
                        } catch (Exception e) {
                            ToastHandler.shortShowToast(this, "您输入的价格有误，请重新输入");
                            return;
                        }

                        if (priceId == 0) {
                            ToastHandler.shortShowToast(this, "请选择价格单位");
                        } else if (areaId == 0) {
                            ToastHandler.shortShowToast(this, "请选择区域");
                        } else {
                            String address = ed_housing_location.getText().toString().trim();
                            if (address.equals("")) {
                                ToastHandler.shortShowToast(this, "请输入详细地址");
                            } else if (address.length() > 100) {
                                ToastHandler.shortShowToast(this, "地址字数不能大于100");
                            } else if (Longitude.equals("") || Latitude.equals("")) {
                                ToastHandler.shortShowToast(this, "请去地图标注");
                            } else {
                                String commission = ed_park_commission.getText().toString().trim();
                                if (commission.equals("")) {
                                    ToastHandler.shortShowToast(this, "请输入可提供佣金");
                                } else {
                                    try {
                                        double comNum = Double.parseDouble(commission);
                                        // Intention 3 caps the commission at 99 and any other
                                        // intention at 999. For example, 150 passes for intention
                                        // 2 but fails for intention 3.
                                        if (intentionId == 3) {
                                            if (comNum > 99) {
                                                ToastHandler.shortShowToast(this, "您输入的佣金比例太大");
                                                return;
                                            }
                                        } else if (comNum > 999) {
                                            ToastHandler.shortShowToast(this, "您输入的佣金比例太大");
                                            return;
                                        }

                                    } catch (Exception e) {
                                        ToastHandler.shortShowToast(this, "请输入正确的佣金");
                                        return;
                                    }

                                    String introduce = ed_housing_introduced.getText().toString().trim();
                                    if (introduce.equals("")) {
                                        ToastHandler.shortShowToast(this, "请输入园区介绍");
                                    } else if (introduce.length() < 10 || introduce.length() > 200) {
                                        ToastHandler.shortShowToast(this, "描述应该在10—200之间");
                                    } else if (Cover == null || Cover.equals("")) {
                                        ToastHandler.shortShowToast(this, "请上传图片");
                                    } else if (Labels == null || Labels.equals("")) {
                                        ToastHandler.shortShowToast(this, "请选择特色标签");
                                    } else {
                                        JSONObject obj = new JSONObject();
                                        JSONArray array = new JSONArray();
                                        String body = "";
                                        try {
                                            // Id is included only when editing; a new listing is
                                            // sent without it.
                                            if (state > 0) {
                                                obj.put("Id", housingId);
                                            }
                                            obj.put("Name", name);
                                            obj.put("Cover", Cover);
                                            obj.put("CityId", areaId);
                                            obj.put("Address", address);
                                            obj.put("Introduce", introduce);
                                            obj.put("Longitude", Longitude);
                                            obj.put("Latitude", Latitude);
                                            // Area, price and commission are sent as the trimmed
                                            // strings the user typed. OrderPrice is the number
                                            // computed from them.
                                            obj.put("HouseSize", area);
                                            obj.put("Price", price);
                                            obj.put("PriceType", priceId);
                                            obj.put("OrderPrice", countOrderPrice(price, area));
                                            obj.put("Labels", Labels);
                                            // The management fee fields are always sent as zero
                                            // from this screen.
                                            obj.put("ManageFee", 0);
                                            obj.put("ManageFeeType", 0);
                                            obj.put("Intention", intentionId);
                                            obj.put("Commission", commission);
                                            obj.put("EnterpriseId", EnterpriseId);
                                            // Each image becomes an object that holds only its
                                            // file name.
                                            for (int i = 0; i < imagePath.size(); i++) {
                                                JSONObject image = new JSONObject();
                                                image.put("FileName", imagePath.get(i));
                                                array.put(image);
                                            }
                                            obj.put("Images", array);
                                            body = obj.toString();
                                        } catch (Exception e) {
                                            // A JSON error ends here silently, with no toast and
                                            // no request.
                                            return;
                                        }

                                        // Timestamp in milliseconds as a string, passed to
                                        // OKHttpUtil together with the user id and token.
                                        String time = System.currentTimeMillis() + "";
                                        int what = 1;
                                        String url;
                                        // State 0 posts to the publish endpoint, and any other
                                        // state posts to the update endpoint.
                                        if (state == 0) {
                                            url = "https://api.rental.example/api/ParkInfo/Publish";
                                        } else {
                                            url = "https://api.rental.example/api/ParkInfo/Update";
                                        }
                                        progressDialog.show();
                                        // The user id and token are read again here instead of
                                        // being taken from the fields.
                                        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
                                        String userId = share.getString("UserId", "");
                                        String token = share.getString("Token", "");
                                        LogUtil.LogI(body);
                                        OKHttpUtil.postUserHttp(url, body, handler, what, time, userId, token);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives every reply from OKHttpUtil on the main thread. The progress dialog is dismissed
     * first for every message code, so no reply leaves it showing.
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
            if (what == 1) {
                try {
                    JSONObject obj = new JSONObject(content);
                    // After a successful new listing, HomeActivity opens without this screen
                    // finishing. After a successful update, the chosen intention goes back to the
                    // caller with result code PUBLISH_CODE and the screen closes.
                    if (obj.getBoolean("Success")) {
                        if (state == 0) {
                            ToastHandler.longShowToast(PublishParkActivity.this, "发布成功");
                            Intent intent = new Intent(PublishParkActivity.this, HomeActivity.class);
                            startActivity(intent);
                        } else {
                            ToastHandler.shortShowToast(PublishParkActivity.this, "修改成功");
                            Intent intent = getIntent();
                            intent.putExtra("Intention", intentionId);
                            setResult(MyIntegerConfig.PUBLISH_CODE, intent);
                            finish();
                        }
                    } else {
                        // An invalid token sends the user to login, and any other error shows the
                        // server's Message text. Parse errors are swallowed.
                        if (obj.getString("Error").equals("Token_Invalid")) {
                            toLogin();
                        } else {
                            ToastHandler.shortShowToast(PublishParkActivity.this, "" + obj.getString("Message"));
                        }
                    }
                } catch (Exception e) {

                }
            } else if (what == 0) {
                // Code 0 is treated as a network failure.
                ToastHandler.shortShowToast(PublishParkActivity.this, "亲,网络不给力，请检查网络设置");
            } else if (what == 2) {
                setData(content);
            }
        }
    };

    /**
     * Fills the form from the detail reply. When Success is true and Data is present, the shelter
     * is hidden and every field is copied. When Success is true but Data is null, only a toast
     * appears. When Success is false, the shelter shows with its refresh button, which calls
     * obtainData again. Any parse error leaves the form unchanged.
     */
    private void setData(String content) {
        Gson gson = new Gson();
        try {
            HoseBaseInfoBean bean = gson.fromJson(content, HoseBaseInfoBean.class);
            if (bean.Success) {
                HoseBaseInfoBean.HoseBaseData hoseBaseData = bean.Data;
                if (hoseBaseData != null) {
                    cancelShelter();
                    housingId = hoseBaseData.Id;
                    // Prefixing an empty string turns each value, numbers included, into text for
                    // the field.
                    ed_housing_title.setText("" + hoseBaseData.Name);
                    ed_housing_location.setText("" + hoseBaseData.Address);
                    ed_housing_price.setText("" + hoseBaseData.Price);
                    ed_park_area.setText("" + hoseBaseData.HouseSize);
                    ed_park_commission.setText("" + hoseBaseData.Commission);
                    ed_housing_introduced.setText("" + hoseBaseData.Introduce);

                    Longitude = hoseBaseData.Longitude;
                    Latitude = hoseBaseData.Latitude;

                    //特色标签
                    Labels = hoseBaseData.Labels;
                    if (Labels != null && !Labels.equals("")) {
                        // Stored labels are pipe-separated. For example, A|B|C is shown as A,B,C,
                        // while Labels keeps the pipes for publishing.
                        String labelsText = Labels.replaceAll("\\|", ",");
                        tv_house_labels.setText(labelsText);
                    }

                    areaId = hoseBaseData.CityId;
                    if (areaId > 0) {
                        DBhelper dBhelper = new DBhelper(this);
                        String cityName = dBhelper.getCityName(areaId);
                        // Integer division drops the last seven digits to get the parent code. For
                        // example, 123456789 gives 12, whose name becomes city.
                        int cityCode = areaId / 10000000;
                        if (cityCode > 0) {
                            city = dBhelper.getCityName(cityCode);
                        }
                        // The region label shows city—area only when both names were found.
                        if (city != null && cityName != null && !cityName.equals("")) {
                            tv_region_switch.setText(city + "—" + cityName);
                        }
                    }

                    intentionId = hoseBaseData.Intention;
                    // Only intentions 1 to 3 have a text in intentionType, which is looked up with
                    // a zero-based index.
                    if (intentionId > 0 && intentionId < 4) {
                        tv_park_intention.setText(MyConfig.intentionType[intentionId - 1]);
                    }

                    // The commission unit is days for intentions 1 and 2 and percent for the
                    // others, which matches the popup choice in switchReturn.
                    if (intentionId == 1 || intentionId == 2) {
                        tv_commission_unit.setText("天");
                    } else {
                        tv_commission_unit.setText("%");
                    }

                    HouseTypeId = hoseBaseData.HouseTypeId;

                    priceId = hoseBaseData.PriceType;
                    // Units 1 to 5 have names in priceTypes. Any other value, such as the 6 set
                    // for intentions other than 2, shows the yuan label.
                    if (priceId > 0 && priceId < 6) {
                        tv_price_switch.setText(MyConfig.priceTypes[priceId - 1]);
                    } else {
                        tv_price_switch.setText("元");
                    }

                    Cover = hoseBaseData.Cover;
                    if (Cover != null && !Cover.equals("")) {
                        // Cover is a bare file name, so the image server's upload folder is put in
                        // front of it to build the URI that Fresco loads.
                        Uri uri = Uri.parse("http://file.rental.example/upload/images/" + Cover);
                        image_release_basic.setImageURI(uri);
                    }

                    List<HoseBaseInfoBean.ImageData> imageDatas = hoseBaseData.Images;
                    // Loaded image names are added to imagePath. The photo area then switches from
                    // the large add button to the small thumbnail with a count.
                    if (imageDatas != null && imageDatas.size() > 0) {
                        for (int i = 0; i < imageDatas.size(); i++) {
                            imagePath.add(imageDatas.get(i).FileName);
                        }
                        tv_image_num.setVisibility(View.VISIBLE);
                        im_photo_small.setVisibility(View.VISIBLE);
                        iv_photo.setVisibility(View.GONE);
                        tv_photo_hint.setVisibility(View.GONE);
                        tv_image_num.setText(imagePath.size() + "张");
                    }
                } else {
                    ToastHandler.shortShowToast(this, "数据为空");
                }
            } else {
                rl_publish_shelter.setVisibility(View.VISIBLE);
                tv_publish_refresh.setVisibility(View.VISIBLE);
                tv_publish_hint.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * EventBus calls this on the main thread when an ImageEvent is posted. A non-null list
     * replaces imagePath, and the last image flagged as cover sets Cover; if none is flagged, the
     * previous cover stays. The count shown is the list size, so 4 images show 4张.
     */
    public void onEventMainThread(ImageEvent event) {
        images = event.getImages();
        if (images != null) {
            imagePath.clear();
            for (int i = 0; i < images.size(); i++) {
                ImageEvent.ImageData image = images.get(i);
                boolean isCover = image.isCover();
                if (isCover) {
                    Cover = image.getImagePath();
                }
                imagePath.add(image.getImagePath());
            }
            if (Cover != null && !Cover.equals("")) {
                Uri uri = Uri.parse("http://file.rental.example/upload/images/" + Cover);
                image_release_basic.setImageURI(uri);
            }
            tv_image_num.setVisibility(View.VISIBLE);
            im_photo_small.setVisibility(View.VISIBLE);
            iv_photo.setVisibility(View.GONE);
            tv_photo_hint.setVisibility(View.GONE);
            tv_image_num.setText(images.size() + "张");
        }
    }

    /**
     * Receives popup selections. Type 0 is the price-unit popup and type 13 is the intention
     * popup, the same codes onClick passes to switchWindown. The text comes from MyConfig.strs for
     * that type and index.
     */
    private class MyInterface implements SwitchInterface {
        @Override
        public void switchReturn(int type, int index) {
            String content = MyConfig.strs[type][index];
            switch (type) {
                case 0:
                    // The index is zero-based and priceId is one-based, so index 2 gives priceId
                    // 3.
                    priceId = index + 1;
                    tv_price_switch.setText(content);
                    break;
                case 13:
                    // Index 0 gives intention 2, resets priceId to 0 so the user must pick a unit,
                    // and shows days. Any other index fixes priceId at 6 and shows percent; for
                    // example, index 1 gives intention 3.
                    if (index == 0) {
                        tv_commission_unit.setText("天");
                        tv_price_switch.setText("请选择");
                        priceId = 0;
                    } else {
                        tv_commission_unit.setText("%");
                        tv_price_switch.setText("元");
                        priceId = 6;
                    }
                    intentionId = index + 2;
                    tv_park_intention.setText(content);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Branches on resultCode, not requestCode, so each child screen is recognised by the result
     * code it sets.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == MyCityConfig.AREA_ACTIVITY) {
            // The region picker returns the city and area names, the area code that is sent as
            // CityId, and coordinates kept for the map screen.
            city = data.getStringExtra("city");
            String area = data.getStringExtra("Area");
            tv_region_switch.setText(city + "—" + area);
            areaId = data.getIntExtra("code", 0);
            latitude = data.getDoubleExtra("latitude", 0);
            longitude = data.getDoubleExtra("longitude", 0);
        } else if (resultCode == 11) {
            Longitude = data.getStringExtra("Longitude");
            Latitude = data.getStringExtra("Latitude");
        } else if (resultCode == MyIntegerConfig.LABELS_CODE) {
            Labels = data.getStringExtra("Labels");
            // The display text arrives under the key LabelseText, separate from the raw Labels
            // value.
            String labelsText = data.getStringExtra("LabelseText");
            if (labelsText != null && !labelsText.equals("")) {
                tv_house_labels.setText(data.getStringExtra("LabelseText"));
            }
        }
    }

    /**
     * 计算订单价格
     *
     * @param price     价格
     * @param houseSize 面积
     * @return 订单价格
     */
    private double countOrderPrice(String price, String houseSize) {
        // With priceId 1, a price of 3000 and an area of 100 give 3000/100/30 = 1.0. Cases 1, 2
        // and 6 divide by the area, and cases 3, 4 and 5 do not. An area of 0 is treated as 1 to
        // avoid dividing by zero. A priceId outside 1 to 6, or input that does not parse, leaves
        // 0.
        double orderPrice = 0;
        try {
            double priceNum = Double.parseDouble(price);
            double houseSizeNum = Double.parseDouble(houseSize);
            if (houseSizeNum == 0) {
                houseSizeNum = 1;
            }
            switch (priceId) {
                case 1:
                    orderPrice = priceNum / houseSizeNum / 30;
                    break;
                case 2:
                    orderPrice = priceNum / houseSizeNum / 365;
                    break;
                case 3:
                    orderPrice = priceNum / 30;
                    break;
                case 4:
                    orderPrice = priceNum;
                    break;
                case 5:
                    orderPrice = priceNum / 365;
                    break;
                case 6:
                    orderPrice = priceNum / houseSizeNum;
                    break;
            }
        } catch (Exception e) {
        }
        // Rounds to two decimals: 1.2345 becomes 123.45, rounds to 123, and ends as 1.23.
        return Math.round(orderPrice * 100) / 100.0;
    }

    /**
     * Request code 1 is shared with the region picker, but onActivityResult matches on result
     * codes only.
     */
    private void toLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * The back key shows the same exit confirmation as the title's return button. False is
     * returned for every key, and super is not called.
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
     * The right button (cancel) only dismisses the dialog. The left button (confirm) finishes the
     * activity, which drops any unsaved input.
     */
    private void initDialog() {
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
                PublishParkActivity.this.finish();
                dialog.dismiss();
            }
        });
    }

}
