package quasabex.yixu.com.yizugong.okhttp;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import quasabex.yixu.com.yizugong.base.MyApplication;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.utility.MD5;

/**
 * Asynchronous calls through MyApplication.getClient(). The reply body reaches the handler as
 * msg.obj under the caller's what; a failed call arrives as what 0 with the error text.
 * Every call carries timestamp, sign and submitsource headers; the User calls add userid and token.
 */
public class OKHttpUtil {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static void getHttp(String url, Handler handler, int what, String time) {
        send(new Request.Builder().url(url), handler, what, time, null, null);
    }

    public static void getUserHttp(String url, Handler handler, int what, String time, String userId, String token) {
        send(new Request.Builder().url(url), handler, what, time, userId, token);
    }

    public static void postHttp(String url, String json, Handler handler, int what, String time) {
        send(new Request.Builder().url(url).post(RequestBody.create(JSON, json)), handler, what, time, null, null);
    }

    public static void postUserHttp(String url, String json, Handler handler, int what, String time, String userId, String token) {
        send(new Request.Builder().url(url).post(RequestBody.create(JSON, json)), handler, what, time, userId, token);
    }

    /**
     * The sign of a request: MD5 of its time stamp and the API key.
     */
    public static String getMD5String(String time) {
        return MD5.md5(time + MyConfig.EASHTECH_API_SIGN_PRIVATE_KEY);
    }

    private static void send(Request.Builder builder, final Handler handler, final int what, String time,
                             String userId, String token) {
        builder.header("timestamp", time).header("sign", getMD5String(time)).header("submitsource", MyConfig.submitsource);
        if (userId != null) {
            builder.header("userid", userId);
        }
        if (token != null) {
            builder.header("token", token);
        }
        MyApplication.getClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reply(handler, 0, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                reply(handler, what, response.body().string());
            }
        });
    }

    private static void reply(Handler handler, int what, String obj) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }
}
