package com.zhy.http.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for okhttputils' FileCallBack: writes the body into destDir/fileName (destDir is
 * created) and reports the progress (0..1) on the Android main thread.
 */
public abstract class FileCallBack extends Callback<File> {

    private final String destDir;
    private final String fileName;

    public FileCallBack(String destDir, String fileName) {
        this.destDir = destDir;
        this.fileName = fileName;
    }

    /** Download progress; does nothing here, subclasses override it. */
    public void inProgress(float progress, long total, int id) {
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        Handler main = new Handler(Looper.getMainLooper());
        File dir = new File(destDir);
        dir.mkdirs();
        File file = new File(dir, fileName);
        ResponseBody body = response.body();
        final long total = body.contentLength();
        byte[] buf = new byte[8192];
        long sum = 0;
        int lastPercent = -1;
        try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sum += len;
                if (total > 0) {
                    final float progress = sum * 1f / total;
                    int percent = (int) (progress * 100);
                    // Progress is posted only when the whole percent changes, whereas okhttputils
                    // posts it after every chunk it reads.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        main.post(() -> inProgress(progress, total, id));
                    }
                }
            }
        }
        return file;
    }
}
