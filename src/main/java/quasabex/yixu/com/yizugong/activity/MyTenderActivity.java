/*
 * Lists the signed-in user's tenders ten per page and lets the user mark entries and drop them
 * from the on-screen list. onCreate wires the title bar and list, reads UserId and Token from
 * preferences, then requests the first page; with no UserId it opens LoginActivity instead, and
 * onActivityResult reloads page one once login reports back. Replies come back on handler, where
 * what 1 replaces the list and what 2 appends, both through setData, which also advances
 * PageIndex. Each item's isCheck field holds the edit state that the edit button, the select-all
 * box and the delete button set and read.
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
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.adapter.TenderAdapter;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.TenderListBean;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.view.XListView;

import com.google.gson.Gson;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MyTenderActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Backing list shared with TenderAdapter; every change here must be followed by
     * notifyDataSetChanged so the list view matches.
     */
    List<TenderListBean.TenderData> lists = new ArrayList<>();
    LinearLayout ll_tender_bottom; //编辑时的底部
    XListView lv_tender;  //列表
    Button btn_right; // 编辑/取消按钮
    /**
     * Page the next request asks for; set to 1 for fresh loads and moved on by setData after each
     * parsed reply.
     */
    int  PageIndex = 1; //当前页
    /**
     * Counts edit-button clicks; its parity decides edit versus cancel, so starting at 0 means not
     * editing.
     */
    int tenderIndex; //点击编辑、取消按钮
    TenderAdapter adapter;
    RelativeLayout rl_no_tender;
    ProgressDialog progressDialog;
    String userId , token ;  //用户信息
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tender_list);
        initTitle();
        initView();
        takeUserID();
        obtainTenderData(1);
    }
    private void initTitle() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我投标的");
        btn_right = (Button)findViewById(R.id.btn_right);
        btn_right.setVisibility(View.GONE);
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parity trace: the first click makes 1, which is odd, so every item gets isCheck
                // 1 and the delete bar shows; the second click makes 2, which is even, so all
                // items go back to 0 and the bar hides.
                tenderIndex++;
                if((tenderIndex % 2) == 0  ){//偶数  就是取消按钮
                     int len = lists.size();
                    for (int i = 0; i < len ; i++){
                        lists.get(i).isCheck = 0;
                    }
                    adapter.notifyDataSetChanged();
                    ll_tender_bottom.setVisibility(View.GONE);
                }else { //奇数 就是编辑
                    int len = lists.size();
                    for (int i = 0; i < len ; i++){
                        lists.get(i).isCheck = 1;
                    }
                    adapter.notifyDataSetChanged();
                    ll_tender_bottom.setVisibility(View.VISIBLE);
                }

            }
        });
        ImageButton image_return = (ImageButton)findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void initView() {
        progressDialog = new ProgressDialog(this);
        ll_tender_bottom = (LinearLayout)findViewById(R.id.ll_tender_bottom);
        lv_tender = (XListView) findViewById(R.id.lv_tender);
        adapter = new TenderAdapter(MyTenderActivity.this,lists, new ReturnInterface() {
            @Override
            public void orderDetail(int position) {
                Intent intent = new Intent(MyTenderActivity.this,TenderDetailsActivity.class);
                // position indexes lists directly, which matches the rows because the adapter was
                // built on this same list.
                intent.putExtra("Id",lists.get(position).Id);
                startActivity(intent);
            }
        });
        lv_tender.setAdapter(adapter);
        lv_tender.setAdapter(adapter);
        lv_tender.setXListViewListener(this);
        // Load-more stays off until setData sees a full page of 10.
        lv_tender.setPullLoadEnable(false);
        // Seeds the pull header with the current time in the form yyyy-MM-dd HH:mm:ss.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String time = formatter.format(date);
        lv_tender.setRefreshTime(time);

        CheckBox check_all_tender = (CheckBox)findViewById(R.id.check_all_tender);
        check_all_tender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box marks every item 2 (selected); unchecking sets them back to 1,
                // which keeps edit mode and the bottom bar.
                if(isChecked){
                    isCheckEvent(2);
                }else{
                    isCheckEvent(1);
                }
            }
        });
        Button btn_delete_tender = (Button)findViewById(R.id.btn_delete_tender);
        btn_delete_tender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping i back after a removal re-checks the item that slid into slot i; for
                // states [2,2,1] index 0 is removed twice, leaving [1]. Only the local list
                // changes; no request is sent.
                for(int i = 0 ; i < lists.size() ; i++){
                    if(lists.get(i).isCheck == 2){ //被选中的
                        lists.remove(i);// 删除数据
                        i--;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        rl_no_tender = (RelativeLayout)findViewById(R.id.rl_no_tender);
    }
    //下拉刷新
    @Override
    public void onRefresh() {
        // Resets paging so the refresh asks for page 1; case 1 in handler then clears the old
        // items before adding the new page.
        PageIndex = 1;
        obtainTenderData(1);
        // The pull indicators are stopped right after the request is issued, not when its reply
        // arrives.
        onLoad();
    }
    //上拉加载
    @Override
    public void onLoadMore() {
        // PageIndex already points at the next page because setData advanced it after the previous
        // reply.
        obtainTenderData(2);
        onLoad();
    }
    private void onLoad() {
        lv_tender.stopRefresh();
        lv_tender.stopLoadMore();
        // Clears the header's time text after each pull.
        lv_tender.setRefreshTime("");
    }

    /**
     * Sets every item's isCheck to value and shows the delete bar for 1 and 2, hides it for 0; any
     * other value changes nothing.
     */
    private void isCheckEvent(int value) {
        if(value == 1){
            ll_tender_bottom.setVisibility(View.VISIBLE);
            int len = lists.size();
            for (int i = 0; i < len ; i++){
                lists.get(i).isCheck = value;
            }
            adapter.notifyDataSetChanged();
        }else if(value == 0){   //取消编辑
            ll_tender_bottom.setVisibility(View.GONE);
            int len = lists.size();
            for (int i = 0; i < len ; i++){
                lists.get(i).isCheck = value;
            }
            adapter.notifyDataSetChanged();
        }else  if(value == 2){
            ll_tender_bottom.setVisibility(View.VISIBLE);
            int len = lists.size();
            for (int i = 0; i < len ; i++){
                lists.get(i).isCheck = 2;
            }
            adapter.notifyDataSetChanged();
        }

    }

    // 获取我投标的
    private void obtainTenderData(int handItem) {
        // The page query uses PageIndex as it stands at call time, with page size fixed at 10 to
        // match the full-page test in setData.
        String url = "https://api.rental-app.example/api/TenderInfo/GetMyList?PageIndex=" +  PageIndex + "&PageSize=10";
        String time = System.currentTimeMillis() + "";
        // Preferences default to an empty string, so a user who never logged in is sent to log in
        // with request code 1 instead of loading.
        if(userId == null || userId.equals("")){
            Intent intent = new Intent(MyTenderActivity.this,LoginActivity.class);
            startActivityForResult(intent, 1);
        }else{
            progressDialog.show();
            OKHttpUtil.getUserHttp(url,handler,handItem,time,userId, token);
        }
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(progressDialog != null && progressDialog.isShowing() ){
                progressDialog.dismiss();
            }
            String content = (String)msg.obj;
            int what = msg.what;
            switch (what){
                case 1:  //初始化刷新
                    lists.clear();
                    adapter.notifyDataSetChanged();
                    setData(content);
                    break;
                case 2:   //加载更多
                    setData(content);
                    onLoad();
                    break;
            }
        }
    };

    // 解析数据
    private void setData(String value) {
        Gson gson = new Gson();
        TenderListBean tenderListBean = gson.fromJson(value,TenderListBean.class);
        if(tenderListBean != null){
            // PageIndex advances for every non-null reply, even one with no items.
            PageIndex ++;
            List<TenderListBean.TenderData> tenderDatas = tenderListBean.Data;
            if(tenderDatas == null || tenderDatas.size() <= 0){
                lv_tender.setPullLoadEnable(false);
            }else{
                // Exactly 10 items means another page may exist, so load-more is enabled; 1 to 9
                // means this was the last page.
                if(tenderDatas.size() == 10){
                    lv_tender.setPullLoadEnable(true);
                }else{
                    lv_tender.setPullLoadEnable(false);
                }
                lists.addAll(tenderDatas);
                adapter.notifyDataSetChanged();
            }
            // The empty view follows the whole merged list, so an empty later page keeps earlier
            // items visible.
            if(lists.size() > 0 ){
                rl_no_tender.setVisibility(View.GONE);
            }else{
                rl_no_tender.setVisibility(View.VISIBLE);
            }

        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code; a login result re-reads the
        // credentials and restarts from page 1.
        if(resultCode == MyCityConfig.LOGING_CODE){// 登录界面 的结果
            takeUserID();
            PageIndex = 1;
            obtainTenderData(1);
        }
    }
    //获取userId
    private void takeUserID(){
        // Both values default to an empty string when never stored.
        SharedPreferences share = this.getSharedPreferences("user_config", Context.MODE_PRIVATE);
        userId = share.getString("UserId","");
        token = share.getString("Token","");
    }
}
