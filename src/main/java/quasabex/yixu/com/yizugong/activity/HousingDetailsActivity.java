/*
 * Shows the detail page for one property listing and lets the viewer favorite it, contact or book
 * the agent, share it, and confirm or edit it. onCreate reads the listing id, listing kind, page
 * type and viewer role from the intent, binds the views, loads the stored credentials and then
 * requests the listing. A single Handler routes every network reply by its message code to a
 * parser: 2 detail, 4 favorite check, 5 add favorite, 6 cancel favorite, 7 agent confirm, 8 owner
 * confirm. The parsers set the shared fields detailData, collectionId and ConfirmStatus, which the
 * click handlers then read. Share results come back through the Weibo callback and a WeChat
 * EventBus event.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.base.MyApplication;
import quasabex.yixu.com.yizugong.bean.HousingDetailBean;
import quasabex.yixu.com.yizugong.event.WechatShareEvent;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.HousingBannerPager;
import quasabex.yixu.com.yizugong.utility.ImageHandlerActivity;
import quasabex.yixu.com.yizugong.utility.LogUtil;
import quasabex.yixu.com.yizugong.utility.MyUtils;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;
import quasabex.yixu.com.yizugong.view.FlowLayout;
import quasabex.yixu.com.yizugong.view.ShareDialog;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HousingDetailsActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response {

    /**
     * Text views that initBase fills from detailData once the detail reply has been parsed.
     */
    TextView tv_housing_name, tv_browse_number, tv_housing_price,
            tv_housing_price_unit, tv_publicsh_time, tv_house_intention,
            tv_house_park, tv_housing_area, tv_housing_agent_name, tv_housing_agent_phone,
            tv_image_num, tv_housing_type;
    private TextView tv_housing_address;
    private ImageButton image_content_more;
    private TextView text_housing_content;
    FlowLayout fl_housing_tag;
    RelativeLayout rl_make_appointment, rl_send_message, rl_housing_bottom, rl_housing_shelter;
    LinearLayout ll_housing_bottom, ll_agent_manage;
    ImageView iv_housing_collection;

    /**
     * Sent as the houseType query parameter of the detail request and passed on to the editor;
     * defaults to 1 when the intent has no "HousingType" extra.
     */
    int housingType = 1;
    int housingId = 0;
    /**
     * index is the expand state of the description: 0 means collapsed to 3 lines and 1 means fully
     * expanded. collectionId is the server id of the user's favorite record for this listing; a
     * value above 0 means favorited and 0 means not, and it decides whether a tap adds or cancels.
     */
    int index = 0, collectionId = 0;
    List<HousingDetailBean.ImageData> imageLists = new ArrayList<>();
    HousingDetailBean.HousingDetailData detailData;
    Tencent mTencent;
    private IWXAPI wxApi;
    ShareDialog shareDialog;
    ProgressDialog dialog;
    /**
     * Given to HousingBannerPager when the banner is built; it holds this activity only through a
     * WeakReference.
     */
    public ImageHandlerActivity imageHandler = new ImageHandlerActivity(new WeakReference<>(this));

    TextView tv_editor_houss;
    LinearLayout ll_house_agreement;
    /**
     * Read from the "roleType" extra; initBase treats 0 as an ordinary user and 1 as an agent, and
     * any other value leaves the bottom bar as the layout defines it.
     */
    int roleType;

    /**
     * Loaded from the "user_config" preferences by obaintUserId; an empty userId means nobody is
     * logged in and sends login-gated actions to LoginActivity.
     */
    String userId, token;
    /**
     * Read from the "Type" extra. Values 2 and 3 block favoriting and turn tv_editor_houss into an
     * edit button; value 1 makes that button confirm the listing.
     */
    int type;
    /**
     * Copied from detailData in initBase. For owners, 0 blocks going online and 1 allows it once
     * the agreement box is ticked; for agents, 0 shows the confirm panel.
     */
    int ConfirmStatus;
    /**
     * Null until the first non-empty image list arrives; after that it is reused and restarted on
     * every reload.
     */
    HousingBannerPager atuoViewPager;
    public ViewPager viewPager;
    /**
     * Mirrors the agreement checkbox; putawayHouse refuses to send the owner confirmation while it
     * is false.
     */
    boolean isAgreed;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Fresco is initialized before the layout is inflated and before the banner loads any
        // image, and EventBus registration is needed for onEventMainThread to receive WeChat share
        // results; onDestroy undoes the registration.
        super.onCreate(savedInstanceState);
        Fresco.initialize(this);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_housing_details);

        Intent intent = getIntent();
        housingType = intent.getIntExtra("HousingType", 1);
        housingId = intent.getIntExtra("HousingID", 0);
        // type and roleType must be set before obaintUserId and initBase read them.
        type = intent.getIntExtra("Type", 0);
        roleType = intent.getIntExtra("roleType", 0);
        // The dialog must exist before obtainData calls show on it.
        dialog = new ProgressDialog(this);
        // Order matters: views are bound first, because the favorite-check reply that obaintUserId
        // may trigger writes to iv_housing_collection, and the detail reply writes to every view
        // that initBaseView binds.
        init();
        initBaseView();
        obaintUserId();
        obtainData();

        // The Weibo API is created here and later handed to ShareDialog; onNewIntent and the
        // restore branch below pass Weibo results to onResponse.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();

        //界面重建时处理微博分享回调
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(this.getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns its share result as a new intent to this activity; handleWeiboResponse
        // turns it into a call to onResponse.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    private IWeiboShareAPI mWeiboShareAPI;

    /**
     * Creates the QQ, WeChat and Weibo share clients and binds the top bar, the bottom bar buttons
     * and the agreement box, with this activity as the single click listener.
     */
    private void init() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", MyApplication.getContext());
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        rl_housing_shelter = (RelativeLayout) findViewById(R.id.rl_housing_shelter);
        // The shelter covers the page until dealWithData gets a successful reply and hides it; if
        // the reply fails, it stays up.
        rl_housing_shelter.setVisibility(View.VISIBLE);

        iv_housing_collection = (ImageView) findViewById(R.id.iv_housing_collection);
        iv_housing_collection.setOnClickListener(this);

        ImageView iv_housing_return = (ImageView) findViewById(R.id.iv_housing_return);
        iv_housing_return.setOnClickListener(this);

        ImageView iv_housing_share = (ImageView) findViewById(R.id.iv_housing_share);
        iv_housing_share.setOnClickListener(this);


        //底部按钮
        ll_housing_bottom = (LinearLayout) findViewById(R.id.ll_housing_bottom);
        tv_editor_houss = (TextView) findViewById(R.id.tv_editor_houss);
        ll_agent_manage = (LinearLayout) findViewById(R.id.ll_agent_manage);

        RelativeLayout rl_check_agent = (RelativeLayout) findViewById(R.id.rl_check_agent);
        rl_check_agent.setOnClickListener(this);

        rl_make_appointment = (RelativeLayout) findViewById(R.id.rl_make_appointment);
        rl_send_message = (RelativeLayout) findViewById(R.id.rl_send_message);

        TextView tv_agent_editor = (TextView) findViewById(R.id.tv_agent_editor);
        tv_agent_editor.setOnClickListener(this);
        TextView tv_agent_confirm = (TextView) findViewById(R.id.tv_agent_confirm);
        tv_agent_confirm.setOnClickListener(this);

        rl_make_appointment.setOnClickListener(this);
        rl_send_message.setOnClickListener(this);
        tv_editor_houss.setOnClickListener(this);

        rl_housing_bottom = (RelativeLayout) findViewById(R.id.rl_housing_bottom);
        ll_house_agreement = (LinearLayout) findViewById(R.id.ll_house_agreement);
        CheckBox check_house_agreement = (CheckBox) findViewById(R.id.check_house_agreement);
        check_house_agreement.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isAgreed = b;
            }
        });
        // The listener is attached first so that any change of state is mirrored. Because
        // setChecked fires the listener only when the state actually changes, isAgreed is also set
        // directly.
        check_house_agreement.setChecked(true);
        isAgreed = true;
        TextView tv_house_agreement = (TextView) findViewById(R.id.tv_house_agreement);
        tv_house_agreement.setOnClickListener(this);
    }


    /**
     * Binds the listing fields; note that tv_housing_area is bound to the tv_house_size id and
     * tv_housing_type to the tv_house_type id.
     */
    private void initBaseView() {

        tv_housing_name = (TextView) findViewById(R.id.tv_housing_name);
        tv_browse_number = (TextView) findViewById(R.id.tv_browse_number);
        tv_housing_price = (TextView) findViewById(R.id.tv_housing_price);
        tv_housing_price_unit = (TextView) findViewById(R.id.tv_housing_price_unit);
        tv_housing_agent_name = (TextView) findViewById(R.id.tv_housing_agent_name);
        tv_housing_agent_phone = (TextView) findViewById(R.id.tv_housing_agent_phone);
        tv_image_num = (TextView) findViewById(R.id.tv_image_num);
        tv_housing_area = (TextView) findViewById(R.id.tv_house_size);
        tv_publicsh_time = (TextView) findViewById(R.id.tv_publicsh_time);
        text_housing_content = (TextView) findViewById(R.id.text_housing_content);
        tv_housing_type = (TextView) findViewById(R.id.tv_house_type);
        tv_house_intention = (TextView) findViewById(R.id.tv_house_intention);
        tv_house_park = (TextView) findViewById(R.id.tv_house_park);
        tv_housing_address = (TextView) findViewById(R.id.tv_housing_address);
        fl_housing_tag = (FlowLayout) findViewById(R.id.fl_housing_tag);

        viewPager = (ViewPager) findViewById(R.id.view_page);

        image_content_more = (ImageButton) findViewById(R.id.image_content_more);
        image_content_more.setOnClickListener(this);

    }


    /**
     * Sends the detail GET. For example, housingId 12 and housingType 3 give
     * ".../HouseResources/12?houseType=3". The reply comes back to handler as what 2, and the
     * handler then dismisses the progress dialog shown here.
     */
    private void obtainData() {
        String time = System.currentTimeMillis() + "";
        final int what = 2;
        String para = housingId + "?houseType=" + housingType;
        String url_page = "https://api.rental.example/api/HouseResources/" + para;
        dialog.show();
        OKHttpUtil.getHttp(url_page, handler, what, time);
    }


    /**
     * Fills the common fields from detailData. Each coded field is a 1-based index into a MyConfig
     * array and is looked up only when it lies between 1 and the array length, so 0 or an
     * oversized code leaves the layout text (or the "元" price unit) in place.
     */
    private void initBase() {
        tv_housing_name.setText(detailData.Name + "");
        tv_browse_number.setText("浏览 ：" + detailData.ReadTimes);
        tv_housing_price.setText(detailData.Price + "");
        if (detailData.PriceType > 0 && detailData.PriceType <= MyConfig.priceTypes.length) {
            // PriceType 2 selects priceTypes[1]; because of the -1, code 1 maps to the first
            // entry.
            tv_housing_price_unit.setText(MyConfig.priceTypes[detailData.PriceType - 1]);
        } else {
            tv_housing_price_unit.setText("元");
        }
        tv_housing_agent_name.setText(detailData.AgentName + "");
        tv_housing_agent_phone.setText(detailData.AgentMobile + "");
        if (detailData.Images != null) {
            tv_image_num.setText(detailData.Images.size() + "张");
        }
        if (detailData.HouseSize != null) {
            tv_housing_area.setText(detailData.HouseSize + "㎡");
        }
        // Dates longer than 10 characters are cut to characters 5 to 9; for a
        // "yyyy-MM-ddTHH:mm:ss" string this leaves "MM-dd". Shorter strings are shown whole.
        if (detailData.CreateTime != null && detailData.CreateTime.length() > 10) {
            tv_publicsh_time.setText(detailData.CreateTime.substring(5, 10));
        } else {
            tv_publicsh_time.setText(detailData.CreateTime + "");
        }
        if (detailData.Introduce != null) {
            text_housing_content.setText(detailData.Introduce);
        }

        tv_housing_address.setText(detailData.Address + "");
        //添加标签
        String labels = detailData.Labels;
        if (labels != null && !labels.equals("")) {
            // split takes a regex, so the pipe must be escaped: "A|B" yields ["A","B"], whereas an
            // unescaped "|" would split between every character.
            String cc = "\\|";
            String[] labelNames = labels.split(cc);
            if (labelNames != null && labelNames.length > 0) {
                MyUtils.addTag(this, fl_housing_tag, labelNames);
            }
        }

        // "< length + 1" is the same bound as "<= length", so codes from 1 to the array length are
        // accepted.
        if (detailData.HouseTypeId > 0 && detailData.HouseTypeId < MyConfig.housingTypes.length + 1) {
            String houseType = MyConfig.housingTypes[detailData.HouseTypeId - 1];
            tv_housing_type.setText(houseType);
        }

        if (detailData.Intention > 0 && detailData.Intention < MyConfig.intentionType.length + 1) {
            String intention = MyConfig.intentionType[detailData.Intention - 1];
            tv_house_intention.setText(intention);
        }

        // The park line is shown only when a non-empty park name exists; otherwise it is removed
        // from layout.
        if (detailData.ParkName != null && !detailData.ParkName.equals("")) {
            tv_house_park.setVisibility(View.VISIBLE);
            tv_house_park.setText("园区： " + detailData.ParkName);
        } else {
            tv_house_park.setVisibility(View.GONE);
        }

        ConfirmStatus = detailData.ConfirmStatus;

        //0:代表普通用户
        if (roleType == 0) {

            // && binds tighter than ||, so this reads as type == 0 || (type == 1 && ConfirmStatus
            // == 2): either case shows the appointment and message bar.
            if (type == 0 || type == 1 && ConfirmStatus == 2) {
                ll_housing_bottom.setVisibility(View.VISIBLE);
                ll_house_agreement.setVisibility(View.GONE);
                ll_agent_manage.setVisibility(View.GONE);
                tv_editor_houss.setVisibility(View.GONE);

            } else if (type == 2 || type == 3) {
                ll_agent_manage.setVisibility(View.GONE);
                ll_housing_bottom.setVisibility(View.GONE);
                tv_editor_houss.setVisibility(View.VISIBLE);
                ll_house_agreement.setVisibility(View.GONE);
                tv_editor_houss.setText("编辑");

            } else if (ConfirmStatus == 1) {

                ll_agent_manage.setVisibility(View.GONE);
                ll_housing_bottom.setVisibility(View.GONE);
                tv_editor_houss.setVisibility(View.VISIBLE);
                ll_house_agreement.setVisibility(View.VISIBLE);
                tv_editor_houss.setText("确认上架");

            } else if (ConfirmStatus == 0) {

                ll_agent_manage.setVisibility(View.GONE);
                ll_housing_bottom.setVisibility(View.GONE);
                tv_editor_houss.setVisibility(View.VISIBLE);
                ll_house_agreement.setVisibility(View.VISIBLE);
                tv_editor_houss.setText("确认上架");
                tv_editor_houss.setBackgroundColor(getResources().getColor(R.color.text_light));
            }
        } else if (roleType == 1) {   //如果roleType==1，表示经纪人

            ll_house_agreement.setVisibility(View.GONE);
            // An agent sees the edit/confirm panel only while ConfirmStatus is 0; otherwise the
            // whole bottom area is hidden.
            if (ConfirmStatus == 0) {
                ll_agent_manage.setVisibility(View.VISIBLE);
                ll_housing_bottom.setVisibility(View.GONE);
                tv_editor_houss.setVisibility(View.GONE);
            } else {
                rl_housing_bottom.setVisibility(View.GONE);
                ll_agent_manage.setVisibility(View.GONE);
                ll_housing_bottom.setVisibility(View.GONE);
                tv_editor_houss.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_housing_collection:
                // Listings under review (type 2) or rejected (type 3) cannot be favorited, which
                // matches obaintUserId skipping the favorite check for them.
                if (type == 2) {
                    ToastHandler.shortShowToast(this, "审核中房源信息不能收藏");
                    return;
                } else if (type == 3) {
                    ToastHandler.shortShowToast(this, "已拒绝的房源信息不能收藏");
                    return;
                }
                // collectionId comes from the favorite-check or add reply, so a listing that is
                // already favorited is cancelled by its record id instead of being added again.
                if (collectionId > 0) {
                    cancelCollection();
                } else {
                    addCollection();
                }
                break;
            case R.id.rl_check_agent:
                Intent intentAgent = new Intent(this, AgentDetailsActivity.class);
                // Reads detailData directly, so this click relies on the detail reply having been
                // parsed.
                intentAgent.putExtra("AgentId", detailData.AgentId);
                startActivity(intentAgent);
                break;
            case R.id.rl_send_message: //发送消息
                sendMessage();
                break;
            case R.id.rl_make_appointment: //预约看房
                appointmentHousing();
                break;
            case R.id.tv_editor_houss: //编辑/确认上架
                //审核中或已拒绝的房源，进入编辑
                if (type==2||type==3){
                    editorHouseEvent(false);
                }else if (type==1){//确认上架
                    putawayHouse();
                }
                break;
            case R.id.tv_agent_editor: //编辑
                editorHouseEvent(true);
                break;
            case R.id.tv_agent_confirm: //确认
                agentConfirm();
                break;
            case R.id.iv_housing_return: //返回
                finish();
                break;
            case R.id.iv_housing_share: //分享
                shareData();
                break;
            case R.id.image_content_more:
                // Toggles between the full text and 3 lines; requestLayout makes the view measure
                // again with the new line limit.
                if (index == 0) {
                    index = 1;
                    image_content_more.setImageResource(R.drawable.upglide);
                    text_housing_content.setMaxLines(Integer.MAX_VALUE);
                    text_housing_content.requestLayout();
                } else {
                    index = 0;
                    image_content_more.setImageResource(R.drawable.down);
                    text_housing_content.setMaxLines(3);
                    text_housing_content.requestLayout();
                }
                break;

        }
    }

    //编辑房源
    private void editorHouseEvent(boolean isAgent) {
        // Opens the editor in State 2 with the listing's ids. When the editor returns the
        // HOUSE_CHAGE result, onActivityResult stops the banner and reloads the listing.
        Intent intent = new Intent(this, HouseEditorOptionsActivity.class);
        intent.putExtra("Id", housingId);
        intent.putExtra("State", 2);
        intent.putExtra("Type", housingType);
        intent.putExtra("Intention", detailData.Intention);
        intent.putExtra("EnterpriseId", detailData.EnterpriseId);
        intent.putExtra("roleType", roleType);
        intent.putExtra("HostId", detailData.UserId);
        intent.putExtra("isAgent", isAgent);
        startActivityForResult(intent, 123);
    }

    //用户确认上架
    private void putawayHouse() {
        // Only ConfirmStatus 0 and 1 are handled; for any other value the tap does nothing.
        if (ConfirmStatus == 0) {
            ToastHandler.shortShowToast(this, "亲，你的房源经纪人正在给你优化，暂时无法上线");
        } else if (ConfirmStatus == 1) {
            //只有同意了托管协议，才能上架
            if (isAgreed) {
                //用户确认上架
                String host_confirm = "https://api.rental.example/api/HouseResources/HostConfirm?houseId=" + housingId;
                // Empty-body POST whose reply is routed to confirmData as what 8; on success the
                // bar switches to the appointment and message buttons.
                int what = 8;
                String time = TimeUtil.getTime();
                String data = "";
                dialog.show();
                OKHttpUtil.postUserHttp(host_confirm, data, handler, what, time, userId, token);
            } else {
                ToastHandler.shortShowToast(this, "亲，请阅读并勾选房源托管协议");
            }
        }
    }

    //经纪人确认
    private void agentConfirm() {
        // Empty-body POST handled by confirmData as what 7. No status check is needed here because
        // the agent panel is shown only when ConfirmStatus is 0.
        String agent_confirm = "https://api.rental.example/api/HouseResources/AgentConfirm?houseId=" + housingId;
        int what = 7;
        String time = TimeUtil.getTime();
        String data = "";
        dialog.show();
        OKHttpUtil.postUserHttp(agent_confirm, data, handler, what, time, userId, token);
    }

    /**
     * Fills the factory section, which dealWithData uses for HouseTypeId 1 and 2.
     */
    private void initFactory() {
        ViewStub stub_factory = (ViewStub) findViewById(R.id.stub_housing_factory);
        // A ViewStub removes itself from the hierarchy when it is inflated, so on a reload after
        // editing findViewById returns null and the views inflated earlier are reused and
        // overwritten.
        if (stub_factory != null) {
            stub_factory.inflate();
        }
        TextView tv_factory_floor = (TextView) findViewById(R.id.tv_factory_floor);
        tv_factory_floor.setText("层数： " + detailData.Deep + "层");
        TextView tv_factory_height = (TextView) findViewById(R.id.tv_factory_height);
        tv_factory_height.setText("层高： " + detailData.Storey + "m");
        TextView tv_factory_structure = (TextView) findViewById(R.id.tv_factory_structure);
        if (detailData.Structure > 0 && detailData.Structure < MyConfig.structureTypes.length + 1) {
            tv_factory_structure.setText("结构类型： " + MyConfig.structureTypes[detailData.Structure - 1]);
        } else {
            tv_factory_structure.setText("结构类型： ");
        }

        TextView tv_factory_title_deed = (TextView) findViewById(R.id.tv_factory_title_deed);
        if (detailData.IsProperty == true) {
            tv_factory_title_deed.setText("产权证： 有");
        } else {
            tv_factory_title_deed.setText("产权证： 无");
        }
        TextView tv_factory_industrial_power = (TextView) findViewById(R.id.tv_factory_industrial_power);
        if (detailData.IsIndustrialPower == true) {
            tv_factory_industrial_power.setText("工业用电： 是");
        } else {
            tv_factory_industrial_power.setText("工业用电： 否");
        }
        TextView tv_factory_max_power = (TextView) findViewById(R.id.tv_factory_max_power);
        tv_factory_max_power.setText("最大功率： " + detailData.MaxPower + "kW");
        TextView tv_factory_vacancy_time = (TextView) findViewById(R.id.tv_factory_vacancy_time);
        // Unlike the other codes, IsEmpty is a 0-based index, so 0 is valid and selects
        // vacancyTimes[0].
        if (detailData.IsEmpty > -1 && detailData.IsEmpty < MyConfig.vacancyTimes.length) {
            tv_factory_vacancy_time.setText("空置时间： " + MyConfig.vacancyTimes[detailData.IsEmpty]);
        } else {
            tv_factory_vacancy_time.setText("空置时间： ");
        }
        TextView tv_factory_commission = (TextView) findViewById(R.id.tv_factory_commission);
        // Intention 3 expresses the commission as a percentage; every other intention expresses it
        // as a number of days.
        if (detailData.Intention == 3) {
            tv_factory_commission.setText("可提供佣金： " + detailData.Commission + "%");
        } else {
            tv_factory_commission.setText("可提供佣金： " + detailData.Commission + "天");
        }
        TextView tv_factory_function = (TextView) findViewById(R.id.tv_factory_function);
        // indexesToNames turns the Function codes into names from functionType.
        tv_factory_function.setText("功能： " + MyUtils.indexesToNames(detailData.Function, MyConfig.functionType));
    }


    /**
     * Office section for HouseTypeId 3; it follows the same stub and 1-based lookup rules as
     * initFactory.
     */
    private void initOffice() {
        ViewStub stub_housing_office = (ViewStub) findViewById(R.id.stub_housing_office);
        if (stub_housing_office != null) {
            stub_housing_office.inflate();
        }
        TextView tv_office_floor = (TextView) findViewById(R.id.tv_office_floor);
        tv_office_floor.setText("所在楼层： " + detailData.Current + "层");
        TextView tv_office_state = (TextView) findViewById(R.id.tv_office_state);
        if (detailData.Redecorated > 0 && detailData.Redecorated < MyConfig.decorateType.length + 1) {
            tv_office_state.setText("装修情况： " + MyConfig.decorateType[detailData.Redecorated - 1]);
        } else {
            tv_office_state.setText("装修情况： ");
        }
        TextView tv_office_vacancy_time = (TextView) findViewById(R.id.tv_office_vacancy_time);
        if (detailData.IsEmpty > -1 && detailData.IsEmpty < MyConfig.vacancyTimes.length) {
            tv_office_vacancy_time.setText("空置时间" + MyConfig.vacancyTimes[detailData.IsEmpty]);
        } else {
            tv_office_vacancy_time.setText("空置时间");
        }
        TextView tv_office_commission = (TextView) findViewById(R.id.tv_office_commission);
        if (detailData.Intention == 3) {
            tv_office_commission.setText("可提供佣金： " + detailData.Commission + "%");
        } else {
            tv_office_commission.setText("可提供佣金： " + detailData.Commission + "天");
        }
        TextView tv_office_function = (TextView) findViewById(R.id.tv_office_function);
        tv_office_function.setText("功能： " + MyUtils.indexesToNames(detailData.Function, MyConfig.functionType));
    }

    /**
     * Shop section for HouseTypeId 4.
     */
    private void initShop() {
        ViewStub stub_housing_shop = (ViewStub) findViewById(R.id.stub_housing_shop);
        if (stub_housing_shop != null) {
            stub_housing_shop.inflate();
        }
        TextView tv_shop_industry_involved = (TextView) findViewById(R.id.tv_shop_industry_involved);
        if (detailData.Industry != null) {
            tv_shop_industry_involved.setText("所属行业： " + detailData.Industry);
        } else {
            tv_shop_industry_involved.setText("所属行业： ");
        }
        TextView tv_shop_transfer_fee = (TextView) findViewById(R.id.tv_shop_transfer_fee);
        tv_shop_transfer_fee.setText("转让费： " + detailData.TransferFee + "元");
        TextView tv_shop_business_state = (TextView) findViewById(R.id.tv_shop_business_state);
        if (detailData.IsBusiness > 0 && detailData.IsBusiness < MyConfig.shopState.length + 1) {
            tv_shop_business_state.setText("经营状态： " + MyConfig.shopState[detailData.IsBusiness - 1]);
        } else {
            tv_shop_business_state.setText("经营状态： ");
        }
        TextView tv_shop_features = (TextView) findViewById(R.id.tv_shop_features);
        if (detailData.ShopFlavor > 0 && detailData.ShopFlavor < MyConfig.shopFeatures.length + 1) {
            tv_shop_features.setText("商铺特色： " + MyConfig.shopFeatures[detailData.ShopFlavor - 1]);
        } else {
            tv_shop_features.setText("商铺特色： ");
        }
        TextView tv_business_suitable = (TextView) findViewById(R.id.tv_business_suitable);
        tv_business_suitable.setText("适合经营： " + detailData.SuitBusiness);
        TextView tv_shop_transfer_conditions = (TextView) findViewById(R.id.tv_shop_transfer_conditions);
        String content = MyUtils.indexesToNames(detailData.Transfer, MyConfig.attachedConditions);
        // When the transfer-condition codes resolve to no names, the line shows "无" instead of
        // being left empty.
        if (!content.equals("")) {
            tv_shop_transfer_conditions.setText("转让条件： " + content);
        } else {
            tv_shop_transfer_conditions.setText("转让条件： 无");
        }
    }

    /**
     * Land section for HouseTypeId 5; both coded fields use 1-based lookups.
     */
    private void initLand() {
        ViewStub stub_housing_land = (ViewStub) findViewById(R.id.stub_housing_land);
        if (stub_housing_land != null) {
            stub_housing_land.inflate();
        }
        TextView tv_shop_land_state = (TextView) findViewById(R.id.tv_shop_land_state);
        if (detailData.LandState > 0 && detailData.LandState < MyConfig.landState.length + 1) {
            tv_shop_land_state.setText("土地状态： " + MyConfig.landState[detailData.LandState - 1]);
        } else {
            tv_shop_land_state.setText("土地状态： ");
        }
        TextView tv_land_nature = (TextView) findViewById(R.id.tv_land_nature);
        if (detailData.LandNature > 0 && detailData.LandNature < MyConfig.landNature.length + 1) {
            tv_land_nature.setText("土地性质： " + MyConfig.landNature[detailData.LandNature - 1]);
        } else {
            tv_land_nature.setText("土地性质： ");
        }
        TextView tv_land_certificate = (TextView) findViewById(R.id.tv_land_certificate);
        if (detailData.LandCard == true) {
            tv_land_certificate.setText("土地证： 有");
        } else {
            tv_land_certificate.setText("土地证： 无");
        }
        TextView tv_land_function = (TextView) findViewById(R.id.tv_land_function);
        String content = MyUtils.indexesToNames(detailData.Function, MyConfig.functionType);
        tv_land_function.setText("功能： " + content);

    }


    private void initPrak() {

    }


    /**
     * A null or empty list leaves the banner as it was. imageLists is refilled in place because
     * the pager is given this same list.
     */
    private void initViewPager(List<HousingDetailBean.ImageData> datas) {
        if (datas != null && datas.size() >= 1) {
            imageLists.clear();
            imageLists.addAll(datas);
            // The first load builds the pager and its dot indicator in point_group. Later loads,
            // after an edit, reuse it with the new images and restart it, which pairs with the
            // stop call in onActivityResult.
            if (atuoViewPager == null) {
                viewPager = (ViewPager) findViewById(R.id.view_page);
                ViewGroup group = (ViewGroup) findViewById(R.id.point_group);
                atuoViewPager = new HousingBannerPager(this, viewPager, group, imageHandler);
                atuoViewPager.parseImageData(imageLists);
            } else {
                atuoViewPager.parseJsonImage(imageLists);
                atuoViewPager.reStart();
            }
        }
    }



    /**
     * Does nothing until the detail has loaded; a logged-out user is sent to login, and otherwise
     * AppointmentActivity is opened with the listing and agent ids.
     */
    private void appointmentHousing() {
        if (detailData != null) {
            if (userId.equals("")) {
                toLogin();
            } else {
                Intent intent = new Intent(this, AppointmentActivity.class);
                intent.putExtra("HouseId", housingId);
                intent.putExtra("AgentId", detailData.AgentId);
                startActivity(intent);
            }
        }
    }

    /**
     * Same gating as appointmentHousing; opens a chat with the listing's agent, passing the
     * agent's id, phone and name.
     */
    private void sendMessage() {
        if (detailData != null) {
            if (userId.equals("")) {
                toLogin();
            } else {
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("Id", detailData.AgentId);
                intent.putExtra("PhoneNum", detailData.AgentMobile);
                intent.putExtra("PhoneNum", detailData.AgentMobile);
                intent.putExtra("NAME", detailData.AgentName);
                startActivity(intent);
            }
        }
    }


    /**
     * Receives every network reply on the main thread; msg.what is the code passed with each
     * request, and msg.obj is the response body as a String.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // The favorite check (4) is sent alongside the detail request in onCreate, so its
            // reply must not close the dialog that is still waiting for the detail; every other
            // reply closes it.
            if (dialog != null && dialog.isShowing() && what != 4) {
                dialog.dismiss();
            }
            String content = (String) msg.obj;

            switch (what) {
                case 2:
                    dealWithData(content);
                    break;
                case 4:
                    setJudgeData(content);
                    break;
                case 5:
                    setCollection(content);
                    break;
                case 6:
                    setCancel(content);
                    break;
                case 7:
                    confirmData(content, 7);
                    break;
                case 8:
                    confirmData(content, 8);
                    break;
            }

        }
    };


    /**
     * Only a reply with Success true and non-null Data updates the page; otherwise the shelter
     * stays up and the page shows nothing.
     */
    private void dealWithData(String content) {
        Gson gson = new Gson();
        HousingDetailBean detailBean = gson.fromJson(content, HousingDetailBean.class);
        if (detailBean != null && detailBean.Success == true) {
            detailData = detailBean.Data;
            if (detailData != null) {
                rl_housing_shelter.setVisibility(View.GONE);
                initBase();
                initViewPager(detailData.Images);

                // HouseTypeId picks the extra section: 1 and 2 are factory, 3 is office, 4 is shop
                // and 5 is land, while 6 calls initPrak and other ids add nothing.
                switch (detailData.HouseTypeId) {
                    case 1:
                        initFactory();
                        break;
                    case 2:
                        initFactory();
                        break;
                    case 3:
                        initOffice();
                        break;
                    case 4:
                        initShop();
                        break;
                    case 5:
                        initLand();
                        break;
                    case 6:
                        initPrak();
                        break;
                }
            }
        }
    }

    /**
     * Shared by the agent confirmation (what 7) and the owner confirmation (what 8). On failure,
     * the server's Message is shown and the views stay as they were; a body that is not JSON is
     * ignored.
     */
    private void confirmData(String content, int what) {
        try {
            JSONObject obj = new JSONObject(content);
            if (obj.getBoolean("Success")) {
                if (what == 7) {
                    ToastHandler.shortShowToast(this, "确认成功");
                    ll_agent_manage.setVisibility(View.GONE);
                    rl_housing_bottom.setVisibility(View.GONE);
                } else if (what == 8) {
                    ToastHandler.shortShowToast(this, "上架成功");
                    tv_editor_houss.setVisibility(View.GONE);
                    ll_house_agreement.setVisibility(View.GONE);
                    ll_housing_bottom.setVisibility(View.VISIBLE);
                }
            } else {
                ToastHandler.shortShowToast(this, obj.getString("Message"));
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Branches on resultCode only, so any child activity that returns one of these codes triggers
     * the action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a login, the credentials are read again, which can also start the favorite check.
        if (resultCode == MyCityConfig.LOGING_CODE) {
            obaintUserId();
        } else if (resultCode == MyIntegerConfig.HOUSE_CHAGE) {
            if (atuoViewPager != null) {
                // The banner is stopped before the reload; initViewPager restarts it with the new
                // images.
                atuoViewPager.stop();
            }
            obtainData();
        }
    }


    /**
     * Request code 1; onActivityResult does not check it and reacts to the LOGING_CODE result
     * instead.
     */
    private void toLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Reads the credentials stored at login, using empty strings when they are missing.
     */
    private void obaintUserId() {
        SharedPreferences share = getSharedPreferences("user_config", Context.MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
        if (!userId.equals("")) {
            // The favorite state is not checked for listings under review or rejected, since the
            // page does not allow favoriting them.
            if (type != 2 && type != 3) {
                judgeCollection();
            }
        }
    }


    /**
     * Asks whether this listing (favorite type 1) is in the user's favorites; setJudgeData reads
     * the returned Data as the favorite record id.
     */
    private void judgeCollection() {
        if (!userId.equals("")) {
            String timestamp = TimeUtil.getTime();
            int what = 4;
            String url = "https://api.rental.example/api/UserFavorite/Exist" + "?id=" + housingId + "&type=" + "1";
            OKHttpUtil.getUserHttp(url, handler, what, timestamp, userId, token);
        }
    }

    /**
     * Posts a body such as {"UserId":"u1","FavoriteId":12,"FavoriteType":1}; the reply goes to
     * setCollection. A logged-out user is sent to login instead.
     */
    private void addCollection() {
        if (!userId.equals("")) {
            String timestamp = TimeUtil.getTime();
            int what = 5;
            String url = "https://api.rental.example/api/UserFavorite/Add";
            String data;
            JSONObject json = new JSONObject();
            try {
                json.put("UserId", userId);
                json.put("FavoriteId", housingId);
                json.put("FavoriteType", 1);
                data = json.toString();
            } catch (JSONException e) {
                return;
            }
            OKHttpUtil.postUserHttp(url, data, handler, what, timestamp, userId, token);
        } else {
            toLogin();
        }
    }

    /**
     * Cancels by the favorite record id taken from an earlier reply, not by the listing id; the
     * reply goes to setCancel.
     */
    private void cancelCollection() {
        if (!userId.equals("")) {
            String timestamp = TimeUtil.getTime();
            int what = 6;
            String url = "https://api.rental.example/api/UserFavorite/Cancel" + "?id=" + collectionId;
            String data = "";
            OKHttpUtil.postUserHttp(url, data, handler, what, timestamp, userId, token);
        } else {
            toLogin();
        }
    }

    /**
     * Data above 0 is the favorite record id and shows the filled icon. A result of 0 or a failed
     * reply shows the empty icon.
     */
    private void setJudgeData(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            if (obj.getBoolean("Success")) {
                collectionId = obj.getInt("Data");
                if (collectionId > 0) {
                    iv_housing_collection.setImageResource(R.drawable.collection);
                } else {
                    iv_housing_collection.setImageResource(R.drawable.collection_03);
                }
            } else {
                iv_housing_collection.setImageResource(R.drawable.collection_03);
            }

        } catch (JSONException e) {
        }
    }

    /**
     * Success stores the new record id. An "AlreadyExist" error is treated the same way, so the
     * next tap cancels it; "Token_Invalid" sends the user to login. The server's Message is shown
     * in every case.
     */
    private void setCollection(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            if (obj.getBoolean("Success")) {
                collectionId = obj.getInt("Data");
                iv_housing_collection.setImageResource(R.drawable.collection);
            } else {
                if (obj.getString("Error").equals("Token_Invalid")) {
                    toLogin();
                } else if (obj.getString("Error").equals("AlreadyExist")) {
                    collectionId = obj.getInt("Data");
                    iv_housing_collection.setImageResource(R.drawable.collection);
                }
            }
            ToastHandler.shortShowToast(this, obj.getString("Message"));
        } catch (JSONException e) {
        }
    }

    /**
     * Success resets collectionId to 0, so the next tap adds the listing again.
     */
    private void setCancel(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            if (obj.getBoolean("Success")) {
                collectionId = 0;
                iv_housing_collection.setImageResource(R.drawable.collection_03);
            } else {
                if (obj.getString("Error").equals("Token_Invalid")) {
                    toLogin();
                }
            }
            ToastHandler.shortShowToast(this, obj.getString("Message"));
        } catch (JSONException e) {
        }
    }


    /**
     * The share dialog is built once, with the three share clients and the listing id, then placed
     * at the bottom and sized to the screen width; later taps only show it again.
     */
    private void shareData() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
            shareDialog.setCustomDialog(wxApi, mTencent, housingId, mWeiboShareAPI);
            Window dialogWindow = shareDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = display.getWidth();
            shareDialog.show();
        } else {
            shareDialog.show();
        }
    }

    /**
     * Weibo share result: errCode 0, 1 and 2 each show their own toast, and any other code only
     * logs.
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        LogUtil.LogI("---" + baseResp);
        if (baseResp != null) {
            LogUtil.LogI("---" + baseResp.errCode);
            switch (baseResp.errCode) {
                case 0:
                    Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(this, "微博分享审核中 ", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no WeChat events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles the WeChat share result event on the main thread: code -2 is cancelled, 0 is
     * success, and every other code shows a failure toast.
     */
    public void onEventMainThread(WechatShareEvent event) {
        LogUtil.LogI("---" + event.code);
        if (event.code == -2) {
            ToastHandler.longShowToast(this, "分享取消");
        } else if (event.code == 0) {
            ToastHandler.longShowToast(this, "分享成功");
        } else {
            ToastHandler.longShowToast(this, "分享失败");
        }
    }
}
