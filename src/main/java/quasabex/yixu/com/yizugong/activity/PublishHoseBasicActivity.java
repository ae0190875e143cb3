/*
 * Edits the basic details of a housing listing, for a new listing or for one loaded from the
 * server. The screen collects details through fields, pop-up pickers, child screens for region,
 * park, map point and labels, and a photo screen that reports back through EventBus. A state of 1
 * from the launching Intent means edit: the existing record is fetched, and the Handler fills the
 * form through setData. The Next button runs sendData, which checks every field in a fixed order
 * and then posts the record. The reply either opens the type-specific next step for a new listing,
 * or returns the intention to the caller and finishes for an edit.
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
 * Handles every clickable view through one onClick switch on view id. Pop-up picks come back
 * through the inner MyInterface, and child-screen results arrive in onActivityResult.
 */
public class PublishHoseBasicActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Shows the chosen industrial park's name. The park id itself is kept in parkId.
     */
    private TextView tv_belong_switch;
    private ImageView im_photo_small, iv_photo;
    private TextView tv_region_switch, tv_price_switch, tv_provide_commission_unit, tv_house_labels;
    /**
     * Free-text inputs. sendData reads each one trimmed and sends the raw text, not parsed
     * numbers, for price, size and commission.
     */
    private EditText ed_housing_title, ed_housing_location, ed_housing_price, ed_housing_area,
            ed_housing_introduced;
    private RelativeLayout ll_release_basic;
    private TextView tv_basic_intention;
    private ImageView iv_park_position;
    private ProgressDialog progressDialog;
    EditText ed_provide_commission;
    SimpleDraweeView image_release_basic;
    CustomDialog dialog;
    /**
     * Listing type from the Intent; see onCreate. It selects the intention picker in onClick and
     * the next screen in nextEvent.
     */
    int HouseTypeId;
    /**
     * Only changes the title text and is passed on to the next screen.
     */
    int publishType;
    private String Cover;
    TextView tv_photo_hint, tv_image_num;
    List<ImageEvent.ImageData> images;
    int EnterpriseId;
    /**
     * 0 means no server record yet. sendData then omits "Id" and uses the add endpoint. After a
     * successful add, it holds the id the server returned.
     */
    private int houseId = 0;
    private int cityId = 123456;
    private int parkId = 0;
    /**
     * 价格单位
     */
    private int priceType = 0;
    /**
     * Map coordinates returned by the map screen, as strings. They are sent to the server, and a
     * non-empty Longitude is required by sendData. They are separate from the double
     * latitude/longitude fields below.
     */
    private String Longitude = "";
    private String Latitude = "";
    /**
     * 意向
     */
    int intentionId;
    /**
     * 商铺意向
     */
    int shopType = -1;
    /**
     * 其他意向
     */
    int otherType = -1;
    /**
     * 城市
     */
    String city = "";
    /**
     * 0 添加  1 修改
     */
    int state;

    /**
     * Overlay shown while an edit load is pending or has failed. Its refresh text re-runs
     * obtainData.
     */
    RelativeLayout rl_publish_shelter;
    TextView tv_publish_refresh, tv_publish_hint;
    String userId = "";
    String token = "";

    /**
     * Pipe-separated label string as stored on the server. setData shows it with commas instead,
     * and a non-empty value is required before sending.
     */
    String Labels = "";//特色标签

    /**
     * Starting point from the region picker, passed to the map screen. These values are never sent
     * to the server.
     */
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // EventBus registration here is paired with unregister in onDestroy. Without it, photo
        // results from PhotoUploadActivity would not reach onEventMainThread.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Fresco has to be initialized before setContentView inflates the layout, because the
        // layout contains a SimpleDraweeView used for the cover.
        Fresco.initialize(this);

        setContentView(R.layout.activity_release_basic);

        //1 厂房   2 仓库   3 写字楼    4 商铺     5 土地
        Intent intent = getIntent();
        HouseTypeId = intent.getIntExtra("HousingType", 0);
        //0 企业发布  1 个人发布
        publishType = intent.getIntExtra("PublishType", 1);
        EnterpriseId = intent.getIntExtra("EnterpriseId", 0);
        //如果有房源ID则代表是编辑数据
        houseId = intent.getIntExtra("Id", 0);
        // State 0 means add and 1 means edit. Other values leave the overlay as laid out and load
        // nothing.
        state = getIntent().getIntExtra("State", 0);
        initTitle();
        init();
        setUserId();
        // For an add, the overlay is hidden at once. For an edit, it stays until setData receives
        // a successful reply.
        if (state == 0)
        {
            cancelShelter();
        } else if (state == 1)
        {
            obtainData();
        }
    }


    /**
     * Wires the title bar. The back arrow shows the same exit confirmation as the hardware back
     * key, and the title text depends on publishType.
     */
    private void initTitle()
    {
        View view = findViewById(R.id.title_publish);

        ImageButton image_return = (ImageButton) view.findViewById(R.id.image_return);

        image_return.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is built once on first use and reused afterwards. onKeyDown follows
                // the same pattern.
                if (null == dialog)
                {
                    initDialog();
                    dialog.show();
                } else
                {
                    dialog.show();
                }
            }
        });

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        if (publishType == 0)
        {
            tv_title.setText("企业发布");
        } else
        {
            tv_title.setText("个人发布");
        }
    }


    /**
     * Looks up the views, attaches this Activity as their click listener, and creates the progress
     * dialog and the imagePath list. It must run before setData or onEventMainThread touch these
     * fields.
     */
    private void init()
    {
        progressDialog = new ProgressDialog(this);

        //下一步
        Button bt_basic_next = (Button) findViewById(R.id.bt_basic_next);
        bt_basic_next.setOnClickListener(this);

        //所属工业园
        tv_belong_switch = (TextView) findViewById(R.id.tv_belong_switch);
        tv_belong_switch.setOnClickListener(this);
        //园区位置
        iv_park_position = (ImageView) findViewById(R.id.iv_park_position);
        iv_park_position.setOnClickListener(this);

        //所属区域
        tv_region_switch = (TextView) findViewById(R.id.tv_region_switch);
        tv_region_switch.setOnClickListener(this);


        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        iv_photo.setOnClickListener(this);


        //价格
        tv_price_switch = (TextView) findViewById(R.id.tv_price_switch);
        tv_price_switch.setOnClickListener(this);

        //标题
        ed_housing_title = (EditText) findViewById(R.id.ed_housing_title);
        //地址
        ed_housing_location = (EditText) findViewById(R.id.ed_housing_location);
        //价格
        ed_housing_price = (EditText) findViewById(R.id.ed_housing_price);
        //面积
        ed_housing_area = (EditText) findViewById(R.id.ed_housing_area);
        //描述
        ed_housing_introduced = (EditText) findViewById(R.id.ed_housing_introduced);


        //布局
        ll_release_basic = (RelativeLayout) findViewById(R.id.ll_release_basic);
        //意向
        tv_basic_intention = (TextView) findViewById(R.id.tv_basic_intention);
        tv_basic_intention.setOnClickListener(this);
        //特色标签
        tv_house_labels = (TextView) findViewById(R.id.tv_house_labels);
        tv_house_labels.setOnClickListener(this);

        //提供佣金
        tv_provide_commission_unit = (TextView) findViewById(R.id.tv_provide_commission_unit);
        //佣金
        ed_provide_commission = (EditText) findViewById(R.id.ed_provide_commission);

        //封面
        image_release_basic = (SimpleDraweeView) findViewById(R.id.image_release_basic);
        //添加图片提示
        tv_photo_hint = (TextView) findViewById(R.id.tv_photo_hint);
        //图片数量
        tv_image_num = (TextView) findViewById(R.id.tv_image_num);
        //图片查看
        im_photo_small = (ImageView) findViewById(R.id.im_photo_small);
        im_photo_small.setOnClickListener(this);
        // Created empty here. setData appends server images to it, and onEventMainThread replaces
        // its contents.
        imagePath = new ArrayList<String>();


        //遮罩
        rl_publish_shelter = (RelativeLayout) findViewById(R.id.rl_publish_shelter);
        tv_publish_refresh = (TextView) findViewById(R.id.tv_publish_refresh);
        tv_publish_refresh.setOnClickListener(this);
        tv_publish_hint = (TextView) findViewById(R.id.tv_publish_hint);
    }

    /**
     * Reads the saved user id and token, which go with every request. If nothing is saved, both
     * stay empty strings.
     */
    private void setUserId()
    {
        SharedPreferences share = getSharedPreferences("user_config", Context.MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
    }

    /**
     * Receives the network replies on the main thread. msg.what is the code passed to OKHttpUtil:
     * 1 for the add/update post and 2 for the detail fetch.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            int what = msg.what;
            // Any reply ends the loading spinner first, whatever its code.
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            switch (what)
            {
                // Code 0 only logs the payload.
                case 0:
                    progressDialog.dismiss();
                    LogUtil.LogI(msg.obj.toString());
                    break;
                // The add/update reply is JSON with Success. On success, Data holds the listing
                // id. On failure, Message is shown, and an Error of "Token_Invalid" opens the
                // login screen.
                case 1:
                    LogUtil.LogI(msg.obj.toString());
                    try
                    {

                        JSONObject obj = new JSONObject((String) msg.obj);

                        boolean success = obj.getBoolean("Success");

                        if (success)
                        {
                            // A successful add stores the new id here. A later send from this
                            // screen therefore includes "Id" and goes to the update endpoint.
                            houseId = obj.getInt("Data");
                            // For an add, the flow continues to the screen for this listing type.
                            // For an edit, the chosen intention is returned under result code
                            // PUBLISH_CODE and the screen closes.
                            if (state == 0)
                            {
                                nextEvent(houseId);
                            } else if (state == 1)
                            {
                                ToastHandler.shortShowToast(PublishHoseBasicActivity.this, "修改成功");
                                Intent intent = getIntent();
                                intent.putExtra("Intention", intentionId);
                                setResult(MyIntegerConfig.PUBLISH_CODE, intent);
                                finish();
                            }
                        } else
                        {
                            String message = obj.getString("Message");
                            String Error = obj.getString("Error");
                            ToastHandler.shortShowToast(PublishHoseBasicActivity.this, message);
                            if (Error.equals("Token_Invalid"))
                            {
                                Intent intent = new Intent(PublishHoseBasicActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        }

                    } catch (Exception e)
                    {

                    }
                    break;
                // Detail reply from obtainData, parsed and shown by setData.
                case 2:
                    String content = (String) msg.obj;
                    setData(content);
                    break;
            }
        }
    };

    /**
     * Fetches one listing by houseId, with the spinner shown. The reply comes back to the Handler
     * as what 2. It is used on an edit start and by the refresh link on the overlay.
     */
    private void obtainData()
    {
        String url = "https://api.housing.example/api/HouseResources/GetDetail?id=" + houseId;
        String time = TimeUtil.getTime();
        progressDialog.show();
        OKHttpUtil.getUserHttp(url, handler, 2, time, userId, token);
    }

    /**
     * 取消遮罩
     */
    private void cancelShelter()
    {
        rl_publish_shelter.setVisibility(View.GONE);
        tv_publish_refresh.setVisibility(View.INVISIBLE);
        tv_publish_hint.setVisibility(View.GONE);
    }

    /**
     * Unregisters from EventBus so the finished Activity no longer receives ImageEvent posts.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Checks the form in a fixed order and stops at the first failure with a toast. Photos come
     * first, then title, intention, price, size, commission, address, map point, description,
     * price unit, commission range and labels. Only if all pass is the JSON built and posted, with
     * the reply going to the Handler as what 1.
     */
    private void sendData()
    {
        /*  1、图片       至少一张
        *   2、房源标题  非空  长度不大于100
        *   3、意向       非空
        *   4、价格       非空
        *   5、面积       非空
        *   6、佣金       非空  意向为3时不超过100，其他不超过999
        *   7、地址       非空    不能大于100
        *   8、地图标注   非空
        *   9、房源描述   非空    长度在10到200之间
        *   10、价格单位、特色标签  非空
        *
        * */

        if (imagePath != null && imagePath.size() >= 1)
        {
            String name = ed_housing_title.getText().toString().trim();
            if (name.equals(""))
            {
                ToastHandler.shortShowToast(this, "请输入标题");
            } else if (name.length() > 100)
            {
                ToastHandler.shortShowToast(this, "标题名称不能大于100个字");
            } else if (intentionId == 0)
            {
                ToastHandler.shortShowToast(this, "请选择意向");
            } else
            {
                String price = ed_housing_price.getText().toString().trim();
                if (price.equals(""))
                {
                    ToastHandler.shortShowToast(this, "请输入价格");
                } else
                {
                    try
                    {
                        // Price has to parse as a number no larger than 9.99999999999999E12. Text
                        // that cannot be parsed shows the "price is wrong" toast instead.
                        if (Double.parseDouble(price) > 9.99999999999999E12)
                        {
                            ToastHandler.shortShowToast(PublishHoseBasicActivity.this, "您输入的价格太大，请重新输入");
                            return;
                        }
                    } catch (Exception e)
                    {
                        ToastHandler.shortShowToast(this, "您输入的价格有误，请重新输入");
                        return;
                    }
                    String houseSize = ed_housing_area.getText().toString().trim();
                    if (houseSize.equals(""))
                    {
                        ToastHandler.shortShowToast(this, "请输入面积");
                    } else
                    {
                        try
                        {
                            // Size has the same check, with a ceiling of 9.9999999E07.
                            if (Double.parseDouble(houseSize) > 9.9999999E07)
                            {
                                ToastHandler.shortShowToast(PublishHoseBasicActivity.this, "您输入的面积太大，请重新输入");
                                return;
                            }
                        } catch (Exception e)
                        {
                            ToastHandler.shortShowToast(PublishHoseBasicActivity.this, "您输入的面积有误，请重新输入");
                            return;
                        }
                        // Only emptiness is checked here. The numeric range of the commission is
                        // checked later, once a price unit is known to be set.
                        String commission = ed_provide_commission.getText().toString().trim();
                        if (commission.equals(""))
                        {
                            ToastHandler.shortShowToast(this, "请输入佣金");
                        } else
                        {
                            String address = ed_housing_location.getText().toString().trim();
                            if (address.equals(""))
                            {
                                ToastHandler.shortShowToast(this, "请输入地址");
                            } else if (address.length() > 100)
                            {
                                ToastHandler.shortShowToast(this, "地址字数不能大于100");
                            } else if (Longitude != null && !Longitude.equals(""))
                            {
                                // A map point must be set to reach this branch. It is set by the
                                // map screen result or loaded by setData.
                                String Introduce = ed_housing_introduced.getText().toString().trim();
                                if (Introduce != null && !Introduce.equals(""))
                                {
                                    if (Introduce.length() >= 10 && Introduce.length() <= 200)
                                    {
                                        // A priceType of 0 means no unit is chosen. The intention
                                        // picker resets it to 0 for intentions 1 and 2 and sets it
                                        // to 6 for the others.
                                        if (priceType > 0)
                                        {
                                            try
                                            {
                                                double comNum = Double.parseDouble(commission);
                                                // The commission limit depends on the intention. It
                                                // is a percentage of at most 100 for intention 3,
                                                // and at most 999 for other intentions, whose unit
                                                // is shown as days. For example, 150 fails under
                                                // intention 3 but passes under intention 1.
                                                if (intentionId == 3)
                                                {
                                                    if (comNum > 100)
                                                    {
                                                        ToastHandler.shortShowToast(PublishHoseBasicActivity.this, "您输入的佣金比例太大，请重新输入");
                                                        return;
                                                    }
                                                } else
                                                {
                                                    if (comNum > 999)
                                                    {
                                                        ToastHandler.shortShowToast(PublishHoseBasicActivity.this, "您输入的佣金天数太大，请重新输入");
                                                        return;
                                                    }
                                                }
                                            } catch (Exception e)
                                            {
                                                ToastHandler.shortShowToast(PublishHoseBasicActivity.this, "请输入正确的佣金");
                                                return;
                                            }

                                            // The JSON is built only when labels are chosen.
                                            // Otherwise the labels toast is shown and nothing is
                                            // sent.
                                            String json = "";
                                            if (Labels != null && !Labels.equals(""))
                                            {
                                                JSONObject obj = new JSONObject();
                                                JSONArray array = new JSONArray();
                                                try
                                                {
                                                    // The Id is sent only for a record that already
                                                    // exists. The same houseId test picks the update
                                                    // endpoint below.
                                                    if (houseId != 0)
                                                    {
                                                        obj.put("Id", houseId);
                                                    }
                                                    obj.put("HouseTypeId", HouseTypeId);
                                                    obj.put("Name", name);
                                                    // Price, size and commission are sent as the trimmed
                                                    // text the user typed.
                                                    obj.put("HouseSize", houseSize);
                                                    obj.put("Price", price);
                                                    obj.put("PriceType", priceType);
                                                    obj.put("CityId", cityId);
                                                    obj.put("Address", address);
                                                    obj.put("Introduce", Introduce);
                                                    obj.put("Longitude", Longitude);
                                                    obj.put("Latitude", Latitude);
                                                    obj.put("ParkId", parkId);//挂靠的工业园ID
                                                    obj.put("EnterpriseId", EnterpriseId);//企业Id
                                                    obj.put("Intention", intentionId);//意向
                                                    obj.put("Commission", commission);   //佣金
                                                    obj.put("HouseSource", 2);
                                                    obj.put("Cover", Cover);   //封面

                                                    obj.put("Labels", Labels);   //特色标签
                                                    obj.put("ManageFee", 0);   //管理费
                                                    obj.put("ManageFeeType", 0);   //管理费单位
                                                    // The unit price is derived from the typed total and
                                                    // size according to priceType; see countOrderPrice.
                                                    obj.put("OrderPrice", countOrderPrice(price, houseSize));   //单价


                                                    // Each photo path becomes an object with one
                                                    // FileName field. The order follows imagePath.
                                                    for (int i = 0; i < imagePath.size(); i++)
                                                    {
                                                        JSONObject image = new JSONObject();
                                                        image.put("FileName", imagePath.get(i));
                                                        array.put(image);
                                                    }
                                                    obj.put("Images", array);
                                                    json = obj.toString();
                                                } catch (Exception e)
                                                {
                                                }
                                                String time = System.currentTimeMillis() + "";

                                                String url;
                                                // houseId decides the endpoint: 0 adds a new record,
                                                // any other value updates.
                                                if (houseId == 0)
                                                {
                                                    url = "https://api.housing.example/api/HouseResources/AddBaseInfo";
                                                } else
                                                {
                                                    url = "https://api.housing.example/api/HouseResources/UpdateBaseInfo";
                                                }

                                                progressDialog.show();
                                                LogUtil.LogI(json);
                                                OKHttpUtil.postUserHttp(url, json, handler, 1, time, userId, token);
                                            } else
                                            {
                                                ToastHandler.shortShowToast(PublishHoseBasicActivity.this, "请选择特色标签");
                                            }
                                        } else
                                        {
                                            ToastHandler.shortShowToast(PublishHoseBasicActivity.this, "请选择价格单位");
                                        }

                                    } else
                                    {
                                        ToastHandler.shortShowToast(this, "描述应该在10—200之间");
                                    }
                                } else
                                {
                                    ToastHandler.shortShowToast(this, "请输入描述");
                                }
                            } else
                            {
                                ToastHandler.shortShowToast(this, "请去地图标注");
                            }
                        }
                    }
                }
            }
        } else
        {
            ToastHandler.shortShowToast(this, "请上传图片");
        }
    }


    /**
     * @param priceStr     总价
     * @param houseSizeStr 面积
     * @return 单价
     */
    private double countOrderPrice(String priceStr, String houseSizeStr)
    {
        // Stays 0 when parsing fails or priceType has no case, so the method returns 0.0 in those
        // cases.
        double orderPrice = 0;
        try
        {
            double price = Double.parseDouble(priceStr);
            double houseSize = Double.parseDouble(houseSizeStr);
            // A size of 0 is treated as 1 to avoid dividing by zero. Price 500 with size 0 under
            // type 6 gives 500.0.
            if (houseSize == 0)
            {
                houseSize = 1;
            }
            // Turns the entered total into a unit price. Types 1 and 2 divide by size and then by
            // 30 or 365. Types 3 and 5 divide only by 30 or 365. Type 4 keeps the price, and type
            // 6 divides only by size. For example, type 1 with price 3000 and size 100 gives 3000
            // / 100 / 30 = 1.0.
            switch (priceType)
            {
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
                // Type 6 is the value the intention picker sets for intentions other than 1 and 2.
                case 6:
                    orderPrice = price / houseSize;
                    break;
                default:
                    break;
            }
        } catch (Exception e)
        {

        }
        //保留两位数
        return Math.round(orderPrice * 100) / 100.00;
    }

    /**
     * Fills the form from the detail JSON. A successful reply with data removes the overlay, and
     * the fields, ids, intention, price unit, cover and image list are then restored. A reply with
     * Success false shows the overlay with its refresh link. Parse errors are swallowed, so the
     * form stays as it was.
     */
    private void setData(String content)
    {
        Gson gson = new Gson();
        try
        {
            HoseBaseInfoBean bean = gson.fromJson(content, HoseBaseInfoBean.class);

            // Success true with null Data only shows a "data empty" toast, and the overlay stays
            // up.
            if (bean.Success)
            {
                HoseBaseInfoBean.HoseBaseData hoseBaseData =
                        bean.Data;
                if (hoseBaseData != null)
                {
                    cancelShelter();
                    // Loading sets houseId from the record, so a later send updates this listing.
                    houseId = hoseBaseData.Id;
                    ed_housing_title.setText(hoseBaseData.Name + "");
                    ed_housing_location.setText(hoseBaseData.Address + "");
                    ed_housing_price.setText(hoseBaseData.Price + "");
                    ed_housing_area.setText(hoseBaseData.HouseSize + "");
                    ed_provide_commission.setText(hoseBaseData.Commission + "");

                    ed_housing_introduced.setText(hoseBaseData.Introduce + "");

                    // Restoring the map point satisfies the map-point check in sendData without
                    // revisiting the map screen.
                    Longitude = hoseBaseData.Longitude;
                    Latitude = hoseBaseData.Latitude;

                    Labels = hoseBaseData.Labels;
                    if (Labels != null && !Labels.equals(""))
                    {
                        // The server separates labels with "|". It is escaped because replaceAll
                        // takes a regular expression, so "a|b" displays as "a,b".
                        String labelsText = Labels.replaceAll("\\|", ",");
                        tv_house_labels.setText(labelsText);
                    }


                    /**
                     * 区域城市
                     */
                    cityId = hoseBaseData.CityId;
                    // Region text needs both names. The parent name comes from the integer
                    // division below, which drops the last seven digits of cityId and looks up the
                    // result with DBhelper. For example, 350200000 gives 35.
                    if (cityId > 0)
                    {
                        DBhelper dBhelper = new DBhelper(this);
                        String cityName = dBhelper.getCityName(cityId);
                        int cityCode = cityId / 10000000;
                        if (cityCode > 0)
                        {
                            city = dBhelper.getCityName(cityCode);
                        }

                        // The city field also enables the map button in onClick, so it is only set
                        // when the parent code is positive.
                        if (city != null && cityName != null &&
                                !cityName.equals(""))
                        {
                            tv_region_switch.setText(city + "—" + cityName);
                        }
                    }

                    /**
                     * 工业园信息
                     */
                    parkId = hoseBaseData.ParkId;
                    EnterpriseId = hoseBaseData.EnterpriseId;
                    if (hoseBaseData.ParkName != null &&
                            !hoseBaseData.ParkName.equals(""))
                    {
                        tv_belong_switch.setText(hoseBaseData.ParkName);
                    }
                    /**
                     * 意向
                     */

                    intentionId = hoseBaseData.Intention;
                    // Only intentions 1 to 3 have a display label in MyConfig.intentionType, read
                    // with a 0-based index.
                    if (intentionId > 0 && intentionId < 4)
                    {
                        tv_basic_intention.setText(MyConfig.intentionType[intentionId - 1]);
                    }

                    // Intentions 1 and 2 take commission in days, and all others take a
                    // percentage. This matches the limits in sendData.
                    if (intentionId == 1 || intentionId == 2)
                    {
                        tv_provide_commission_unit.setText("天");

                    } else
                    {
                        tv_provide_commission_unit.setText("%");
                    }
                    // Rebuilds the picker's current index from the intention. For shops, the index
                    // is intentionId - 1. For other types, it is intentionId - 2, so intention 2
                    // maps to 0 and 3 maps to 1, mirroring type 8 in MyInterface.
                    if (hoseBaseData.HouseTypeId == 4)
                    {
                        shopType = intentionId - 1;
                    } else
                    {
                        otherType = intentionId - 2;
                    }

                    /**
                     * 房源类型
                     */
                    HouseTypeId = hoseBaseData.HouseTypeId;

                    /**
                     * 价格单位
                     */
                    priceType = hoseBaseData.PriceType;
                    // Units 1 to 5 have labels in MyConfig.priceTypes. Any other value, including
                    // 6 and 0, shows "元".
                    if (priceType > 0 && priceType < 6)
                    {
                        tv_price_switch.setText(MyConfig.priceTypes[priceType - 1]);
                    } else
                    {
                        tv_price_switch.setText("元");
                    }
                    /*
                    * 封面
                    */
                    Cover = hoseBaseData.Cover;

                    // Only a cover file name is stored. The image URI is built by adding it to the
                    // upload folder path.
                    if (Cover != null && !Cover.equals(""))
                    {
                        /**
                         * 设置Image
                         */
                        Uri uri = Uri.parse("http://file.housing.example/upload/images/" + Cover);
                        image_release_basic.setImageURI(uri);
                    }

                    /**
                     * 图片
                     */
                    List<HoseBaseInfoBean.ImageData> imageDatas = hoseBaseData.Images;
                    // Server images are appended to imagePath, and the view switches from the
                    // add-photo hint to the count display.
                    if (imageDatas != null && imageDatas.size() > 0)
                    {
                        for (int i = 0; i < imageDatas.size(); i++)
                        {
                            imagePath.add(imageDatas.get(i).FileName);
                        }
                        tv_image_num.setVisibility(View.VISIBLE);
                        im_photo_small.setVisibility(View.VISIBLE);
                        iv_photo.setVisibility(View.GONE);
                        tv_photo_hint.setVisibility(View.GONE);
                        tv_image_num.setText("" + imagePath.size() + "张");

                    }

                } else
                {
                    //房源数据为空
                    ToastHandler.shortShowToast(this, "数据为空");
                }
            } else
            {
                // Success false: the overlay, refresh link and hint are shown so the user can
                // retry through obtainData.
                rl_publish_shelter.setVisibility(View.VISIBLE);
                tv_publish_refresh.setVisibility(View.VISIBLE);
                tv_publish_hint.setVisibility(View.VISIBLE);
            }
        } catch (Exception e)
        {

        }
    }

    /**
     * Opens the second step for the listing type with the new id. Types 1 and 2 share
     * PublishFactoryActivity, told apart by isFactory. Shops also get the intention. A type
     * outside 1 to 5 opens nothing.
     */
    public void nextEvent(int housingId)
    {
        switch (HouseTypeId)
        {
            case 1:  //厂房
                Intent intentFactory = new Intent(this, PublishFactoryActivity.class);
                intentFactory.putExtra("HousingId", housingId);
                intentFactory.putExtra("isFactory", true);
                intentFactory.putExtra("PublishType", publishType);

                startActivity(intentFactory);
                break;
            case 2:    //仓库
                Intent intentWarehouse = new Intent(this, PublishFactoryActivity.class);
                intentWarehouse.putExtra("HousingId", housingId);
                intentWarehouse.putExtra("isFactory", false);
                intentWarehouse.putExtra("PublishType", publishType);
                startActivity(intentWarehouse);
                break;
            case 3:   //写字楼
                Intent intentOffice = new Intent(this, PublishOfficeActivity.class);
                intentOffice.putExtra("HousingId", housingId);
                intentOffice.putExtra("PublishType", publishType);

                startActivity(intentOffice);
                break;
            case 4:   //商铺
                Intent intentShop = new Intent(this, PublishShopActivity.class);
                intentShop.putExtra("HousingId", housingId);
                intentShop.putExtra("Intention", intentionId);
                intentShop.putExtra("PublishType", publishType);

                startActivity(intentShop);
                break;
            case 5:  //土地
                Intent intentLand = new Intent(this, PublishLandActivity.class);
                intentLand.putExtra("HousingId", housingId);
                intentLand.putExtra("PublishType", publishType);
                startActivity(intentLand);
                break;
        }
    }

    /**
     * Routes clicks by view id. Several cases open child screens for results, with request codes
     * 123, 1, 11 and 10. Their results are told apart in onActivityResult by result code.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.tv_publish_refresh:
                obtainData();
                break;
            case R.id.iv_photo:
                Intent intent = new Intent(this, PhotoUploadActivity.class);
                startActivity(intent);
                break;
            // Opens the photo screen in type 1 with the current paths, so existing photos can be
            // reviewed. The updated set comes back as an ImageEvent.
            case R.id.im_photo_small:
                Intent photosIntent = new Intent(this, PhotoUploadActivity.class);
                photosIntent.putExtra("Type", 1);
                photosIntent.putStringArrayListExtra("ArrayList", imagePath);
                startActivity(photosIntent);
                break;
            // Only intentions 1 and 2 let the user pick a price unit, because other intentions fix
            // it at 6. It passes priceType - 1 as the current index, which is -1 when no unit has
            // been chosen.
            case R.id.tv_price_switch:
                if (intentionId != 0)
                {
                    if (intentionId == 2 || intentionId == 1)
                    {
                        PopupWindowUtil.switchWindown("价格单位",
                                MyUtils.dip2px(this, 280), 0, this,
                                ll_release_basic, priceType - 1, new MyInterface());
                    } else
                    {
                        ToastHandler.shortShowToast(this, "该意向没有价格单位选择");
                    }
                } else
                {
                    ToastHandler.shortShowToast(this, "请先选择意向");
                }
                break;
            // Sends the current label string, or an empty one, so the label screen can mark the
            // existing choices.
            case R.id.tv_house_labels:
                Intent labelsIntent = new Intent(this, ChooseLabelsActivity.class);
                if (Labels != null)
                {
                    labelsIntent.putExtra("Labels", Labels);
                } else
                {
                    labelsIntent.putExtra("Labels", "");
                }

                startActivityForResult(labelsIntent, 123);
                break;
            case R.id.tv_region_switch:
                Intent areaIntent = new Intent(this, HousingAreaActivity.class);
                startActivityForResult(areaIntent, 1);
                break;
            //地图标识
            case R.id.iv_park_position:
                String address = ed_housing_location.getText().toString().trim();

                // The map needs a region first, because it gets the city name and the region's
                // coordinates, and it also needs a typed address. City is set by the region result
                // or by setData.
                if (city != null && !city.equals(""))
                {
                    if (address != null && !address.equals(""))
                    {
                        Intent mapIntent = new Intent(this, MapGeoCoderActivity.class);
                        mapIntent.putExtra("Address", address);
                        mapIntent.putExtra("city", city);
                        mapIntent.putExtra("longitude", longitude);
                        mapIntent.putExtra("latitude", latitude);
                        startActivityForResult(mapIntent, 11);
                    } else
                    {
                        ToastHandler.shortShowToast(this, "请输入地址");
                    }
                } else
                {
                    ToastHandler.shortShowToast(this, "请选择区域");
                }
                break;

            // Shops use picker group 1 and other types use group 8, each with its own remembered
            // index. MyInterface handles both groups.
            case R.id.tv_basic_intention: //意向
                if (HouseTypeId == 4)
                {
                    //商铺意向
                    PopupWindowUtil.switchWindown("意向",
                            MyUtils.dip2px(this, 200),
                            1, this, ll_release_basic, shopType, new MyInterface());
                } else
                {
                    //其他租赁
                    PopupWindowUtil.switchWindown("意向",
                            MyUtils.dip2px(this, 200),
                            8, this, ll_release_basic, otherType, new MyInterface());

                }
                break;
            case R.id.tv_belong_switch:
                Intent intentChoose = new Intent(this, ChoosePrakActivity.class);
                startActivityForResult(intentChoose, 10);
                break;
            case R.id.bt_basic_next:
                sendData();
                break;
        }
    }


    /**
     * Receives picker choices. type is the picker group and index is the 0-based row. The shown
     * text is looked up in MyConfig.strs[type][index].
     */
    private class MyInterface implements SwitchInterface
    {
        @Override
        public void switchReturn(int type, int index)
        {
            String content = MyConfig.strs[type][index];
            switch (type)
            {
                case 0:

                    tv_price_switch.setText(content);
                    // Units are stored 1-based, so row 0 becomes priceType 1. This lets 0 mean
                    // that no unit is chosen.
                    priceType = index + 1;
                    break;
                // Shop intention. Rows 0 and 1 become intentions 1 and 2, which need a chosen
                // unit, so priceType is reset to 0. Other rows fix priceType at 6 and switch the
                // commission unit to percent.
                case 1:
                    //商铺意向
                    intentionId = index + 1;
                    shopType = index;
                    otherType = 0;
                    tv_basic_intention.setText(content);
                    if (intentionId == 2 || intentionId == 1)
                    {

                        priceType = 0;
                        tv_price_switch.setText("请选择");
                        tv_provide_commission_unit.setText("天");
                    } else
                    {
                        tv_price_switch.setText("元");
                        tv_provide_commission_unit.setText("%");
                        priceType = 6;

                    }
                    break;
                // Other listing types offer two rows. Row 0 becomes intention 2, with a unit still
                // to choose and days as the commission unit. Any other row becomes intention 3,
                // with a fixed unit of 6 and percent.
                case 8:   //其他类型
                    otherType = index;
                    shopType = 0;
                    if (index == 0)
                    {
                        intentionId = 2;
                        priceType = 0;
                        tv_price_switch.setText("请选择");
                        tv_provide_commission_unit.setText("天");
                    } else
                    {
                        intentionId = 3;
                        tv_price_switch.setText("元");
                        tv_provide_commission_unit.setText("%");
                        priceType = 6;
                    }
                    tv_basic_intention.setText(content);
                    break;
            }
        }
    }

    /**
     * 添加的图片
     */

    ArrayList<String> imagePath;

    /**
     * EventBus calls this on the main thread when PhotoUploadActivity posts an ImageEvent. A null
     * image list is ignored.
     */
    public void onEventMainThread(ImageEvent event)
    {
        images = event.getImages();
        if (images != null)
        {
            // The list is rebuilt from the event, so photos removed on the photo screen are
            // dropped here too.
            imagePath.clear();
            for (int i = 0; i < images.size(); i++)
            {
                ImageEvent.ImageData image = images.get(i);
                boolean isCover = image.isCover();
                // If several images are flagged as cover, the last one wins. If none is flagged,
                // the previous Cover is kept.
                if (isCover)
                {
                    Cover = image.getImagePath();
                }
                imagePath.add(image.getImagePath());
            }
            if (Cover != null && !Cover.equals(""))
            {
                Uri uri = Uri.parse("http://file.housing.example/upload/images/" + Cover);
                image_release_basic.setImageURI(uri);
            }

            tv_image_num.setVisibility(View.VISIBLE);
            im_photo_small.setVisibility(View.VISIBLE);
            iv_photo.setVisibility(View.GONE);
            tv_photo_hint.setVisibility(View.GONE);
            // The count comes from the event's list. It matches imagePath, since each image is
            // added once.
            tv_image_num.setText("" + images.size() + "张");
        }
    }

    /**
     * @param requestCode 请求码
     * @param resultCode  回调码
     * @param data        数据
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results are told apart by resultCode, which each child screen sets, not by the request
        // code. A result with no matching code, such as a cancel, changes nothing.
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 11 carries the map point as strings. These coordinates are what sendData
        // requires and sends.
        if (resultCode == 11)
        {
            Longitude = data.getStringExtra("Longitude");
            Latitude = data.getStringExtra("Latitude");
        } else if (resultCode == MyCityConfig.AREA_ACTIVITY)
        {
            // The region result gives the city and area names, the region code and the coordinates
            // the map should start from.
            city = data.getStringExtra("city");
            String area = data.getStringExtra("Area");
            tv_region_switch.setText(city + "—" + area);
            cityId = data.getIntExtra("code", 0);
            latitude = data.getDoubleExtra("latitude", 0);
            longitude = data.getDoubleExtra("longitude", 0);
        } else if (resultCode == MyIntegerConfig.PRAK_CODE)
        {
            // The park result replaces parkId and shows the park name.
            parkId = data.getIntExtra("Id", 0);
            tv_belong_switch.setText(data.getStringExtra("NAME"));
        } else if (resultCode == MyIntegerConfig.LABELS_CODE)
        {
            // Labels receives the stored form. The display text arrives under a separate key and
            // is only shown when non-empty.
            Labels = data.getStringExtra("Labels");
            String labelsText = data.getStringExtra("LabelseText");
            if (labelsText != null && !labelsText.equals(""))
            {
                tv_house_labels.setText(data.getStringExtra("LabelseText"));
            }
        }
    }


    /**
     * On the back key, the same exit confirmation is shown as for the title bar arrow, and
     * finishing is left to the dialog's confirm button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
            /* 监听返回事件 */
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {

            if (null == dialog)
            {
                initDialog();
                dialog.show();
            } else
            {
                dialog.show();
            }
        }
        return false;
    }

    /**
     * Builds the exit dialog once. The right button, 取消, only closes it, and the left button, 确定,
     * finishes the screen without saving.
     */
    private void initDialog()
    {
        String title = "返回数据将无法保存，确定要退出吗";
        String right = "取消";
        String left = "确定";

        dialog = new CustomDialog(this);
        dialog.setCustomDialog(title, right, left);

        dialog.setOnRightListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        // The confirm handler calls finish() first and then dismisses the dialog, so the dialog
        // does not stay attached to the closing Activity.
        dialog.setOnLifeListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                dialog.dismiss();
            }
        });
    }


}
