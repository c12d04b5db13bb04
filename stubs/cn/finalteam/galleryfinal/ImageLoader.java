package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.widget.GFImageView;

/**
 * Stand-in for GalleryFinal's ImageLoader (the picker's thumbnail loader, supplied by the app).
 * The stand-in picker shows no screen, so it never calls it.
 */
public interface ImageLoader {

    void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height);

    void clearMemoryCache();
}
