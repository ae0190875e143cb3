/*
 * Shows and edits the signed-in user's profile: name, phone, birthday, gender, city and portrait,
 * filled from the launching intent's extras and from the user id and token kept in the
 * "user_config" preferences. Gender and birthday are picked in popups, and name, city and password
 * in child activities. Gender, birthday and city changes are posted at once, one field per
 * request, through saveInfoData. A new portrait goes from the camera or gallery through the system
 * crop screen, is saved as a JPEG on external storage and is uploaded on a worker thread. Network
 * replies come back as messages to the main-thread handler, and isChange records a successful edit
 * so that leaving returns USER_INFO to the caller.
 */
package quasabex.yixu.com.yizugong.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.base.MyApplication;
import quasabex.yixu.com.yizugong.interfaces.DateInterface;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.interfaces.SwitchInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.sqlite.DBhelper;
import quasabex.yixu.com.yizugong.utility.CmlRequestBody;
import quasabex.yixu.com.yizugong.utility.LogUtil;
import quasabex.yixu.com.yizugong.utility.MD5;
import quasabex.yixu.com.yizugong.utility.MyUtils;
import quasabex.yixu.com.yizugong.utility.PopupWindowUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UserInformationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes shared by startActivityForResult and onActivityResult: TAKE_PHOTO starts the
     * camera, PHOTO_ZOOM (0) marks the gallery pick whose result goes on to cropping, and
     * PHOTO_RESULT marks the crop result. TAKE_PHOTO and PHOTO_RESULT also serve as permission
     * request codes that choose camera or gallery once storage access is granted.
     */
    public static final int TAKE_PHOTO = 1;//拍照
    public static final int PHOTO_RESULT = 2;//结果
    public static final String IMAGE_UNSPECIFIED = "image/*";
    public static final int PHOTO_ZOOM = 0; // 缩放
    /**
     * Content type of the portrait part in the multipart upload.
     */
    private static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/JPEG");
    SimpleDraweeView image_user_portrait;
    LinearLayout ll_user_information;
    TextView tv_user_name;
    TextView tv_user_birthday;
    TextView tv_user_gender;
    TextView tv_user_city;
    RelativeLayout rl_user_change_password;
    String birthDay;
    /**
     * 0 means unset; 1 and 2 show as 男 and 女, and the popup index is gender minus one.
     */
    int gender = 0;
    /**
     * Local city code; only values above zero are looked up and saved.
     */
    int cityCode = 0;
    String Avatar = "";
    String token;
    String userId;
    /**
     * Fixed file name on external storage that the camera writes its full photo to before
     * cropping.
     */
    String imageName = "userHeadPortrait.jpg";
    /**
     * Name of the cropped JPEG, set anew for each crop result from an MD5 of the current time, and
     * read again by imageData to show the uploaded picture.
     */
    String imageDir;
    /**
     * Set after a successful save or upload, or a name change; the back paths then return
     * USER_INFO so the caller can refresh.
     */
    boolean isChange = false;
    /**
     * Shared client from the application object, used only for the portrait upload.
     */
    private final OkHttpClient client = MyApplication.getClient();
    ProgressDialog progressDialog;
    /**
     * Requested together, though only the write permission is checked before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco has to be initialized before setContentView, since the layout inflates a
        // SimpleDraweeView that depends on it.
        Fresco.initialize(this);
        setContentView(R.layout.activity_user_information);
        progressDialog = new ProgressDialog(this);
        initTitle();
        initView();
    }

    private void initTitle() {
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("基本信息");
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands back the launching intent with USER_INFO only when something was saved;
                // otherwise the activity just closes with the default result.
                if (isChange) {
                    Intent intent = getIntent();
                    setResult(MyCityConfig.USER_INFO, intent);
                    finish();

                } else {
                    finish();
                }
            }
        });

    }

    //初始化id
    private void initView() {
        ll_user_information = (LinearLayout) findViewById(R.id.ll_user_information);
        image_user_portrait = (SimpleDraweeView) findViewById(R.id.image_user_portrait);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_birthday = (TextView) findViewById(R.id.tv_user_birthday);
        tv_user_gender = (TextView) findViewById(R.id.tv_user_gender);
        tv_user_city = (TextView) findViewById(R.id.tv_user_city);
        rl_user_change_password = (RelativeLayout) findViewById(R.id.rl_user_change_password);
        tv_user_name.setOnClickListener(this);
        tv_user_birthday.setOnClickListener(this);
        tv_user_gender.setOnClickListener(this);
        tv_user_city.setOnClickListener(this);
        rl_user_change_password.setOnClickListener(this);
        image_user_portrait.setOnClickListener(this);
        // Loads the id and token first, since every save and upload sends them.
        setUserId();
        Intent intent = getIntent();
        String userName = intent.getStringExtra("userName");
        if (userName != null && !userName.equals("")) {
            tv_user_name.setText(userName);
        }

        TextView tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);

        String phone = intent.getStringExtra("PhoneNum");
        if (phone != null && !phone.equals("")) {
            tv_phone_num.setText(phone);
        }

        birthDay = intent.getStringExtra("birthDay");
        if (birthDay != null) {
            // Strips spaces and formats an eight-digit yyyyMMdd value, e.g. "1990 01 02" becomes
            // "19900102" and shows as 1990-01-02; any other length leaves the field blank.
            birthDay = birthDay.replaceAll(" ", "");
            if (birthDay.length() == 8) {
                tv_user_birthday.setText(birthDay.substring(0, 4) + "-" + birthDay.substring(4, 6) + "-" + birthDay.substring(6, 8));
            }
        }


        gender = intent.getIntExtra("gender", 0);
        if (gender == 1) {
            tv_user_gender.setText("男");
        } else if (gender == 2) {
            tv_user_gender.setText("女");
        }

        cityCode = intent.getIntExtra("cityCode", 0);
        // Resolves the code to a display name through the local city table; 0, the default when
        // the extra is absent, shows nothing.
        if (cityCode > 0) {
            DBhelper dBhelper = new DBhelper(this);
            String area = dBhelper.getCityName(cityCode);
            tv_user_city.setText("" + area);

        }

        Avatar = intent.getStringExtra("Avatar");
        // The avatar extra is a file name appended to the server's image folder, which Fresco then
        // loads from the network.
        if (Avatar !=null && !Avatar.equals("")){
            Uri uri = Uri.parse("http://file.rental-app.example/upload/images/"+Avatar);
            image_user_portrait.setImageURI(uri);
        }

        TextView tv_user_image = (TextView) findViewById(R.id.tv_user_image);
        tv_user_image.setOnClickListener(this);
    }

    //事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_name:
                Intent intentNmae = new Intent(this, ChangeUserNameActivity.class);
                // The child screen reports a new name with result code 2000 and a NAME extra,
                // handled in onActivityResult.
                intentNmae.putExtra("Id", userId);
                startActivityForResult(intentNmae, 111);
                break;
            case R.id.tv_user_image:
                uploadImage();
                break;

            case R.id.image_user_portrait:
                uploadImage();
                break;
            case R.id.tv_user_birthday:
                String date = tv_user_birthday.getText().toString().trim();
                PopupWindowUtil.DateWindow(date, this, ll_user_information, new MyDate());
                break;
            case R.id.tv_user_gender:
                // Opens the gender list, type 14, with gender minus one preselected, so an unset
                // gender of 0 passes -1; the choice returns through MyInterface.
                PopupWindowUtil.switchWindown("性别", MyUtils.dip2px(this, 150), 14, this, ll_user_information, gender - 1, new MyInterface());
                break;
            case R.id.tv_user_city:
                Intent intent = new Intent(this, LinkageCityActivity.class);
                intent.putExtra("Type", 1);
                // Request code 1 pairs with the CITY_ACTIVITY result that is checked first in
                // onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.rl_user_change_password:
                Intent passwordIntent = new Intent(this, ChangePasswordActivity.class);
                // A result code of 100 from this screen sends the user to log in again.
                startActivityForResult(passwordIntent, 100);
                break;
        }
    }


    //回调数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The city branch needs both codes to match; the other branches are told apart by result
        // code, with RESULT_OK driving the photo steps by request code.
        if (requestCode == 1 && resultCode == MyCityConfig.CITY_ACTIVITY) {

            // A returned code of 0 still updates the label but skips the save.
            cityCode = data.getIntExtra("code", 0);
            tv_user_city.setText("" + data.getStringExtra("city"));
            if (cityCode > 0) {
                saveInfoData(5, cityCode);
            }
        } else if (resultCode == RESULT_OK) {
            // Gallery pick: the chosen image's URI goes straight to cropping.
            if (requestCode == PHOTO_ZOOM) {
                photoZoom(data.getData());
            }
          /*
             *如果拍照成功，将拍好的照片送去裁剪
             */
            if (requestCode == TAKE_PHOTO) {
                // The camera wrote to imageName on external storage, as asked in takePhoto, so
                // that file is the one cropped.
                File picture = new File(Environment.getExternalStorageDirectory() + "/" + imageName);
                photoZoom(Uri.fromFile(picture));
            }
        /*
          * 处理结果
          */
            if (requestCode == PHOTO_RESULT) {
                // Because photoZoom sets return-data, the crop screen returns the 350x350 bitmap
                // under the "data" extra.
                Bundle extras = data.getExtras();
                String time = System.currentTimeMillis() + "";
                // A fresh name per crop, the MD5 of the millisecond time plus ".jpg", keeps each
                // upload a separate file.
                imageDir = MD5.getMD5Str(time) + ".jpg";
                if (extras != null) {

                    //获得返回的图片设为头像
                    File picture = new File(Environment.getExternalStorageDirectory() + "/" + imageDir);
                    try {
                        //如果有SD卡
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            //如果文件夹不存在
                            if (!picture.getParentFile().exists()) {
                                //创建文件夹
                                picture.getParentFile().mkdirs();

                            }
                            Bitmap bitmap = (Bitmap) extras.get("data");
                            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(picture));
                            // JPEG at quality 80; the stream is flushed and closed before the
                            // upload thread reads the file.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                            bos.flush();
                            bos.close();
                        } else {
                            Toast toast = Toast.makeText(this, "保存失败，SD卡无效", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The handler dismisses the dialog when a reply message arrives; uploadImg
                    // sends nothing if the file was not written.
                    progressDialog.show();
                    new MyThread(picture).start();
                }
            }

        } else if (resultCode == 100) {

            // Result 100 comes from the password screen; login is started with request code 1.
            toLogin();

        } else if (resultCode == 2000) {
            String name = data.getStringExtra("NAME");
            tv_user_name.setText(name);
            isChange = true;
        } else if (resultCode == MyCityConfig.LOGING_CODE) {
            // After a fresh login the stored id and token are reloaded so later requests use them.
            setUserId();
        }
    }

    /**
     * Carries the cropped file into uploadImg so the request is built and enqueued off the main
     * thread.
     */
    public class MyThread extends Thread {
        File picture;

        public MyThread(File picture) {
            this.picture = picture;
        }

        @Override
        public void run() {
            super.run();
            uploadImg(picture);
        }
    }

    private void uploadImg(File picture) {

        // Builds a multipart form of the image plus timestamp, signature, token, user id,
        // directory type "User" and submit source "3"; nothing is sent when the file is missing.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        if (picture.exists()) {
            builder.addFormDataPart("img", picture.getName(), RequestBody.create(MEDIA_TYPE_JPEG, picture));
            String time = TimeUtil.getTime();
            // The signature is derived by OKHttpUtil from the same timestamp sent alongside it.
            String sign = OKHttpUtil.getMD5String(time);
            builder
                    .addFormDataPart("timestamp", time)
                    .addFormDataPart("dirtype", "User")
                    .addFormDataPart("token", token)
                    .addFormDataPart("sign", sign)
                    .addFormDataPart("submitsource", "3")
                    .addFormDataPart("userid", userId)
            ;

            String url = "https://api.rental-app.example/api/File/UpdateAvatar";
            Request.Builder request = new Request.Builder()
                    .url(url)
                    .post(new CmlRequestBody(builder.build()) {
                        @Override
                        public void loading(long current, long total, boolean done) {
                        }
                    });
            // OkHttp runs these callbacks on its own threads, so results reach the UI through
            // sendMessage: a failure or an unsuccessful status posts code 0, and a successful
            // reply posts code 6 with the body text.
            client.newCall(request.build()).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    call.request();
                    LogUtil.LogE(e.toString());
                    sendMessage(0, e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        sendMessage(6, response.body().string());
                    } else {
                        LogUtil.LogE(response.message());
                        sendMessage(0, response.message());
                    }
                }
            });
        }
    }

    /**
     * Posts a code and text to handler, which processes them on the main thread, so this can be
     * called from any thread.
     */
    public void sendMessage(int what, String msg) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = msg;
        handler.sendMessage(message);

    }

    /**
     * Created while the activity is constructed on the main thread, so it handles messages on the
     * main looper; each message first closes the progress dialog if it is showing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            int what = msg.what;
            String content = (String) msg.obj;
            if (what == 0) {
                ToastHandler.shortShowToast(UserInformationActivity.this, "无网络信号，请检查网络连接");
            }
            // Code 6 is the portrait reply; every other code, 0 included, goes to dealWith as a
            // field-save reply.
            if (what == 6) {
                imageData(content);
            } else {
                dealWith(content, what);
            }

        }
    };

    //选择拍照或相册
    private void uploadImage() {
        // Bottom popup offering camera or gallery; each choice goes through the storage permission
        // check with its matching request code, then closes the popup.
        View v = LayoutInflater.from(this).inflate(R.layout.layout_image_source, null);
        final PopupWindow popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView tv_taking_pictures = (TextView) v.findViewById(R.id.tv_taking_pictures);
        tv_taking_pictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyStoragePermissions(TAKE_PHOTO);
                popupWindow.dismiss();
            }
        });
        TextView tv_choose_photo = (TextView) v.findViewById(R.id.tv_choose_photo);
        tv_choose_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyStoragePermissions(PHOTO_RESULT);
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        popupWindow.showAtLocation(ll_user_information, Gravity.BOTTOM, 0, 0);
    }


    private class MyInterface implements SwitchInterface {

        @Override
        public void switchReturn(int type, int index) {
            // Takes the label for the chosen index from row type of MyConfig.strs; only type 14,
            // gender, is acted on, e.g. index 0 becomes gender 1 and is saved as field 3, Gender.
            String content = MyConfig.strs[type][index];
            switch (type) {
                case 14:
                    gender = index + 1;
                    tv_user_gender.setText(content);
                    if (gender > 0) {
                        saveInfoData(3, gender);
                    }
                    break;
            }
        }
    }


    public class MyDate implements DateInterface {
        @Override
        public void returnDate(String date, int birthday) {
            // The date arrives as an int; its string form is kept and saved as field 4, Birthday,
            // only when it is above zero.
            tv_user_birthday.setText(date);
            birthDay = birthday + "";
            if (birthday > 0) {
                saveInfoData(4, birthDay);
            }

        }
    }

    /**
     * Field names indexed by saveInfoData's what minus one: 3 is Gender, 4 Birthday, 5 CityId; Id
     * is also written separately on every request.
     */
    String[] parameterNames = {"Id", "Nickname", "Gender", "Birthday", "CityId"};

    /**
     * 拍照
     */
    private void takePhoto() {
        // Asks the camera to write its full image to imageName on external storage;
        // onActivityResult reads it back from that same path.
        String imageDir = imageName;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), imageDir)

        ));
        startActivityForResult(intent, TAKE_PHOTO);

    }

    /**
     * 从相册中取图片
     */
    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(IMAGE_UNSPECIFIED);
        Intent wrapperIntent = Intent.createChooser(intent, null);
        // Uses PHOTO_ZOOM as the request code, so onActivityResult sends the picked image on to
        // cropping.
        startActivityForResult(wrapperIntent, PHOTO_ZOOM);
    }

    /*
     * 剪切图片
     */
    public void photoZoom(Uri uri) {
        // Starts the system crop activity for a square 350x350 result returned as a bitmap, which
        // is handled under PHOTO_RESULT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");//crop=true 有这句才能出来最后的裁剪页面.
        intent.putExtra("aspectX", 1);//这两项为裁剪框的比例.
        intent.putExtra("aspectY", 1);//x:y=1:1
        intent.putExtra("outputX", 350);//图片输出大小
        intent.putExtra("outputY", 350);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_RESULT);
    }

    private void imageData(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            // Replies carry Success, Message and Error; a missing key or non-JSON text throws and
            // is caught, leaving only the dismissed dialog.
            boolean isSuccess = obj.getBoolean("Success");
            if (isSuccess) {
                ToastHandler.shortShowToast(this, "上传成功");
                isChange = true;
                ToastHandler.shortShowToast(this, "" + obj.getString("Message"));
                File picture = new File(Environment.getExternalStorageDirectory() + "/" + imageDir);
                if (picture.exists()) {
                    // Shows the local cropped file rather than loading the picture again from the
                    // server.
                    Uri uri = Uri.parse("file:///" + picture.getPath());
                    image_user_portrait.setImageURI(uri);

                }

            } else {
                String message = obj.getString("Message");
                String Error = obj.getString("Error");
                ToastHandler.shortShowToast(this, message);
                // An expired token opens the login screen without finishing this one.
                if (Error.equals("Token_Invalid")) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
            }


        } catch (Exception e) {

        }

    }

    /**
     * Handles replies to saveInfoData; what is not used here, so every field shares the same
     * toasts and token check.
     */
    private void dealWith(String content, int what) {
        try {
            JSONObject obj = new JSONObject(content);
            boolean isSuccess = obj.getBoolean("Success");
            if (isSuccess) {
                ToastHandler.shortShowToast(this, "保存成功");
                isChange = true;
            } else {
                String message = obj.getString("Message");
                String Error = obj.getString("Error");
                ToastHandler.shortShowToast(this, message);
                if (Error.equals("Token_Invalid")) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
            }


        } catch (Exception e) {

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same result rule as the title's return button; false is
        // returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isChange) {
                Intent intent = getIntent();
                setResult(MyCityConfig.USER_INFO, intent);
                finish();

            } else {
                finish();
            }
        }
        return false;
    }

    private void toLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 1);

    }

    /**
     * Sends a one-field edit where what picks the field name, e.g. what 5 with code 310 sends
     * {"Id": userId, "CityId": 310}; what is also passed to postUserHttp along with the handler.
     */
    private void saveInfoData(int what, Object parameter) {

        String url = "https://api.rental-app.example/api/User/SingleEdit";
        JSONObject obj = new JSONObject();
        String content;
        try {
            obj.put("Id", userId);
            // A what outside 1 to 5 throws ArrayIndexOutOfBoundsException, which is caught here so
            // that nothing is sent.
            obj.put(parameterNames[what - 1], parameter);
            content = obj.toString();
        } catch (Exception e) {
            return;
        }
        // Shown before the request and closed by the handler when a reply message arrives.
        progressDialog.show();
        String time = TimeUtil.getTime();
        OKHttpUtil.postUserHttp(url, content, handler, what, time, userId, token);

    }

    private void setUserId() {
        // Missing entries default to empty strings, which are then sent as they are.
        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");

    }

    private void verifyStoragePermissions(int requestCode) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Only write access is checked; if it is missing, both storage permissions are requested
        // with the action's code, and onRequestPermissionsResult resumes the action.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, requestCode);
        } else {
            if (requestCode == TAKE_PHOTO) {
                takePhoto();
            } else if (requestCode == PHOTO_RESULT) {
                pickPhoto();
            }
        }
    }

    /**
     * 权限请求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, the read permission, decides: a grant resumes camera or gallery
        // by request code, and otherwise a toast says no image can be uploaded.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == TAKE_PHOTO) {
                takePhoto();
            } else if (requestCode == PHOTO_RESULT) {
                pickPhoto();
            }
        } else {
            ToastHandler.shortShowToast(this, "亲，由于你没有授权，无法上传图片");
        }
    }

}
