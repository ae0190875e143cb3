/*
 * Shows one message passed in by its caller and, unless the caller marks it read, tells the server
 * it has been read. onCreate reads the id, name, content and time from the intent and fills the
 * title and three text views. It then loads the user id and token from the user_config preferences
 * before confirmMessage posts, since the request carries them. The reply is routed to the handler
 * with what code 1.
 */
package quasabex.yixu.com.yizugong.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;

/**
 * 消息详情
 */
public class MessageDetailsActivity extends BaseActivity {
    /**
     * Filled from user_config in onCreate; must be set before confirmMessage runs.
     */
    String userId="";
    String token="";
    /**
     * Target for the confirm reply, posted with what code 1.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);

        Intent intent=getIntent();
        int id=intent.getIntExtra("Id",0);
        String name=intent.getStringExtra("NAME");
        String content=intent.getStringExtra("Type");
        String time=intent.getStringExtra("Time");
        // Defaults to false, so a missing "State" extra counts as unread and the confirm request
        // is sent.
        boolean Read=intent.getBooleanExtra("State",false);

        initTitle();
        initView(name,content,time);
        // Read after initView but before confirmMessage, which sends these values.
        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");

        if(!Read){
            confirmMessage(id);
        }

    }

    private void initTitle() {
        View view=findViewById(R.id.title_message);
        ImageButton image_return = (ImageButton) view.findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDetailsActivity.this.finish();
            }
        });

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("消息详情");
    }

    private void initView(String name,String content,String time) {
        String strTime="";
        // substring(5, 16) skips five characters and keeps eleven; for text laid out as yyyy-MM-dd
        // HH:mm:ss this leaves MM-dd HH:mm. Null or strings of 17 characters or fewer show
        // nothing.
        if(time!=null&&time.length()>17){
           strTime=time.substring(5, 16);
        }
        TextView tv_time= (TextView) findViewById(R.id.tv_time);
        tv_time.setText(strTime);

        TextView tv_message_name= (TextView) findViewById(R.id.tv_message_name);
        // Prefixing "" turns a null extra into the text "null" instead of throwing.
        tv_message_name.setText(""+name);

        TextView tv_mesage_content= (TextView) findViewById(R.id.tv_mesage_content);
        tv_mesage_content.setText(""+content);
    }

    private void confirmMessage(int id) {
        // The message id travels in the query string; the body is empty.
        String url = "https://api.rental-service.example/api/Message/Confirm?id="+id;
        int what=1;
        String time = TimeUtil.getTime();
        OKHttpUtil.postUserHttp(url,"",handler,what,time,userId,token);
    }
}
