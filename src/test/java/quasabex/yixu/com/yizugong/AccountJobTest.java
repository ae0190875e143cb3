/*
 * Drives the account screens under Robolectric against the backend that AppTest starts for each
 * test. The tests check toasts, result codes, the user_config preferences and the backend's
 * tables. Each test builds the activities a real start would create, usually from the Intent that
 * the previous screen started. It hands results back with receiveResult so that the caller's
 * onActivityResult runs. Replies are awaited through AppTest's click and settle. smsCode reads a
 * code the backend recorded, and logIn fills in and submits the login form.
 */
package quasabex.yixu.com.yizugong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;
import quasabex.yixu.com.yizugong.activity.ChangePasswordActivity;
import quasabex.yixu.com.yizugong.activity.ChangeUserNameActivity;
import quasabex.yixu.com.yizugong.activity.ForgetPasswordActivity;
import quasabex.yixu.com.yizugong.activity.HomeActivity;
import quasabex.yixu.com.yizugong.activity.LoginActivity;
import quasabex.yixu.com.yizugong.activity.RegisteredActiviry;
import quasabex.yixu.com.yizugong.activity.SettingActivity;
import quasabex.yixu.com.yizugong.activity.UserInformationActivity;
import quasabex.yixu.com.yizugong.service.TimeService;

/**
 * Issue 8: register, log in / out, forgotten password, change password, profile.
 */
public class AccountJobTest extends AppTest {

    /** The code that the backend sent to phone for codeType. */
    private String smsCode(String phone, int codeType) {
        // Rows are scanned in table order and the first match wins; null comes back when no code
        // was recorded for that phone and type.
        for (JsonElement e : backend.table("smsCodes")) {
            // Phone and CodeType must both match. Registration reads type 1 and the
            // forgotten-password flow reads type 2, so a code from one flow is never used by the
            // other.
            if (Backend.str(e.getAsJsonObject(), "Phone").equals(phone) && Backend.num(e.getAsJsonObject(), "CodeType") == codeType) {
                return Backend.str(e.getAsJsonObject(), "Code");
            }
        }
        return null;
    }

    /** Logs in on LoginActivity with phone and password; returns its controller. */
    private static ActivityController<LoginActivity> logIn(String phone, String password) {
        // setup() runs create, start and resume, so the form's views exist before typing.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        type(login.get(), R.id.et_user_name, phone);
        type(login.get(), R.id.et_user_password, password);
        // click settles, so the login reply has already been handled when this returns and callers
        // can check the toast or result code straight away.
        click(login.get(), R.id.bt_login);
        return login;
    }

    @Test
    public void registerWithSmsCode() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        click(login.get(), R.id.bt_login_register);
        // The register screen is started for a result; its Intent is kept so the result can later
        // be handed back under the same request.
        Intent toRegister = shadowOf(login.get()).getNextStartedActivityForResult().intent;
        // A TimeService is created alongside the register screen and destroyed at the end of the
        // test together with the screens.
        ServiceController<TimeService> timer = Robolectric.buildService(TimeService.class).create();
        ActivityController<RegisteredActiviry> register = Robolectric.buildActivity(RegisteredActiviry.class, toRegister).setup();
        RegisteredActiviry r = register.get();
        Button send = (Button) r.findViewById(R.id.bt_gain_code);

        type(r, R.id.et_resitered_phone, "13900000009");
        click(r, R.id.bt_gain_code);
        // The code can be read straight after the click because click waited for the request to
        // finish.
        String code = smsCode("13900000009", 1);
        // While the countdown runs, the button label ends in S and the button cannot be clicked.
        assertTrue(send.getText().toString().endsWith("S"));
        assertFalse(send.isClickable());
        // Advancing the main looper's clock by 91 seconds runs the countdown out; afterwards the
        // button must read 验证码 and be clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertEquals("验证码", send.getText().toString());
        assertTrue(send.isClickable());

        // Picks a wrong code that can never equal the sent one: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(r, R.id.et_verification_code, code.equals("000000") ? "111111" : "000000");
        type(r, R.id.et_resitered_password, "abc123");
        click(r, R.id.bt_registered);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A refused code leaves the register screen open, so the same form can be retried below.
        assertFalse(r.isFinishing());

