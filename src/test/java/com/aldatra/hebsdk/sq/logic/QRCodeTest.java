/*
 * Checks the payment code that JQRCodeLogic builds for one test user. checkCode splits the code
 * into ISO-8859-1 bytes and checks the layout: the cached 15-field block, a 4-byte time near now,
 * a 0x15 byte, then an SM2 signature over the first two parts that must verify with the cached
 * public key. The tests cover the online code, offline codes from the cache, the image round trip,
 * the zoom dialog, refetching when the cache is stale or used up, and refusing bad replies.
 */
package com.aldatra.hebsdk.sq.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.aldatra.hebsdk.sq.R;
import com.aldatra.hebsdk.sq.TestSupport;
import com.aldatra.hebsdk.sq.views.ZoomInQRCodeDialog;
import com.aldatra.mobilesdk.commonlib.ImageTool;
import com.aldatra.mobilesdk.commonlib.StringTool;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import backend.BackendStandIn;

/** Behind the licence gate: the code online, offline from the cache, its image and the zoom dialog. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {
    /**
     * getQRCode is expected to succeed for this pair on the first try.
     */
    private static final String PHONE = "13800000013";
    private static final String USER = "Q10000013";
    private Activity activity;
    private JQRCodeLogic logic;

    @Before
    public void setUp() {
        TestSupport.setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        logic = new JQRCodeLogic(activity);
    }

    private String code() {
        Results<String> results = new Results<>();
        logic.getQRCode(PHONE, USER, results);
        return results.success();
    }

    /** Checks the code: the 15-field data, a 4-byte time, 0x15 and the SM2 signature of both by the stored key. */
    private byte[] checkCode(String code) {
        // ISO-8859-1 maps each char to exactly one byte and back, so no byte of the code is lost
        // in the String.
        byte[] bytes = code.getBytes(StandardCharsets.ISO_8859_1);
        byte[] data15 = StringTool.base64Decode(logic.getLocalData("QRCODE_15_DATA"));
        assertArrayEquals(data15, Arrays.copyOf(bytes, data15.length));
        // With an L-byte block, bytes L to L+3 are a big-endian count of seconds read through hex:
        // 00 00 01 00 gives 256.
        long seconds = Long.parseLong(StringTool.bytesToHexString(Arrays.copyOfRange(bytes, data15.length, data15.length + 4)), 16);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - seconds) < 60);
        // Byte L+4 must be 0x15, and the signature runs from L+5 to the end.
        assertEquals(0x15, bytes[data15.length + 4]);

        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
        SM2Signer verifier = new SM2Signer(PlainDSAEncoding.INSTANCE);
        verifier.init(false, new ECPublicKeyParameters(
                curve.getCurve().decodePoint(StringTool.hexStringToBytes(logic.getLocalData("QRCODE_PUBKEY"))), domain));
        // Only the data block and the time, L+4 bytes in all, are signed; the 0x15 byte is not
        // covered.
        verifier.update(bytes, 0, data15.length + 4);
        assertTrue(verifier.verifySignature(Arrays.copyOfRange(bytes, data15.length + 5, bytes.length)));
        String text = new String(data15, StandardCharsets.ISO_8859_1);
        assertTrue(text.contains(USER));
        return data15;
    }

    @Test
    public void onlineCodeThenOfflineFromCacheShownAsImage() throws Exception {
        String online = code();
        String onlineHex = StringTool.bytesToHexString(online.getBytes(StandardCharsets.ISO_8859_1));
        // No log message may contain the code as hex.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains(onlineHex));
        byte[] data15 = checkCode(online);
        // An online fetch leaves a count of 5 in the cache; the offline code below brings it down
        // to 4.
        assertEquals("5", logic.getLocalData("QRCODE_NUM"));

        // With the back-end stopped, getQRCode must build the code from the cache with the same
        // data block.
        BackendStandIn.stop();
        try {
            String offline = code();
            assertArrayEquals(data15, checkCode(offline));
            assertEquals("4", logic.getLocalData("QRCODE_NUM"));
        } finally {
            BackendStandIn.start();
        }

        Bitmap image = ImageTool.createQRImage(online, 400, 400, null, "iso-8859-1");
        assertEquals(400, image.getWidth());
        assertEquals(400, image.getHeight());
        // A 440 by 440 white canvas with the image copied in at offset 20 leaves a 20-pixel quiet
        // border; each getPixels call copies image row y to canvas row y+20 with stride 440.
        int[] pixels = new int[440 * 440];
        Arrays.fill(pixels, 0xffffffff);
        for (int y = 0; y < 400; y++) image.getPixels(pixels, (y + 20) * 440 + 20, 440, 0, y, 400, 1);
        // A pure-code read: the finder search alone now and then takes the signature's random bytes for a pattern.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(440, 440, pixels))),
                Map.of(DecodeHintType.CHARACTER_SET, "ISO-8859-1", DecodeHintType.PURE_BARCODE, true)).getText();
        // Reading back the exact string shows that the image keeps every byte of the code.
        assertEquals(online, read);

        ZoomInQRCodeDialog dialog = new ZoomInQRCodeDialog(activity);
        dialog.show();
        dialog.setImage(image);
        ImageView view = dialog.findViewById(R.id.j_qrcode_img);
        assertSame(image, ((BitmapDrawable) view.getDrawable()).getBitmap());
        ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void expiredOrUsedUpCacheGoesOnlineAgain() {
        code();
        String firstKey = logic.getLocalData("QRCODE_PUBKEY");
        // A past expiry date makes the cache stale, so the next code is expected to come with a
        // new key and a count of 5.
        logic.saveLocalData("QRCODE_EXPIRE", "20200101000000");
        checkCode(code());
        assertNotEquals(firstKey, logic.getLocalData("QRCODE_PUBKEY"));
        assertEquals("5", logic.getLocalData("QRCODE_NUM"));

        String secondKey = logic.getLocalData("QRCODE_PUBKEY");
        logic.saveLocalData("QRCODE_NUM", "0");
        checkCode(code());
        assertNotEquals(secondKey, logic.getLocalData("QRCODE_PUBKEY"));
    }

    @Test
    public void replyWithWrongMd5OrGatewayPageIsRefused() throws Exception {
        // A reply shaped like a valid one, except that its md5 field does not match its data.
        String[] reply = {"{\"txninfo\":\"{\\\"responsecode\\\":\\\"000000\\\",\\\"txndate\\\":\\\"20250101\\\",\\\"txntime\\\":\\\"120000\\\","
                + "\\\"expdate\\\":\\\"20990101000000\\\",\\\"qrnums\\\":\\\"5\\\",\\\"qrgeneratemode\\\":\\\"01\\\",\\\"qrgeneratetime\\\":\\\"60\\\","
                + "\\\"md5\\\":\\\"00000000000000000000000000000000\\\",\\\"qrdatalist\\\":[\\\"AAAA\\\"]}\"}"};
        BackendStandIn.stop();
        // Binds this address after the test back-end stops, so requests are expected to land here;
        // reply is a one-element array so the handler always sends the current reply.
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 18461), 0);
        fake.createContext("/", exchange -> {
            byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fake.start();
        try {
            Results<String> results = new Results<>();
            logic.getQRCode(PHONE, USER, results);
            // A mismatched md5 must fail with E1002 and leave no code data in the cache.
            assertEquals("E1002", results.failure()[0]);
            assertEquals("", logic.getLocalData("QRCODE_15_DATA"));

            // An HTML page in place of JSON must fail with the message 请求错误.
            reply[0] = "<html><body>502 Bad Gateway</body></html>";
            Results<String> gateway = new Results<>();
            logic.getQRCode(PHONE, USER, gateway);
            assertEquals("请求错误", gateway.failure()[1]);
        } finally {
            fake.stop(0);
            BackendStandIn.start();
        }
    }
}
