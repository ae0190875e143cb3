/*
 * Shows the user's orders as a paged list, ten per page, with the same refresh and load-more
 * pattern driven by `handler` replies coded 1 and 2. `setData` parses each reply, appends to the
 * shared `lists`, advances `PageIndex` only when a page has items, and shows the empty-state panel
 * when the whole list is empty. Tapping an order opens its detail screen with request 111, and the
 * list reloads only if that screen returns 123. A `Token_Invalid` reply opens login, and a login
 * result re-reads the credentials and reloads page 1.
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.adapter.MyOrderAdapter;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.MyOrderBean;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.view.XListView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易管理
 */

public class MyOrderActivity extends BaseActivity implements XListView.IXListViewListener{

    MyOrderAdapter adapter;
    List<MyOrderBean.MyOrderData> lists = new ArrayList<>();
    String userId = "";
    String token = "";
    RelativeLayout rl_order_shelter;
    XListView lv_order;
    int PageIndex = 1;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be initialized before `setContentView` inflates any of its views.
        Fresco.initialize(this);
        setContentView(R.layout.activity_my_order);
        // Created before obtainData, which shows it.
        progressDialog = new ProgressDialog(this);
        initTitle();
        initView();
        // Must run before `obtainData(1)`, which sends `userId` and `token`.
        setUserId();
        obtainData(1);
    }

    private void initTitle() {
        ImageButton image_return = (ImageButton) this.findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyOrderActivity.this.finish();
            }
        });
        TextView tv_title = (TextView)this.findViewById(R.id.tv_title);
        tv_title.setText("交易管理");
    }

    private void initView() {
        rl_order_shelter = (RelativeLayout)this.findViewById(R.id.rl_order_shelter);
        lv_order = (XListView)this.findViewById(R.id.lv_order);
        adapter = new MyOrderAdapter(this, lists, new ReturnInterface() {
            @Override
            public void orderDetail(int position) {
                MyOrderBean.MyOrderData data = lists.get(position);
                Intent intent = new Intent(MyOrderActivity.this,MyOrderDetailsActivity.class);
                intent.putExtra("Id",data.OrderId);
                // The return from this screen reloads the list only when it comes back with result
                // 123.
                startActivityForResult(intent,111);
            }
        });
        lv_order.setAdapter(adapter);
        lv_order.setXListViewListener(this);
        lv_order.setPullLoadEnable(false);
    }

    private void setUserId(){
        SharedPreferences share = this.getSharedPreferences("user_config", MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token","");
    }

    /**
     * Type 1 restarts at page 1 and type 2 requests the current `PageIndex`; the type is also the
     * code the handler switches on.
     */
    private void obtainData(int type){
        if (type == 1)
            PageIndex = 1;
        String url = "https://api.rental.example/api/Order/GetList?PageIndex=" + PageIndex + "&PageSize=10";
        String time = TimeUtil.getTime();
        progressDialog.show();
        OKHttpUtil.getUserHttp(url,handler,type,time,userId,token);
    }

    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            int id = msg.what;
            String content = (String) msg.obj;
            if (id == 1) {
                // Clearing and notifying before parsing means a refresh whose reply fails to parse
                // still leaves an empty list on screen.
                lists.clear();
                adapter.notifyDataSetChanged();
                setData(content);
            }else if (id == 2){
                setData(content);
            }
        }
    };

    private void setData(String content){
        // Any exception is swallowed, including a null bean from empty content, leaving the list,
        // panel and page unchanged.
        try{
            Gson gson = new Gson();
            MyOrderBean orderBean = gson.fromJson(content,MyOrderBean.class);
            if (orderBean.Success) {
                List<MyOrderBean.MyOrderData> datas = orderBean.Data;
                if (datas != null && datas.size() > 0) {
                    lists.addAll(datas);
                    // Advanced only for non-empty pages; for example, page 3 returning 4 items
                    // sets `PageIndex` to 4 and turns load-more off.
                    PageIndex++;
                    if (datas.size() < 10) {
                        lv_order.setPullLoadEnable(false);
                    } else if (datas.size() == 10) {
                        lv_order.setPullLoadEnable(true);
                    }
                } else
                    lv_order.setPullLoadEnable(false);

                // Driven by the total list size, so an empty later page keeps earlier orders
                // visible.
                if (lists.size() > 0) {
                    rl_order_shelter.setVisibility(View.GONE);
                } else
                    rl_order_shelter.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }else if ("Token_Invalid".equals(orderBean.Error)){
                toLogin();
            }
        }catch (Exception e){

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After login (1001) the credentials are re-read and the list reloads.
        if (resultCode == MyCityConfig.LOGING_CODE){
            setUserId();
            obtainData(1);
        }else if (requestCode == 111){
            // Other results from the detail screen leave the list as it is.
            if (resultCode == 123){
                obtainData(1);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Stops the pull indicators before the request is sent; the progress dialog covers the
        // wait.
        onLoad();
        obtainData(1);
    }

    @Override
    public void onLoadMore() {
        onLoad();
        obtainData(2);
    }

    private void onLoad() {
        lv_order.stopRefresh();
        lv_order.stopLoadMore();
        // The refresh-time label is cleared instead of being given a timestamp.
        lv_order.setRefreshTime("");
    }
    private void toLogin() {
        Intent intent = new Intent(this,LoginActivity.class);
        // The login result is handled by the `LOGING_CODE` check in `onActivityResult`, not by
        // this request code.
        startActivityForResult(intent,123);
    }
}
