/*
 * Runs the phone registration screen, which sends SMS verification codes and submits new accounts.
 * Clicks on the code button and the register button each validate the fields and post a JSON
 * request through OKHttpUtil, with the reply coming back to the Handler as message 1 (code sent)
 * or 2 (registration). A successful registration saves the account fields to the "user_config"
 * preferences, sets a result and closes the screen. While the activity lives, an EventBus
 * subscription and the started TimeService drive the code button's countdown text and
 * clickability.
 */
package quasabex.yixu.com.yizugong.activity;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.ImageButton;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.LoginBean;
import quasabex.yixu.com.yizugong.event.TimeClientEvent;
import quasabex.yixu.com.yizugong.event.TimeEvent;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.service.TimeService;
import quasabex.yixu.com.yizugong.utility.LogUtil;
import quasabex.yixu.com.yizugong.utility.MD5;
import quasabex.yixu.com.yizugong.utility.MatchUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;

import com.google.gson.Gson;
import com.ypy.eventbus.EventBus;

import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisteredActiviry extends BaseActivity implements View.OnClickListener {

	/**
	 * Shown only while the registration request runs; the handler dismisses it when any reply
	 * arrives.
	 */
	private ProgressDialog progressDialog;
	EditText et_resitered_phone, et_verification_code, et_resitered_password;
	CheckBox check_resitered;
	Button bt_gain_code;
	/**
	 * Filled by resiteredEvent and read later by the handler when the account is saved;
	 * userPassword holds the MD5 digest of the typed password, not the plain text.
	 */
	String userName, userPassword;

	/**
	 * Inner handler that receives OKHttpUtil replies on the main thread; msg.what is the request
	 * id passed to postHttp and msg.obj is the response text.
	 */
	@SuppressLint("HandlerLeak")
	Handler handle = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is not shown for the code request, so isShowing guards the dismiss for
			// message 1.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			int type = msg.what;
			switch (type) {
			// Reply to the SMS send request is only logged; the button countdown is driven by the
			// EventBus events, not by this reply.
			case 1:
				String text = msg.obj.toString();
				LogUtil.LogI(text);
				break;
			case 2:
				String content = msg.obj.toString();
				Gson gson = new Gson();
				LoginBean loginBean = gson.fromJson(content, LoginBean.class);
				if (loginBean != null) {
					// Only a successful registration stores the session and finishes; on failure
					// the screen stays open for correction.
					if (loginBean.isSuccess()) {
						LoginBean.LoginData data = loginBean.getData();
						SharedPreferences share = getSharedPreferences(
								"user_config", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = share.edit();
						// Id is turned into a string because every value in this preferences file
						// is written with putString.
						edit.putString("UserId", data.Id + "");
						edit.putString("UserType", data.UserType);
						edit.putString("Username", userName);
						edit.putString("UserPassword", userPassword);
						edit.putString("Nickname", data.Nickname);
						edit.putString("Token", data.Token);
						edit.putString("Avatar", data.Avatar);
						// commit writes synchronously, so the saved session is on disk before the
						// caller resumes after finish.
						edit.commit();
						Intent intent = getIntent();
						// Returns REGISTERE_CODE with the launching intent so the caller can tell
						// that registration completed.
						RegisteredActiviry.this.setResult(MyIntegerConfig.REGISTERE_CODE, intent);
						RegisteredActiviry.this.finish();
					}
					// Runs on both success and failure, showing whatever message the server
					// returned.
					ToastHandler.shortShowToast(RegisteredActiviry.this,
							loginBean.getMessage());
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so countdown events reach this activity
		// only while it exists.
		EventBus.getDefault().register(this);
		Intent intent = new Intent(this, TimeService.class);
		startService(intent);
		setContentView(R.layout.activity_registered);
		initView();
		// Created after initView, but clicks can only arrive after onCreate returns, so the
		// handler always sees a dialog.
		progressDialog = new ProgressDialog(this);
	}

	private void initView() {
		et_resitered_phone = (EditText) findViewById(R.id.et_resitered_phone);
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		et_resitered_password = (EditText) findViewById(R.id.et_resitered_password);
		check_resitered = (CheckBox) findViewById(R.id.check_resitered);
		// The agreement box starts checked; resiteredEvent refuses to submit if the user clears
		// it.
		check_resitered.setChecked(true);
		bt_gain_code = (Button) findViewById(R.id.bt_gain_code);
		Button bt_registered = (Button) findViewById(R.id.bt_registered);
		ImageButton ib_resitered_return = (ImageButton) findViewById(R.id.ib_resitered_return);
		ib_resitered_return.setOnClickListener(this);
		bt_gain_code.setOnClickListener(this);
		bt_registered.setOnClickListener(this);
	}

	// 监听事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_gain_code:// 获取验证码事件
			sendCode();
			break;
		case R.id.ib_resitered_return:
			finish();
			break;
		case R.id.bt_registered:
			resiteredEvent();
			break;
		default:
			break;
		}
	}

	// 发送验证码
	private void sendCode() {
		String phone = et_resitered_phone.getText().toString().trim();
		if (phone == null || phone.equals("")) {
			ToastHandler.shortShowToast(this, "手机号码不能为空");
			return;
		}
		if (!MatchUtil.matchPhone(phone)) {
			ToastHandler.shortShowToast(this, "手机号码输入有误，请重新输入");
			return;
		}
		// Disabled before the request so repeated taps cannot send several codes; it is re-enabled
		// only by a TimeClientEvent whose type is not 1.
		bt_gain_code.setClickable(false);
		String time = TimeUtil.getTime();
		String uri = "https://api.rental.example/api/SMS/Send";
		String body = "";
		JSONObject object = new JSONObject();
		try {
			object.put("Mobile", phone);
			object.put("CodeType", 1);
			// If building the JSON fails, body stays empty and the request is still posted.
			body = object.toString();
		} catch (Exception e) {
		}
		// Request id 1 routes the reply to the logging branch of the handler.
		OKHttpUtil.postHttp(uri, body, handle, 1, time);
		// Posts a TimeEvent with 90000L and 1000L; the resulting TimeClientEvent updates reach
		// onEventMainThread.
		EventBus.getDefault().post(new TimeEvent(1, 90000L, 1000L));
	}

	// 注册事件
	private void resiteredEvent() {
		// Checks run in this order and stop at the first failure: agreement, empty phone, phone
		// format, empty code, password length.
		if (!check_resitered.isChecked()) {
			ToastHandler.shortShowToast(this, "请阅读并勾选安居通用户协议");
			return;
		}
		userName = et_resitered_phone.getText().toString().trim();
		String code = et_verification_code.getText().toString().trim();
		String password = et_resitered_password.getText().toString().trim();
		if (userName == null || userName.equals("")) {
			ToastHandler.shortShowToast(this, "手机号码不能为空");
			return;
		}
		if (!MatchUtil.matchPhone(userName)) {
			ToastHandler.shortShowToast(this, "手机号码输入有误，请重新输入");
			return;
		}
		if (code == null || code.equals("")) {
			ToastHandler.shortShowToast(this, "验证码不能为空");
			return;
		}
		// Any return value of 0 or more is treated as a length error, so only -1 lets registration
		// continue.
		if (MatchUtil.machPassword(password) > -1) {// 返回-1为长度合法
			ToastHandler.shortShowToast(this, "请输入6-16位字符密码");
			return;
		}
		SharedPreferences share = getSharedPreferences("user_config",
				Context.MODE_PRIVATE);
		// City id comes from the saved preferences and falls back to 0 when none was stored.
		int cityId = share.getInt("code", 0);
		// The password is hashed before it is sent, and the same digest is what later gets stored
		// in preferences.
		userPassword = MD5.md5(password);
		String time = System.currentTimeMillis() + "";
		String uri = "https://api.rental.example/api/User/Register";
		String body = "";
		JSONObject object = new JSONObject();
		try {
			object.put("Mobile", userName);
			object.put("Password", userPassword);
			object.put("Code", code);
			object.put("CityId", cityId);
			body = object.toString();
		} catch (Exception e) {
		}
		progressDialog.show();
		// Request id 2 routes the reply to the branch that parses a LoginBean.
		OKHttpUtil.postHttp(uri, body, handle, 2, time);
	}

	/**
	 * EventBus calls methods with this name on the main thread, so the button can be changed
	 * directly. Type 1 shows the remaining count, for example time 45 gives "45S", and keeps the
	 * button disabled; any other type restores the "验证码" label and re-enables it.
	 */
	public void onEventMainThread(TimeClientEvent event) {
		int type = event.getType();
		// Guards against events that arrive before initView has found the button.
		if (bt_gain_code != null) {
			if (type == 1) {
				int time = event.getTime();
				bt_gain_code.setText(time + "S");
				bt_gain_code.setClickable(false);
			} else {
				bt_gain_code.setText("验证码");
				bt_gain_code.setClickable(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
