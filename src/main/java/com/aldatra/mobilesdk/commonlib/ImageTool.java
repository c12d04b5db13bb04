/*
 * Static Android image helpers: Glide loading into ImageViews with optional circle crop,
 * placeholder and error images; QR code generation with an optional centred logo; Luban
 * compression; Base64, resource and Drawable conversions; and saving a bitmap to external storage.
 * The photo flows chain several of these together. takePhoto and pickPhoto first call
 * initGalleryFinal, which installs a global GalleryFinal config whose image loader calls back into
 * loadRoundImage. They then open the camera or gallery, compress the first returned photo with
 * compressImage2File and hand the File to a PhotoCallback. Because GalleryFinal.init replaces the
 * shared config, each open call is preceded by its matching init.
 */
package com.aldatra.mobilesdk.commonlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.widget.GFImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

import top.zibin.luban.Luban;

/**
 * 图片处理工具类
 */

public class ImageTool {
    /**
     * 加载图片
     *
     * @param context     Context
     * @param imageView   ImageView
     * @param drawableRes 图片资源
     */
    public static void loadRoundImage(Context context, ImageView imageView, Object drawableRes) {
        // No transformation is applied, so the image shows as Glide decodes it.
        // DiskCacheStrategy.RESOURCE keeps only the decoded, transformed result on disk, not the
        // original download, so a repeat load with the same options skips decoding.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // Glide.with(context) ties the request to that context's lifecycle. drawableRes may be
        // anything Glide can load, such as a URL or path String, Uri, File or resource id. The
        // call returns at once and the image arrives asynchronously.
        Glide.with(context).load(drawableRes).apply(options).into(imageView);
    }

