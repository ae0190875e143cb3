/*
 * Shows a searchable, paged list of parks loaded from the server and returns the park the user
 * taps to the screen that opened it. onCreate reads the stored user id and token, builds the list,
 * then asks for page 1. obtainData builds the query URL and passes it to OKHttpUtil along with the
 * shared handler. The message code the handler gets back (1 refresh, 2 append) decides whether the
 * list is cleared before setData parses the JSON and adds rows. PageIndex is shared state: a
 * refresh resets it to 1 and each successful reply moves it on, so load-more asks for the next
 * page. With no stored user id, the login screen opens instead, and a login result reloads page 1.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.adapter.PrakAdapter;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.PrakListBean;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.view.CustomDialog;
import quasabex.yixu.com.yizugong.view.XListView;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Description：选择园区界面
 */
public class ChoosePrakActivity extends BaseActivity implements XListView.IXListViewListener{
    XListView lv_enterprise;
    //适配器
    PrakAdapter adapter;
    //数据集合
    List<PrakListBean.PrakData> lists = new ArrayList<>();
    CustomDialog dialog;
    ProgressDialog progressDialog;
    EditText ed_keyword;
    RelativeLayout rl_housing_shelter;
    TextView iv_housing_collection;
    String token , userId;
    /**
     * Index holds the position of the tapped row; type comes from the "Type" extra and is 0 when
     * the extra is absent.
     */
    int Index,type;
    String searchKey = "";
    /**
     * Page number for the next request: reset to 1 by a refresh and incremented after each
     * successful reply.
     */
    int PageIndex;
    /**
     * Created on the main thread, so replies are handled there; msg.obj carries the raw response
     * body and msg.what is the request kind given to obtainData.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is closed first, whether the reply is good or bad.
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            int what = msg.what;
            String content = (String) msg.obj;
            switch (what){
                case 1:
                    //刷新
                    lists.clear();
                    setData(content);
                    break;
                case 2:
                    //增加
                    setData(content);
                    break;
            }
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_enterprise);
        type = getIntent().getIntExtra("Type",0);//取回传入的type值
        progressDialog = new ProgressDialog(this);
        // setUserId must run before obtainData, which checks userId to choose between requesting
        // and logging in; initView must run before it too, so the adapter and placeholder exist
        // when setData runs.
        setUserId();
        initTitle();
        initView();
        obtainData(1,"");
    }

    //获取本地缓存数据
    private void setUserId() {
        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        // Missing keys give empty strings, which obtainData treats as logged out.
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
    }
    //初始化头布局
    private void initTitle() {
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("选择园区");
        ImageView iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.GONE);
    }

    private void initView() {
        RelativeLayout rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        rl_search.setVisibility(View.VISIBLE);
        lv_enterprise = (XListView) findViewById(R.id.lv_enterprise);
        // The callback gets a position in lists; the chosen Id and NAME go back on this activity's
        // own launching intent with result code PRAK_CODE.
        adapter = new PrakAdapter(this,lists, new ReturnInterface() {
            @Override
            public void orderDetail(int index) {
                Index = index;
                Intent intent = getIntent();
                intent.putExtra("Id", lists.get(Index).Id);
                intent.putExtra("NAME", lists.get(Index).Name);
                setResult(MyIntegerConfig.PRAK_CODE, intent);
                finish();
            }
        });
        lv_enterprise.setAdapter(adapter);
        lv_enterprise.setXListViewListener(this);
        // The pull-to-refresh label starts at the time the screen opened; onLoad later blanks it.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String time = formatter.format(date);
        lv_enterprise.setRefreshTime(time);
        //搜索栏：控件初始化
        ed_keyword = (EditText) findViewById(R.id.ed_keyword);
        TextView tv_search = (TextView) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发出网络请求
                String keyword = ed_keyword.getText().toString().trim();
                // The keyword is trimmed and URL-encoded (a space becomes "+"); if encoding
                // throws, searchKey becomes empty and the search lists everything. The encoded
                // value is kept so refresh and load-more reuse the same filter.
                String strUTF8 = "";
                try{
                    strUTF8 = URLEncoder.encode(keyword, "utf-8");
                }catch (Exception e){

                }
                searchKey = strUTF8;
                obtainData(1,searchKey);
            }
        });
        //占位图
        rl_housing_shelter = (RelativeLayout) findViewById(R.id.rl_housing_shelter);
        ((TextView)findViewById(R.id.iv_housing_collection)).setText("亲，暂未找到你要的企业信息");
    }

    private void obtainData(int what, String keyword) {
        // Code 1 restarts at page 1; code 2 keeps the current PageIndex. Example: after the first
        // page PageIndex is 2, so load-more requests PageIndex=2.
        if (what == 1){
            PageIndex = 1;
        }
        //完整的地址
        String url = "https://api.sample-host.example/api/ParkInfo/GetList?KeyWords="
                +keyword+"&PageIndex="+PageIndex+"&PageSize=10&auditStatus=1";
        //获取时间戳
        String time = TimeUtil.getTime();
        //判断用户信息是否存在，存在就请求网络，不存在就跳转到登录页面
        if (userId != null && !userId.equals("")){
            // The dialog is shown only when a request is actually sent.
            progressDialog.show();
            //请求网络
            OKHttpUtil.getUserHttp(url, handler, what, time, userId, token);
        }else{
            //去登录
            Intent intent = new Intent(this, LoginActivity.class);
            // onActivityResult checks only the result code, so this request code 3 and toLogin's 1
            // both lead to a reload.
            startActivityForResult(intent, 3);
        }
    }

    /**
     *
     * @param content 解析数据，设置给ListVIew
     */
    private void setData(String content) {
        Gson gson = new Gson();
        PrakListBean parkBean = gson.fromJson(content, PrakListBean.class);
        if (parkBean.Success){
            List<PrakListBean.PrakData> parkDatas = parkBean.Data;
            if (parkDatas != null && parkDatas.size() > 0){
                // Load-more is enabled only when a full page of 10 rows arrives, matching
                // PageSize=10. Example: 10 rows enables it and 7 rows disables it; a last page of
                // exactly 10 leaves it on until the next, empty reply turns it off.
                if (parkDatas.size() == 10){
                    lv_enterprise.setPullLoadEnable(true);
                }else{
                    lv_enterprise.setPullLoadEnable(false);
                }
                lists.addAll(parkDatas);
            }else{
                lv_enterprise.setPullLoadEnable(false);
            }
            // Advances on every successful reply, even one with no rows.
            PageIndex++;
        }else{
            // Any other error leaves the list as it was.
            if ("Token_Invalid".equals(parkBean.Error)){
                toLogin();//登录失效，重新登录
            }
        }
        // The placeholder depends on the total rows, so a failed load-more still shows the rows
        // already loaded.
        if (lists.size() > 0){
            rl_housing_shelter.setVisibility(View.GONE);
        }else{
            rl_housing_shelter.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // The refresh and load indicators stop at once, before the reply arrives.
        onLoad();
        obtainData(1,searchKey);
    }

    @Override
    public void onLoadMore() {
        onLoad();
        obtainData(2,searchKey);
    }
    //停止刷新和是加载
    private void onLoad() {
        lv_enterprise.stopRefresh();
        lv_enterprise.stopLoadMore();
        lv_enterprise.setRefreshTime("");
    }
    //跳转到登录页面
    private void toLogin(){
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //登录后重新读取用户信息并刷新
        if (resultCode == MyCityConfig.LOGING_CODE) {
            setUserId();
            obtainData(1, searchKey);
        }
    }
}
