package quasabex.yixu.com.yizugong.okhttp;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's one OkHttpClient. When the system property "yizugong.api" holds a base URL
 * (such as http://127.0.0.1:8090/), every request goes to its scheme, host and port, keeping
 * its own path and query.
 */
public class HttpClient {

    private static OkHttpClient client;

    public static synchronized OkHttpClient getInstance() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    String api = System.getProperty("yizugong.api");
                    HttpUrl base = api == null ? null : HttpUrl.parse(api);
                    if (base != null) {
                        HttpUrl url = request.url().newBuilder()
                                .scheme(base.scheme()).host(base.host()).port(base.port()).build();
                        request = request.newBuilder().url(url).build();
                    }
                    return chain.proceed(request);
                }
            }).build();
        }
        return client;
    }
}
