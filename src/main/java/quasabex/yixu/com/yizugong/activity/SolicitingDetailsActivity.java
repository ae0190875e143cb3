/*
 * Shows one rental request ("求租") fetched by its id and lets the user collect it, tender on it,
 * view its tenders or edit it. onCreate reads the extras, loads login data from shared
 * preferences, starts the favourite check and then requests the details. Every network reply comes
 * back through the single handler, keyed by msg.what: 2 for details, 4 for the favourite check, 5
 * for add and 6 for cancel. The details reply fills the view through initView. The extra type then
 * decides the bottom button's label and target, and whether collecting is allowed.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.SolicitingDetailsBean;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.LogUtil;
import quasabex.yixu.com.yizugong.utility.MyUtils;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;
import quasabex.yixu.com.yizugong.view.FlowLayout;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 求租详情
 */

public class SolicitingDetailsActivity extends BaseActivity {
    /**
     * Shown by obtainDetailsData; the handler dismisses it on any reply except the favourite check
     * (what 4).
     */
    ProgressDialog progressDialog;
    TextView text_soliciting_content;
    ImageButton image_content_more;
    RelativeLayout rl_soliciting_shelter;
    TextView tv_soliciting_refresh;
    ImageView iv_soliciting_collection;
    TextView tv_soliciting_hint;
    Button bt_tender;

