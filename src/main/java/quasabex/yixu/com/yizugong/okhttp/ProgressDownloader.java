/*
 * Downloads one URL to a file asynchronously, resuming from a byte offset through a Range header.
 * The client is a copy of the shared HttpClient with an extra network interceptor that wraps each
 * body in ProgressResponseBody, so reading the body while writing the file drives the listener's
 * updates and its final done call. Failures report update(startsPoint, true) instead.
 */
package quasabex.yixu.com.yizugong.okhttp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import quasabex.yixu.com.yizugong.utility.LogUtil;

/**
 * 带进度的异步下载: 从 startsPoint 字节处(Range)下载 url 写入 destination
 */
public class ProgressDownloader {

    private final String url;
    private final File destination;
    private final ProgressResponseBody.ProgressListener progressListener;
    private final OkHttpClient client;

    public ProgressDownloader(String url, File destination, ProgressResponseBody.ProgressListener listener) {
        this.url = url;
        this.destination = destination;
        this.progressListener = listener;
        // 共用应用的客户端(含 yizugong.api 设置), 响应体换成带进度的
        client = HttpClient.getInstance().newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                return response.newBuilder()
                        .body(new ProgressResponseBody(response.body(), progressListener)).build();
            }
        }).build();
    }

    public void download(final long startsPoint) {
        Request request = new Request.Builder().url(url)
                .header("Range", "bytes=" + startsPoint + "-").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.LogE("下载失败 " + e);
                // 失败也按下载结束交给监听者, 由它收起进度框
                progressListener.update(startsPoint, true);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply is closed unread and reported as done at the start offset.
                if (!response.isSuccessful()) {
                    LogUtil.LogE("下载失败 " + response.code());
                    response.close();
                    progressListener.update(startsPoint, true);
                    return;
                }
                // 服务器不支持断点(200)时从头写
                long start = response.code() == 206 ? startsPoint : 0L;
                InputStream in = response.body().byteStream();
                RandomAccessFile out = new RandomAccessFile(destination, "rw");
                try {
                    // setLength drops any bytes past start. A 200 reply truncates the file to
                    // empty, while a 206 from offset 1000 keeps exactly the first 1000 bytes and
                    // appends after them.
                    out.setLength(start);
                    out.seek(start);
                    byte[] buffer = new byte[8192];
                    int len;
                    // Each read through the wrapped body reports progress, and the final read that
                    // returns -1 sends done as true.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
        });
    }
}
