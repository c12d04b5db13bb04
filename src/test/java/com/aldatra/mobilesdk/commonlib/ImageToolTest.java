/*
 * Robolectric tests for ImageTool's Glide loaders, QR code drawing, Base64 and drawable
 * conversions, and image saving. Loader tests lay out an 80x80 ImageView, check the placeholder
 * shown at once, then wait until Glide sets the final drawable; Glide is torn down after each
 * test. QR images are framed in white and decoded back with zxing's QRCodeReader.
 */
package com.aldatra.mobilesdk.commonlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.aldatra.hebsdk.sq.TestSupport;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ht.harbindt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageToolTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Resets Glide's shared instance, so no cache or request from one test reaches the next.
        Glide.tearDown();
    }

    private ImageView view() {
        ImageView view = new ImageView(app);
        // Laying out gives the view a size, which Glide needs before it loads into it.
        view.layout(0, 0, 80, 80);
        return view;
    }

    /** A red 40x20 PNG file. */
    private File png() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "red.png");
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return file;
    }

    /** Waits for the loaded bitmap (a resource placeholder is a BitmapDrawable too). */
    private static Bitmap loaded(ImageView view) {
        // Resource placeholders are BitmapDrawables as well, so the wait also requires a drawable
        // not created from a resource id.
        TestSupport.await(() -> view.getDrawable() instanceof BitmapDrawable && resId(view.getDrawable()) <= 0);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static int resId(Drawable drawable) {
        // The shadow records the resource a drawable was made from; a non-positive value means
        // none.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void roundAndLocalLoadsShowThePlaceholderAtOnceThenTheBitmap() throws IOException {
        File file = png();
        ImageView round = view();
        ImageView local = view();
        Drawable placeholder = new ColorDrawable(Color.BLUE);
        ImageTool.loadRoundImage(app, round, file, placeholder, new ColorDrawable(Color.GREEN));
        ImageTool.loadLocalImage(app, file, local);
        // The placeholder instance is set synchronously, before any load completes.
        assertSame(placeholder, round.getDrawable());
        Bitmap bitmap = loaded(round);
        // The 40x20 picture is scaled to the view's 80 width keeping its 2:1 ratio, giving 80x40.
        assertEquals(80, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());
        assertEquals(80, loaded(local).getWidth());
    }

    @Test
    public void circleLoadCropsToASquare() throws IOException {
        ImageView view = view();
        ImageTool.loadCircleImage(app, view, png(), R.drawable.j_bus);
        // The resource placeholder is shown first; the final bitmap is cropped to the full 80x80
        // square.
        assertEquals(R.drawable.j_bus, resId(view.getDrawable()));
        Bitmap bitmap = loaded(view);
        assertEquals(80, bitmap.getWidth());
        assertEquals(80, bitmap.getHeight());
    }

    @Test
    public void missingFileEndsWithTheErrorDrawable() {
        File missing = new File(app.getCacheDir(), "missing.png");
        ImageView round = view();
        ImageView circle = view();
        Drawable error = new ColorDrawable(Color.GREEN);
        ImageTool.loadRoundImage(app, round, missing, new ColorDrawable(Color.BLUE), R.drawable.j_refresh);
        ImageTool.loadCircleImage(app, circle, missing, R.drawable.j_bus, error);
        // Each loader ends on its own error drawable: the round one on the j_refresh resource, the
        // circle one on the given instance.
        TestSupport.await(() -> resId(round.getDrawable()) == R.drawable.j_refresh && circle.getDrawable() == error);
    }

    @Test
    public void gifLoadsAnAnimatedDrawable() throws IOException {
        File gif = new File(app.getCacheDir(), "a.gif");
        // Writes a 10x10 black GIF with ImageIO, since Android's Bitmap.CompressFormat has no GIF.
        ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "gif", gif);
        ImageView view = view();
        ImageTool.loadGif(app, view, gif, R.drawable.j_bus);
        assertEquals(R.drawable.j_bus, resId(view.getDrawable()));
        TestSupport.await(() -> view.getDrawable() instanceof GifDrawable);
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /** Reads a square code back with zxing; it has no quiet zone, so inside a white border. */
    private static String read(Bitmap qr) throws Exception {
        int size = qr.getWidth();
        // Adds 20 white pixels on each side; for size 300 the frame is 340 wide and row 0 of the
        // code starts at index 20*340+20 = 6820.
        int[] framed = new int[(size + 40) * (size + 40)];
        Arrays.fill(framed, Color.WHITE);
        int[] pixels = pixels(qr);
        for (int y = 0; y < size; y++) {
            System.arraycopy(pixels, y * size, framed, (y + 20) * (size + 40) + 20, size);
        }
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(size + 40, size + 40, framed)));
        return new QRCodeReader().decode(image).getText();
    }

    @Test
    public void qrImageEncodesTheText() throws Exception {
        // The text is encoded as UTF-8, and the bitmap has exactly the requested size.
        Bitmap qr = ImageTool.createQRImage("乘车码-0451", 300, 300, null, "UTF-8");
        assertEquals(300, qr.getWidth());
        assertEquals(300, qr.getHeight());
        assertEquals("乘车码-0451", read(qr));
        // Empty or null text yields null instead of a bitmap.
        assertNull(ImageTool.createQRImage("", 300, 300, null, "UTF-8"));
        assertNull(ImageTool.createQRImage(null, 300, 300, null, "UTF-8"));
    }

    @Test
    public void qrLogoSitsCentredAndItsTransparentPixelsShowTheCode() {
        // A fifth of 500 wide; the left half is opaque red, the right half transparent.
        Bitmap logo = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 50; y++) {
            for (int x = 0; x < 50; x++) {
                logo.setPixel(x, y, Color.RED);
            }
        }
        // A wholly transparent logo of the same size gives the same code with nothing drawn over it.
        int[] plain = pixels(ImageTool.createQRImage("0451", 500, 500, Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), "UTF-8"));
        int[] withLogo = pixels(ImageTool.createQRImage("0451", 500, 500, logo, "UTF-8"));
        int changed = 0;
        for (int i = 0; i < plain.length; i++) {
            if (plain[i] != withLogo[i]) {
                int x = i % 500;
                int y = i / 500;
                // The 100x50 logo is centred at (500-100)/2 = 200 and (500-50)/2 = 225, so its red
                // half covers x 200 to 249 and y 225 to 274.
                assertTrue(x + "," + y, x >= 200 && x < 250 && y >= 225 && y < 275);
                assertEquals(Color.RED, withLogo[i]);
                changed++;
            }
        }
        // All 2500 red logo pixels must differ from the plain code, so none of them matched the
        // code beneath.
        assertEquals(50 * 50, changed);
    }

    @Test
    public void qrWithAnOpaqueLogoStillReads() throws Exception {
        // An opaque 80x80 logo hides the centre of a 400-pixel code; decoding must still recover
        // each text, including the Chinese one given with a lowercase charset name.
        Bitmap logo = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        for (String text : new String[] {"hello", "0451-metro", "乘车码"}) {
            assertEquals(text, read(ImageTool.createQRImage(text, 400, 400, logo, "utf-8")));
        }
    }

    @Test
    public void bitmapSurvivesBase64WithItsAlpha() {
        Bitmap bitmap = Bitmap.createBitmap(30, 2, Bitmap.Config.ARGB_8888);
        // A half-transparent pixel checks that alpha survives the round trip, not just the colour.
        bitmap.setPixel(0, 0, 0x80123456);
        bitmap.setPixel(29, 1, 0xff00ff00);
        String base64 = ImageTool.bitmap2Base64(bitmap);
        // The Base64 text holds no line breaks.
        assertFalse(base64.contains("\n"));
        assertArrayEquals(pixels(bitmap), pixels(ImageTool.base642Bitmap(base64)));
        // A null bitmap gives null.
        assertNull(ImageTool.bitmap2Base64(null));
    }

    @Test
    public void resourceAndDrawablesConvertToBitmapsAndBack() {
        Bitmap icon = ImageTool.resource2Bitmap(app, R.drawable.j_bus);
        assertEquals(24, icon.getWidth());
        // The centre pixel of the 24-pixel icon is fully opaque.
        assertEquals(0xff, Color.alpha(icon.getPixel(12, 12)));
        GradientDrawable opaque = new GradientDrawable();
        opaque.setColor(Color.BLUE);
        opaque.setSize(30, 20);
        Bitmap bitmap = ImageTool.drawable2Bitmap(opaque);
        assertEquals(30, bitmap.getWidth());
        assertEquals(20, bitmap.getHeight());
        // An opaque drawable becomes an RGB_565 bitmap at its intrinsic size, and its bounds are
        // left set to that size.
        assertEquals(Bitmap.Config.RGB_565, bitmap.getConfig());
        assertEquals(new Rect(0, 0, 30, 20), opaque.getBounds());
        GradientDrawable translucent = new GradientDrawable();
        translucent.setColor(0x800000ff);
        translucent.setSize(30, 20);
        // A translucent colour needs ARGB_8888.
        assertEquals(Bitmap.Config.ARGB_8888, ImageTool.drawable2Bitmap(translucent).getConfig());
        // bitmap2Drawable wraps the very bitmap it was given.
        assertSame(bitmap, ((BitmapDrawable) ImageTool.bitmap2Drawable(bitmap)).getBitmap());
    }

    @Test
    public void saveImageWritesIntoThePackageFolderAndAsksForAMediaScan() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        new ImageTool().saveImage(app, bitmap);
        // Saving goes into a folder named after the package under external storage, which must
        // then hold exactly one file of the saved height.
        File[] files = new File(Environment.getExternalStorageDirectory(), app.getPackageName()).listFiles();
        assertEquals(1, files.length);
        assertEquals(30, BitmapFactory.decodeFile(files[0].getPath()).getHeight());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The latest broadcast asks the media scanner to scan that file.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(files[0]), scan.getData());
    }
}
