/*
 * Lets the user attach photos of an order's agreement, taken with the camera or picked from the
 * gallery, uploads each photo, and then submits the collected server file names for that order.
 * onCreate reads the order id and the saved credentials, and when the "Type" extra is true it
 * first loads the images the order already has. Every network reply returns through one Handler,
 * keyed by message what: 0 network failure, 1 a single upload reply, 2 the final submit reply, 3
 * the existing-image load. stringLists records local paths in upload order, and each index travels
 * with its upload so setImage can pair the reply with its file, while lists holds the confirmed
 * images shown in the grid.
 */
package quasabex.yixu.com.yizugong.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.adapter.UploadAgreementAdapter;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.AgreementImageBean;
import quasabex.yixu.com.yizugong.interfaces.AgreementInterface;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.LogUtil;
import quasabex.yixu.com.yizugong.utility.MD5;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;
import quasabex.yixu.com.yizugong.utility.UploadAgreementFileUtil;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 上传协议的界面
 *
 */

public class UploadAgreementActivity extends BaseActivity implements View.OnClickListener{

    /**
     * These request codes serve both permission requests and activity results, so the permission
     * callback can resume the same action the user chose.
     */
    private static final int TAKE_PHOTO = 1;// 拍照
    private static final int PHOTO_ZOOM = 2;
	public static final String IMAGE_UNSPECIFIED="image/*";
    /**
     * Both permissions are requested together whenever the write permission check fails.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };
    RelativeLayout rl_photo;
    GridView grid_photo_upload;
    LinearLayout ll_popup;
    UploadAgreementAdapter adapter;
    private PopupWindow pop=null;
    /**
     * Set by photo() before the camera starts and read back in onActivityResult to find the
     * captured file; it must be a field because the result arrives in a later callback.
     */
    String imageName;
    /**
     * Images already uploaded or loaded from the server; it backs the grid adapter, which treats
     * position == size as the add-image cell.
     */
    List<AgreementImageBean.AgreementImageData> lists = new ArrayList<AgreementImageBean.AgreementImageData>();
    /**
     * Local paths of every upload attempt, appended even when the upload later fails, so its size
     * can run ahead of lists.
     */
    List<String> stringLists = new ArrayList<String>();
    private ProgressDialog progressDialog;
    String userId, token;
    UploadAgreementFileUtil uploadUtil;
    /**
     * Taken from the "Id" extra, defaulting to 0 when absent.
     */
    int OrderId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fresco.initialize(this);
        setContentView(R.layout.activity_photo_upload);
        initTitle();
        init();
        // setUserId must run before the uploader is built, because the uploader receives the token
        // and userId string values at construction; built earlier, it would get nulls.
        setUserId();
        uploadUtil = new UploadAgreementFileUtil(token, userId, "Contract", handler, this);
        Intent intent = getIntent();
        boolean type = intent.getBooleanExtra("Type", false);
        OrderId = intent.getIntExtra("Id", 0);
        // Existing images are fetched only when the caller passes Type true; otherwise the grid
        // starts empty.
        if (type) {
            obtainImage();
        }
    }

    private void initTitle(){
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText("上传协议图片");
        ImageButton image_return = (ImageButton)findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setUserId(){
        SharedPreferences share = getSharedPreferences("user_config", Context.MODE_PRIVATE);
        // Missing keys yield empty strings rather than null, so requests still go out without
        // credentials.
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
    }

    private void init(){
        rl_photo = (RelativeLayout)findViewById(R.id.rl_photo);
        grid_photo_upload = (GridView)findViewById(R.id.grid_photo_upload);
        adapter = new UploadAgreementAdapter(this, lists, new AgreementInterface() {
            @Override
            public void onClickInterface(int position, boolean isDelete) {
                LogUtil.LogI(position+"-----");
                if (isDelete) {
                    deleteData(position);
                } else {
                    // With 3 images, positions 0 to 2 are images and 3 is the add cell that opens
                    // the picker popup.
                    if (position == lists.size()) {
                        if (pop == null) {
                            initPopuWindow();
                            ll_popup.startAnimation(AnimationUtils.loadAnimation(
                                    UploadAgreementActivity.this, R.anim.activity_translate_in));
                            pop.showAtLocation(rl_photo, Gravity.BOTTOM, 0, 0);
                        } else {
                            ll_popup.startAnimation(AnimationUtils.loadAnimation(
                                    UploadAgreementActivity.this, R.anim.activity_translate_in));
                            pop.showAtLocation(rl_photo, Gravity.BOTTOM, 0, 0);
                        }
                    }
                }
            }
        });
        grid_photo_upload.setAdapter(adapter);
        Button bt_photo_confirm = (Button)findViewById(R.id.bt_photo_confirm);
        bt_photo_confirm.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        // The popup is built here, so pop is normally non-null and the tap handler takes its
        // second branch.
        initPopuWindow();
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed for every reply, including failures, so no path leaves it
            // spinning.
            if(progressDialog.isShowing() ) {
                progressDialog.dismiss();
            }
            int what = msg.what;
            String content = (String)msg.obj;
            if (what ==0 ) {
                ToastHandler.shortShowToast(UploadAgreementActivity.this, "亲，网络不给力，请检查网络连接");
            }else if(what ==1 ){
                // arg1 carries the stringLists index that uploadFile handed to updataFile.
                int index = msg.arg1;
                setImage(content, index);
            }else if (what ==2 ) {
                dealWithConfirm(content);
            }else if (what ==3) {
                dealWithInit(content);
            }
        }
    };

    private void obtainImage() {
        String url = "https://api.rental-app.example/api/Order/GetContractImg?orderid=" + OrderId;
        // what 3 routes the reply to dealWithInit.
        int what = 3;
        String time = TimeUtil.getTime();
        progressDialog.show();
        OKHttpUtil.getUserHttp(url, handler, what, time, userId, token);
    }

    /**
     * Tapping the backdrop dismisses the popup; each button runs verifyStoragePermissions with its
     * own request code and then dismisses.
     */
    private void initPopuWindow() {
        pop = new PopupWindow(this);
        View view = this.getLayoutInflater().inflate(R.layout.item_popupwindows,
                null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        Button bt_camera = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        Button bt_photo = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        bt_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyStoragePermissions(TAKE_PHOTO);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyStoragePermissions(PHOTO_ZOOM);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    /**
     * Only the write permission is checked; if it is missing both are requested and the action
     * resumes in onRequestPermissionsResult, otherwise it runs at once.
     */
    private void verifyStoragePermissions(int requestCode) {
        int permission = ActivityCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission!=PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE,
                    requestCode);
        }else {
            if (requestCode == TAKE_PHOTO) {
                photo();
            }else if(requestCode == PHOTO_ZOOM){
                pickPhoto();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is the read permission given the order of
        // PERMISSIONS_STORAGE.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == TAKE_PHOTO) {
                photo();
            }else if (requestCode == PHOTO_ZOOM) {
                pickPhoto();
            }
        }else {
            ToastHandler.shortShowToast(UploadAgreementActivity.this, "亲，由于你没有授权，无法上传图片");
        }
    }

    public void photo()//调用摄像头
    {
        // The name is the MD5 of the current millisecond time, so each capture gets a new file in
        // the external storage root.
        imageName = MD5.getMD5Str(System.currentTimeMillis() + "") + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to that file, which is why onActivityResult ignores the
        // returned intent for TAKE_PHOTO.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(Environment
                        .getExternalStorageDirectory(),imageName)));
        startActivityForResult(intent, TAKE_PHOTO);
    }

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(IMAGE_UNSPECIFIED);
        Intent wrapperIntent = Intent.createChooser(intent, null);
        startActivityForResult(wrapperIntent, PHOTO_ZOOM);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_photo_confirm:
                confirmEvent();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == PHOTO_ZOOM) {
                try {
                    Uri originalUri = data.getData();
                    // The content URI is resolved to a file path through the DATA column; a null
                    // cursor or path falls into the empty catch and nothing is uploaded.
                    String[] proj = { MediaStore.Images.Media.DATA };
                    Cursor cursor = managedQuery(originalUri, proj, null,
                            null, null);
                    int column_index = cursor.
                            getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String path = cursor.getString(column_index);
                    File picture = new File(path);
                    uploadFile(picture);
                } catch (Exception e) {

                }
            }
            if (requestCode == TAKE_PHOTO) {
                File picture = new File(Environment
                        .getExternalStorageDirectory()+"/"+imageName);
                uploadFile(picture);
            }
        }
    }

    private void uploadFile(File picture) {
        // A missing file is silently skipped and no progress dialog is shown.
        if (picture.exists()) {
            String path = picture.getPath();
            // The path is appended first so size-1 is its own index; for example the third attempt
            // gets index 2.
            stringLists.add(path);
            progressDialog.show(); 
            uploadUtil.updataFile(picture, stringLists.size()-1);
        }
    }

    /**
     * Only the first entry of Data is used, paired with the local path at index; the grid is
     * refreshed even when Data is empty, and malformed JSON is ignored.
     */
    private void setImage(String content, int index) {
        JSONObject obj;
        try {
            obj = new JSONObject(content);
            if (obj.getBoolean("Success")) {
                JSONArray array = obj.getJSONArray("Data");
                if (array.length()>0) {
                    AgreementImageBean.AgreementImageData data = new AgreementImageBean.AgreementImageData();
                    JSONObject fileInfo = array.getJSONObject(0);
                    data.localPath = stringLists.get(index);
                    data.FileName = fileInfo.getString("Path");
                    lists.add(data);
                }
                adapter.notifyDataSetChanged();
            } else {
                // A reply with Success false shows the server's Message text.
                ToastHandler.shortShowToast(UploadAgreementActivity.this, obj.getString("Message"));
            }
        } catch (JSONException e) { 
            
        }
    }

    private void deleteData(int index) {
        // An out-of-range index is ignored; stringLists is left untouched so later upload indices
        // stay valid.
        if (lists.size()>index) {
            lists.remove(index);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a body of the form {"OrderId":..,"Images":[{"FileName":..}]} from every confirmed
     * image and posts it with what 2, without showing the progress dialog.
     */
    private void confirmEvent() {
        int len = lists.size();
        if (len<1) {
            ToastHandler.shortShowToast(UploadAgreementActivity.this, "请上传图片");
        }else {
            JSONObject obj = new JSONObject();
            String json = "";
            try {
                obj.put("OrderId", OrderId);
                JSONArray array = new JSONArray();
                for (int i = 0; i < len; i++) {
                    JSONObject image = new JSONObject();
                    image.put("FileName", lists.get(i).FileName);
                    array.put(image);
                }
                obj.put("Images", array);
                // If building the JSON throws, json stays empty and that empty body is still
                // posted.
                json = obj.toString();
            } catch (JSONException e) { 
            }
            String url = "https://api.rental-app.example/api/Order/UploadContractImg";
            int what = 2;
            String time = TimeUtil.getTime();
            OKHttpUtil.postUserHttp(url, json, handler, what, time, userId, token);
        } 
    }

    /**
     * Only a Success reply returns AGREEMENT_CODE with the launching intent and closes; a failed
     * reply shows nothing.
     */
    private void dealWithConfirm(String content) {
        JSONObject obj;
        try {
            obj = new JSONObject(content);
            if (obj.getBoolean("Success")) {
                ToastHandler.shortShowToast(UploadAgreementActivity.this, "协议上传成功");
                Intent intent = getIntent();
                setResult(MyIntegerConfig.AGREEMENT_CODE, intent);
                finish();
            }
        } catch (JSONException e) { 
        } 
    }

    /**
     * The current list is replaced only when the server returns at least one image, so an empty
     * Data keeps what is shown; parse errors are ignored.
     */
    private void dealWithInit(String content) {
        Gson gson = new Gson();
        try {
            AgreementImageBean bean = gson.fromJson(content, AgreementImageBean.class);
            if (bean.Success) {
                List<AgreementImageBean.AgreementImageData> datas = bean.Data;
                if (datas != null && datas.size()>0) {
                    lists.clear();
                    lists.addAll(datas);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) { 
        }
    }
}
