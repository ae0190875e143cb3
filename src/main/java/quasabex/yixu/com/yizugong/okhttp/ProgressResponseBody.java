/*
 * Decorates a ResponseBody so byte counts flow to a listener as it is consumed. The constructor
 * reports contentLength at once, which OkHttp gives as -1 when unknown. The first source() call
 * then builds the counting source.
 */
package quasabex.yixu.com.yizugong.okhttp;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 下载进度: 包装一个 ResponseBody, 读取时把已读字节数报给 ProgressListener
 */
public class ProgressResponseBody extends ResponseBody {

    public interface ProgressListener {
        void onPreExecute(long contentLength);

        void update(long totalBytes, boolean done);
    }

    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    /**
     * Cached so every source() call shares one stream and one running count.
     */
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
        progressListener.onPreExecute(contentLength());
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                long totalBytes = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // 读完时 bytesRead 为 -1
                    totalBytes += bytesRead != -1 ? bytesRead : 0;
                    // Counts cover this body only, not any earlier resume offset. For example,
                    // reads of 8192, 8192 and 500 bytes report 8192, 16384 and 16884, then 16884
                    // again with done set to true.
                    progressListener.update(totalBytes, bytesRead == -1);
                    return bytesRead;
                }
            });
        }
        return bufferedSource;
    }
}
