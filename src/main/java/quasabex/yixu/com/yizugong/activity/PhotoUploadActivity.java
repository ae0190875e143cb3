/*
 * Builds a list of house photos. Each image picked from the gallery is uploaded at once, and the
 * file name the server returns is added to the grid. When opened with Type 1, the grid starts from
 * the file names passed in the ArrayList extra. lists feeds the adapter and is what the confirm
 * button sends; stringLists keeps each picked local path in upload order, and the upload handler
 * reads msg.arg1 as an index into it. Confirm posts one ImageEvent with the file names in grid
 * order, the first marked as cover, and then closes the screen.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.adapter.UploadAgreementAdapter;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.AgreementImageBean;
import quasabex.yixu.com.yizugong.event.ImageEvent;
import quasabex.yixu.com.yizugong.interfaces.AgreementInterface;
import quasabex.yixu.com.yizugong.utility.ToastHandler;
import quasabex.yixu.com.yizugong.utility.UploadAgreementFileUtil;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房源图片上传：从相册选图，上传后把文件名通过ImageEvent交给发布界面，第一张为封面
 */
public class PhotoUploadActivity extends BaseActivity {

    private static final int PICK_PHOTO = 2;
    /**
     * Grid contents in display order. Each entry carries the server file name, and a localPath
     * only for images uploaded in this session.
     */
    List<AgreementImageBean.AgreementImageData> lists = new ArrayList<AgreementImageBean.AgreementImageData>();
    /**
     * Local path of every picked image. Paths are appended before each upload and never removed
     * here, so indexes stay valid even after a grid entry is deleted.
     */
    List<String> stringLists = new ArrayList<String>();
    UploadAgreementAdapter adapter;
    UploadAgreementFileUtil uploadUtil;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is initialized before the layout is inflated, which Fresco requires for any of
        // its views shown on this screen.
        Fresco.initialize(this);
        setContentView(R.layout.activity_photo_upload);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("上传图片");
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        // Token and user id come from the saved login and fall back to empty strings when missing.
        // handler is a field set during construction, so it already exists when passed here for
        // upload replies.
        uploadUtil = new UploadAgreementFileUtil(share.getString("Token", ""), share.getString("UserId", ""),
                "House", handler, this);
        progressDialog = new ProgressDialog(this);

        //修改时带回已上传的图片
        Intent intent = getIntent();
        // Only Type 1 preloads images. Restored entries have a FileName but no localPath.
        if (intent.getIntExtra("Type", 0) == 1) {
            ArrayList<String> names = intent.getStringArrayListExtra("ArrayList");
            if (names != null) {
                for (String name : names) {
                    AgreementImageBean.AgreementImageData data = new AgreementImageBean.AgreementImageData();
                    data.FileName = name;
                    lists.add(data);
                }
            }
        }

        GridView grid_photo_upload = (GridView) findViewById(R.id.grid_photo_upload);
        adapter = new UploadAgreementAdapter(this, lists, new AgreementInterface() {
            @Override
            public void onClickInterface(int position, boolean isDelete) {
                // A delete tap removes the entry only when position is in range, but the grid is
                // refreshed either way.
                if (isDelete) {
                    if (lists.size() > position) {
                        lists.remove(position);
                    }
                    adapter.notifyDataSetChanged();
                } else if (position == lists.size()) {
                    Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pick, PICK_PHOTO);
                }
            }
        });
        grid_photo_upload.setAdapter(adapter);

        Button bt_photo_confirm = (Button) findViewById(R.id.bt_photo_confirm);
        bt_photo_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmEvent();
            }
        });
    }

    /**
     * 相册返回的Uri转成文件路径
     */
    public static String getImagePath(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file: URI already holds the path. Any other URI is looked up in MediaStore's DATA
        // column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // Returns null when the query yields no cursor or no row. The cursor is closed before
        // returning.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks are ignored.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null) {
            String path = getImagePath(this, data.getData());
            // The path is used only if the file exists, so a URI with no readable local file shows
            // a toast instead of starting an upload.
            if (path != null && new File(path).exists()) {
                stringLists.add(path);
                progressDialog.show();
                // Passes the new path's index: the third pick has index 2, and its reply later
                // reads stringLists.get(2) through msg.arg1.
                uploadUtil.updataFile(new File(path), stringLists.size() - 1);
            } else {
                ToastHandler.shortShowToast(this, "无法读取该图片");
            }
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply closes the progress dialog first, whether the upload succeeded or not.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                // msg.obj must be a JSON string. Anything that fails to parse or lacks Success
                // lands in the catch and shows the network toast.
                JSONObject obj = new JSONObject((String) msg.obj);
                if (obj.getBoolean("Success")) {
                    JSONArray array = obj.getJSONArray("Data");
                    // Only the first Data item's Path is kept, and an empty array adds nothing,
                    // though the grid is still refreshed.
                    if (array.length() > 0) {
                        AgreementImageBean.AgreementImageData data = new AgreementImageBean.AgreementImageData();
                        data.localPath = stringLists.get(msg.arg1);
                        data.FileName = array.getJSONObject(0).getString("Path");
                        lists.add(data);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastHandler.shortShowToast(PhotoUploadActivity.this, obj.getString("Message"));
                }
            } catch (JSONException e) {
                ToastHandler.shortShowToast(PhotoUploadActivity.this, "亲，网络不给力，请检查网络连接");
            }
        }
    };

    private void confirmEvent() {
        // Confirming needs at least one image in the grid.
        if (lists.size() < 1) {
            ToastHandler.shortShowToast(this, "请上传图片");
            return;
        }
        List<ImageEvent.ImageData> images = new ArrayList<ImageEvent.ImageData>();
        for (int i = 0; i < lists.size(); i++) {
            ImageEvent.ImageData image = new ImageEvent.ImageData();
            image.setImagePath(lists.get(i).FileName);
            // Index 0 becomes the cover, so deleting the first image makes the next one the cover.
            image.setCover(i == 0);
            images.add(image);
        }
        EventBus.getDefault().post(new ImageEvent(images));
        finish();
    }
}
