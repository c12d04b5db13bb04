/*
 * Tests HttpTool against a local com.sun HttpServer that records each request by path and answers
 * according to that path. Each call reports through one HttpResult or download callback into the
 * outcome reference, which a test awaits and clears before its next call. The checks cover form,
 * JSON, query, multipart upload and download requests, the header and common parameter the tool
 * adds, and how business rejections, error statuses and a stopped server are reported.
 */
package com.aldatra.mobilesdk.commonlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aldatra.hebsdk.sq.TestSupport;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpToolTest {

    /** What the server saw on one path. */
    private static class Seen {
        /**
         * Raw query string, or null when the request URI has none.
         */
        String query;
        Headers headers;
        /**
         * Whole request body, read before the response is sent.
         */
        byte[] body;
    }

    /**
     * Download payload of 50000 bytes; the fixed seed 7 fills it with the same bytes on every run.
     */
    private static final byte[] FILE = new byte[50000];

    static {
        new Random(7).nextBytes(FILE);
    }

    /**
     * Keyed by request path; a second request to the same path replaces the first.
     */
    private final Map<String, Seen> seen = new ConcurrentHashMap<>();
    private final AtomicReference<String> outcome = new AtomicReference<>();
    private HttpServer server;
    private String base;
    private HttpTool tool;

    /** The validator: code "0000" is a business success. */
    private final HttpTool.HttpValidInterface validator = response -> {
        JSONObject json = JSONObject.parseObject(response);
        HttpTool.HttpValidResult result = new HttpTool.HttpValidResult();
        // A reply is valid only when its code is exactly 0000; code and msg are passed on either
        // way for httpSuccessButError.
        result.setValid("0000".equals(json.getString("code")));
        result.setErrorCode(json.getString("code"));
        result.setError(json.getString("msg"));
        return result;
    };

    private final HttpTool.HttpResult result = new HttpTool.HttpResult() {
        @Override
        public void success(int id, String result) {
            // Each callback writes its own prefix followed by the raw reply, so a test can tell
            // which path the tool took.
            outcome.set("success " + result);
        }

        @Override
        public void httpSuccessButError(int id, String result, String errorCode, String error) {
            outcome.set("rejected " + errorCode + " " + error + " " + result);
        }

        @Override
        public void error(int id, Exception e) {
            outcome.set("error " + e);
        }
    };

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler serves every path: it records the request, then picks the reply from the
        // path.
        server.createContext("/", exchange -> {
            Seen s = new Seen();
            s.query = exchange.getRequestURI().getRawQuery();
            s.headers = exchange.getRequestHeaders();
            s.body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            seen.put(path, s);
            // /file returns the random bytes, /reject a JSON rejection, and every other path the
            // 0000 success body.
            byte[] reply = path.equals("/file") ? FILE
                    : (path.equals("/reject") ? "{\"code\":\"E01\",\"msg\":\"余额不足\"}" : "{\"code\":\"0000\"}")
                    .getBytes(StandardCharsets.UTF_8);
            // /fail gets status 500 with the success body, so only the status can make the tool
            // report an error.
            exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, reply.length);
            // Closing the response stream completes the exchange.
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Timeouts of 3000 each, an X-Token header of t1, and a common parameter appId=a1 for
        // requests to carry.
        tool = new HttpTool(validator, 3000, 3000, Collections.singletonMap("X-Token", "t1"),
                Collections.singletonMap("appId", "a1"));
    }

    @After
    public void tearDown() {
        // stop(0) closes at once, without waiting for open exchanges.
        server.stop(0);
    }

    private static Map<String, String> params(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * Each pair must contain '=' and is split at the first one, so a=1&b=x%3Dy gives a=1 and
     * b=x=y.
     */
    private static Map<String, String> decodeForm(String form) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return map;
    }

    @Test
    public void formPostSendsFieldsCommonParamsAndHeader() throws IOException {
        // The Chinese value checks that the form body is URL-encoded as UTF-8.
        tool.post(base + "/form", params("name", "张三"), result);
        assertEquals("success {\"code\":\"0000\"}", TestSupport.await(outcome));
        Seen s = seen.get("/form");
        assertTrue(s.headers.getFirst("Content-Type").startsWith("application/x-www-form-urlencoded"));
        assertEquals("t1", s.headers.getFirst("X-Token"));
        Map<String, String> expected = params("name", "张三");
        expected.put("appId", "a1");
        assertEquals(expected, decodeForm(new String(s.body, StandardCharsets.UTF_8)));
    }

    @Test
    public void jsonPostSendsTheBodyAsJsonWithoutCommonParams() {
        // A String body is sent as JSON exactly as given; no appId is merged in and nothing goes
        // into the query.
        tool.post(base + "/json", "{\"card\":\"卡1\"}", result);
        assertTrue(TestSupport.await(outcome).startsWith("success"));
        Seen s = seen.get("/json");
        assertEquals("application/json; charset=utf-8", s.headers.getFirst("Content-Type"));
        assertEquals("t1", s.headers.getFirst("X-Token"));
        assertEquals("{\"card\":\"卡1\"}", new String(s.body, StandardCharsets.UTF_8));
        assertNull(s.query);
    }

    @Test
    public void getSendsParamsAndCommonParamsInTheQueryWithHeader() throws IOException {
        // GET puts both the parameter and appId into the query and sends an empty body.
        tool.get(base + "/query", params("page", "2"), result);
        assertTrue(TestSupport.await(outcome).startsWith("success"));
        Seen s = seen.get("/query");
        Map<String, String> expected = params("page", "2");
        expected.put("appId", "a1");
        assertEquals(expected, decodeForm(s.query));
        assertEquals("t1", s.headers.getFirst("X-Token"));
        assertEquals(0, s.body.length);
    }

    @Test
    public void uploadSendsFileContentAndFormFields() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "up.jpg");
        Files.write(file.toPath(), "JPEG-DATA-123".getBytes(StandardCharsets.UTF_8));
        List<HttpTool.UploadBean> files = new ArrayList<>();
        files.add(new HttpTool.UploadBean("photo", "a.jpg", file));
        // Built with only the validator; the assertions check the file part and the desc field,
        // not headers or common parameters.
        new HttpTool(validator).upload(base + "/upload", params("desc", "照片"), files, result);
        assertTrue(TestSupport.await(outcome).startsWith("success"));
        Seen s = seen.get("/upload");
        assertTrue(s.headers.getFirst("Content-Type").startsWith("multipart/form-data; boundary="));
        String body = new String(s.body, StandardCharsets.UTF_8);
        // Each part must have its disposition line, a further header line, a blank line, the
        // content, and then the next boundary.
        assertTrue(body, body.matches("(?s).*name=\"photo\"; filename=\"a\\.jpg\"\r\n.*\r\n\r\nJPEG-DATA-123\r\n--.*"));
        assertTrue(body, body.matches("(?s).*name=\"desc\"\r\n.*\r\n\r\n照片\r\n--.*"));
    }

    @Test
    public void downloadWritesTheFileIntoTheFolderAndReportsProgress() throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
        AtomicReference<File> done = new AtomicReference<>();
        List<Float> progress = new ArrayList<>();
        tool.download(base + "/file", dir.getPath(), "f.bin", new HttpTool.HttpDownloadFileResult() {
            @Override
            public void success(int id, File file) {
                done.set(file);
            }

            @Override
            public void error(int id, Exception e) {
                outcome.set("error " + e);
            }
        }, (p, total, id) -> {
            // Every progress call must report the full 50000 bytes as its total.
            assertEquals(FILE.length, total);
            progress.add(p);
        });
        assertEquals(new File(dir, "f.bin"), TestSupport.await(done));
        assertArrayEquals(FILE, Files.readAllBytes(done.get().toPath()));
        // The last reported progress must reach exactly 1.
        TestSupport.await(() -> !progress.isEmpty() && progress.get(progress.size() - 1) == 1f);
    }

    @Test
    public void rejectedReplyGoesToHttpSuccessButErrorWithCodeAndMessage() {
        tool.post(base + "/reject", params("a", "1"), result);
        // The rejected reply arrives with its code, its message and the raw body.
        assertEquals("rejected E01 余额不足 {\"code\":\"E01\",\"msg\":\"余额不足\"}", TestSupport.await(outcome));
    }

    @Test
    public void errorStatusAndTransportFailureGoToError() {
        // Status 500 is an error even though its body carries code 0000.
        tool.post(base + "/fail", params("a", "1"), result);
        assertTrue(TestSupport.await(outcome).startsWith("error"));
        // Cleared so the next await sees only the download's result.
        outcome.set(null);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        tool.download(base + "/fail", dir.getPath(), "x.bin", new HttpTool.HttpDownloadFileResult() {
            @Override
            public void success(int id, File file) {
                outcome.set("success");
            }

            @Override
            public void error(int id, Exception e) {
                outcome.set("error " + e);
            }
        }, (p, total, id) -> { });
        assertTrue(TestSupport.await(outcome).startsWith("error"));
        // With the server stopped, the GET fails in transport and must also reach error.
        server.stop(0);
        outcome.set(null);
        tool.get(base + "/query", params("a", "1"), result);
        assertTrue(TestSupport.await(outcome).startsWith("error"));
    }
}
