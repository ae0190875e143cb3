/*
 * Uploads one image file as a multipart form POST and reports the result through the caller's
 * Handler. updataFile starts a thread that builds the form, with a timestamp and its MD5 sign plus
 * token, user id, directory type and submit source. The thread then enqueues the call on the
 * shared OkHttp client. The callbacks post what=1 with the response body and the picture index, or
 * what=0 with the error text. No request and no message is produced for a file that does not
 * exist.
 */
package quasabex.yixu.com.yizugong.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import quasabex.yixu.com.yizugong.base.MyApplication;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;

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
 * 上传合同图片
 *
 */
public class UploadAgreementFileUtil {

    /**
     * Shared client taken from MyApplication rather than built per upload.
     */
    private final OkHttpClient client;
    private static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/JPEG");
    String token; // 令牌
    String userId; // 用户Id
    String dirtype; // 文件类型
    Handler handler;
    Context contex;
    public UploadAgreementFileUtil(String token, String userId, String dirtype, Handler handler, Context context) {
        this.token = token;
        this.userId = userId;
        this.dirtype = dirtype;
        this.handler = handler;
        this.contex = context;
        client = MyApplication.getClient();
    }

    /**
     * 开启多线程上传图片
     * @param picture 文件
     * @param index 图片序号，随结果消息返回
     */
   public void updataFile(File picture,int index){
       // One new thread per call; the thread only builds and enqueues the request, and the network
       // work runs on OkHttp's own threads.
       new MyThread(picture,index).start();
    }

    /**
     * 上传文件
     */
    private  void uploadImg(File picture,final int index) {

        String url = "https://api.rental-app.example/api/File/Upload";
        // 用来格式化请求body，即请求内容的部分。
        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // For a missing file no request is made and the handler receives no message, so the caller
        // gets no result for that index.
        if (picture.exists()) {
            requestBodyBuilder.addFormDataPart("img",picture.getName(),
                   RequestBody.create(MEDIA_TYPE_JPEG, picture));
            String time = TimeUtil.getTime();
            // The sign is derived from the same time string sent as "timestamp", so both fields
            // must come from this single value.
            String sign = OKHttpUtil.getMD5String(time);
            requestBodyBuilder.addFormDataPart("timestamp",time);
            requestBodyBuilder.addFormDataPart("dirtype",dirtype); // 文件类型
            requestBodyBuilder.addFormDataPart("token",token); // 令牌
            requestBodyBuilder.addFormDataPart("sign",sign); // 时间戳的MD5
            requestBodyBuilder.addFormDataPart("submitsource",MyConfig.submitsource); // 提交来源

            requestBodyBuilder.addFormDataPart("userid",userId); // 用户Id

            Request.Builder request = new Request.Builder()
                    .url(url)
                    .post(new CmlRequestBody(requestBodyBuilder.build()) {
                        @Override
                        public void loading(long current, long total, boolean done) {

                        }
                    });
            Call call = client.newCall(request.build());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    call.request();
                    // The failure message carries arg1 0, not the picture index.
                    sendMessage(0,e.toString(),0);
                    LogUtil.LogE("上传失败 "+e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // what=1 is sent for any response, whatever the HTTP status; the body is read
                    // here on OkHttp's thread and the text is passed on.
                    sendMessage(1,response.body().string(),index);
                }
            });
        }
    }

    /**
     * 传递数据
     * @param what 消息类型
     * @param obj 消息内容
     * @param index 图片序号
     */
    private void sendMessage(int what,String obj,int index){
        // obtainMessage takes a pooled Message bound to this handler, and sendMessage delivers it
        // on the handler's looper, so background callbacks can post it.
        Message msg = handler.obtainMessage();
        msg.what=what;
        msg.arg1=index;
        msg.obj=obj;
        handler.sendMessage(msg);
    }

    /**
     * 上传线程
     */
    public  class  MyThread extends Thread{
        File picture;
        int index;
        public MyThread(File picture, int index) {
            this.picture = picture;
            this.index = index;
        }

        @Override
        public void run() {
            super.run();
            uploadImg(picture,index);
        }
    }

}