        type(r, R.id.et_verification_code, code);
        click(r, R.id.bt_registered);
        assertTrue(r.isFinishing());
        assertEquals(100012, shadowOf(r).getResultCode());
        // The UserId pref selects the new user's row in the backend. The default "0" makes the
        // lookup use Id 0 if nothing was saved.
        JsonObject user = backend.find("users", "Id", Integer.parseInt(prefs().getString("UserId", "0")));
        assertEquals("13900000009", Backend.str(user, "Phone"));
        // The saved Token must be the one the backend holds for that user.
        assertEquals(Backend.str(user, "Token"), prefs().getString("Token", ""));
        assertEquals("13900000009", prefs().getString("Username", ""));

        // Handing 100012 back to LoginActivity must make it finish with 1001, the same code a
        // direct login gives below.
        shadowOf(login.get()).receiveResult(toRegister, 100012, shadowOf(r).getResultIntent());
        assertEquals(1001, shadowOf(login.get()).getResultCode());
        assertTrue(login.get().isFinishing());
        register.destroy();
        timer.destroy();
        login.destroy();
    }

    @Test
    public void logInWithPhoneAndPassword() {
        // User 2 logs in with 123456; the screen finishes with 1001 and writes UserId, UserType,
        // Token and Username.
        ActivityController<LoginActivity> login = logIn("13800000002", "123456");
        assertEquals(1001, shadowOf(login.get()).getResultCode());
        assertTrue(login.get().isFinishing());
        assertEquals("2", prefs().getString("UserId", ""));
        assertEquals("2", prefs().getString("UserType", ""));
        // The Token pref must hold exactly this string for user 2.
        assertEquals("c81e728d9d4c2f636f067f89cc14862c", prefs().getString("Token", ""));
        assertEquals("13800000002", prefs().getString("Username", ""));
        login.destroy();
    }

    @Test
    public void logInRefusals() {
        // Each row holds a phone, a password and the expected toast. The rows cover an empty
        // phone, a 7-digit phone, a 3-character password (under 6) and a wrong password for a real
        // user.
        String[][] tries = {{"", "123456", "手机号码不能为空"}, {"1380000", "123456", "手机号码输入有误，请重新输入"},
                {"13800000002", "123", "密码长度为6-16"}, {"13800000002", "654321", "手机号码或密码错误"}};
        for (String[] t : tries) {
            ActivityController<LoginActivity> login = logIn(t[0], t[1]);
            assertEquals(t[2], ShadowToast.getTextOfLatestToast());
            // No refusal finishes the login screen.
            assertFalse(login.get().isFinishing());
            login.destroy();
        }
        // None of the four attempts writes UserId, so the default "" comes back.
        assertEquals("", prefs().getString("UserId", ""));
    }

    @Test
    public void forgottenPassword() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        click(login.get(), R.id.tv_seek_password);
        // next asserts that the started Intent names ForgetPasswordActivity.
        Intent toForget = next(login.get(), ForgetPasswordActivity.class);
        ServiceController<TimeService> timer = Robolectric.buildService(TimeService.class).create();
        ActivityController<ForgetPasswordActivity> forget = Robolectric.buildActivity(ForgetPasswordActivity.class, toForget).setup();
        ForgetPasswordActivity f = forget.get();
        type(f, R.id.et_user_name, "13800000001");
        click(f, R.id.bt_gain_code);
        // The forgotten-password flow reads the type 2 code that the gain-code click just
        // recorded.
        type(f, R.id.et_verification_code, smsCode("13800000001", 2));
        type(f, R.id.et_new_password, "newpass1");
        click(f, R.id.bt_change_complete);
        assertTrue(f.isFinishing());
        forget.destroy();
        timer.destroy();
        login.destroy();

        // Logging in with the old password is refused and the new one succeeds, which shows that
        // the backend's password really changed.
        ActivityController<LoginActivity> old = logIn("13800000001", "123456");
        assertEquals("手机号码或密码错误", ShadowToast.getTextOfLatestToast());
        old.destroy();
        ActivityController<LoginActivity> fresh = logIn("13800000001", "newpass1");
        assertEquals(1001, shadowOf(fresh.get()).getResultCode());
        fresh.destroy();
    }

    @Test
    public void logOutFromSettings() {
        // login(1) writes UserId and Token straight into prefs without going through
        // LoginActivity.
        login(1);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // mineTab settles, clicks radio_mine and returns the MineFragment's view.
        View mine = mineTab(home.get());
        assertEquals("张伟", text(mine, R.id.tv_user_name));
        mine.findViewById(R.id.iv_setting).performClick();
        Intent toSetting = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class, toSetting).setup();
        click(setting.get(), R.id.btn_exit_login);
        assertEquals(1007, shadowOf(setting.get()).getResultCode());
        // The default "x" is returned only when a key is absent, so this passes only if logout
        // stores empty strings rather than removing the keys.
        assertEquals("", prefs().getString("UserId", "x"));
        assertEquals("", prefs().getString("Token", "x"));

        // After 1007 reaches HomeActivity, the Mine info block must be hidden and LoginActivity
        // started with the 请先登录 toast.
        shadowOf(home.get()).receiveResult(toSetting, 1007, shadowOf(setting.get()).getResultIntent());
        settle();
        assertEquals(View.GONE, mine.findViewById(R.id.rl_mine_info).getVisibility());
        next(home.get(), LoginActivity.class);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        setting.destroy();
        home.destroy();
    }

    @Test
    public void returningFromRechargeKeepsMineTabLoggedIn() {
        login(1);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        View mine = mineTab(home.get());
        mine.findViewById(R.id.bt_recharge).performClick();
        Intent toRecharge = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        // The recharge result 100020 is returned with the request Intent as its data. The Mine tab
        // must still show the user and hide the refresh link.
        shadowOf(home.get()).receiveResult(toRecharge, 100020, toRecharge);
        settle();
        assertEquals(View.GONE, mine.findViewById(R.id.tv_mine_refresh).getVisibility());
        assertEquals("张伟", text(mine, R.id.tv_user_name));
        home.destroy();
    }

    @Test
    public void mineTabOffersARefreshWhenTheProfileFailsWithoutAnErrorCode() {
        login(1);
        // The failing route must be installed before HomeActivity is built, so the very first
        // profile load gets Success false with a null Error.
        failWithoutErrorCode("api/User/Get");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        View mine = mineTab(home.get());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_mine_refresh).getVisibility());
        home.destroy();
    }

    @Test
    public void nameSavedAfterLoggingInAgain() {
        login(1);
        // Replacing the backend's Token for user 1 makes the token saved in prefs stale, so the
        // next save is refused as expired.
        backend.find("users", "Id", 1).addProperty("Token", "expired");
        ActivityController<ChangeUserNameActivity> name = Robolectric.buildActivity(ChangeUserNameActivity.class).setup();
        type(name.get(), R.id.ed_user_name, "李雷");
        click(name.get(), R.id.btn_right);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult forLogin = shadowOf(name.get()).getNextStartedActivityForResult();
        // A plain startActivity is recorded with request code -1, so a code of 0 or more shows
        // that login was started for a result.
        assertTrue("login is started for its result", forLogin.requestCode >= 0);
        Intent toLogin = forLogin.intent;
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
        // The password is typed before the phone; the order does not matter because only the click
        // submits the form.
        type(login.get(), R.id.et_user_password, "123456");
        type(login.get(), R.id.et_user_name, "13800000001");
        click(login.get(), R.id.bt_login);
        // Handing 1001 back to the name screen lets the second save go through: the result is 2000
        // and the backend's Realname changes.
        shadowOf(name.get()).receiveResult(toLogin, 1001, shadowOf(login.get()).getResultIntent());
        click(name.get(), R.id.btn_right);
        assertEquals(2000, shadowOf(name.get()).getResultCode());
        assertEquals("李雷", Backend.str(backend.find("users", "Id", 1), "Realname"));
        login.destroy();
        name.destroy();
    }

    @Test
    public void changePassword() {
        login(1);
        ActivityController<UserInformationActivity> info = Robolectric.buildActivity(UserInformationActivity.class).setup();
        click(info.get(), R.id.rl_user_change_password);
        Intent toChange = shadowOf(info.get()).getNextStartedActivityForResult().intent;
        ActivityController<ChangePasswordActivity> change = Robolectric.buildActivity(ChangePasswordActivity.class, toChange).setup();
        ChangePasswordActivity c = change.get();
        // 654321 is not user 1's current password (123456, as used at 417), so the change is
        // refused with 当前密码错误.
        type(c, R.id.ed_current_password, "654321");
        type(c, R.id.ed_new_password, "abc12345");
        type(c, R.id.ed_confirm_password, "abc12345");
        click(c, R.id.bt_confirm_change);
        assertEquals("当前密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());

        type(c, R.id.ed_current_password, "123456");
        click(c, R.id.bt_confirm_change);
        // A successful change ends with 100, empties the Token pref (the "x" default again proves
        // an empty value was written) and stores Backend.md5 of the new password.
        assertEquals(100, shadowOf(c).getResultCode());
        assertEquals("", prefs().getString("Token", "x"));
        assertEquals(Backend.md5("abc12345"), Backend.str(backend.find("users", "Id", 1), "Password"));

        shadowOf(info.get()).receiveResult(toChange, 100, shadowOf(c).getResultIntent());
        // Receiving 100 makes UserInformationActivity start LoginActivity for a result.
        assertEquals(LoginActivity.class.getName(), shadowOf(info.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
        change.destroy();
        info.destroy();
    }

    @Test
    public void editProfileFromMineTab() {
        login(1);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        View mine = mineTab(home.get());
        assertEquals("张伟", text(mine, R.id.tv_user_name));
        assertEquals("积分： 120", text(mine, R.id.tv_user_integral));
        assertEquals("3", text(mine, R.id.tv_message_num));
        mine.findViewById(R.id.bt_account_manage).performClick();
        Intent toInfo = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        ActivityController<UserInformationActivity> info = Robolectric.buildActivity(UserInformationActivity.class, toInfo).setup();
        UserInformationActivity u = info.get();
        // The birthday is shown as yyyy-MM-dd.
        assertEquals("1988-05-12", text(u, R.id.tv_user_birthday));

        // 姓名：只收中文
        click(u, R.id.tv_user_name);
        Intent toName = shadowOf(u).getNextStartedActivityForResult().intent;
        ActivityController<ChangeUserNameActivity> name = Robolectric.buildActivity(ChangeUserNameActivity.class, toName).setup();
        // A Latin name is refused; the Chinese name 李雷 is accepted and returned with 2000.
        type(name.get(), R.id.ed_user_name, "Tom");
        click(name.get(), R.id.btn_right);
        assertEquals("请输入正确的姓名", ShadowToast.getTextOfLatestToast());
        type(name.get(), R.id.ed_user_name, "李雷");
        click(name.get(), R.id.btn_right);
        assertEquals(2000, shadowOf(name.get()).getResultCode());
        shadowOf(u).receiveResult(toName, 2000, shadowOf(name.get()).getResultIntent());
        assertEquals("李雷", text(u, R.id.tv_user_name));

        // 生日、性别
        click(u, R.id.tv_user_birthday);
        View date = latestPopup().getContentView();
        ((DatePicker) date.findViewById(R.id.date_picker)).updateDate(1990, 4, 7);
        date.findViewById(R.id.bt_determine).performClick();
        settle();
        click(u, R.id.tv_user_gender);
        View sex = latestPopup().getContentView();
        ((RadioGroup) sex.findViewById(R.id.radio_switch)).check(1);
        settle();
        assertEquals("女", text(u, R.id.tv_user_gender));

        // 城市
        click(u, R.id.tv_user_city);
        Intent toCity = shadowOf(u).getNextStartedActivityForResult().intent;
        // Returns 1002 with city code 330 and the city name. After settle, the profile is saved
        // and 保存成功 is toasted.
        shadowOf(u).receiveResult(toCity, 1002, new Intent().putExtra("code", 330).putExtra("city", "杭州市"));
        settle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // All four edits (name, birthday, gender, city) must be in user 1's backend row.
        JsonObject user = backend.find("users", "Id", 1);
        assertEquals("李雷", Backend.str(user, "Realname"));
        assertEquals("19900507", Backend.str(user, "Birthday"));
        assertEquals(2, Backend.num(user, "Gender"));
        assertEquals(330, Backend.num(user, "CityCode"));

        click(u, R.id.image_return);
        // Leaving the profile screen ends it with 1006. Feeding that to HomeActivity refreshes the
        // Mine tab's name.
        assertEquals(1006, shadowOf(u).getResultCode());
        shadowOf(home.get()).receiveResult(toInfo, 1006, shadowOf(u).getResultIntent());
        settle();
        assertEquals("李雷", text(mine, R.id.tv_user_name));
        name.destroy();
        info.destroy();
        home.destroy();
    }

    @Test
    public void avatarUploadFailureClosesItsDialogAndSaysSo() throws Exception {
        login(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<UserInformationActivity> info = Robolectric.buildActivity(UserInformationActivity.class).setup();
        UserInformationActivity u = info.get();
        // The backend is stopped before the upload, so the avatar request cannot connect.
        backend.stop();
        click(u, R.id.tv_user_image);
        latestPopup().getContentView().findViewById(R.id.tv_choose_photo).performClick();
        // The first result answers the gallery pick; the second answers the crop with a 20×20
        // bitmap.
        shadowOf(u).receiveResult(shadowOf(u).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/1")));
        shadowOf(u).receiveResult(shadowOf(u).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        // The upload runs on its own thread. awaitDialogClosed polls up to 500 times at 20 ms
        // (about 10 s) and then settles.
        awaitDialogClosed();
        assertFalse(latestDialog().isShowing());
        assertEquals("无网络信号，请检查网络连接", ShadowToast.getTextOfLatestToast());
        info.destroy();
    }

    @Test
    public void birthdayPickerOpensOnThePickedDay() {
        login(1);
        // start records the controller, so AppTest closes this screen after the test.
        UserInformationActivity u = start(UserInformationActivity.class);
        click(u, R.id.tv_user_birthday);
        View date = latestPopup().getContentView();
        ((DatePicker) date.findViewById(R.id.date_picker)).updateDate(1990, 11, 5);
        date.findViewById(R.id.bt_determine).performClick();
        settle();
        assertEquals("1990-12-5", text(u, R.id.tv_user_birthday));
        click(u, R.id.tv_user_birthday);
        DatePicker picker = (DatePicker) latestPopup().getContentView().findViewById(R.id.date_picker);
        // Reopening the picker must preselect the saved date, again with the month counted from 0.
        assertEquals(1990, picker.getYear());
        assertEquals(11, picker.getMonth());
        assertEquals(5, picker.getDayOfMonth());
    }

    @Test
    public void changeAvatar() throws Exception {
        login(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<UserInformationActivity> info = Robolectric.buildActivity(UserInformationActivity.class).setup();
        UserInformationActivity u = info.get();
        click(u, R.id.tv_user_image);
        latestPopup().getContentView().findViewById(R.id.tv_choose_photo).performClick();
        Intent pick = shadowOf(u).getNextStartedActivityForResult().intent;
        shadowOf(u).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(u).getNextStartedActivityForResult().intent;
        // Picking an image from the gallery makes the screen ask for a crop with this action.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(u).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        // The upload runs off the main thread, so the backend row is polled up to 100 times at 50
        // ms (about 5 s), stopping as soon as Avatar is no longer empty.
        for (int i = 0; i < 100 && Backend.str(backend.find("users", "Id", 1), "Avatar").isEmpty(); i++) {
            Thread.sleep(50);
        }
        settle();
        String avatar = Backend.str(backend.find("users", "Id", 1), "Avatar");
        // The backend stores the new avatar under a name beginning with User_.
        assertTrue(avatar.startsWith("User_"));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        click(u, R.id.image_return);
        assertEquals(1006, shadowOf(u).getResultCode());
        info.destroy();

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        mineTab(home.get());
        // Opening the Mine tab on a new HomeActivity must copy the backend's avatar name into the
        // Avatar pref.
        assertEquals(avatar, prefs().getString("Avatar", ""));
        home.destroy();
    }
}