    /**
     * 加载图片
     *
     * @param context         Context
     * @param imageView       ImageView
     * @param drawableRes     图片资源
     * @param placeholderInt  加载中占位id
     */
    public static void loadRoundImage(Context context, ImageView imageView, Object drawableRes, @DrawableRes int placeholderInt) {
        // The placeholder shows in the ImageView until the load finishes. The following overloads
        // differ only in which of placeholder and error image they set, and whether each is a
        // resource id or a Drawable.
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderInt)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).load(drawableRes).apply(options).into(imageView);
    }

    /**
     * 加载图片
     *
     * @param context         Context
     * @param imageView       ImageView
     * @param drawableRes     图片资源
     * @param placeholderDrawable 加载中占位照片
     */
    public static void loadRoundImage(Context context, ImageView imageView, Object drawableRes, Drawable placeholderDrawable) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderDrawable)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).load(drawableRes).apply(options).into(imageView);
    }

    /**
     * 加载图片
     *
     * @param context         Context
     * @param imageView       ImageView
     * @param drawableRes     图片资源
     * @param placeholderInt  加载中占位id
     * @param imgErrorId      加载失败占位id
     */
    public static void loadRoundImage(Context context, ImageView imageView, Object drawableRes,  @DrawableRes int placeholderInt, @DrawableRes int imgErrorId) {
        // The error image replaces the placeholder when the load fails, for example on a bad URL
        // or a missing file.
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderInt)
                .error(imgErrorId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).load(drawableRes).apply(options).into(imageView);
    }

    /**
     * 加载图片
     *
     * @param context         Context
     * @param imageView       ImageView
     * @param drawableRes     图片资源
     * @param placeholderDrawable  加载中占位照片
     * @param imgErrorId      加载失败占位id
     */
    public static void loadRoundImage(Context context, ImageView imageView, Object drawableRes,  Drawable placeholderDrawable, @DrawableRes int imgErrorId) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderDrawable)
                .error(imgErrorId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).load(drawableRes).apply(options).into(imageView);
    }

    /**
     * 加载图片
     *
     * @param context         Context
     * @param imageView       ImageView
     * @param drawableRes     图片资源
     * @param placeholderInt  加载中占位id
     * @param imgErrorDrawable 加载失败占位照片
     */
    public static void loadRoundImage(Context context, ImageView imageView, Object drawableRes,  @DrawableRes int placeholderInt,  Drawable imgErrorDrawable) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderInt)
                .error(imgErrorDrawable)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).load(drawableRes).apply(options).into(imageView);
    }

    /**
     * 加载图片
     *
     * @param context         Context
     * @param imageView       ImageView
     * @param drawableRes     图片资源
     * @param placeholderDrawable  加载中占位照片
     * @param imgErrorDrawable  加载失败占位照片
     */
    public static void loadRoundImage(Context context, ImageView imageView, Object drawableRes,  Drawable placeholderDrawable,  Drawable imgErrorDrawable) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderDrawable)
                .error(imgErrorDrawable)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).load(drawableRes).apply(options).into(imageView);
    }

    /**
     * 设置圆形图片
     *
     * @param context     Context
     * @param imageView   ImageView
     * @param drawableRes 图片资源
     */
    public static void loadCircleImage(Context context, ImageView imageView, Object drawableRes) {
        // CircleCrop crops the loaded image to a centred square and masks it to a circle. Because
        // RESOURCE caching stores the transformed output, the circular version is what is cached
        // on disk.
        RequestOptions options = new RequestOptions()
                .bitmapTransform(new CircleCrop())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).load(drawableRes).apply(options).into(imageView);
    }

    /**
     * 设置圆形图片
     * @param context         Context
     * @param imageView       ImageView
     * @param drawableRes     图片资源
     * @param placeholderInt  加载中占位id
     */
    public static void loadCircleImage(Context context, ImageView imageView, Object drawableRes, @DrawableRes int placeholderInt) {
        // Glide applies transformations only to the loaded image, so the placeholder is drawn as
        // given, not circle-cropped.
        RequestOptions options = new RequestOptions()
                .bitmapTransform(new CircleCrop())
                .placeholder(placeholderInt)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).load(drawableRes).apply(options).into(imageView);
    }

    /**
     * 设置圆形图片
     * @param context                 Context
     * @param imageView               ImageView
     * @param drawableRes             图片资源
     * @param placeholderDrawable     加载中占位照片
     */
    public static void loadCircleImage(Context context, ImageView imageView, Object drawableRes, Drawable placeholderDrawable) {
        RequestOptions options = new RequestOptions()
                .bitmapTransform(new CircleCrop())
                .placeholder(placeholderDrawable)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).load(drawableRes).apply(options).into(imageView);
    }

    /**
     * 设置圆形图片
     * @param context         Context
     * @param imageView       ImageView
     * @param drawableRes     图片资源
     * @param placeholderInt  加载中占位id
     * @param imgErrorId      加载失败占位id
     */
    public static void loadCircleImage(Context context, ImageView imageView, Object drawableRes, @DrawableRes int placeholderInt, @DrawableRes int imgErrorId) {
        RequestOptions options = new RequestOptions()
                .bitmapTransform(new CircleCrop())
                .placeholder(placeholderInt)
                .error(imgErrorId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).load(drawableRes).apply(options).into(imageView);
    }

    /**
     * 设置圆形图片
     * @param context                 Context
     * @param imageView               ImageView
     * @param drawableRes             图片资源
     * @param placeholderDrawable     加载中占位照片
     * @param imgErrorId              加载失败占位id
     */
    public static void loadCircleImage(Context context, ImageView imageView, Object drawableRes, Drawable placeholderDrawable, @DrawableRes int imgErrorId) {
        RequestOptions options = new RequestOptions()
                .bitmapTransform(new CircleCrop())
                .placeholder(placeholderDrawable)
                .error(imgErrorId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).load(drawableRes).apply(options).into(imageView);
    }

    public static void loadLocalImage(Context context, File file, ImageView imageView){
        // Uses Glide's default options: no placeholder, no transformation and the default disk
        // cache strategy.
        Glide.with(context).load(file).into(imageView);
    }

    /**
     * 设置圆形图片
     * @param context         Context
     * @param imageView       ImageView
     * @param drawableRes     图片资源
     * @param placeholderInt  加载中占位id
     * @param imgErrorDrawable      加载失败占位照片
     */
    public static void loadCircleImage(Context context, ImageView imageView, Object drawableRes, @DrawableRes int placeholderInt, Drawable imgErrorDrawable) {
        RequestOptions options = new RequestOptions()
                .bitmapTransform(new CircleCrop())
                .placeholder(placeholderInt)
                .error(imgErrorDrawable)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).load(drawableRes).apply(options).into(imageView);
    }

    /**
     * 设置圆形图片
     * @param context                 Context
     * @param imageView               ImageView
     * @param drawableRes             图片资源
     * @param placeholderDrawable     加载中占位照片
     * @param imgErrorDrawable        加载失败占位照片
     */
    public static void loadCircleImage(Context context, ImageView imageView, Object drawableRes, Drawable placeholderDrawable, Drawable imgErrorDrawable) {
        RequestOptions options = new RequestOptions()
                .bitmapTransform(new CircleCrop())
                .placeholder(placeholderDrawable)
                .error(imgErrorDrawable)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).load(drawableRes).apply(options).into(imageView);
    }

    /**
     * 设置Gif
     *
     * @param context     Context
     * @param imageView   ImageView
     * @param drawableRes 图片资源
     */
    public static void loadGif(Context context, ImageView imageView, Object drawableRes) {
        // asGif() makes Glide decode an animated GIF, so a source that is not a GIF fails to load.
        // No options are applied, so default disk caching is used.
        Glide.with(context).asGif().load(drawableRes).into(imageView);
    }

    /**
     * 设置Gif
     * @param context         Context
     * @param imageView       ImageView
     * @param drawableRes     图片资源
     * @param placeholderInt  加载中占位id
     */
    public static void loadGif(Context context, ImageView imageView, Object drawableRes, @DrawableRes int placeholderInt) {
        // Adds a placeholder and RESOURCE disk caching to the plain GIF load; the later overloads
        // pass only the placeholder to Glide.
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderInt)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).asGif().load(drawableRes).apply(options).into(imageView);
    }

    /**
     * 设置Gif
     * @param context                 Context
     * @param imageView               ImageView
     * @param drawableRes             图片资源
     * @param placeholderDrawable     加载中占位照片
     */
    public static void loadGif(Context context, ImageView imageView, Object drawableRes, Drawable placeholderDrawable) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderDrawable)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).asGif().load(drawableRes).apply(options).into(imageView);
    }

    /**
     * 设置Gif
     * @param context         Context
     * @param imageView       ImageView
     * @param drawableRes     图片资源
     * @param placeholderInt  加载中占位id
     * @param imgErrorId      加载失败占位id（未使用）
     */
    public static void loadGif(Context context, ImageView imageView, Object drawableRes, @DrawableRes int placeholderInt, @DrawableRes int imgErrorId) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderInt)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).asGif().load(drawableRes).apply(options).into(imageView);
    }

    /**
     * 设置Gif
     * @param context         Context
     * @param imageView       ImageView
     * @param drawableRes     图片资源
     * @param placeholderInt  加载中占位id
     * @param imgErrorDrawable      加载失败占位照片（未使用）
     */
    public static void loadGif(Context context, ImageView imageView, Object drawableRes, @DrawableRes int placeholderInt, Drawable imgErrorDrawable) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderInt)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).asGif().load(drawableRes).apply(options).into(imageView);
    }

    /**
     * 设置Gif
     * @param context                 Context
     * @param imageView               ImageView
     * @param drawableRes             图片资源
     * @param placeholderDrawable     加载中占位照片
     * @param imgErrorId              加载失败占位id（未使用）
     */
    public static void loadGif(Context context, ImageView imageView, Object drawableRes, Drawable placeholderDrawable, @DrawableRes int imgErrorId) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderDrawable)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).asGif().load(drawableRes).apply(options).into(imageView);
    }

    /**
     * 设置Gif
     * @param context                 Context
     * @param imageView               ImageView
     * @param drawableRes             图片资源
     * @param placeholderDrawable     加载中占位照片
     * @param imgErrorDrawable        加载失败占位照片（未使用）
     */
    public static void loadGif(Context context, ImageView imageView, Object drawableRes, Drawable placeholderDrawable, Drawable imgErrorDrawable) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderDrawable)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).asGif().load(drawableRes).apply(options).into(imageView);
    }

    /**
     * 生成二维码图片，logo放在正中间
     *
     * @param text    二维码对应的文本
     * @param width   二维码宽度
     * @param height  二维码高度
     * @param logo    添加到二维码中间的logo(logo大小占二维码的1/5)
     * @param charset 二维码的编码
     * @return 二维码bitmap
     */
    public static Bitmap createQRImage(String text, int width, int height, Bitmap logo, String charset) {
        // Null or empty text returns null before any allocation. Width and height must be
        // positive, since both the pixel array and the Bitmap are sized from them.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // Hashtable rejects null values, so a null charset throws NullPointerException at the
            // put below, outside what the WriterException catch covers.
            Hashtable hints = new Hashtable();
            // One ARGB int per output pixel in row-major order: pixel (x, y) lives at index y *
            // width + x.
            int[] pixels = new int[width * height];
            // Replaces logo with a scaled copy that fits within a fifth of the code in each
            // direction; it stays null when no logo was given.
            logo = getScaleLogo(logo, width, height);
            // With no logo, scaleWidth and scaleHeight stay 0, so the logo-area test in the loop
            // never holds, whatever these offsets are.
            int offsetX = width / 2;
            int offsetY = height / 2;
            int scaleWidth = 0;
            int scaleHeight = 0;
            if (null != logo) {
                scaleWidth = logo.getWidth();
                scaleHeight = logo.getHeight();
                // Centres the logo: for a 300x300 code and a 60x40 scaled logo, offsetX = (300 -
                // 60) / 2 = 120 and offsetY = (300 - 40) / 2 = 130.
                offsetX = (width - scaleWidth) / 2;
                offsetY = (height - scaleHeight) / 2;
            }
            hints.put(EncodeHintType.CHARACTER_SET, charset);
            // Without a logo the lowest error correction level keeps modules larger for a given
            // size; a logo over the center needs the highest, whose redundancy covers it.
            hints.put(EncodeHintType.ERROR_CORRECTION, null == logo ? ErrorCorrectionLevel.L : ErrorCorrectionLevel.H);
            // No quiet-zone border, so the modules fill the full requested size and the image has
            // no white margin of its own.
            hints.put(EncodeHintType.MARGIN, 0);
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            // The writer scales the code to the requested width and height. Encoding failures,
            // such as text too long for a QR code, throw WriterException.
            BitMatrix bm = qrCodeWriter.encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // In the example above, the box is x 120..179 and y 130..169. Pixels inside it
                    // come from the logo and all others come from the QR module.
                    if (x >= offsetX && x < offsetX + scaleWidth
                            && y >= offsetY && y < offsetY + scaleHeight) {
                        int pixel = logo.getPixel(x - offsetX, y - offsetY);
                        // Only a fully transparent black pixel, the int 0, lets the QR module show
                        // through. Any other value, even a transparent one with colour bits set,
                        // is copied as is.
                        if (pixel == 0x00000000) {
                            pixel = bm.get(x, y) ? 0xff000000 : 0xffffffff;
                        }
                        pixels[y * width + x] = pixel;
                    } else {
                        // Set modules become opaque black and unset ones opaque white.
                        pixels[y * width + x] = bm.get(x, y) ? 0xff000000 : 0xffffffff;
                    }
                }
            }
            // ARGB_8888 keeps the logo's alpha values exactly as they were copied into the pixel
            // array.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            // After printing the trace the method falls through to return null. Callers therefore
            // get null both for empty text and for encoding failure.
            e.printStackTrace();
        }

        return null;
    }

    private static Bitmap getScaleLogo(Bitmap logo,int width,int height) {
        if (null == logo) {
            return null;
        }
        Matrix matrix = new Matrix();
        // The smaller ratio keeps the aspect and fits within width/5 by height/5. A 600x400 logo
        // on a 300x300 code gives min(60/600, 60/400) = min(0.1, 0.15) = 0.1, so the logo becomes
        // 60x40.
        float scaleFactor = Math.min(width * 1.0f / 5 / logo.getWidth(), height * 1.0f / 5 / logo.getHeight());
        matrix.postScale(scaleFactor, scaleFactor);
        // Returns a new bitmap and leaves the input logo unchanged; the true flag filters while
        // scaling.
        return Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matrix, true);
    }

    /**
     * 压缩图片
     * @param context Context
     * @param imageFile 源图片File
     * @return 经过压缩后的bitmap
     * @throws IOException 抛IO异常
     */
    public static Bitmap compressImage2Bitmap(Context context, File imageFile) throws IOException {
        // Luban's get() compresses synchronously on the calling thread and throws IOException on
        // failure. ignoreBy(300) leaves files under 300 KB uncompressed.
        List<File> list = Luban.with(context)
                .ignoreBy(300)
                .load(imageFile)
                .get();
        // Only the first file is read; an empty list would make get(0) throw
        // IndexOutOfBoundsException.
        File file = list.get(0);
        // decodeFile returns null if the compressed file cannot be decoded. Otherwise the full
        // pixel data of the compressed image is loaded into memory.
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * 压缩图片
     * @param context Context
     * @param imageFile 源图片File
     * @return 经过压缩后的File对象
     * @throws IOException 抛IO异常
     */
    public static File compressImage2File(Context context, File imageFile) throws IOException {
        List<File> list = Luban.with(context)
                .ignoreBy(300)
                .load(imageFile)
                .get();
        // Returns the file Luban produced, which for a source under the 300 KB threshold is the
        // source itself.
        return list.get(0);
    }

    /**
     * 初始化图片选择工具
     * @param context Context
     * @param colorId 颜色资源id
     */
    private static void initGalleryFinal(Context context, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        // Only the title bar is themed. colorId is resolved through the context's resources, so an
        // unknown id throws Resources.NotFoundException.
        ThemeConfig theme = new ThemeConfig.Builder()
                .setTitleBarBgColor(context.getResources().getColor(colorId))
                .build();
        // Camera entry on, editing and cropping off, so photos come back as captured or picked.
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableEdit(false)
                .setEnableCrop(false)
                .build();
        // GalleryFinal calls this to draw its images. It delegates to loadRoundImage with the
        // picker's default drawable as placeholder and ignores the width and height hints.
        // clearMemoryCache does nothing here, leaving cache handling to Glide.
        ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height) {
                ImageTool.loadRoundImage(context,imageView,path,defaultDrawable);
            }
            @Override
            public void clearMemoryCache() {
            }
        };
        CoreConfig coreConfig = new CoreConfig.Builder(context, imageLoader, theme)
                .setFunctionConfig(functionConfig)
                .build();
        // Replaces GalleryFinal's global configuration, which the open calls that follow read.
        GalleryFinal.init(coreConfig);
    }

    /**
     * 初始化图片选择工具
     * @param context Context
     * @param colorId 颜色资源id
     * @param cropWidth 裁剪宽度
     * @param cropHeight 裁剪高度
     */
    private static void initGalleryFinal(Context context, int colorId,int cropWidth, int cropHeight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        // The title bar and both floating-button states share the one colour.
        ThemeConfig theme = new ThemeConfig.Builder()
                .setTitleBarBgColor(context.getResources().getColor(colorId))
                .setFabNornalColor(context.getResources().getColor(colorId))
                .setFabPressedColor(context.getResources().getColor(colorId))
                .build();
        // Camera entry off, editing and forced cropping on, at cropWidth by cropHeight. A square
        // crop is requested only when both are equal: 400x400 sets it, 400x300 does not.
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(false)
                .setEnableEdit(true)
                .setEnableCrop(true)
                .setForceCrop(true)
                .setCropWidth(cropWidth)
                .setCropHeight(cropHeight)
                .setCropSquare(cropWidth == cropHeight)
                .build();
        // Same loader as in the two-argument init: thumbnails go through loadRoundImage with the
        // default drawable as placeholder.
        ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height) {
                ImageTool.loadRoundImage(context,imageView,path,defaultDrawable);
            }

            @Override
            public void clearMemoryCache() {
            }
        };
        CoreConfig coreConfig = new CoreConfig.Builder(context, imageLoader, theme)
                .setFunctionConfig(functionConfig)
                .build();
        GalleryFinal.init(coreConfig);
    }

    /**
     * 打开相机，拍照完成后压缩图片，得到File对象
     * @param mContext  Context
     * @param colorId   屏幕颜色资源id
     * @param callback  得到图片时的回调
     */
    public static void takePhoto(final Context mContext, int colorId, final PhotoCallback callback) {
        // Must run before openCamera, since it installs the configuration the camera flow reads.
        initGalleryFinal(mContext,colorId);
        // Request code 1 is passed back to the handler but not checked there; results arrive
        // asynchronously through the handler below.
        GalleryFinal.openCamera(1, new GalleryFinal.OnHanlderResultCallback() {

            @Override
            public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                // An empty result is reported through onHandlerFailure rather than reaching
                // get(0).
                if (resultList.isEmpty() || resultList.size() < 1) {
                    callback.onHandlerFailure("未拍照");
                    return;
                }
                // Only the first photo is used.
                PhotoInfo photoInfo = resultList.get(0);
                String path = photoInfo.getPhotoPath();

                // Any exception here, including a NullPointerException from a null path or an
                // IOException from Luban, is turned into a fixed failure message.
                try {
                    File file = new File(path);
                    Bitmap bitmap = ImageTool.compressImage2Bitmap(mContext,file);
                    File f = ImageTool.compressImage2File(mContext,file);
                    // Only the compressed File is handed on to the caller.
                    callback.onHandlerSuccess(f);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onHandlerFailure("拍照时异常");
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, final String errorMsg) {
                // The picker's own message is forwarded unchanged.
                callback.onHandlerFailure(errorMsg);
            }

        });
    }

    /**
     * 打开相机，拍照完成后压缩图片，得到File对象
     * @param mContext    Context
     * @param colorId     屏幕颜色资源id
     * @param cropWidth   裁剪宽度
     * @param cropHeight  裁剪高度
     * @param callback    得到图片时的回调
     */
    public static void takePhoto(final Context mContext, int colorId, int cropWidth, int cropHeight, final PhotoCallback callback) {
        // Installs the forced-crop configuration before the camera opens.
        initGalleryFinal(mContext,colorId,cropWidth,cropHeight);
        GalleryFinal.openCamera(1, new GalleryFinal.OnHanlderResultCallback() {

            @Override
            public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                if (resultList.isEmpty() || resultList.size() < 1) {
                    callback.onHandlerFailure("未拍照");
                    return;
                }
                PhotoInfo photoInfo = resultList.get(0);
                String path = photoInfo.getPhotoPath();

                try {
                    File file = new File(path);
                    // Compresses the returned photo and hands back the resulting file.
                    File f = ImageTool.compressImage2File(mContext,file);
                    callback.onHandlerSuccess(f);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onHandlerFailure("拍照时异常");
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, final String errorMsg) {
                callback.onHandlerFailure(errorMsg);
            }

        });
    }

    /**
     * 选择单张照片，压缩图片，得到File对象
     * @param mContext   Context
     * @param colorId    屏幕颜色资源id
     * @param callback   得到图片时的回调
     */
    public static void pickPhoto(final Context mContext, int colorId, final PhotoCallback callback) {
        // Same flow as takePhoto but through the single-selection gallery; only the failure texts
        // differ.
        initGalleryFinal(mContext,colorId);
        GalleryFinal.openGallerySingle(1, new GalleryFinal.OnHanlderResultCallback() {

            @Override
            public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                if (resultList.isEmpty() || resultList.size() < 1) {
                    callback.onHandlerFailure("未选择照片");
                    return;
                }
                PhotoInfo photoInfo = resultList.get(0);
                String path = photoInfo.getPhotoPath();

                try {
                    File file = new File(path);
                    File f = ImageTool.compressImage2File(mContext,file);
                    callback.onHandlerSuccess(f);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onHandlerFailure("选择照片时异常");
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, final String errorMsg) {
                callback.onHandlerFailure(errorMsg);
            }

        });
    }

    /**
     * 选择单张照片，压缩图片，得到File对象
     * @param mContext    Context
     * @param colorId     屏幕颜色资源id
     * @param cropWidth   裁剪宽度
     * @param cropHeight  裁剪高度
     * @param callback    得到图片时的回调
     */
    public static void pickPhoto(final Context mContext, int colorId, int cropWidth, int cropHeight, final PhotoCallback callback) {
        // Installs the forced-crop configuration, so the picked image goes through GalleryFinal's
        // crop settings before the result arrives.
        initGalleryFinal(mContext,colorId,cropWidth,cropHeight);
        GalleryFinal.openGallerySingle(1, new GalleryFinal.OnHanlderResultCallback() {

            @Override
            public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                if (resultList.isEmpty() || resultList.size() < 1) {
                    callback.onHandlerFailure("未选择照片");
                    return;
                }
                PhotoInfo photoInfo = resultList.get(0);
                String path = photoInfo.getPhotoPath();

                try {
                    File file = new File(path);
                    File f = ImageTool.compressImage2File(mContext,file);
                    callback.onHandlerSuccess(f);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onHandlerFailure("选择照片时异常");
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, final String errorMsg) {
                callback.onHandlerFailure(errorMsg);
            }

        });
    }

    /**
     * bitmap转base64
     * @param bitmap  求转换的bitmap
     * @return 转换后的base64字符串
     */
    public static String bitmap2Base64(Bitmap bitmap) {
        // Stays null when bitmap is null or writing fails.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 is ignored and alpha is kept.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                // Closing a ByteArrayOutputStream has no effect, so toByteArray still works
                // afterwards. The second flush and close in finally are equally harmless.
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // NO_WRAP yields one line with no line breaks, which the DEFAULT decoding in
                // base642Bitmap accepts.
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * base64转bitmap
     * @param base64Data   待转换的base64
     * @return  转换后的bitmap对象
     */
    public static Bitmap base642Bitmap(String base64Data) {
        // Base64.DEFAULT accepts input with line breaks. Malformed Base64 throws
        // IllegalArgumentException.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a supported image, so valid Base64
        // of non-image data yields null rather than an exception.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }


    /**
     * resource转bitmap
     * @param context   Context
     * @param resId     图片资源id
     * @return  转换后的bitmap对象
     */
    public static Bitmap resource2Bitmap(Context context,int resId) {
        // Returns null if the resource cannot be decoded as a bitmap. Otherwise the bitmap is
        // scaled for the device density, as in all resource decoding.
        return BitmapFactory.decodeResource(context.getResources(),resId);
    }

    /**
     * drawalbe转bitmap
     * @param drawable  图片资源
     * @return  转换后的bitmap对象
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        // Intrinsic sizes are -1 for drawables without one, such as a ColorDrawable, and
        // Bitmap.createBitmap then throws IllegalArgumentException.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Non-opaque drawables need ARGB_8888 to keep transparency. Opaque ones use RGB_565 at 2
        // bytes per pixel, so a 100x100 drawable takes 20,000 bytes instead of 40,000.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable's own bounds, so a drawable shared with a view keeps its
        // intrinsic-size bounds afterwards.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * bitmap转drawable
     * @param bitmap    图片资源
     * @return  转换后的Drawable对象
     */
    public static Drawable bitmap2Drawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    public void saveImage(Context context, Bitmap bmp) {
        // The folder is named after the package and sits under the external storage root; mkdir
        // creates only this last level.
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        dirPath += File.separator + context.getPackageName(); //以包名为文件夹名存储
        File appDir = new File(dirPath);
        if (!appDir.exists()) {
            // mkdir's result is not checked; if the folder cannot be made, opening the stream
            // fails with FileNotFoundException, which is caught and printed.
            appDir.mkdir();
        }
        // A millisecond timestamp names the file. Two saves in the same millisecond reuse the
        // name, and the second overwrites the first, since FileOutputStream truncates an existing
        // file.
        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(appDir, fileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            // The finally closes the stream even if compress or flush throws.
            try {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // 通知图库更新
            Uri uri = Uri.fromFile(file);
            // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the new file so it
            // shows in gallery apps.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives the results of takePhoto and pickPhoto: the compressed File on success, or a
     * message on failure. The message is either fixed text from this class or the picker's own
     * error.
     */
    public interface PhotoCallback {
        void onHandlerSuccess(File file);
        void onHandlerFailure(String errorMsg);
    }
}
