/*
 * Shows a paged chat with one other user and sends new messages to them. onCreate takes the
 * receiver's name, phone, id and avatar from the intent, loads the stored user id, token and
 * avatar, and fetches the first history page. History replies (what 1) are reversed, split by
 * time-label rows and put above the rows already shown; each pull-to-refresh asks for the next
 * page. Send replies (what 2) append the typed text locally on success. timeString is shared by
 * both paths and holds the label most recently inserted, so both paths use it to decide when a new
 * label row is needed.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.adapter.ChatAdapter;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.ChatMessageBean;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;
import quasabex.yixu.com.yizugong.view.XListView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出租方、租客聊天界面
 */
public class ChatActivity extends BaseActivity implements XListView.IXListViewListener{
    /**
     * Replaced in onCreate by the intent's "Id"; 1001 remains only when that extra is absent.
     */
    private int receiverId = 1001;//收信人编号
    /**
     * Starts at 1 and grows by one after each page that parses with non-null Data, so the next
     * refresh requests the following page.
     */
    private int PageIndex = 1;
    private int PageSize = 20;
    ProgressDialog dialog;
    EditText ed_chat_message;
    XListView lv_chat;
    String receiverName = "";
    private String  phoneNumber;
    ChatAdapter adapter;
    String timeString = "";
    String userId;
    String token;
    String userHeard;
    String Avatar;
    SimpleDateFormat sDateFormat;
    /**
     * Rows shown by the adapter, oldest at the top; history is inserted at the front and sent
     * messages at the end.
     */
    LinkedList<ChatMessageBean.ChatMessageData> datas = new LinkedList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Fresco has to be set up before the layout and adapter inflate its image views, so this
        // comes before setContentView.
        Fresco.initialize(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        Intent intent = getIntent();
        receiverName = intent.getStringExtra("NAME");//获取姓名
        phoneNumber = intent.getStringExtra("PhoneNum");//获取电话号码
        receiverId = intent.getIntExtra("Id",1001);//获取ID
        Avatar = intent.getStringExtra("Avatar");//获取聊天人的头像
        initTitle();
        setUserId();
        initView();
        // Created before obtainData, so the handler's dialog.isShowing() never sees null.
        dialog = new ProgressDialog(this);
        obtainData();
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(""+receiverName);

        ImageView iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.ring_up);
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ringUp();
            }
        });
    }


    private void initView() {
        lv_chat = (XListView) findViewById(R.id.lv_chat);
        lv_chat.setXListViewListener(this);
        // Load-more is off, so older pages come only through pull-to-refresh, which calls
        // onRefresh.
        lv_chat.setPullLoadEnable(false);
        adapter = new ChatAdapter(this,datas);
        lv_chat.setAdapter(adapter);
        ed_chat_message = (EditText) findViewById(R.id.ed_chat_message);
        TextView tv_chat = (TextView) findViewById(R.id.tv_chat);
        tv_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    private void setUserId()
    {
        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token","");
        userHeard = share.getString("Avatar","");
    }
    /**
     * 打开拨号界面
     */
    private void ringUp() {
        if (phoneNumber!=null && !phoneNumber.equals("")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else {
            ToastHandler.longShowToast(this,"对不起，未获取到联系号码");
        }
    }

    private void obtainData() {
        // PageIndex and PageSize come from the fields, so repeated calls walk through successive
        // pages of 20.
        String requestUrl = "https://api.rental.example/api/Message/GetChatList?PageIndex="+PageIndex+"&PageSize="+PageSize+"&SortType=2&sendid="+receiverId;//获取聊天记录
        String timeStamp = TimeUtil.getTime();
        OKHttpUtil.getUserHttp(requestUrl,handler,1,timeStamp,""+userId,token);
    }

    /**
     * 发聊天消息
     */
    private void sendMessage() {
        String  Content = ed_chat_message.getText().toString().trim();//获取内容
        // The limit is checked after trimming: a message of only spaces has length 0 and is
        // rejected, and 101 characters are rejected too.
        if (Content.length()<1 || Content.length()>100){
            ToastHandler.longShowToast(this,"每次留言字数应在1—100子之间");
            return;
        }
        String requestUrl = "https://api.rental.example/api/Message/Send";//发送消息接口
        String timeStamp = TimeUtil.getTime();
        String requestBodyString  = "";
        JSONObject obj = new JSONObject();
        try {
            obj.put("SendId",userId);//发送人编号
            obj.put("ReceiveId",receiverId);//收件人编号
            obj.put("Content",Content);//内容
            requestBodyString = obj.toString();
        } catch (JSONException e) {
        }
        dialog.show();
        // what 2 marks this as a send, handled apart from history loads.
        OKHttpUtil.postUserHttp(requestUrl,requestBodyString,handler,2,timeStamp,userId,token);
    }


    @Override
    public void onRefresh() {
        // onLoad stops the refresh indicator at once, before the new page has arrived.
        onLoad();
        obtainData();
    }

    @Override
    public void onLoadMore() {
        onLoad();
    }

    private void onLoad() {
        lv_chat.stopRefresh();
        lv_chat.stopLoadMore();
        lv_chat.setRefreshTime("");
    }
    Gson gson ;
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only sends show the dialog, but every reply closes it if it is showing.
            if (dialog.isShowing()){
                dialog.dismiss();
            }
            int what = msg.what;
            switch (what){
                case 1://数据绑定
                    setData((String) msg.obj);
                    break;
                case 2://发消息
                    try {
                        JSONObject obj = new JSONObject((String) msg.obj);
                        if (obj.getBoolean("Success")){
                            // addData builds the new row from the input field's current text, not
                            // from the request body, then clears the field.
                            addData();
                        }
                    } catch (JSONException e) {
                    }
                    break;
            }

        }
    };

    private void setData(String content) {
        // Made lazily on the first history reply and reused after that.
        if(gson==null){
                gson = new Gson();
        }

        try {
            ChatMessageBean bean  = gson.fromJson(content,ChatMessageBean.class);
            List<ChatMessageBean.ChatMessageData> msgDatas = bean.Data;
            List<ChatMessageBean.ChatMessageData> chatDatas = new ArrayList<>();
            if (msgDatas!=null){
                        int len  = msgDatas.size();
                        // Walks the page from last to first, so a page delivered as [m3, m2, m1]
                        // is added as m1, m2, m3, with any label rows placed between them.
                        for (int i=len-1;i>-1;i--){
                            addListData(msgDatas.get(i),chatDatas);
                        }
                if (datas.size()>0){
                    // Puts the older page above the messages already on screen; when the list is
                    // empty this simply fills it.
                    datas.addAll(0,chatDatas);
                }else {
                    datas.addAll(chatDatas);
                }

                adapter.notifyDataSetChanged();
                PageIndex++;
                // A short page, such as 12 items when PageSize is 20, is taken as the last one,
                // and pull-to-refresh is turned off.
                if (len<PageSize){
                    lv_chat.setPullRefreshEnable(false);
                }
            }
        } catch (Exception e) {

        }

    }
    private void addListData(ChatMessageBean.ChatMessageData data,List<ChatMessageBean.ChatMessageData> msgData ){
        // Only times longer than 16 characters get a label. The first 16 characters set the
        // minute; for "yyyy-MM-dd HH:mm:ss" text that is "yyyy-MM-dd HH:mm", and substring(5)
        // shows "MM-dd HH:mm".
        if (data.CreateTime!=null && data.CreateTime.length()>16) {
            if (!timeString.equals(data.CreateTime.substring(0, 16))) {
                timeString = data.CreateTime.substring(0, 16);
                ChatMessageBean.ChatMessageData chatMessageData = new ChatMessageBean.ChatMessageData();
                // type tags the row for the adapter: 0 for a time label, 1 for the other party, 2
                // for the user's own message.
                chatMessageData.type = 0;
                chatMessageData.Content = timeString.substring(5);
                msgData.add(chatMessageData);
            }
        }
        // userId is a String from preferences, so SendId is turned into text for the check; a
        // match marks the row as the user's own and gives it the user's avatar.
        if (userId.equals(""+data.SendId)) {
            data.type = 2;
            data.Avatar = userHeard;
        }else {
            data.type = 1;
            data.Avatar = Avatar;
        }
        msgData.add(data);
    }
    /**
     * 更新时间戳和数据
     */
    private void addData() {
        System.currentTimeMillis();
        if (sDateFormat==null) {
            // Made once and reused; it gives the same pattern that addListData slices, so labels
            // from history and from sends look alike.
            sDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
        }
        String nowString = sDateFormat.format(new Date());
        // A label is added only when the current minute differs from the last label, so several
        // sends in one minute share one label.
        if (nowString!=null && !timeString.equals(nowString.substring(0, 16))){
            timeString = nowString.substring(0,16);
            ChatMessageBean.ChatMessageData chatMessageData = new ChatMessageBean.ChatMessageData();
            chatMessageData.type=0;
            chatMessageData.Content = timeString.substring(5);
            datas.add(chatMessageData);
        }
        String content = ed_chat_message.getText().toString().trim();
        ChatMessageBean.ChatMessageData data = new ChatMessageBean.ChatMessageData();
        data.type = 2;
        data.Avatar = userHeard;
        data.Content = content;
        datas.add(data);
        adapter.notifyDataSetChanged();
        // Moves the list to the end so the new message is in view.
        lv_chat.setSelection(datas.size());
        ed_chat_message.setText("");
    }
}
