/*
 * Each path is handled through serve, which turns any thrown exception into a 500 text reply and
 * closes the exchange in every case. A malformed body or a failed signature still gets status 200,
 * with an error code inside the JSON reply: in txninfo for the two form services, and as the
 * sdkError text for the SDK root. start() does nothing while the HTTP server is running. A start
 * that fails part-way calls stop() before rethrowing, so a later start() can try again.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.aldatra.securitylib.SecuritySDK;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the three back-end services the SDK talks to (offline QR service of QRHttp, front
 * service of FrontHttp, QR SDK service of QRSDKHttp) and for the host app's user centre asked by
 * ValUser. One plain HTTP server on the port of the service roots (settings of the SecuritySDK
 * stand-in) serves the three roots, the pay-code sign page (/paycode/sign) and the help pages (/pages/); an HTTPS
 * server on 127.0.0.1:443 serves the user centre with the self-signed certificate for
 * app.metro.example in backend/usercentre.p12. Every request's RSA signature (SHA1withRSA, Base64)
 * is checked with the public half of that service's key in the settings. The work itself and the
 * in-memory state are in BackendServices; the state is seeded once, on the first start(), and
 * stop() keeps it, so a later start() goes on with the same state.
 */
public final class BackendStandIn {
    static final String TLS_PASSWORD = "usercentre";
    private static final String USER_CENTRE_PATH = "/ditie/app/pub/usercenter/UserCenter/queryUserByIMEI.shtml";
    private static final String JSON_TYPE = "application/json;charset=UTF-8";

    private static BackendServices services;
    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;

    private BackendStandIn() {
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("后台替身已启动");
        Thread.currentThread().join();
    }

