/*
 * Uploads one image file as a multipart form POST on a new background thread and reports the
 * outcome to the caller's Handler. The token, user id and dirtype passed to the constructor are
 * sent as form fields with every upload, along with a timestamp, a signature derived from it and
 * the submit source. updataFile starts a MyThread, which calls uploadImg; the request is enqueued
 * on the shared OkHttp client, and its callback hands the result to sendMessage. The caller tells
 * success from failure by the Message's what and arg1 fields.
 */
package quasabex.yixu.com.yizugong.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import quasabex.yixu.com.yizugong.base.MyApplication;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.utility.CmlRequestBody;
import quasabex.yixu.com.yizugong.utility.LogUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传图片工具类
 */

public class UploadImageFile {

    String token,userId,dirtype;
    /**
     * Content type of the "img" part; the file's bytes are sent as they are, whatever their real
     * format.
     */
    private static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/JPEG");
    /**
     * Shared client from MyApplication, so uploads reuse its configuration and connection pool.
     */
    private final OkHttpClient client = MyApplication.getClient();
    Handler handler;
    Context contex;
    /**
     * The handler receives every result message; the context is stored but not read by the upload
     * path.
     */
    public UploadImageFile(String token,String userId,String dirtype,Handler handler,Context contex){
        this.token=token;
        this.userId=userId;
        this.dirtype=dirtype;
        this.handler=handler;
        this.contex=contex;
    }
    /**
     * 开始线程
     */
    public void updataFile(File picture){
        // Each call starts a separate thread, so several uploads from one instance can run at
        // once.
        MyThread myThread = new MyThread(picture);
        myThread.start();
    }
    public class MyThread extends Thread{
        File picture;
        public MyThread(File picture){
            this.picture = picture;
        }
        @Override
        public void run() {
            super.run();
            uploadImg(picture);
        }
    }
    /**
     * 上传图片
     * @param picture 文件
     */
    private void uploadImg(File picture) {
        MultipartBody.Builder build = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // When the file does not exist, no request is built and the handler gets no message at
        // all.
        if (picture.exists()) {
            build.addFormDataPart("img", picture.getName(),
                    RequestBody.create(MEDIA_TYPE_JPEG,picture));
            String time = TimeUtil.getTime();
            // The signature comes from the same time string that is sent as "timestamp", so the
            // two fields always belong together.
            String sign= OKHttpUtil.getMD5String(time);
            build.addFormDataPart("timestamp", time);
            build.addFormDataPart("dirtype", dirtype);
            build.addFormDataPart("token", token);
            build.addFormDataPart("sign", sign);
            build.addFormDataPart("submitsource", MyConfig.submitsource);
            build.addFormDataPart("userid", userId);
            String url = "https://api.rental.example/api/File/Upload";
            Request.Builder request = new Request.Builder();
            request.url(url).post(new CmlRequestBody(build.build()) {
                @Override
                public void loading(long current, long total, boolean done) {
                }
            });
            // enqueue returns at once and runs the callbacks on OkHttp's threads, which is why
            // results reach the caller through the handler.
            client.newCall(request.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    call.request();
                    // what=1 with arg1=0 marks a failure with no server response; obj holds the
                    // exception text.
                    sendMessage(1,e.toString(),0);
                    LogUtil.LogE("上传失败 "+e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // what=2 for a 2xx status and what=1 otherwise; arg1=1 in both cases means obj
                    // holds the server's response body.
                    if(response.isSuccessful()){
                        sendMessage(2,response.body().string(),1);
                    }else{
                        sendMessage(1,response.body().string(),1);
                    }
                }
            });
        }
    }
    private void sendMessage(int what , String value,int arg1){
        // obtainMessage ties the message to this handler, so sendMessage delivers it on the
        // handler's own thread.
        Message message =handler.obtainMessage();
        message.what=what;
        message.arg1=arg1;
        message.obj=value;
        handler.sendMessage(message);
    }

}
