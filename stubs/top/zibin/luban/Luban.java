package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Luban image compressor (not served by any registry). A file up to the
 * ignoreBy size (KB) comes back as it is; a larger image is decoded at half size or less (long
 * side at most 1280 px) and written as a JPEG (quality 70) to a new file in the cache dir.
 */
public class Luban {

    private final Context context;
    private int ignoreKb = 100;
    private File file;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban ignoreBy(int kb) {
        this.ignoreKb = kb;
        return this;
    }

    public Luban load(File file) {
        this.file = file;
        return this;
    }

    /** Compresses on the calling thread. */
    public List<File> get() throws IOException {
        if (file.length() <= ignoreKb * 1024L) {
            return Collections.singletonList(file);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 2;
        while (side / sample > 1280) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode image: " + file);
        }
        File out = new File(context.getCacheDir(), "luban_" + System.nanoTime() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, os);
        } finally {
            bitmap.recycle();
        }
        return Collections.singletonList(out);
    }
}
