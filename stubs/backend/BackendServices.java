package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Date;

/**
 * Stand-in for the work and the data of the back-end services and the user centre (served by
 * BackendStandIn): users, trips, metro lines, help links and pages, IMEIs, all in memory, seeded
 * from backend/seed-users.json and backend/seed-metro.json.
 * <p>
 * The "15-field data" of OfflineQRApply (qrdatalist[0], Base64) is fifteen fields in this order,
 * each one length byte (0-255) followed by its bytes, text as UTF-8: 1 version "01", 2 instid,
 * 3 city, 4 userid, 5 usertype, 6 appid, 7 mobileno, 8 publickey (the raw bytes of the hex SM2
 * public key), 9 expdate (yyyyMMddHHmmss), 10 qrnums, 11 qrgeneratemode, 12 qrgeneratetime,
 * 13 txndate (yyyyMMdd), 14 txntime (HHmmss), 15 serial (12 decimal digits). The client appends a
 * 4-byte timestamp, then 0x15 and its SM2 signature.
 */
final class BackendServices {
    private static final String QR_NUMS = "5";
    private static final String QR_MODE = "01";
    private static final String QR_TIME = "60";
    /** Days after an exception trip in which it may still be supplemented. */
    private static final int SUPPLEMENT_DAYS = 7;
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /** A refused request: its error code and Chinese description. */
    private static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    private final String origin;
    private final JSONArray users;
    private final JSONArray lines;
    private final JSONObject ads;
    private final JSONObject pages;
    private final JSONObject imeis;
    private final SecureRandom random = new SecureRandom();
    private long nextUser = 20000001;
    private long nextSerial = 1;

    BackendServices(String origin) throws IOException {
        this.origin = origin;
        JSONObject u = load("backend/seed-users.json");
        JSONObject m = load("backend/seed-metro.json");
        users = u.getJSONArray("users");
        lines = m.getJSONArray("lines");
        ads = m.getJSONObject("ads");
        pages = m.getJSONObject("pages");
        imeis = m.getJSONObject("imeis");
        for (int i = 0; i < users.size(); i++) {
            JSONObject user = users.getJSONObject(i);
            fill(user, user.getJSONArray("normal"), "0");
            fill(user, user.getJSONArray("exception"), null);
        }
    }

