/*
 * Lets the user pick a viewing date and time for a house and books it with the agent. initView
 * reads the HouseId and AgentId extras. Tapping the time field opens a popup with date and time
 * wheels, whose listeners keep selectDate, selectTime and the selected day, hour and minute up to
 * date. Confirming rejects a time earlier than the stored current values on the same day of the
 * month, and otherwise writes the combined string into the time field. The book button needs that
 * field to be non-empty; appointment then posts it, and the handler shows the outcome and closes
 * the screen.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.LogUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;
import quasabex.yixu.com.yizugong.wheel.DatePicker;
import quasabex.yixu.com.yizugong.wheel.TimePicker;
import quasabex.yixu.com.yizugong.wheel.WheelView;

import java.util.Calendar;

import org.json.JSONObject;

public class AppointmentActivity extends BaseActivity implements View.OnClickListener {
    TextView tv_appointment_time;
    ProgressDialog progressDialog;
    private PopupWindow pw;
    /**
     * Captured once in initView, so the "current" day, hour and minute used by the popup are those
     * of when the screen opened.
     */
    private Calendar calendar;
    RelativeLayout rl_appointment;
    /**
     * Reset from calendar each time the popup opens; the OK handler compares the selected values
     * against these.
     */
    private int currentDay, currentMinute, currentHour;
    private int selectDay;
    private int selectMinute;
    private int selectHour;
    /**
     * The date part ends in a space, so selectDate + selectTime gives the form yyyy-MM-dd
     * HH:mm:ss.
     */
    private String selectDate, selectTime;
    int houseId, agentId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);
        initTitle();
        initView();
    }

    private void initTitle() {
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("预约");
    }

    private void initView() {
        progressDialog = new ProgressDialog(this);
        tv_appointment_time = (TextView) findViewById(R.id.tv_appointment_time);
        tv_appointment_time.setOnClickListener(this);
        Button bt_appointment = (Button) findViewById(R.id.bt_appointment);
        bt_appointment.setOnClickListener(this);
        calendar = Calendar.getInstance();
        rl_appointment = (RelativeLayout) findViewById(R.id.rl_appointment);
        Intent intent = getIntent();
        houseId = intent.getIntExtra("HouseId", 0);
        agentId = intent.getIntExtra("AgentId", 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_appointment_time:
                showPopupWindow();
                break;
            case R.id.bt_appointment:
                // An empty field means no time was confirmed, since only the popup's OK handler
                // writes to it.
                if(!tv_appointment_time.getText().toString().equals("")){
                    appointment();
                }else{
                    ToastHandler.shortShowToast(this, "请选择时间");
                    return;
                }

                break;
        }
    }

    //日期的监听
    DatePicker.OnChangeListener dp_onchanghelistener = new DatePicker.OnChangeListener() {
        @Override
        public void onChange(int year, int month, int day, int day_of_week) {
            // Only the day of the month is kept for the past-time check; year and month go only
            // into the string.
            selectDay = day;
            // Zero-pads month and day to two digits: for example, month 3 and day 7 give -03-07
            // followed by a space.
            selectDate = new StringBuilder().append(year).append("-").
                    append(month < 10 ? "0" + month : month).append("-").
                    append(day < 10 ? "0" + day : day).append(" ").toString();
        }
    };

    //时间的监听
    TimePicker.OnChangeListener tp_onchanghelistener = new TimePicker.OnChangeListener() {
        @Override
        public void onChange(int hour, int minute) {
            // Zero-pads both parts and fixes the seconds at 00: for example, hour 9 and minute 5
            // give 09:05:00.
            selectTime = new StringBuilder().append(hour < 10 ? "0" + hour : hour).
                    append(":").append(minute < 10 ? "0" + minute : minute).append(":").append("00").toString();
            selectHour = hour;
            selectMinute = minute;
        }
    };

    /***显示时间选择pop*/
    private void showPopupWindow() {

        View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_select_time, null);


        // Sets both the current and the selected values to the calendar's time, so confirming
        // without moving a wheel yields that time and passes the check.
        selectDay = currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        selectMinute = currentMinute = calendar.get(Calendar.MINUTE);
        selectHour = currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        // Calendar.MONTH counts from 0, hence the +1.
        int m = calendar.get(Calendar.MONTH) + 1;
        selectDate = new StringBuilder().append(calendar.get(Calendar.YEAR)).append("-").
                append(m < 10 ? "0" + m : m).append("-").
                append(selectDay < 10 ? "0" + selectDay : selectDay).append(" ").toString();

        selectTime = new StringBuilder().append(selectHour < 10 ? "0" + selectHour : selectHour).
                append(":").append(currentMinute < 10 ? "0" + currentMinute : currentMinute).append(":").append("00").toString();
        LogUtil.LogI("selectHour" + selectTime);
        DatePicker dp_test = (DatePicker) view.findViewById(R.id.dp_test);
        WheelView newDays = (WheelView) view.findViewById(R.id.newDays);
        dp_test.init(newDays);

        TimePicker tp_test = (TimePicker) view.findViewById(R.id.tp_test);
        WheelView hours = (WheelView) view.findViewById(R.id.hours);
        WheelView mins = (WheelView) view.findViewById(R.id.mins);
        tp_test.init(hours, mins);

        final TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        dp_test.setOnChangeListener(dp_onchanghelistener);
        tp_test.setOnChangeListener(tp_onchanghelistener);

        // The last argument makes the popup focusable; it spans the full width and wraps its
        // height.
        pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.showAtLocation(rl_appointment, Gravity.NO_GRAVITY,
                0, Gravity.END);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The past-time check applies only when the chosen day of the month equals the
                // stored one. For example, with a stored time of 14:30, picking 14:20 on that day
                // is refused, while 13:00 on any other day is accepted. A refusal leaves the popup
                // open.
                if(selectDay == currentDay){
                    if(selectHour < currentHour){
                        Toast.makeText(getApplicationContext(),
                                "不能选择过去的时间\n        请重新选择", Toast.LENGTH_SHORT).show();
                        return;
                    }else if(selectHour == currentHour){
                        if(selectMinute < currentMinute){
                            Toast.makeText(getApplicationContext(),
                                    "不能选择过去的时间\n        请重新选择", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                // This text is what appointment later sends as SeeTime.
                tv_appointment_time.setText(selectDate + selectTime);
                pw.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
    }

    private void appointment(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("HouseId", houseId);
            obj.put("AgentId", agentId);
            // SeeTime is read back from the text field, not from selectDate and selectTime.
            obj.put("SeeTime", tv_appointment_time.getText().toString());
        } catch (Exception e) {
            return;
        }
        String json = obj.toString();
        String time = "" + System.currentTimeMillis();
        String url = "https://api.rental-service.example/api/HouseSee/Add";
        int what = 1;
        progressDialog.show();
        // Credentials are read only at send time; missing keys become empty strings, and the
        // request is still sent.
        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        String userId = share.getString("UserId", "");
        String token = share.getString("Token", "");
        LogUtil.LogI(json);
        // Message code 1 routes the reply to the only branch of handler.
        OKHttpUtil.postUserHttp(url, json, handler, what, time, userId, token);

    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            String content = (String) msg.obj;
            int what = msg.what;
            switch (what){
                case 1:
                    try{
                        JSONObject json = new JSONObject(content);
                        // Both outcomes show a toast and close the screen: success with fixed
                        // text, failure with the server's Message field. Content that fails to
                        // parse leaves the screen open with no message.
                        if(json.getBoolean("Success")){
                            ToastHandler.longShowToast(AppointmentActivity.this, "预约成功");
                            finish();
                        }else{

                            ToastHandler.longShowToast(AppointmentActivity.this, json.getString("Message") + "");
                            finish();
                        }
                    }catch (Exception e){

                    }
                    break;
            }

        }
    };
}
