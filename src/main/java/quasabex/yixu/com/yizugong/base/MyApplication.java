/*
 * When the process starts, onCreate stores the shared HttpClient instance, the application context
 * and the LabelsNetwork built from that context in static fields, which the static getters hand
 * out. Until onCreate has run, all three getters return null.
 */
package quasabex.yixu.com.yizugong.base;

import android.app.Application;
import android.content.Context;

import quasabex.yixu.com.yizugong.labels.LabelsNetwork;
import quasabex.yixu.com.yizugong.okhttp.HttpClient;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {

    private static OkHttpClient client;
    private static Context context;
    private static LabelsNetwork labelsNetwork;

    @Override
    public void onCreate() {
        super.onCreate();
        //创建okhttp请求客户端
        client = HttpClient.getInstance();
        // The application context, not an activity, is what gets kept statically, so no screen is
        // held alive by it.
        context = getApplicationContext();

        //标签
        labelsNetwork = LabelsNetwork.getLabelsNetwork(getApplicationContext());

    }

    public static Context getContext() {
        return context;
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static LabelsNetwork getLabelsNetwork() {
        return labelsNetwork;
    }


}