    private static JSONObject load(String name) throws IOException {
        try (InputStream in = BackendServices.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing " + name);
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Fills what a record leaves out; an exception trip's makeuptime is the latest time to supplement it. */
    private static void fill(JSONObject user, JSONArray records, String matflag) {
        for (int i = 0; i < records.size(); i++) {
            JSONObject r = records.getJSONObject(i);
            r.putIfAbsent("msgaccno", user.getString("user_id"));
            r.putIfAbsent("mattype", "0");
            r.putIfAbsent("makeuptime", matflag != null ? ""
                    : LocalDateTime.parse(r.getString("msglstuptime"), STAMP).plusDays(SUPPLEMENT_DAYS).format(STAMP));
            r.putIfAbsent("remark", "");
            if (matflag != null) r.putIfAbsent("matflag", matflag);
        }
    }

    static String txnError(String code, String desc) {
        JSONObject out = new JSONObject(true);
        out.put("responsecode", code);
        out.put("responsedesc", desc);
        return out.toJSONString();
    }

    static String sdkError(String code, String desc) {
        JSONObject out = new JSONObject(true);
        out.put("result", code);
        out.put("resultdesc", desc);
        return out.toJSONString();
    }

    /** Offline QR service (front false) or front service (front true): the reply's txninfo text. */
    synchronized String txn(boolean front, JSONObject req) {
        String code = req.getString("txncode");
        JSONObject out = new JSONObject(true);
        out.put("responsecode", "000000");
        out.put("responsedesc", "成功");
        out.put("txncode", code);
        try {
            if (code == null || front != "ADQuery".equals(code)) throw new Fail("000012", "不支持的交易");
            switch (code) {
                case "OfflineQRApply": qrApply(req, out); break;
                case "PaycodeBindApply": bindApply(req, out); break;
                case "PaycodeBindQuery": bindQuery(req, out); break;
                case "QrTxnDtlQuery": records(req, out); break;
                case "MetroInfoApply": out.put("mertoinfo", lines); break;
                case "TradeSupplement": supplement(req, out); break;
                case "ADQuery": adQuery(req, out); break;
                default: throw new Fail("000012", "不支持的交易");
            }
            return out.toJSONString();
        } catch (Fail f) {
            return txnError(f.code, f.getMessage());
        }
    }

    /** QR SDK service: the whole reply {result, resultdesc, data}. */
    synchronized String sdk(String code, JSONObject data) {
        try {
            JSONObject user;
            if ("qruser/info/queryQracc".equals(code)) {
                user = userByOpenId(need(data, "mobile_no", "1003"), need(data, "user_open_id", "1003"));
            } else if ("qruser/info/registerQracc".equals(code)) {
                String mobile = need(data, "mobile_no", "1003");
                String openId = need(data, "user_open_id", "1003");
                if (isEmpty(data.getString("code"))) throw new Fail("2001", "授权码为空，开户失败");
                user = userByOpenId(mobile, openId);
                if (user == null) {
                    user = new JSONObject();
                    user.put("user_id", "Q" + nextUser++);
                    user.put("mobile_no", mobile);
                    user.put("user_open_id", openId);
                    user.put("bound", false);
                    user.put("normal", new JSONArray());
                    user.put("exception", new JSONArray());
                    users.add(user);
                }
                user.put("certified", true);
            } else {
                throw new Fail("1002", "不支持的交易");
            }
            JSONObject acc = new JSONObject(true);
            acc.put("user_id", user == null ? "" : user.getString("user_id"));
            acc.put("is_register", user == null ? "F" : "T");
            acc.put("is_certified", user != null && user.getBooleanValue("certified") ? "1" : "0");
            JSONObject out = new JSONObject(true);
            out.put("result", "0000");
            out.put("resultdesc", "成功");
            out.put("data", acc);
            return out.toJSONString();
        } catch (Fail f) {
            return sdkError(f.code, f.getMessage());
        }
    }

    private void qrApply(JSONObject req, JSONObject out) {
        JSONObject user = userById(need(req, "userid", "000013"));
        if (!user.getBooleanValue("bound")) throw new Fail("001511", "乘车码未签约支付方式，请先签约");
        String appid = need(req, "appid", "000013");
        byte[] publicKey = hex(need(req, "publickey", "000013"));
        Date now = new Date();
        String txndate = time("yyyyMMdd", now);
        String txntime = time("HHmmss", now);
        String expdate = time("yyyyMMddHHmmss", new Date(now.getTime() + 24L * 3600 * 1000));
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        field(data, "01".getBytes(StandardCharsets.UTF_8));
        for (String k : new String[]{"instid", "city", "userid", "usertype", "appid", "mobileno"}) {
            field(data, text(req.getString(k)));
        }
        field(data, publicKey);
        for (String v : new String[]{expdate, QR_NUMS, QR_MODE, QR_TIME, txndate, txntime, String.format("%012d", nextSerial++)}) {
            field(data, text(v));
        }
        out.put("txndate", txndate);
        out.put("txntime", txntime);
        out.put("expdate", expdate);
        out.put("qrnums", QR_NUMS);
        out.put("qrgeneratemode", QR_MODE);
        out.put("qrgeneratetime", QR_TIME);
        out.put("md5", md5(txndate + txntime + expdate + QR_NUMS + QR_MODE + QR_TIME + appid));
        JSONArray list = new JSONArray();
        list.add(Base64.getEncoder().encodeToString(data.toByteArray()));
        out.put("qrdatalist", list);
    }

    private void bindApply(JSONObject req, JSONObject out) {
        JSONObject user = userById(need(req, "userid", "000013"));
        need(req, "paycode", "000013");
        if (user.getBooleanValue("bound")) {
            out.put("signStatusFlag", "1");
            return;
        }
        byte[] t = new byte[8];
        random.nextBytes(t);
        String token = toHex(t);
        user.put("signtoken", token);
        out.put("signStatusFlag", "0");
        out.put("signurl", origin + "/paycode/sign?userid="
                + URLEncoder.encode(user.getString("user_id"), StandardCharsets.UTF_8) + "&token=" + token);
    }

    private void bindQuery(JSONObject req, JSONObject out) {
        JSONObject user = userById(need(req, "userid", "000013"));
        if (!user.getBooleanValue("bound")) throw new Fail("001512", "支付方式尚未签约");
        out.put("bindstatus", "1");
    }

    /** Opening a sign URL: binds the user when the token is the one last handed out. */
    synchronized boolean bindBySign(String userId, String token) {
        for (int i = 0; i < users.size(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("user_id").equals(userId) && token != null && token.equals(user.getString("signtoken"))) {
                user.remove("signtoken");
                user.put("bound", true);
                return true;
            }
        }
        return false;
    }

    private void records(JSONObject req, JSONObject out) {
        JSONObject user = userById(need(req, "userid", "000013"));
        int seq;
        int num;
        try {
            seq = Integer.parseInt(need(req, "pageseq", "000013"));
            num = Integer.parseInt(need(req, "pagerecnum", "000013"));
        } catch (NumberFormatException e) {
            throw new Fail("000013", "分页参数错误");
        }
        if (seq < 0 || num <= 0) throw new Fail("000013", "分页参数错误");
        JSONArray datalist = new JSONArray();
        datalist.add(page(user.getJSONArray("normal"), seq, num));
        datalist.add(page(user.getJSONArray("exception"), seq, num));
        out.put("datalist", datalist);
    }

    private static JSONObject page(JSONArray all, int seq, int num) {
        JSONObject page = new JSONObject(true);
        page.put("pagetotal", String.valueOf((all.size() + num - 1) / num));
        long from = Math.min((long) seq * num, all.size());
        page.put("list", new JSONArray(all.subList((int) from, (int) Math.min(from + num, all.size()))));
        return page;
    }

    private void supplement(JSONObject req, JSONObject out) {
        JSONObject user = userById(need(req, "acctno", "000013"));
        String seq = need(req, "tradeseq", "000013");
        String disway = need(req, "disway", "000013");
        String when = need(req, "tradetxndate", "000013") + need(req, "tradetxntime", "000013");
        if (!when.matches("\\d{14}")) throw new Fail("000013", "补登时间格式错误");
        JSONArray exceptions = user.getJSONArray("exception");
        int index = -1;
        for (int i = 0; i < exceptions.size() && index < 0; i++) {
            JSONObject r = exceptions.getJSONObject(i);
            JSONObject side = r.getJSONObject("1".equals(r.getString("matflag")) ? "otinfo" : "ininfo");
            if (side != null && seq.equals(side.getString("orderno"))) index = i;
        }
        JSONObject record = index < 0 ? null : exceptions.getJSONObject(index);
        if (record == null) throw new Fail("000015", "异常交易记录不存在");
        String missing = "22".equals(disway) ? "ininfo" : "21".equals(disway) ? "otinfo" : null;
        if (missing == null || !missing.equals("1".equals(record.getString("matflag")) ? "ininfo" : "otinfo")) {
            throw new Fail("000013", "补登方式与交易记录不符");
        }
        String station = stationName(need(req, "lineid", "000013"), need(req, "stationid", "000013"));
        String now = time("yyyyMMddHHmmss", new Date());
        JSONObject side = new JSONObject(true);
        side.put("orderno", "S" + now + String.format("%04d", nextSerial++ % 10000));
        side.put("stationnm", station);
        side.put("time", when);
        record.put(missing, side);
        record.put("matflag", "0");
        record.put("makeuptime", now);
        exceptions.remove(index);
        user.getJSONArray("normal").add(0, record);
        out.put("id", record.getString("id"));
        out.put("makeuptime", now);
    }

    private String stationName(String lineId, String stationId) {
        for (int i = 0; i < lines.size(); i++) {
            JSONObject line = lines.getJSONObject(i);
            if (!lineId.equals(line.getString("lineid"))) continue;
            JSONArray stations = line.getJSONArray("lineinfo");
            for (int j = 0; j < stations.size(); j++) {
                if (stationId.equals(stations.getJSONObject(j).getString("id"))) {
                    return stations.getJSONObject(j).getString("name");
                }
            }
        }
        throw new Fail("000016", "站点不存在");
    }

    private void adQuery(JSONObject req, JSONObject out) {
        JSONObject ad = ads.getJSONObject(need(req, "querytype", "000013"));
        if (ad == null) throw new Fail("000017", "暂无相关信息");
        String link = ad.getString("advLink");
        JSONObject adv = new JSONObject(true);
        adv.put("advName", ad.getString("advName"));
        adv.put("advLink", link.startsWith("/") ? origin + link : link);
        JSONArray list = new JSONArray();
        list.add(adv);
        out.put("advList", list);
    }

    /** A help page under /pages/, built from the seed text; null when unknown. */
    synchronized String page(String name) {
        JSONObject p = pages.getJSONObject(name);
        if (p == null) return null;
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(p.getString("title")).append("</title></head><body><h1>").append(p.getString("title")).append("</h1>");
        for (Object para : p.getJSONArray("paragraphs")) html.append("<p>").append(para).append("</p>");
        return html.append("</body></html>").toString();
    }

    /** User centre: the phone of a known IMEI, else null. */
    synchronized String phoneOf(String imei) {
        return imei == null ? null : imeis.getString(imei);
    }

    private JSONObject userByOpenId(String mobile, String openId) {
        for (int i = 0; i < users.size(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (mobile.equals(u.getString("mobile_no")) && openId.equals(u.getString("user_open_id"))) return u;
        }
        return null;
    }

    private JSONObject userById(String userId) {
        for (int i = 0; i < users.size(); i++) {
            if (userId.equals(users.getJSONObject(i).getString("user_id"))) return users.getJSONObject(i);
        }
        throw new Fail("000014", "用户不存在");
    }

    private static String need(JSONObject o, String key, String code) {
        String v = o.getString(key);
        if (isEmpty(v)) throw new Fail(code, "缺少参数" + key);
        return v;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static byte[] text(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    private static void field(ByteArrayOutputStream out, byte[] value) {
        if (value.length > 255) throw new Fail("000013", "参数过长");
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static byte[] hex(String s) {
        if (s.length() % 2 != 0 || !s.matches("[0-9a-fA-F]+")) throw new Fail("000013", "公钥格式错误");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String md5(String s) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String time(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
