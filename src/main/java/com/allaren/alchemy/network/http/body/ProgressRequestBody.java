/*
 * Wraps another request body so that, as it is written, every chunk passes through a forwarding
 * sink that adds to a byte count and posts a whole percentage to a ProgressListener on the UI
 * thread. Length and media type come straight from the delegate, and writeTo builds the counting
 * sink around the given sink, lets the delegate write into it, then flushes.
 */
package com.allaren.alchemy.network.http.body;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.allaren.alchemy.network.subscriber.ProgressListener;
import com.allaren.base.util.thread.ThreadUtils;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    private final RequestBody delegate;
    private final ProgressListener listener;
    private BufferedSink bufferedSink;

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            long bytesWritten = 0L;
            long totalBytes = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The total is read on the first write and read again for as long as it is not
                // positive.
                if (totalBytes <= 0L) {
                    totalBytes = contentLength();
                }
                bytesWritten += byteCount;
                if (listener != null) {
                    //播报进度
                    int progress = (int)(1.0f * bytesWritten / totalBytes * 100);
                    ThreadUtils.runOnUiThread(() -> {
                        listener.onProgress(progress);
                    });
                }
            }
        };
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        bufferedSink = Okio.buffer(wrapSink(sink));

        delegate.writeTo(bufferedSink);
        // Flushing pushes the last buffered bytes through the counting sink, so the final progress
        // value is reported.
        bufferedSink.flush();
    }
}
