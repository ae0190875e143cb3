/*
 * Loads one order from the remote API and decides which actions the signed-in user may see on it.
 * onCreate takes the order id from the launching intent, binds the views, reads the stored user id
 * and token, then sends the request. Every reply arrives on the shared handler. Code 1 fills the
 * screen through setData and adjustLayout, code 0 or a parse error raises the shelter with its
 * refresh button, and code 2 finishes a price change. Role checks compare the stored user id text
 * with the agent, host and tenant ids of the last reply, so they mean nothing until one reply has
 * loaded. The pay, upload, score and login screens report back through onActivityResult, which
 * usually reloads the order.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.OrderDetailsBean;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;
import quasabex.yixu.com.yizugong.view.EditDialog;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    TextView tv_order_num;//订单编号
    TextView tv_order_time;//创建时间
    TextView tv_house_name;//房源名称
    TextView tv_house_type;//房源类型
    TextView tv_house_intention;//意向类型
    TextView tv_house_size;//房源面积

    TextView tv_house_price_unit;//租金单位
    ImageView iv_order_state;//订单状态图片 未付款/已付款(出租)
    TextView tv_agent_name;//经纪人姓名
    TextView tv_agent_score;//对经纪人评分

    TextView tv_commission_proportion;//佣金/租金比例
    TextView tv_price;//预付费用
    LinearLayout ll_actual_price;//实付费用
    TextView tv_actual_price_num;//实际付款数
    Button bt_pay;//支付
    ImageView iv_change_commission;//修改佣金/租金
    RelativeLayout rl_order_shelter;//订单详情遮蔽图
    Button bt_order_refresh;//订单刷新
    TextView tv_order_hint;//订单提示
    RelativeLayout rl_agent_updata;//经纪人上传协议
    TextView tv_updata_image;//协议上传状态
    RelativeLayout rl_pay;//支付业务
    RelativeLayout rl_commission;//佣金/租金调整业务
    TextView tv_price_unit;//价格单位
    TextView tv_house_price;//房源价格
    RelativeLayout rl_host_hint;//房东请上传租赁协议
    TextView tv_host_hint;//提示语

    ProgressDialog progressDialog;
    /**
     * Both stay empty until setUserId reads them from the "user_config" preferences; every request
     * sends them.
     */
    String userId = "";
    String token = "";
    /**
     * Taken from the "Id" extra; a missing extra leaves 0, so the request path ends in /0.
     */
    int orderId = 0;

    /**
     * Created lazily on the first tap of the commission edit icon, then reused for later taps.
     */
    EditDialog dialog;
    /**
     * Holds the text last submitted through the dialog, so change can show it once the server
     * accepts it.
     */
    String price;
    /**
     * Copied from ContractUploaded on each load and forced to true when the upload screen reports
     * success; sent to that screen as "Type".
     */
    boolean isUpdata;


    /**
     * These stay 0 until the first successful reply, and each reload overwrites them.
     */
    int agentId;
    int hostId;
    int tenantId;

    /**
     * Null until a reply with Success true and a non-null Data arrives; the click handlers read it
     * directly.
     */
    OrderDetailsBean.OrderDetailsData orderDetailsData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_details);
        progressDialog = new ProgressDialog(this);
        orderId = getIntent().getIntExtra("Id", 0);
        initTitle();
        initView();
        // The credentials must be read before obtainData, because the request carries them.
        setUserId();
        obtainData();
    }

    private void initTitle() {
        // 初始化标题栏
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("订单详情");
    }

    private void initView() {
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        tv_house_name = (TextView) findViewById(R.id.tv_house_name);
        tv_house_type = (TextView) findViewById(R.id.tv_house_type);
        tv_house_intention = (TextView) findViewById(R.id.tv_house_intention);
        tv_house_size = (TextView) findViewById(R.id.tv_house_size);
        tv_house_price = (TextView) findViewById(R.id.tv_house_price);
        tv_house_price_unit = (TextView) findViewById(R.id.tv_house_price_unit);
        iv_order_state = (ImageView) findViewById(R.id.iv_order_state);
        tv_agent_name = (TextView) findViewById(R.id.tv_agent_name);
        tv_agent_score = (TextView) findViewById(R.id.tv_agent_score);
        tv_commission_proportion = (TextView) findViewById(R.id.tv_commission_proportion);
        iv_change_commission = (ImageView) findViewById(R.id.iv_change_commission);
        rl_commission = (RelativeLayout) findViewById(R.id.rl_commission);
        tv_price = (TextView) findViewById(R.id.tv_price);
        ll_actual_price = (LinearLayout) findViewById(R.id.ll_actual_price);
        rl_pay = (RelativeLayout) findViewById(R.id.rl_pay);
        tv_actual_price_num = (TextView) findViewById(R.id.tv_actual_price_num);
        bt_pay = (Button) findViewById(R.id.bt_pay);
        rl_order_shelter = (RelativeLayout) findViewById(R.id.rl_order_shelter);
        bt_order_refresh = (Button) findViewById(R.id.bt_order_refresh);
        tv_order_hint = (TextView) findViewById(R.id.tv_order_hint);
        rl_agent_updata = (RelativeLayout) findViewById(R.id.rl_agent_updata);
        rl_host_hint = (RelativeLayout) findViewById(R.id.rl_host_hint);
        tv_price_unit = (TextView) findViewById(R.id.tv_price_unit);
        tv_host_hint = (TextView) findViewById(R.id.tv_host_hint);
        tv_updata_image= (TextView) findViewById(R.id.tv_updata_image);

        bt_pay.setOnClickListener(this);
        iv_change_commission.setOnClickListener(this);
        bt_order_refresh.setOnClickListener(this);
        tv_updata_image.setOnClickListener(this);
        tv_agent_score.setOnClickListener(this);
    }

    private void setUserId() {
        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
    }

    private void obtainData() {
        // The timestamp goes with the user id and token to OKHttpUtil; 1 is the code the handler
        // treats as an order reply.
        String time = TimeUtil.getTime();
        String url="https://api.rental.example/api/Order/"+orderId;
        // The dialog is dismissed at the top of handleMessage, whatever the message code is.
        progressDialog.show();
        OKHttpUtil.getUserHttp(url, handler, 1, time, userId, token);
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, so these
     * callbacks may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // It dismisses here for every code, including the price-change reply sent by
            // changePrice.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            String content = (String) msg.obj;
            int what = msg.what;
            if (what == 1) {
                try {
                    Gson gson = new Gson();
                    // If content is null, Gson returns null and bean.Success throws. Malformed
                    // JSON throws too. Both end in the catch below and show the shelter.
                    OrderDetailsBean bean = gson.fromJson(content, OrderDetailsBean.class);
                    if (bean.Success) {
                        orderDetailsData = bean.Data;
                        // With Success true but no Data, the screen stays as it was, shelter
                        // included.
                        if (orderDetailsData != null) {
                            setData();
                        }
                    } else {
                        // A reply without Error shows its message like any other refusal.
                        if ("Token_Invalid".equals(bean.Error)) {
                            // The login screen is opened with request code 123; its return is
                            // recognised by result code in onActivityResult.
                            toLogin();
                            // Appending "" turns a missing Message into the text "null" rather
                            // than failing.
                            ToastHandler.shortShowToast(MyOrderDetailsActivity.this, bean.Message + "");
                        } else {
                            ToastHandler.shortShowToast(MyOrderDetailsActivity.this, bean.Message + "");
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown while filling the views in setData also lands here, so
                    // the shelter can cover a partly filled screen.
                    viewShelter();
                }
            } else if (what == 0) {
                viewShelter();
            } else if (what == 2) {
                // Code 2 is the value changePrice passes with its request.
                change(content);
            }
        }
    };

    private void toLogin() {
        //登录失效后重新登录
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 123);
    }

    private void viewShelter() {
        // The shelter hides the details and offers bt_order_refresh, which runs obtainData again.
        rl_order_shelter.setVisibility(View.VISIBLE);
        bt_order_refresh.setVisibility(View.VISIBLE);
        tv_order_hint.setVisibility(View.VISIBLE);
    }

    private void setData() {
        // Each "" + value turns a null field into the text "null".
        tv_order_num.setText("" + orderDetailsData.OrderId);
        tv_order_time.setText("" + orderDetailsData.CreateTime);
        tv_house_name.setText("" + orderDetailsData.HouseName);
        tv_house_size.setText(orderDetailsData.HouseSize + "㎡");
        tv_house_price.setText(orderDetailsData.Price + "");
        int houseType = orderDetailsData.HouseType;
        // HouseType runs from 1 to 6 and maps to index 0 to 5, so type 3 shows housingTypes[2].
        // Any other value leaves the text unchanged.
        if (houseType > 0 && houseType < 7) {
            tv_house_type.setText(MyConfig.housingTypes[houseType - 1]);
        }
        int intention = orderDetailsData.TradeType;
        // TradeType runs from 1 to 3 and picks the intention label. The same value chooses the
        // commission unit further down.
        if (intention > 0 && intention < 4) {
            tv_house_intention.setText(MyConfig.intentionType[intention - 1]);
        }
        tv_house_price.setText(orderDetailsData.Price);
        int priceType = orderDetailsData.PriceType;
        // PriceType runs from 1 to 5 and sets both unit labels; anything else falls back to "元"
        // for both.
        if (priceType > 0 && priceType < 6) {
            tv_house_price_unit.setText(MyConfig.priceTypes[priceType - 1]);
            tv_price_unit.setText(MyConfig.priceTypes[priceType - 1]);
        } else {
            tv_house_price_unit.setText("元");
            tv_price_unit.setText("元");
        }
        // Kept in fields because adjustLayout and onActivityResult compare them with userId.
        agentId = orderDetailsData.AgentId;
        hostId = orderDetailsData.HostId;
        tenantId = orderDetailsData.UserId;
        // TradeType 1 or 2 shows Commission in days, and 3 as a percent, so Commission 30 with
        // TradeType 3 reads "30%". Other values keep the old text.
        if (intention == 1 || intention == 2) {
            tv_commission_proportion.setText(orderDetailsData.Commission + "天");
        } else if (intention == 3) {
            tv_commission_proportion.setText(orderDetailsData.Commission + "%");
        }
        // This must follow the commission text, because the tenant branch of adjustLayout
        // overwrites tv_commission_proportion with Price.
        adjustLayout();
        tv_actual_price_num.setText("￥" + orderDetailsData.Payments);
        tv_price.setText("￥" + orderDetailsData.Payments);
        tv_agent_name.setText(orderDetailsData.Agent + "");

        // A successful fill removes the shelter left by an earlier failed load.
        rl_order_shelter.setVisibility(View.GONE);
        bt_order_refresh.setVisibility(View.GONE);
        tv_order_hint.setVisibility(View.GONE);
    }

    /**
     * OrderState 1 or 2 counts as unpaid and 3 or 4 as paid; any other state leaves every
     * visibility as it was. A role matches when userId equals "" + id, so "57" matches agentId 57.
     * Nothing here sets rl_commission visible, ll_actual_price gone or tv_price_unit gone, so
     * those settings carry over between reloads.
     */
    private void adjustLayout() {
        isUpdata = orderDetailsData.ContractUploaded;
        int orderState = orderDetailsData.OrderState;

        if (orderState == 1 || orderState == 2) {
            //未付款
            iv_order_state.setImageResource(R.drawable.not_pay);
            tv_agent_score.setVisibility(View.GONE);
            if (isUpdata) {
                //经纪人已经上传了协议
                tv_host_hint.setText("经纪人已经上传了协议");
                tv_updata_image.setText("已上传");
                // The combined check must come first. A user who is both agent and host would
                // otherwise take the agent-only branch and lose the pay section.
                if (userId.equals("" + agentId) && userId.equals("" + hostId)) {
                    //此人即是房东又是经纪人 隐藏房东提示技能 显示经纪人上传技能 付款技能也可见
                    rl_agent_updata.setVisibility(View.VISIBLE);
                    iv_change_commission.setVisibility(View.VISIBLE);
                    rl_host_hint.setVisibility(View.GONE);
                    rl_pay.setVisibility(View.VISIBLE);
                } else if (userId.equals("" + agentId)) {
                    //此人只是经纪人 房东请上传协议技能隐藏 佣金/租金调整技能可见 支付技能隐藏
                    rl_agent_updata.setVisibility(View.VISIBLE);
                    rl_host_hint.setVisibility(View.GONE);
                    iv_change_commission.setVisibility(View.VISIBLE);
                    rl_pay.setVisibility(View.GONE);
                } else if (userId.equals("" + hostId)) {
                    //此人为房东 佣金/租金技能不可见 买单技能可见 房东请上传协议技能可见
                    rl_host_hint.setVisibility(View.VISIBLE);
                    rl_agent_updata.setVisibility(View.GONE);
                    iv_change_commission.setVisibility(View.GONE);
                    rl_pay.setVisibility(View.VISIBLE);
                } else {
                    //房客 显示价格 隐藏佣金/租金修改技能 隐藏买单技能
                    tv_commission_proportion.setText("" + orderDetailsData.Price);
                    tv_commission_proportion.setTextColor(getResources().getColor(R.color.text_red));
                    tv_price_unit.setVisibility(View.VISIBLE);
                    rl_commission.setVisibility(View.GONE);
                    rl_pay.setVisibility(View.GONE);
                }
            } else {
                //经纪人还未上传协议
                tv_host_hint.setText("经纪人还未上传协议");
                tv_updata_image.setText("未上传");
                // Before the upload, no branch shows the pay section. A user who is both agent and
                // host takes the agent branch here.
                if (userId.equals("" + agentId)) {
                    //此人为经纪人 显示业务上传技能 显示佣金/租金调整
                    rl_agent_updata.setVisibility(View.VISIBLE);
                    iv_change_commission.setVisibility(View.VISIBLE);
                    rl_host_hint.setVisibility(View.GONE);
                    rl_pay.setVisibility(View.GONE);
                } else if (userId.equals("" + hostId)) {
                    //此人为房主 佣金/租金修改技能隐藏 业务上传技能隐藏 显示房东请上传协议提示技能
                    iv_change_commission.setVisibility(View.GONE);
                    rl_agent_updata.setVisibility(View.GONE);
                    rl_pay.setVisibility(View.GONE);
                    rl_host_hint.setVisibility(View.VISIBLE);
                } else {
                    //房客 隐藏佣金/租金修改技能 隐藏买单技能
                    rl_commission.setVisibility(View.GONE);
                    rl_pay.setVisibility(View.GONE);
                }
            }
        } else if (orderState == 3 || orderState == 4) {
            //已付款
            iv_order_state.setImageResource(R.drawable.have_pay);
            // Once paid, no role can edit the price or pay again.
            iv_change_commission.setVisibility(View.GONE);
            rl_pay.setVisibility(View.GONE);
            // The tenant loses the commission row. Everyone else keeps it, sees the actual payment
            // and loses the upload and host-hint rows.
            if (userId.equals("" + tenantId)) {
                rl_commission.setVisibility(View.GONE);
            } else {
                rl_agent_updata.setVisibility(View.GONE);
                rl_host_hint.setVisibility(View.GONE);
                ll_actual_price.setVisibility(View.VISIBLE);
            }
            // && binds tighter than ||, so scoring shows for a host whose HostMarked is false or
            // for the tenant whose UserMarked is false.
            if ((userId.equals("" + orderDetailsData.HostId) && !orderDetailsData.HostMarked) || (userId.equals("" + orderDetailsData.UserId)) && !orderDetailsData.UserMarked) {
                tv_agent_score.setVisibility(View.VISIBLE);
            } else {
                tv_agent_score.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_pay:
                Intent payIntent = new Intent(this, PayActivity.class);
                payIntent.putExtra("Id", orderId);
                // The pay screen gets the order id and the Payments text; request code 2.
                payIntent.putExtra("NAME", orderDetailsData.Payments + "");
                startActivityForResult(payIntent, 2);
                break;
            case R.id.iv_change_commission:
                // The dialog is built on the first tap only, and later taps show the same
                // instance.
                if (dialog == null) {
                    initDialog();
                    dialog.show();
                } else {
                    dialog.show();
                }
                break;
            case R.id.tv_updata_image:
                Intent intent = new Intent(this, UploadAgreementActivity.class);
                // The upload screen learns whether a contract already exists; its success comes
                // back as AGREEMENT_CODE.
                intent.putExtra("Type",isUpdata);
                intent.putExtra("Id",orderId);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_agent_score:
                agentScore();
                break;
            case R.id.bt_order_refresh:
                obtainData();
                break;
        }
    }

    private void agentScore() {
        Intent intent=new Intent(this,AgentScoreActivity.class);
        intent.putExtra("NAME",orderDetailsData.Agent);
        intent.putExtra("Id",orderDetailsData.OrderId);
        // The type defaults to 1 and becomes 2 only for the host. The host is checked first, so a
        // user who is both host and tenant scores as the host.
        int MarkerType=1;
        if(userId.equals(""+orderDetailsData.HostId)){
            MarkerType=2;
        }else if(userId.equals(""+orderDetailsData.UserId)){
            MarkerType=1;
        }

        intent.putExtra("Type", MarkerType);
        startActivityForResult(intent,1234);
    }

    private void initDialog() {
        String title = "修改价格";
        String right = "取消";
        String left = "确定";
        dialog = new EditDialog(this);
        // The right button, "取消", only dismisses. The listener set through setOnLifeListener, on
        // "确定", submits the price.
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
                changePrice();
            }
        });
    }

    private void changePrice() {
        price = dialog.getContent();
        // An empty or null entry shows a toast and leaves the dialog open for another try.
        if(price!=null&&!price.equals("")){
            // The price travels in the query, encoded by Uri.encode, so "1 200" is sent as
            // "1%20200". The body is empty.
            String url="https://api.rental.example/api/Order/ModifyPrice?orderid="+orderId+"&price="+Uri.encode(price);
            String json="";
            int what=2;
            String time = TimeUtil.getTime();
            progressDialog.show();
            OKHttpUtil.postUserHttp(url,json, handler, what, time, userId, token);
            // The dialog closes as soon as the request is sent, before the reply arrives.
            dialog.dismiss();
        }else{
            ToastHandler.shortShowToast(this,"请先填写价格");
        }
    }

    /**
     * Updates the displayed price to the last submitted value and reloads the order (and so the
     * amount to pay) only when Success is true. A failed or malformed reply changes nothing and
     * shows no message.
     */
    private void change(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            boolean success=jsonObject.getBoolean("Success");
            if(success){
                ToastHandler.shortShowToast(this,"修改成功");
                // This shows the submitted value at once, and the obtainData reload then replaces
                // it with the server's Price.
                tv_house_price.setText(price);
                obtainData();
            }
        } catch (JSONException e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branches test resultCode and not requestCode, so any child screen returning one of
        // these codes triggers the branch.
        if(resultCode== MyIntegerConfig.AGREEMENT_CODE){
            tv_updata_image.setText("已上传");
            isUpdata=true;
            // 123 tells whoever opened this screen that the order changed.
            setResult(123);
            // Only the host's sections depend on the upload flag. A user who is agent and host
            // matches here as well, while an agent alone sees the same sections either way.
            if(userId.equals("" + hostId)){
                obtainData();
            }
        }else if(resultCode==MyIntegerConfig.SUCCESS_CODE){
           // 100021 means scoring or payment is finished, so the order is reloaded.
           obtainData();
           setResult(123);
        }else if(resultCode==MyCityConfig.LOGING_CODE){
           // 1001 is a new login, so the order is loaded again with it.
           setUserId();
           obtainData();
        }
    }
}
