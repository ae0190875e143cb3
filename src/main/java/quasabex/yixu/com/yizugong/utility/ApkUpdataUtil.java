/*
 * Checks a remote JSON config for a newer app version, asks the user whether to update, downloads
 * the APK with a progress bar and starts the installer once the package passes a signature check.
 * checkVersion starts a CheckUpdate thread whose result comes back to the handler as message 3;
 * that branch parses a VersionBean, compares version numbers and shows the confirm dialog.
 * Confirming creates the target file and a ProgressDownloader whose MyListener moves the progress
 * bar and posts message 2 when finished. Message 2 verifies the file and either launches the
 * install intent or deletes it. checkVersion must run first because it supplies the Activity that
 * every dialog and package lookup uses.
 */
package quasabex.yixu.com.yizugong.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.bean.VersionBean;
import quasabex.yixu.com.yizugong.interfaces.OnRefreshListener;
import quasabex.yixu.com.yizugong.okhttp.ProgressDownloader;
import quasabex.yixu.com.yizugong.okhttp.ProgressResponseBody;

import com.google.gson.Gson;

import java.io.File;
import java.util.Arrays;

import okhttp3.Request;
import okhttp3.Response;
import quasabex.yixu.com.yizugong.base.MyApplication;

public class ApkUpdataUtil {
    Activity context;
    public AlertDialog dialog;
    /**
     * Mode passed to checkVersion; only the value 1 makes the version result notify listener.
     */
    private int state = 0;
    /**
     * Download URL taken from the version JSON; it is both the ProgressDownloader source and,
     * through getFilePath, the basis of the local file name.
     */
    String path = "";
    /**
     * Handles two message codes: 3 carries the config text from CheckUpdate, and 2 is posted by
     * MyListener when the download reports done.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // The file goes to the installer only if its package name matches this app and
                    // its signatures equal the installed ones; otherwise it is deleted.
                    if (isSignedLikeInstalledApp(file)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "application/vnd.android.package-archive");
                        context.startActivity(intent);
                    } else {
                        LogUtil.LogE("apk signature mismatch");
                        file.delete();
                    }
                    // The progress dialog is closed in both branches, after the install intent or
                    // the delete.
                    myDialog.dismiss();
                    break;

                case 3:
                    String s = (String) msg.obj;
                    try {
                        Gson gson = new Gson();
                        VersionBean version = gson.fromJson(s, VersionBean.class);
                        // The listener fires before the version comparison, so with state 1 it
                        // runs whether or not a newer version is found.
                        if (state == 1) {
                            if (listener != null)
                                listener.onRefreshEvent();
                        }
                        // The remote version must be a plain integer string: for example, "12"
                        // against 11 from MyUtils.getVersion() shows the dialog, while "1.2"
                        // throws and lands in the catch below, which only logs.
                        int versionId = Integer.parseInt(version.version);
                        if (versionId > MyUtils.getVersion()) {
                            path = version.path;
                            // initDialog builds and shows the dialog itself; later results reuse
                            // that instance and the button listeners bound when it was created.
                            if (dialog == null) {
                                initDialog();
                                dialog.show();
                            } else {
                                dialog.show();
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.LogE("" + e.getMessage());
                    }
                    break;
            }
        }
    };
    /**
     * Target of the current download; it is set when the user confirms and read by message 2 for
     * verification and install.
     */
    File file;
    private ProgressDownloader downloader;

    /**
     * Returns at once, because the request runs on a new CheckUpdate thread and the outcome
     * arrives later as message 3. Each call starts another thread.
     */
    public void checkVersion(int state, Activity context) {
        this.state  = state;
        this.context = context;
        CheckUpdate checkUpdate = new CheckUpdate();
        checkUpdate.start();
    }

    class CheckUpdate extends Thread {
        public void run() {
            Message msg = handler.obtainMessage();
            msg.what = 3;
            try {
                // execute() blocks, which is why this runs off the caller's thread; msg.obj stays
                // null unless the server answers 200.
                Response response = MyApplication.getClient().newCall(new Request.Builder()
                        .url("http://www.rental-app.example/app/android/config.json").build()).execute();
                if (response.code() == 200) {
                    msg.obj = response.body().string();
                }
            } catch (Exception e) {
            }
            // 失败时也发出(obj 为空)，让等待的界面收起进度框
            handler.sendMessage(msg);
        }
    }

    //通知更新UI
    OnRefreshListener listener;

    public void setOnListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * The left button, labelled confirm, starts the download; the right one, labelled cancel, only
     * dismisses.
     */
    private void initDialog() {
        String titleS = "检测到租房宝新版本，要更新吗";
        String right = "取消";
        String left = "确定";
        View view = View.inflate(context, R.layout.layout_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(titleS);
        Button btn_left = (Button) view.findViewById(R.id.btn_left);
        btn_left.setText(left);
        Button btn_right = (Button) view.findViewById(R.id.btn_right);
        btn_right.setText(right);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is built once and shown again on later downloads;
                // initProgressDialog shows it on creation.
                if (myDialog == null) {
                    initProgressDialog();
                } else {
                    myDialog.show();
                }
                // The file path depends on path, so message 3 must have set path before this click
                // can run.
                file = new File(getFilePath());
                downloader = new ProgressDownloader(path, file, new MyListener());
                // totalBytes is passed here; this class keeps it at 0.
                downloader.download(totalBytes);
                dialog.dismiss();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // setContentView follows show() so the inflated layout replaces the content AlertDialog
        // creates when shown; with setCanceledOnTouchOutside(false), a tap outside the dialog does
        // not dismiss it.
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(view);
    }

    /**
     * Returns false on a null archive result, missing or empty signatures on either side, or any
     * exception. Arrays.equals compares element by element, so both the order and the count of
     * signatures must match.
     */
    private boolean isSignedLikeInstalledApp(File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return context.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    private String getFilePath() {
        // mkdir creates only the Download level, not missing parent directories.
        File fileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download");
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        // The file name is the MD5.getMD5Str result for path followed by .apk.
        String fileName = MD5.getMD5Str(path) + ".apk";
        return fileDir.getAbsolutePath() + "/" + fileName;
    }

    /**
     * Created by initProgressDialog and written by MyListener, so the progress dialog must exist
     * before the download reports.
     */
    ProgressBar progressBar;
    AlertDialog myDialog;

    private void initProgressDialog() {
        View mView = LayoutInflater.from(context).inflate(R.layout.layout_updata, null);
        progressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        myDialog = new AlertDialog.Builder(context).create();
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();
        myDialog.setContentView(mView);
    }

    private class MyListener implements ProgressResponseBody.ProgressListener {
        @Override
        public void onPreExecute(long contentLength) {
            // 文件总长只需记录一次
            if (ApkUpdataUtil.contentLength == 0L) {
                // The field is static, so the zero check spans every instance in the process. The
                // maximum is in kilobytes: for example, 5,242,880 bytes gives 5120.
                ApkUpdataUtil.contentLength = contentLength;
                progressBar.setMax((int) (contentLength / 1024));
            }
        }

        @Override
        public void update(long totalBytes, boolean done) {
            // The cast applies before the division: 1,048,576 bytes gives progress 1024, on the
            // same kilobyte scale as the maximum.
            progressBar.setProgress((int) totalBytes / 1024);
            if (done) {
                // Completion goes to the handler as message 2, where the file is verified and
                // installed.
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 文件的总长度
     */
    public static long contentLength;
    /**
     * 已经下载了的文件长度
     */
    private long totalBytes = 0;

}
