/*
 * Shows the signed-in user's system messages as a paged list fetched from the server, ten per
 * page, with pull-to-refresh and load-more. A refresh resets the page to 1 and its reply clears
 * the list before appending, while load-more appends the next page. Replies arrive through
 * `handler`, which passes them to `setInviteData` to parse, update the shared `lists` and the
 * adapter, switch load-more and the empty-state panel, and advance `PageIndex`. Tapping a TypeId 1
 * message posts a confirmation; tapping any other message opens a detail screen whose return
 * reloads page 1. A `Token_Invalid` reply opens login, and a successful login re-reads the
 * credentials and reloads.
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.adapter.MyMessageAdapter;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.MyMessageBean;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.view.XListView;

import com.google.gson.Gson;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息
 */

public class MyMessageActivity extends BaseActivity implements XListView.IXListViewListener{
    /**
     * Empty-state panel, shown only when a reply has no items and nothing is loaded yet.
     */
    RelativeLayout rl_housing_shelter;
    XListView lv_message;

    /**
     * Next page to request; reset to 1 on refresh and incremented after every parsed reply.
     */
    int PageIndex = 1;

    MyMessageAdapter adapter;
    /**
     * Backing list handed to the adapter; the handler clears or appends to it and then calls
     * `notifyDataSetChanged`.
     */
    List<MyMessageBean.MessageData> lists = new ArrayList<>();
    /**
     * Read from preferences and sent with every request; empty strings when nothing is stored.
     */
    String userId;
    String token;
    ProgressDialog progressDialog;
    /**
     * Built on the first `onLoad` and reused afterwards.
     */
    SimpleDateFormat formatter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        initTitle();
        initView();
        // Must run before the first fetch, which sends `userId` and `token`.
        setUserId();
        // Must exist before `obtainInviteMessage`, which calls `show()` on it without a null
        // check.
        progressDialog = new ProgressDialog(this);
        obtainInviteMessage(1);
    }

    private void initTitle() {
        ImageButton image_return = (ImageButton) this.findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finshEvent();
            }
        });
        TextView tv_title = (TextView)this.findViewById(R.id.tv_title);
        tv_title.setText("系统消息");
    }

    private void initView() {
        lv_message = (XListView)this.findViewById(R.id.lv_message);
        adapter = new MyMessageAdapter(this, lists, new ReturnInterface() {
            @Override
            public void orderDetail(int position) {
                MyMessageBean.MessageData data = lists.get(position);
                // Messages with TypeId 1 are confirmed in place instead of opening the detail
                // screen.
                if (data.TypeId == 1){
                    acceptInvit(data.Id);
                }else{
                    Intent intent = new Intent(MyMessageActivity.this, MessageDetailsActivity.class);
                    intent.putExtra("NAME", data.TypeName);
                    intent.putExtra("Type", data.Title);
                    intent.putExtra("Time", data.CreateTime);
                    intent.putExtra("State", data.Read);
                    intent.putExtra("Id", data.Id);
                    // Request code 111 makes `onActivityResult` reload page 1 whatever result
                    // comes back.
                    MyMessageActivity.this.startActivityForResult(intent, 111);
                }
            }
        });
        lv_message.setAdapter(adapter);
        lv_message.setXListViewListener(this);
        // Kept off until a reply returns a full page of 10 items.
        lv_message.setPullLoadEnable(false);
        rl_housing_shelter = (RelativeLayout)this.findViewById(R.id.rl_housing_shelter);
    }

    private void setUserId(){
        SharedPreferences share = this.getSharedPreferences("user_config", MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
    }

    /**
     * 接收邀请
     */
    private void acceptInvit(int id){
        String url = "https://api.rental.example/api/Message/Confirm?id=" + id;
        // The reply comes back with request code 3, which `handleMessage` has no case for, so only
        // the dialog dismissal runs.
        OKHttpUtil.postUserHttp(url,"",handler,3,TimeUtil.getTime(),userId,token);
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            String content = (String) msg.obj;
            // Runs for every reply code, including 3.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            switch (what){
                case 1:
                    // Refresh reply: clearing first makes page 1 replace the list instead of
                    // appending to it.
                    lists.clear();
                    setInviteData(content);
                    break;
                case 2:
                    setInviteData(content);
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        obtainInviteMessage(1);
        // Runs right after the request is sent, so the pull indicator stops at once and the
        // progress dialog covers the wait.
        onLoad();
    }

    @Override
    public void onLoadMore() {
        obtainInviteMessage(2);
        onLoad();
    }

    private void onLoad() {
        lv_message.stopRefresh();
        lv_message.stopLoadMore();
        if (formatter == null)
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A `java.sql.Date` is a `java.util.Date`, so the formatter turns it into a current-time
        // label.
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        lv_message.setRefreshTime(str);
    }

    /**
     * 获取消息列表
     */
    private void obtainInviteMessage(int type){   //1为刷新数据(从第一页开始) 2为加载更多
        // Request code 1 restarts at page 1; code 2 keeps the current `PageIndex`.
        if (type == 1)
            PageIndex = 1;
        String time = TimeUtil.getTime();
        String url = "https://api.rental.example/api/Message/GetList?PageIndex=" + PageIndex + "&PageSize=10";
        progressDialog.show();
        OKHttpUtil.getUserHttp(url,handler,type,time,userId,token);

    }

    private void setInviteData(String content){
        Gson gson = new Gson();
        MyMessageBean messageBean = gson.fromJson(content, MyMessageBean.class);
        // Gson returns null for empty content, so a blank reply skips both branches and only
        // notifies the adapter and advances the page.
        if (messageBean != null && messageBean.Success){

            List<MyMessageBean.MessageData> messageDatas = messageBean.Data;
            if (messageDatas != null && messageDatas.size() > 0) {//服务器存在数据
                rl_housing_shelter.setVisibility(View.GONE);
                lists.addAll(messageDatas);
                // For example, 7 items means the last page (load-more off), while 10 items means
                // more may follow (load-more on).
                if (messageDatas.size() < 10) {//服务器剩余数据小于 10
                    lv_message.setPullLoadEnable(false);
                } else {
                    lv_message.setPullLoadEnable(true);
                }
            } else {
                // 如果服务器没有数据,判断本地数据数量, 数量为0时显示暂无数据界面,大于0时关闭加载更多
                if (lists.size() == 0) {
                    rl_housing_shelter.setVisibility(View.VISIBLE);
                } else if (messageDatas != null && messageDatas.size() == 0) {
                    lv_message.setPullLoadEnable(false);
                }
            }
        }else if (messageBean != null && "Token_Invalid".equals(messageBean.Error)){
            toLogin();
        }
        adapter.notifyDataSetChanged();
        // Runs after each parse; for example, a refresh requests page 1 and its reply sets 2, so
        // the next load-more asks for page 2.
        PageIndex ++;
    }

    private void toLogin() {
        Intent intent = new Intent(this,LoginActivity.class);
        startActivityForResult(intent,123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before the request code, so any screen returning the login code causes a reload.
        if (resultCode == MyCityConfig.LOGING_CODE){
            setUserId();
            obtainInviteMessage(1);
        }else if (requestCode == 111){
            obtainInviteMessage(1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: //返回键
                finshEvent();
                break;
        }
        // The back key has already finished the activity through `finshEvent`.
        return false;
    }


    private void finshEvent() {
        Intent intent = getIntent();
        // Returns result code 100022 with the launching intent to the caller.
        this.setResult(100022,intent);
        finish();
    }
}
