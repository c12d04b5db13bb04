package cn.finalteam.galleryfinal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

/**
 * Stand-in for the GalleryFinal photo picker (camera and gallery are a device, so no screen is
 * shown). The camera hands back a new plain grey 640x480 JPEG in the context's cache dir; the
 * gallery hands back the newest jpg/jpeg/png in the public Pictures folder. With a forced crop of
 * a given width and height the picture is scaled to that size (a new JPEG in the cache dir).
 * Results are posted to the Android main looper; before init every call fails.
 */
public class GalleryFinal {

    private static CoreConfig coreConfig;

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    public static void openCamera(final int requestCode, final OnHanlderResultCallback callback) {
        final CoreConfig config = coreConfig;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (config == null) {
                callback.onHanlderFailure(requestCode, "相机未初始化");
                return;
            }
            FunctionConfig crop = forcedCrop(config);
            Bitmap bitmap = Bitmap.createBitmap(crop != null ? crop.cropWidth : 640, crop != null ? crop.cropHeight : 480, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF808080);
            deliver(requestCode, callback, config, bitmap, "拍照失败");
        });
    }

    public static void openGallerySingle(final int requestCode, final OnHanlderResultCallback callback) {
        final CoreConfig config = coreConfig;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (config == null) {
                callback.onHanlderFailure(requestCode, "相册未初始化");
                return;
            }
            File newest = null;
            File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
            if (files != null) {
                for (File f : files) {
                    String name = f.getName().toLowerCase();
                    if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                            && (newest == null || f.lastModified() > newest.lastModified())) {
                        newest = f;
                    }
                }
            }
            if (newest == null) {
                callback.onHanlderFailure(requestCode, "相册中没有图片");
                return;
            }
            FunctionConfig crop = forcedCrop(config);
            if (crop == null) {
                callback.onHanlderSuccess(requestCode, Collections.singletonList(new PhotoInfo(newest.getPath())));
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(newest.getPath());
            if (bitmap == null) {
                callback.onHanlderFailure(requestCode, "无法读取图片");
                return;
            }
            deliver(requestCode, callback, config, Bitmap.createScaledBitmap(bitmap, crop.cropWidth, crop.cropHeight, true), "裁剪图片失败");
        });
    }

    /** The function settings when they force a crop to a given size, else null. */
    private static FunctionConfig forcedCrop(CoreConfig config) {
        FunctionConfig fc = config.functionConfig;
        return fc != null && fc.forceCrop && fc.cropWidth > 0 && fc.cropHeight > 0 ? fc : null;
    }

    /** Writes the bitmap as a new JPEG in the cache dir and hands it back as the one result. */
    private static void deliver(int requestCode, OnHanlderResultCallback callback, CoreConfig config, Bitmap bitmap, String errorMsg) {
        File file = new File(config.context.getCacheDir(), "gf_" + System.nanoTime() + ".jpg");
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            callback.onHanlderFailure(requestCode, errorMsg);
            return;
        }
        callback.onHanlderSuccess(requestCode, Collections.singletonList(new PhotoInfo(file.getPath())));
    }
}