    public static synchronized void start() {
        if (http != null) return;
        try {
            URI qr = URI.create(SecuritySDK.getValue("KEY_HTTP_ROOT_MODULE_QRCODE"));
            URI front = URI.create(SecuritySDK.getValue("KEY_HTTP_ROOT_MODULE_FRONT"));
            URI sdk = URI.create(SecuritySDK.getValue("KEY_HTTP_ROOT_MODULE_QRCODE_SDK"));
            if (qr.getPort() != front.getPort() || qr.getPort() != sdk.getPort()) {
                throw new IllegalStateException("three service roots must share one port");
            }
            String origin = qr.getScheme() + "://" + qr.getHost() + ":" + qr.getPort();
            if (services == null) services = new BackendServices(origin);
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            http = HttpServer.create(new InetSocketAddress(qr.getHost(), qr.getPort()), 0);
            http.createContext(qr.getPath(), ex -> serve(ex, () -> formService(ex, "QRCODE", false)));
            http.createContext(front.getPath(), ex -> serve(ex, () -> formService(ex, "FRONT", true)));
            http.createContext(sdk.getPath(), ex -> serve(ex, () -> sdkService(ex, sdk.getPath())));
            http.createContext("/paycode/sign", ex -> serve(ex, () -> signPage(ex)));
            http.createContext("/pages/", ex -> serve(ex, () -> helpPage(ex)));
            http.setExecutor(pool);
            http.start();

            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(userCentreTls()));
            https.createContext(USER_CENTRE_PATH, ex -> serve(ex, () -> userCentre(ex)));
            https.setExecutor(pool);
            https.start();
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("后台替身启动失败", e);
        }
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
        https = null;
        pool = null;
    }

    private static SSLContext userCentreTls() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = BackendStandIn.class.getClassLoader().getResourceAsStream("backend/usercentre.p12")) {
            ks.load(in, TLS_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, TLS_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private interface Handler {
        void run() throws Exception;
    }

    private static void serve(HttpExchange ex, Handler handler) throws IOException {
        try {
            handler.run();
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", "服务器内部错误");
        } finally {
            ex.close();
        }
    }

    /** Offline QR service and front service: form field data = {txninfo, signcode}. */
    private static void formService(HttpExchange ex, String key, boolean front) throws IOException {
        String data = params(read(ex)).get("data");
        String txninfo;
        try {
            JSONObject envelope = data == null ? null : JSON.parseObject(data);
            String info = envelope == null ? null : envelope.getString("txninfo");
            if (info == null) {
                txninfo = BackendServices.txnError("000011", "请求格式错误");
            } else if (!verify(info, envelope.getString("signcode"), key)) {
                txninfo = BackendServices.txnError("000010", "签名验证失败");
            } else {
                txninfo = services.txn(front, JSON.parseObject(info));
            }
        } catch (JSONException e) {
            txninfo = BackendServices.txnError("000011", "请求格式错误");
        }
        JSONObject reply = new JSONObject();
        reply.put("txninfo", txninfo);
        send(ex, 200, JSON_TYPE, reply.toJSONString());
    }

    /** QR SDK service: JSON body {base fields, data, sign} at root + txncode + "/V1". */
    private static void sdkService(HttpExchange ex, String root) throws IOException {
        String path = ex.getRequestURI().getPath();
        String code = path.length() > root.length() && path.endsWith("/V1")
                ? path.substring(root.length(), path.length() - 3) : null;
        String reply;
        try {
            JSONObject body = JSON.parseObject(read(ex), Feature.OrderedField);
            Object sign = body == null ? null : body.remove("sign");
            if (body == null) {
                reply = BackendServices.sdkError("1003", "请求格式错误");
            } else if (!(sign instanceof String) || !verify(JSON.toJSONString(body), (String) sign, "QRCODE_SDK")) {
                reply = BackendServices.sdkError("1001", "签名验证失败");
            } else if (code == null) {
                reply = BackendServices.sdkError("1002", "不支持的交易");
            } else {
                JSONObject data = body.getJSONObject("data");
                reply = services.sdk(code, data == null ? new JSONObject() : data);
            }
        } catch (JSONException e) {
            reply = BackendServices.sdkError("1003", "请求格式错误");
        }
        send(ex, 200, JSON_TYPE, reply);
    }

    /** The page a sign URL opens: binds the user, then sends on to the app's hebcst: link. */
    private static void signPage(HttpExchange ex) throws IOException {
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        String userId = q.get("userid");
        if (services.bindBySign(userId, q.get("token"))) {
            ex.getResponseHeaders().set("Location", "hebcst://paycode/return?userid="
                    + URLEncoder.encode(userId, StandardCharsets.UTF_8));
            send(ex, 302, "text/html;charset=UTF-8", "<html><body>签约成功，正在返回应用</body></html>");
        } else {
            send(ex, 400, "text/html;charset=UTF-8", "<html><body>签约链接无效或已使用</body></html>");
        }
    }

    private static void helpPage(HttpExchange ex) throws IOException {
        String html = services.page(ex.getRequestURI().getPath().substring("/pages/".length()));
        if (html == null) {
            send(ex, 404, "text/html;charset=UTF-8", "<html><body>页面不存在</body></html>");
        } else {
            send(ex, 200, "text/html;charset=UTF-8", html);
        }
    }

    private static void userCentre(HttpExchange ex) throws IOException {
        read(ex);
        String phone = services.phoneOf(params(ex.getRequestURI().getRawQuery()).get("IMEI"));
        JSONObject reply = new JSONObject(true);
        reply.put("success", phone != null);
        reply.put("message", phone != null ? phone : "该设备未绑定用户");
        send(ex, 200, JSON_TYPE, reply.toJSONString());
    }

    /** SHA1withRSA over the UTF-8 text, with the modulus of KEY_HTTP_RSA_MODULE_{key} and the public exponent. */
    private static boolean verify(String text, String sign, String key) {
        if (sign == null || sign.isEmpty()) return false;
        try {
            RSAPublicKeySpec spec = new RSAPublicKeySpec(
                    new BigInteger(SecuritySDK.getValue("KEY_HTTP_RSA_MODULE_" + key)),
                    new BigInteger(SecuritySDK.getValue("KEY_HTTP_RSA_PUBLIC_EXPONENT")));
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(spec));
            s.update(text.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getDecoder().decode(sign));
        } catch (IllegalArgumentException | java.security.GeneralSecurityException e) {
            return false;
        }
    }

    private static String read(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Decodes "a=b&c=d" (form body or raw query). */
    private static Map<String, String> params(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