    int solicitingId;
    /**
     * Screen mode from the "TYPE" extra: 0 offers tendering, 1 opens the tendered listings, and
     * other values offer editing; the toasts mark 2 as under review and 3 as rejected, and neither
     * can be collected.
     */
    int type;
    /**
     * Taken from the "Address" extra rather than from the fetched details, and shown unchanged in
     * the address field.
     */
    String Address = "";
    /**
     * Read from "user_config"; an empty string means no one is logged in, which every request
     * helper and the bottom button test for.
     */
    String userId = "";
    String token = "";
    /**
     * Poster's user id, copied from the fetched details by initView.
     */
    int UserId = 0;
    /**
     * Description expand state: 0 collapsed to three lines, 1 showing every line; toggled by
     * image_content_more.
     */
    int index = 0;
    /**
     * Favourite record id for this request: 0 means not collected, a positive value is the id the
     * cancel request sends.
     */
    int collectionId = 0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soliciting_details);
        // The title views must be bound before any reply arrives, since handler cases 0 and 2
        // change the shelter, hint and refresh views found here.
        initTitle();

        // Created before obtainDetailsData, which shows it straight away.
        progressDialog = new ProgressDialog(this);
        Intent intent = getIntent();
        solicitingId = intent.getIntExtra("SolicitingId",0);
        Address = intent.getStringExtra("Address");
        // Read before setUserId, which uses type to skip the favourite check for requests under
        // review or rejected.
        type = intent.getIntExtra("TYPE",0);

        setUserId();

        obtainDetailsData();
    }
    private void initTitle() {
        ImageButton image_return = (ImageButton)findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText("求租详情");

        ImageView iv_soliciting_share = (ImageView) findViewById(R.id.iv_soliciting_share);
        iv_soliciting_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享
            }
        });

        iv_soliciting_collection = (ImageView) findViewById(R.id.iv_soliciting_collection);
        iv_soliciting_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 2 and 3 only get a toast; otherwise the current collectionId picks cancel
                // (positive) or add (zero).
                if(type == 2){
                    ToastHandler.shortShowToast(SolicitingDetailsActivity.this,"审核中求租信息不能收藏");
                }else  if(type == 3){
                    ToastHandler.shortShowToast(SolicitingDetailsActivity.this,"已拒绝的求租信息不能收藏");
                }else {
                    if(collectionId > 0) {
                        cancelCollection();
                    }else {
                        addCollection();
                    }
                }
            }
        });

        rl_soliciting_shelter = (RelativeLayout)findViewById(R.id.rl_soliciting_shelter);
        tv_soliciting_refresh = (TextView)findViewById(R.id.tv_soliciting_refresh);
        tv_soliciting_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the details request after a failed load; the handler hides the shelter
                // again once valid data arrives.
                obtainDetailsData();
            }
        });
        tv_soliciting_hint = (TextView)findViewById(R.id.tv_soliciting_hint);
    }

    /**
     * Fills every detail field from one successful reply and wires the expand and bottom buttons;
     * it runs again on each successful refresh, replacing the listeners.
     */
    private void initView(final SolicitingDetailsBean.SolicitingData solicitingData) {
        UserId = solicitingData.UserId;

        TextView tv_solicting_title = (TextView) findViewById(R.id.tv_solicting_title);
        tv_solicting_title.setText(solicitingData.Title);

        TextView tv_solicting_price = (TextView) findViewById(R.id.tv_solicting_price);
        TextView tv_price_unit = (TextView) findViewById(R.id.tv_price_unit);
        String priceUntil;
        // Maps PriceType 1 to 5 onto priceTypes[0] to [4], for example 3 gives priceTypes[2]; 0,
        // negatives and 6 or more fall back to "元".
        if (solicitingData.PriceType > 0 && solicitingData.PriceType < 6) {
            priceUntil = MyConfig.priceTypes[solicitingData.PriceType - 1];
        }else{
            priceUntil = "元";
        }
        tv_solicting_price.setText(solicitingData.MinPrice + "-" + solicitingData.MaxPrice);
        tv_price_unit.setText(priceUntil);

        TextView tv_solicting_num = (TextView) findViewById(R.id.tv_solicting_num);
        tv_solicting_num.setText("" + solicitingData.TenderCount);

        TextView tv_solicting_time = (TextView) findViewById(R.id.tv_solicting_time);
        String time="";
        // Keeps characters 5 to 9, so a text shaped like yyyy-MM-dd... shows only MM-dd; texts of
        // 10 characters or fewer leave the field empty.
        if(solicitingData.CreateTime.length() > 10)
            time = solicitingData.CreateTime.substring(5,10);
        tv_solicting_time.setText(time);

        TextView tv_soliciting_intention = (TextView)findViewById(R.id.tv_soliciting_intention);
        // Intention and HouseTypeId are 1-based codes, so code n reads element n-1 of its array; 0
        // or less leaves the field's layout text.
        if(solicitingData.Intention > 0)
            tv_soliciting_intention.setText("意向： " + MyConfig.intentionType[solicitingData.Intention - 1]);

        TextView tv_soliciting_type = (TextView)findViewById(R.id.tv_soliciting_type);
        if(solicitingData.HouseTypeId > 0)
            tv_soliciting_type.setText("类型： " + MyConfig.housingTypes[solicitingData.HouseTypeId - 1]);

        TextView tv_soliciting_area = (TextView)findViewById(R.id.tv_soliciting_area);
        tv_soliciting_area.setText(solicitingData.MinSize + "—" + solicitingData.MaxSize);

        TextView tv_solicting_address = (TextView) findViewById(R.id.tv_solicting_address);
        tv_solicting_address.setText(Address);

        text_soliciting_content = (TextView)findViewById(R.id.text_soliciting_content);
        text_soliciting_content.setText(solicitingData.Describe);

        image_content_more = (ImageButton) findViewById(R.id.image_content_more);

        FlowLayout fl_soliciting_tag = (FlowLayout) findViewById(R.id.fl_soliciting_tag);
        String labels = solicitingData.Labels;
        if (labels != null && !labels.equals("")) {
            // Labels are separated by "|", so "a|b" becomes two tags; the pipe is escaped because
            // split takes a regular expression.
            String[] labelArray = labels.split("\\|");
            if (labelArray != null && labelArray.length > 0) {
                MyUtils.addTag(this, fl_soliciting_tag, labelArray);
            }
        }

        image_content_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(index == 0){
                    index = 1;
                    image_content_more.setImageResource(R.drawable.upglide);
                    // Integer.MAX_VALUE lifts the line limit; collapsing goes back to three lines.
                    text_soliciting_content.setMaxLines(Integer.MAX_VALUE);
                    text_soliciting_content.requestLayout();
                }else{
                    index = 0;
                    image_content_more.setImageResource(R.drawable.down);
                    text_soliciting_content.setMaxLines(3);
                    text_soliciting_content.requestLayout();
                }
            }
        });

        bt_tender = (Button)findViewById(R.id.bt_tender);
        // A guest in tender mode gets the grey text_light background as a hint to log in;
        // onActivityResult resets it after login.
        if(type == 0){
            bt_tender.setText("我要投标");
            if(userId.equals("")){
                bt_tender.setBackgroundResource(R.color.text_light);
            }
        }else if(type == 1){
            bt_tender.setText("查看投标房源");
        }else{
            bt_tender.setText("编辑");
        }

        bt_tender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomButtonEvent(solicitingData);
            }
        });

    }

    /**
     * Appends the current time in milliseconds and passes what 2, so the reply goes to the details
     * case of the handler.
     */
    private void obtainDetailsData() {
        String url = "https://api.rental.example/api/HouseResources/GetWanted?id=" + solicitingId;
        String time = "" + System.currentTimeMillis();
        progressDialog.show();
        OKHttpUtil.getHttp(url,handler, 2,time);
    }

    /**
     * Reloads the login state and, for types other than 2 and 3, asks whether this request is
     * already a favourite; onCreate and a login return both call it.
     */
    private void setUserId() {
        SharedPreferences share = getSharedPreferences("user_config",MODE_PRIVATE);
        userId = share.getString("UserId","");
        token = share.getString("Token","");

        if(type != 2 && type != 3){
            judgeCollection();
        }
    }

    /**
     * Acts on the same type as the button label: 0 tenders (sending guests to login), 1 opens the
     * tendered listings, and above 1 opens the editor prefilled with the fetched fields.
     */
    private void bottomButtonEvent(final SolicitingDetailsBean.SolicitingData solicitingData){
        if(type == 0){
            if(userId.equals("")){
                ToastHandler.shortShowToast(SolicitingDetailsActivity.this,"请先登录");
                toLogin();
            }else{
                Intent intent = new Intent(this, AllowTenderActivity.class);
                // Passes the request id, city, housing type and intention so the tender screen
                // knows which request it answers.
                intent.putExtra("WantedId", solicitingData.Id);
                intent.putExtra("cityId",solicitingData.CityId);
                intent.putExtra("type",solicitingData.HouseTypeId);
                intent.putExtra("Intention",solicitingData.Intention);
                startActivity(intent);
            }
        }else if(type == 1){
            Intent intent = new Intent(this,TenderHousActivity.class);
            intent.putExtra("ID",solicitingData.Id);
            startActivity(intent);
        }else if(type > 1){
            Intent intentSoliciting = new Intent(this, PublishSolicitingActivity.class);
            intentSoliciting.putExtra("NAME",solicitingData.Title);
            intentSoliciting.putExtra("PriceType",solicitingData.PriceType);
            intentSoliciting.putExtra("Id",solicitingData.Id);
            intentSoliciting.putExtra("Intention",solicitingData.Intention);
            intentSoliciting.putExtra("MinSize",solicitingData.MinSize);
            intentSoliciting.putExtra("MaxSize",solicitingData.MaxSize);
            intentSoliciting.putExtra("MaxPrice",solicitingData.MaxPrice);
            intentSoliciting.putExtra("MinPrice",solicitingData.MinPrice);
            intentSoliciting.putExtra("Describe",solicitingData.Describe);
            intentSoliciting.putExtra("cityCode",solicitingData.CityId);
            // Labels may be absent in the reply, so the editor receives an empty string instead.
            if(solicitingData.Labels != null)
                intentSoliciting.putExtra("Labels",solicitingData.Labels);
            else intentSoliciting.putExtra("Labels","");
            // Uses the same "HousingType" key that the type picker sets when starting a new
            // request.
            intentSoliciting.putExtra("HousingType",solicitingData.HouseTypeId);
            startActivity(intentSoliciting);
        }
    }

    /**
     * Runs on the main thread, so each case can touch views directly; msg.obj carries the response
     * text for every what value.
     */
    public Handler handler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            int what = msg.what;

            // the collection check runs alongside the details request, so it leaves the dialog alone
            if (progressDialog != null && progressDialog.isShowing() && what != 4) {
                progressDialog.dismiss();
            }

            String content = (String)msg.obj;
            LogUtil.LogI(content);
            Gson gson;
            switch (what){
                case 0:
                    // what 0 shows the same shelter, hint and refresh link as an unsuccessful
                    // details reply.
                    rl_soliciting_shelter.setVisibility(View.VISIBLE);
                    tv_soliciting_refresh.setVisibility(View.VISIBLE);
                    tv_soliciting_hint.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    gson = new Gson();
                    SolicitingDetailsBean solicitingDetailsBean = gson.fromJson(content,SolicitingDetailsBean.class);
                    // The shelter is hidden only when Success is true and Data is present; a
                    // successful reply without Data changes nothing.
                    if(solicitingDetailsBean != null && solicitingDetailsBean.Success){
                        SolicitingDetailsBean.SolicitingData solicitingData = solicitingDetailsBean.Data;
                        if(solicitingData != null) {
                            initView(solicitingData);

                            rl_soliciting_shelter.setVisibility(View.GONE);
                            tv_soliciting_refresh.setVisibility(View.GONE);
                            tv_soliciting_hint.setVisibility(View.GONE);
                        }
                    }else{
                        rl_soliciting_shelter.setVisibility(View.VISIBLE);
                        tv_soliciting_refresh.setVisibility(View.VISIBLE);
                        tv_soliciting_hint.setVisibility(View.VISIBLE);
                    }
                    break;
                case  4:
                    setJudgeData(content);
                    break;
                case  5:
                    setCollection(content);
                    break;
                case  6:
                    setCancel(content);
                    break;
            }
        }
    };
    /**
     * Request code 1; onActivityResult checks only the result code.
     */
    private void toLogin(){
        Intent intent = new Intent(SolicitingDetailsActivity.this, LoginActivity.class);
        startActivityForResult(intent,1);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MyCityConfig.LOGING_CODE is the result code for a login; anything else leaves the screen
        // as it was.
        if(resultCode == MyCityConfig.LOGING_CODE){
            setUserId();
            // bt_tender is set once the details have arrived
            if(type == 0 && bt_tender != null){
                bt_tender.setText("我要投标");
                if(userId.equals("")){
                    bt_tender.setBackgroundResource(R.color.text_light);
                }else{
                    // Restores the normal button colour once a user id exists after login.
                    bt_tender.setBackgroundResource(R.color.background_color);
                }
            }
        }
    }

    /**
     * Guests skip the check, so collectionId stays 0 and the icon stays as laid out; type=2 in the
     * query matches FavoriteType 2 used when adding.
     */
    private void judgeCollection(){
        if(!userId.equals("")){
            String time = TimeUtil.getTime();
            String url = "https://api.rental.example/api/UserFavorite/Exist?id=" + solicitingId + "&type=2";
            OKHttpUtil.getUserHttp(url,handler,4,time,userId,token);
        }
    }

    /**
     * Sends {UserId, FavoriteId, FavoriteType: 2} as the body; guests go to login instead.
     */
    private void addCollection(){
        if(!userId.equals("")){
            String time = TimeUtil.getTime();
            String url = "https://api.rental.example/api/UserFavorite/Add";
            JSONObject json = new JSONObject();
            String body="";
            try {
                json.put("UserId",userId);
                json.put("FavoriteId",solicitingId);
                json.put("FavoriteType",2);
                body = json.toString();
            }catch (Exception e){
                // If the JSON cannot be built, no request is sent and the tap does nothing.
                return;
            }
            OKHttpUtil.postUserHttp(url,body,handler,5,time,userId,token);
        }else{
            toLogin();
        }
    }
    /**
     * Cancels by the favourite record id, not by the request id, and sends an empty body.
     */
    private void cancelCollection(){
        if(!userId.equals("")){
            String time = TimeUtil.getTime();
            String url = "https://api.rental.example/api/UserFavorite/Cancel?id=" + collectionId;
            String body = "";
            OKHttpUtil.postUserHttp(url,body,handler,6,time,userId,token);
        }else{
            toLogin();
        }
    }

    /**
     * Data holds the favourite record id, and a positive value shows the filled icon; a failed
     * check shows the empty one, and unparsable text changes nothing.
     */
    private void setJudgeData(String content){
        try {
            JSONObject obj = new JSONObject(content);
            boolean Success = obj.getBoolean("Success");
            if(Success){
                collectionId = obj.getInt("Data");
                if(collectionId > 0) iv_soliciting_collection.setImageResource(R.drawable.collection_02);
                else iv_soliciting_collection.setImageResource(R.drawable.collection_01);
            }else{
                iv_soliciting_collection.setImageResource(R.drawable.collection_01);
            }
        }catch (Exception e){
        }
    }

    private void setCollection(String content){
        try {
            JSONObject obj = new JSONObject(content);
            boolean Success = obj.getBoolean("Success");
            if(Success){
                collectionId = obj.getInt("Data");
                iv_soliciting_collection.setImageResource(R.drawable.collection_02);
            }else if(obj.getString("Error").equals("Token_Invalid")){
                toLogin();
            }else if(obj.getString("Error").equals("AlreadyExist")){
                collectionId = obj.getInt("Data");
                iv_soliciting_collection.setImageResource(R.drawable.collection_02);
            }
            // The server's Message is shown after every parsed reply, success or not; a missing
            // field throws and is swallowed with the rest.
            ToastHandler.shortShowToast(this,obj.getString("Message"));
        }catch (Exception e){
        }
    }

    private void setCancel(String content){
        try {
            JSONObject obj = new JSONObject(content);
            boolean Success = obj.getBoolean("Success");
            if(Success){
                // Resetting to 0 makes the next tap on the icon add the request again.
                collectionId = 0;
                iv_soliciting_collection.setImageResource(R.drawable.collection_01);
            }else if(obj.getString("Error").equals("Token_Invalid")){
                toLogin();
            }
            ToastHandler.shortShowToast(this,obj.getString("Message"));
        }catch (Exception e){
        }
    }
}
