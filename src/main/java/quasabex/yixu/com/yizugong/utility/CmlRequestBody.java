/*
 * Wraps another `RequestBody`, passing through its type and length. Writing goes through a
 * counting `ForwardingSink`, which calls the subclass's `loading` after each chunk reaches the
 * real sink.
 */
package quasabex.yixu.com.yizugong.utility;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 上传进度: 包装一个 RequestBody, 写出时调用 loading(已写字节, 总字节, 是否完成)
 */
public abstract class CmlRequestBody extends RequestBody {

    private final RequestBody delegate;

    public CmlRequestBody(RequestBody delegate) {
        this.delegate = delegate;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once per write; when OkHttp's length is `-1` (unknown), `current == total` is never
        // true, so `done` is never reported.
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            // The count starts at zero on each `writeTo`, so a re-sent body reports progress from
            // the start again.
            long current = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Counts only after the write succeeded, so `loading` reports bytes already handed
                // to the underlying sink.
                super.write(source, byteCount);
                current += byteCount;
                loading(current, total, current == total);
            }
        });
        delegate.writeTo(counting);
        // Pushes the last buffered bytes through the counting sink, which is what triggers the
        // final `loading` call with `done` true.
        counting.flush();
    }

    public abstract void loading(long current, long total, boolean done);
}
