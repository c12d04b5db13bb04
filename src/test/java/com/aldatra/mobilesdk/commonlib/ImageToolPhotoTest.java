/*
 * Tests ImageTool's photo helpers under Robolectric: takePhoto and pickPhoto report a file or an
 * error message through PhotoCallback into one outcome reference. Gallery pictures are PNG squares
 * of random pixels written to the public pictures folder with set modification times, so the
 * newest file is the one picked and its size decides whether it is kept or shrunk.
 */
package com.aldatra.mobilesdk.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.aldatra.hebsdk.sq.TestSupport;
import com.ht.harbindt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ImageToolPhotoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicReference<Object> outcome = new AtomicReference<>();
    private final ImageTool.PhotoCallback callback = new ImageTool.PhotoCallback() {
        @Override
        public void onHandlerSuccess(File file) {
            outcome.set(file);
        }

        @Override
        public void onHandlerFailure(String errorMsg) {
            outcome.set(errorMsg);
        }
    };

    /** Waits for the file handed to the callback and gives its picture size as "WxH". */
    private String awaitPicture() {
        Object result = TestSupport.await(outcome);
        // Cleared after reading, so the next call's result is awaited afresh.
        outcome.set(null);
        assertTrue(String.valueOf(result), result instanceof File);
        return size((File) result);
    }

    private static String size(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /** A square PNG of random pixels (hardly compressible) in the gallery, the newest one there. */
    private static File galleryPicture(String name, int side, long modified) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Seeding with the side makes each size produce the same bytes, and so the same file
        // length, on every run.
        Random random = new Random(side);
        int[] pixels = new int[side * side];
        for (int i = 0; i < pixels.length; i++) {
            // Random opaque colours keep PNG from compressing the file much, so the side controls
            // the file size.
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
        File file = new File(dir, name);
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // Later pictures get later times, so they sort as newer than earlier ones.
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void takePhotoGivesTheCameraPictureInBothForms() {
        ImageTool.takePhoto(app, R.color.j_theme, callback);
        // Without a size the camera picture comes back at 640x480; with 300 by 200 it comes back
        // at that size.
        assertEquals("640x480", awaitPicture());
        ImageTool.takePhoto(app, R.color.j_theme, 300, 200, callback);
        assertEquals("300x200", awaitPicture());
    }

    @Test
    public void pickPhotoKeepsAPictureUpTo300KbAndShrinksALargerOne() throws IOException {
        // A 250-pixel square lands between 100 and 300 KB, and pickPhoto hands back that same
        // file.
        File medium = galleryPicture("medium.png", 250, 1000000000000L);
        assertTrue(medium.length() > 100 * 1024 && medium.length() <= 300 * 1024);
        ImageTool.pickPhoto(app, R.color.j_theme, callback);
        assertEquals(medium, TestSupport.await(outcome));
        outcome.set(null);

        // A 400-pixel square is over 300 KB, so the result is a new, smaller file halved to
        // 200x200, the width compressImage2Bitmap also gives.
        File large = galleryPicture("large.png", 400, 1000000001000L);
        assertTrue(large.length() > 300 * 1024);
        ImageTool.pickPhoto(app, R.color.j_theme, callback);
        File result = (File) TestSupport.await(outcome);
        outcome.set(null);
        assertNotEquals(large, result);
        assertTrue(result.length() < large.length());
        assertEquals("200x200", size(result));
        assertEquals(200, ImageTool.compressImage2Bitmap(app, large).getWidth());

        // An explicit size of 120 by 90 is applied to the picked picture.
        ImageTool.pickPhoto(app, R.color.j_theme, 120, 90, callback);
        assertEquals("120x90", awaitPicture());
    }

    @Test
    public void pickPhotoFailsWhenTheGalleryHasNoPictures() {
        ImageTool.pickPhoto(app, R.color.j_theme, callback);
        // With no picture in the gallery the callback gets the empty-gallery message.
        assertEquals("相册中没有图片", TestSupport.await(outcome));
    }
}
