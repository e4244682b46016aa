/*
 * Streams the file into the OkHttp request in 2048-byte chunks. After each chunk reaches the sink,
 * the share of the file's length sent so far goes to the listener through a Handler on the main
 * looper. contentLength and writeTo both read mFile.length(), so the declared length and the
 * divisor are the same number.
 */
package ir.altara.retrofit;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Request body that writes a file and reports the percentage sent so far. The callbacks run on
 * the main thread, so they may update views.
 */
public class ProgressRequestBody extends RequestBody {
    public static final int BUFFER_SIZE = 2048;

    public final File mFile;
    public final String mContentType;
    public final UploadCallbacks mListener;

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);
    }

    public ProgressRequestBody(File file, String contentType, UploadCallbacks listener) {
        mFile = file;
        mContentType = contentType;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mContentType);
    }

    @Override
    public long contentLength() {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = mFile.length();
        byte[] buffer = new byte[BUFFER_SIZE];
        long uploaded = 0;
        Handler handler = new Handler(Looper.getMainLooper());

        try (FileInputStream in = new FileInputStream(mFile)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                // Integer division rounds down, so a 5000-byte file gives 40, 81, then 100 after
                // reads of 2048, 2048 and 904 bytes. An empty file reads -1 at once, so fileLength
                // is never zero here.
                final int percentage = (int) (100 * uploaded / fileLength);
                // One callback is posted per chunk, each with that chunk's own final percentage.
                handler.post(() -> mListener.onProgressUpdate(percentage));
            }
        }
    }
}
