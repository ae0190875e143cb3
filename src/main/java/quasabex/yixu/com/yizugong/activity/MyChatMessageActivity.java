/*
 * Lists the user's conversations with a system-message row placed first, and opens either the
 * system messages or a chat when a row is tapped. onCreate sets up the pull-to-refresh list and
 * its adapter, reads the credentials, and requests the unread messages with what code 1. The
 * handler clears lists, and setInviteData refills it from the Gson-parsed reply before notifying
 * the adapter. lists is handed to the adapter once and afterwards only changed in place. The back
 * key and the return button both finish with result code 100022, and returning from any
 * conversation or from login reloads the list.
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
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.adapter.ChatMessageAdapter;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.ChatBean;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.view.XListView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MyChatMessageActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Loading more is switched off in initView, so only pull-to-refresh reloads.
     */
    XListView lv_message;

    ChatMessageAdapter adapter;

    /**
     * After a successful load index 0 is the system row, followed by the server's chats in their
     * reply order.
     */
    List<ChatBean.ChatListData> lists = new ArrayList<>();

    ProgressDialog progressDialog;

    String userId, token;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fresco.initialize(this);
        setContentView(R.layout.activity_my_message);

        initTitle();
        initView();

        setUserId();

        progressDialog = new ProgressDialog(this);

        obtainInviteMessage(1);

    }

    private void initTitle() {
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finshEvent();
            }
        });

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的消息");
    }

    private void initView() {
        lv_message = (XListView) findViewById(R.id.lv_message);

        lv_message.setDividerHeight(1);

        // The callback gets a row position, which openConversation uses as an index into lists.
        adapter = new ChatMessageAdapter(this, lists, new ReturnInterface() {
            @Override
            public void orderDetail(int i) {
                openConversation(i);
            }
        });

        lv_message.setAdapter(adapter);
        lv_message.setXListViewListener(this);

        lv_message.setPullLoadEnable(false);
    }

    private void setUserId() {

        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");

    }

    @Override
    public void onRefresh() {
        // onLoad runs right after the request starts, so the refresh header stops at once rather
        // than when the reply arrives.
        obtainInviteMessage(1);
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // Loading more fetches nothing; it only resets the header and footer.
        onLoad();
    }

    /**
     * Stops both the refresh and load-more animations and stamps the header with the current local
     * time as yyyy-MM-dd HH:mm:ss.
     */
    private void onLoad() {
        lv_message.stopRefresh();
        lv_message.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // This is java.sql.Date, a subclass of java.util.Date holding the same milliseconds, so
        // the formatter still prints the time of day.
        Date curDate = new Date(System.currentTimeMillis());
        String time = formatter.format(curDate);
        lv_message.setRefreshTime(time);
    }

    /**
     * The what argument comes back as the handler's message code, and only 1 is handled; every
     * call shows the dialog.
     */
    private void obtainInviteMessage(int what) {

        String time = TimeUtil.getTime();
        String url = "https://api.rental-app.example/api/Message/GetUnreadMsg";
        progressDialog.show();
        OKHttpUtil.getUserHttp(url, handler, what, time, userId, token);

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int what = msg.what;
            String content = (String) msg.obj;

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            switch (what) {
                case 1:
                    // Cleared before parsing, so old rows disappear even if the reply cannot be
                    // used.
                    lists.clear();
                    setInviteData(content);
                    break;
            }

        }
    };

    private void setInviteData(String content) {
        Gson gson = new Gson();

        try {
            ChatBean chatBean = gson.fromJson(content, ChatBean.class);

            // Data is read without a null check; a successful reply with no Data throws inside the
            // try and leaves the list empty.
            if (chatBean != null && chatBean.Success) {

                List<ChatBean.ChatListData> chatList = chatBean.Data.ChatList;

                // This synthetic row always sits at index 0. openConversation() relies on that to open the
                // system messages instead of a chat.
                ChatBean.ChatListData data = new ChatBean.ChatListData();

                data.Num = chatBean.Data.SysMsgNum;
                data.Name = "系统消息";

                // A SysMsgNum of 3 gives the new-messages text, while 0 or a negative count gives
                // the nothing-new text.
                if (data.Num > 0) {
                    data.Content = "您有新的系统消息";
                } else {
                    data.Content = "暂时没有新的系统消息哦";
                }


                lists.add(data);

                // A null or empty ChatList leaves only the system row.
                if (chatList != null && chatList.size() > 0) {
                    lists.addAll(chatList);
                }


            } else {

                // Only Token_Invalid is acted on; any other error just leaves the list empty.
                if (chatBean != null && "Token_Invalid".equals(chatBean.Error)) {
                    toLogin();
                }

            }


        } catch (Exception e) {

        }
        // lists was cleared before parsing, so the list hears of it even when the reply is unreadable
        adapter.notifyDataSetChanged();
    }

    private void toLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 123);
    }

    /**
     * Super is not called, so the back key ends the screen through finshEvent with its result
     * code; false is returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finshEvent();

        }

        return false;
    }

    private void finshEvent() {
        Intent intent = getIntent();

        // Returns the starting intent as result data with code 100022.
        setResult(100022, intent);

        finish();
    }

    private void openConversation(int i) {

        if (i == 0) {
            Intent intent = new Intent(MyChatMessageActivity.this, MyMessageActivity.class);
            startActivityForResult(intent, 22222);
        } else {
            Intent intent = new Intent(MyChatMessageActivity.this, ChatActivity.class);

            ChatBean.ChatListData data = lists.get(i);

            // A missing avatar is sent as an empty string, so the chat screen always receives a
            // string.
            if (data.Avatar != null) {
                intent.putExtra("Avatar", data.Avatar);
            } else {
                intent.putExtra("Avatar", "");
            }

            intent.putExtra("PhoneNum", data.Mobile);
            intent.putExtra("NAME", data.Name);

            // Compares as strings. If userId is "42" and ReceiveId is 42, the user is the
            // receiver, so the chat opens with SendId; otherwise it opens with ReceiveId.
            if (userId.equals("" + data.ReceiveId)) {
                intent.putExtra("Id", data.SendId);
            } else {
                intent.putExtra("Id", data.ReceiveId);
            }


            startActivityForResult(intent, 22222);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 22222 covers both system messages and chats, so returning from either
        // reloads whatever its result code.
        if (requestCode == 22222) {
            obtainInviteMessage(1);
        } else if (resultCode == MyCityConfig.LOGING_CODE) {//登录之后返回
            setUserId();
            obtainInviteMessage(1);
        }
    }
}
