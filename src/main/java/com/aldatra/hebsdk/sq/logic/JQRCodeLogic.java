/*
 * Drives a transit QR-code flow against several HTTP back ends and keeps its offline state in an
 * encrypted local key-value store. getQRCode either reuses cached code data fetched earlier,
 * decrementing a stored use counter, or first generates a fresh SM2 key pair, requests new data
 * with the public key, verifies an MD5 over the response fields and caches the result. Both paths
 * then append a timestamp and an SM2 signature in genCompleteQRCode. The remaining public methods
 * each wrap one request (account query, opening via Alipay authorization, signing, records,
 * stations, ads, supplement) and report every outcome through a LogicCallback.
 */
package com.aldatra.hebsdk.sq.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.OpenAuthTask;
import com.aldatra.hebsdk.sq.macro.Defines;
import com.aldatra.hebsdk.sq.model.AccQueryInfoModel;
import com.aldatra.hebsdk.sq.model.RecordVO;
import com.aldatra.hebsdk.sq.model.StationModel;
import com.aldatra.hebsdk.sq.model.TradeRecord;
import com.aldatra.mobilesdk.commonlib.EncryptTool;
import com.aldatra.mobilesdk.commonlib.HttpTool;
import com.aldatra.mobilesdk.commonlib.LocalStoreTool;
import com.aldatra.mobilesdk.commonlib.LoggerTool;
import com.aldatra.mobilesdk.commonlib.StringTool;
import com.aldatra.securitylib.SecuritySDK;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JQRCodeLogic {

    /**
     * Sent as the "appid" request field in getQRCode; the method parameters also named appId
     * shadow it and are sent as the mobile number instead, so only this.appId reaches that field.
     */
    private final String appId = "123456";

    /**
     * Used only to open the LocalStoreTool store named by Defines.Common.SP_TAG, where all cached
     * QR state and both SM2 keys are kept.
     */
    private Context context;

    public JQRCodeLogic(Context context) {
        this.context = context;
        // Turns forced logging on only when the host app is built debuggable; the flag is static,
        // so the most recently constructed instance decides it for every instance.
        LoggerTool.FORCE_LOG = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 获取本地二维码数据
     *
     * @return
     */
    private String getLocalQRCode15Data() {
        // Reads the cached expiry, use counter and code data in that order and returns null at the
        // first missing value, which sends getQRCode down the online path.
        String expireDate = getLocalData(Defines.Common.QRCODE_EXPIRE);
        if (TextUtils.isEmpty(expireDate)) {
            return null;
        }

        String nowTimeStr = StringTool.getNowTimeStr("yyyyMMddHHmmss");

        // Cached data is used only while StringTool.isBefore returns zero or more for the expiry
        // against now, both in yyyyMMddHHmmss form; otherwise null is returned and the cache is
        // left untouched.
        if (StringTool.isBefore(expireDate, nowTimeStr, "yyyyMMddHHmmss") >= 0) {
            String restNumStr = getLocalData(Defines.Common.QRCODE_NUM);
            if (TextUtils.isEmpty(restNumStr)) {
                return null;
            }

            // The counter is stored as decimal text; a value that is not an integer throws
            // NumberFormatException, which is caught neither here nor in getQRCode.
            int restNum = Integer.parseInt(restNumStr);
            if (restNum > 0) {
                String qrCode15 = getLocalData(Defines.Common.QRCODE_15_DATA);
                if (TextUtils.isEmpty(qrCode15)) {
                    return null;
                }

                // Each offline use consumes one count before returning: with a stored count of 3,
                // three calls return data and leave 2, 1, 0, and the fourth call returns null.
                saveLocalData(Defines.Common.QRCODE_NUM, String.valueOf(restNum - 1));
                return qrCode15;
            }
        }

        return null;
    }

    /**
     * 本地加密的数据存储方法
     *
     * @param key
     * @param value
     */
    public void saveLocalData(String key, String value) {
        // Values are DES-encrypted with the key that SecuritySDK returns for
        // KEY_LOCAL_DATA_FIXED_SECRET and stored as hex text; getLocalData reverses both steps
        // with the same key.
        LocalStoreTool lst = LocalStoreTool.getInstance(context, Defines.Common.SP_TAG);

        try {
            // value.getBytes() uses the platform default charset, matching the decoding in
            // getLocalData; a null value throws inside the try, so it is only logged and nothing
            // is written.
            String encrData = StringTool.bytesToHexString(EncryptTool.DES.encrypt(value.getBytes(), StringTool.hexStringToBytes(SecuritySDK.getValue("KEY_LOCAL_DATA_FIXED_SECRET"))));
            lst.put(key, encrData);
        } catch (Exception e) {
            LoggerTool.e("存本地错误", e);
        }
    }

    /**
     * 本地加密的数据获取方法
     *
     * @param key
     */
    public String getLocalData(String key) {
        // Returns an empty string, never null, both for a missing key and for a failed decryption,
        // so callers test with TextUtils.isEmpty rather than for null.
        LocalStoreTool lst = LocalStoreTool.getInstance(context, Defines.Common.SP_TAG);

        String encrData = lst.get(key);

        if (TextUtils.isEmpty(encrData)) {
            LoggerTool.e("无取本地数据");
            return "";
        }

        try {
            // A changed secret or corrupted stored hex makes decryption throw, which is logged and
            // falls through to the empty-string return.
            return new String(EncryptTool.DES.decrypt(StringTool.hexStringToBytes(encrData), StringTool.hexStringToBytes(SecuritySDK.getValue("KEY_LOCAL_DATA_FIXED_SECRET"))));
        } catch (Exception e) {
            LoggerTool.e("取本地错误", e);
        }

        return "";
    }

    /**
     * 清除本地储存数据
     */
    public void clearLocalData() {
        // Wipes every entry in the store, including the SM2 key pair and cached code data;
        // afterwards the expiry is missing, so the next getQRCode goes online.
        LocalStoreTool lst = LocalStoreTool.getInstance(context, Defines.Common.SP_TAG);
        lst.removeAll();
    }

    /**
     * 生成完整二维码
     *
     * @param data15
     * @return
     */
    private String genCompleteQRCode(String data15) {
        // data15 is the base64 text cached from qrdatalist; empty input returns null, while any
        // later failure returns an empty string, and getQRCode treats both as failure.
        if (TextUtils.isEmpty(data15)) {
            LoggerTool.e("二维码前15域错误");
            return null;
        }

        try {
            byte[] data15Bytes = StringTool.base64Decode(data15);
            // The numbered log lines dump each intermediate byte array in hex, in the order the
            // code is assembled.
            LoggerTool.n("1: -----> " + StringTool.bytesToHexString(data15Bytes));

            // The first ten digits of the millisecond clock are the Unix seconds while that value
            // has 13 digits; for example 1700000000123 gives 1700000000, hex 6553f100, bytes 65 53
            // f1 00.
            long timeStamp_second = Long.parseLong(String.valueOf(System.currentTimeMillis()).substring(0, 10));
            byte[] timeStampBytes = StringTool.hexStringToBytes(Long.toHexString(timeStamp_second));

            LoggerTool.n("2: -----> " + StringTool.bytesToHexString(timeStampBytes));

            // Sized for exactly four timestamp bytes; the signed payload is the decoded data
            // followed by those bytes.
            byte[] originBytes = new byte[data15Bytes.length + 4];
            System.arraycopy(data15Bytes, 0, originBytes, 0, data15Bytes.length);
            System.arraycopy(timeStampBytes, 0, originBytes, data15Bytes.length, timeStampBytes.length);

            LoggerTool.n("3: -----> " + StringTool.bytesToHexString(originBytes));

            // Signs the payload with the SM2 private key stored by the online path of getQRCode,
            // so offline codes depend on the key pair kept from an earlier online request.
            byte[] signedBytes = EncryptTool.SM2.sign(StringTool.hexStringToBytes(getLocalData(Defines.Common.QRCODE_PRIKEY)), originBytes);
            // Hex "15" yields the single byte 0x15, placed before the signature.
            byte[] alg15Bytes = StringTool.hexStringToBytes("15");

            byte[] sign15Bytes = new byte[alg15Bytes.length + signedBytes.length];
            System.arraycopy(alg15Bytes, 0, sign15Bytes, 0, alg15Bytes.length);
            System.arraycopy(signedBytes, 0, sign15Bytes, alg15Bytes.length, signedBytes.length);

            LoggerTool.n("4: -----> " + StringTool.bytesToHexString(sign15Bytes));

            // Final layout: decoded data, four timestamp bytes, the 0x15 byte, then the signature.
            byte[] completeBytes = new byte[originBytes.length + sign15Bytes.length];
            System.arraycopy(originBytes, 0, completeBytes, 0, originBytes.length);
            System.arraycopy(sign15Bytes, 0, completeBytes, originBytes.length, sign15Bytes.length);

            LoggerTool.n("5: -----> " + StringTool.bytesToHexString(completeBytes));

            LoggerTool.n("pubKey:" + getLocalData(Defines.Common.QRCODE_PUBKEY));
            LoggerTool.n("origin:" + StringTool.bytesToHexString(originBytes));
            LoggerTool.n("sign:" + StringTool.bytesToHexString(signedBytes));

            // ISO-8859-1 maps each byte to one char of equal value, so the raw bytes survive
            // inside the returned String.
            return new String(completeBytes, Charset.forName("ISO-8859-1"));
        } catch (Exception e) {
            LoggerTool.e("二维码生成错误", e);
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取账户信息
     *
     * @param appId
     * @param appUserId
     * @param callback
     */
    public void queryAccInfo(String appId, String appUserId, final LogicCallback<AccQueryInfoModel> callback) {
        // Every request wrapper here maps the three HttpResult outcomes the same way: parsed
        // success to onSuccess, server-reported errors passed through with their own code and
        // message, and transport exceptions to E1000.
        QRSDKHttp qrsdkHttp = new QRSDKHttp();

        Map<String, Object> params = new HashMap<>();
        params.put("mobile_no", appId);
        params.put("user_open_id", appUserId);

        qrsdkHttp.request(Defines.Restful.ACCOUNT_QUERY, params, new HttpTool.HttpResult() {
            @Override
            public void success(int statusCode, String result) {
                LoggerTool.n(result);
                // Expects a "data" object holding user_id, is_register and is_certified; if it is
                // missing, the getString calls throw inside this callback and this method does not
                // catch it.
                JSONObject json = JSONObject.parseObject(result);
                JSONObject data = json.getJSONObject("data");

                String user_id = data.getString("user_id");
                String is_register = data.getString("is_register");
                String is_certified = data.getString("is_certified");

                callback.onSuccess(new AccQueryInfoModel(user_id, is_register, is_certified));
            }

            @Override
            public void httpSuccessButError(int statusCode, String result, String errorCode, String errorMsg) {
                LoggerTool.n(result);
                callback.onError(errorCode, errorMsg);
            }

            @Override
            public void error(int statusCode, Exception e) {
                LoggerTool.e("查用户信息接口异常", e);
                callback.onError("E1000", "网络异常");
            }
        });
    }

    /**
     * 开通支付宝二维码账户
     *
     * @param activity
     * @param mobileNo
     * @param joinUserId
     * @param callback
     */
    public void openAcc(final Activity activity, final String mobileNo, final String joinUserId, final LogicCallback<AccQueryInfoModel> callback) {
        Map<String, String> consultDomainMap = new HashMap<>();
        // Authorization target handed to OpenAuthTask under the "url" key.
        consultDomainMap.put("url", "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=YOUR_ALIPAY_APP_ID&scope=auth_user&state=init");
        OpenAuthTask task = new OpenAuthTask(activity);
        task.execute("__j_subway_sdk_scheme__", OpenAuthTask.BizType.AccountAuth, consultDomainMap, new OpenAuthTask.Callback() {
            @Override
            public void onResult(int resultCode, String stateStr, Bundle resultBundle) {
                // Any Alipay result code other than 9000 is reported as the error code in text
                // form, with the state string as message, and no request is sent.
                if (resultCode != 9000) {
                    callback.onError(resultCode + "", stateStr);
                    return;
                }

                String result_code = resultBundle.getString("result_code");
                // Opening proceeds only when the bundle's result_code is SUCCESS and an auth_code
                // is present; the code is then sent with trans_type 1 to ACCOUNT_OPEN, whose reply
                // is parsed like queryAccInfo's.
                if (!TextUtils.isEmpty(result_code) && result_code.equals("SUCCESS")) {
                    String auth_code = resultBundle.getString("auth_code");
                    if (!TextUtils.isEmpty(auth_code)) {
                        //openAcc
                        QRSDKHttp qrsdkHttp = new QRSDKHttp();

                        Map<String, Object> params = new HashMap<>();
                        params.put("mobile_no", mobileNo);
                        params.put("user_open_id", joinUserId);
                        params.put("code", auth_code);
                        params.put("trans_type", "1");

                        qrsdkHttp.request(Defines.Restful.ACCOUNT_OPEN, params, new HttpTool.HttpResult() {
                            @Override
                            public void success(int statusCode, String result) {
                                LoggerTool.n(result);
                                JSONObject json = JSONObject.parseObject(result);
                                JSONObject data = json.getJSONObject("data");

                                String user_id = data.getString("user_id");
                                String is_register = data.getString("is_register");
                                String is_certified = data.getString("is_certified");

                                callback.onSuccess(new AccQueryInfoModel(user_id, is_register, is_certified));
                            }

                            @Override
                            public void httpSuccessButError(int statusCode, String result, String errorCode, String errorMsg) {
                                LoggerTool.n(result);
                                callback.onError(errorCode, errorMsg);
                            }

                            @Override
                            public void error(int statusCode, Exception e) {
                                LoggerTool.e("二维码账户开通接口异常", e);
                                callback.onError("E1000", "网络异常");
                            }
                        });
                    } else {
                        // Here result_code is SUCCESS, so that string is what the caller receives
                        // as the error code.
                        callback.onError(result_code, "支付宝授权码错误");
                    }
                } else {
                    // result_code may be empty or null here and is passed through unchanged as the
                    // error code.
                    callback.onError(result_code, "支付宝授权失败");
                }
            }
        }, false);
    }

    /**
     * 支付宝签约
     *
     * @param activity
     * @param appId
     * @param appUserId
     * @param callback
     */
    public void openAccAliSign(final Activity activity, final String appId, final String appUserId, final LogicCallback<Integer> callback) {
        // Sends paycode AL01 with status 1; the reply's txninfo field is itself JSON text and is
        // parsed a second time.
        QRHttp qrHttp = new QRHttp();

        Map<String, Object> params = new HashMap<>();
        params.put("mobileno", appId);
        params.put("userid", appUserId);
        params.put("paycode", "AL01");
        params.put("status", "1");

        qrHttp.request(Defines.Restful.ALI_SIGN_OPEN, params, new HttpTool.HttpResult() {
            @Override
            public void success(int statusCode, String result) {
                LoggerTool.n(result);
                JSONObject resultJO = JSONObject.parseObject(result);
                String txnInfo = resultJO.getString("txninfo");
                JSONObject txnInfoJO = JSONObject.parseObject(txnInfo);
                String signStatusFlag = txnInfoJO.getString("signStatusFlag");

                // onSuccess(1) means already signed; onSuccess(0) below only means the signing
                // page was opened, so the caller must query again to learn the outcome.
                if (!TextUtils.isEmpty(signStatusFlag) && signStatusFlag.equals("1")) {
                    //签约成功
                    callback.onSuccess(1);
                    return;
                }

                //未签约，打开签约地址
                String signUrl = txnInfoJO.getString("signurl");

                if (TextUtils.isEmpty(signUrl)) {
                    callback.onError("E1006", "签约地址错误，请稍后再试");
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(signUrl);
                    intent.setData(content_url);
                    // Opens signurl in whichever app handles ACTION_VIEW for it, launched from the
                    // given activity.
                    activity.startActivity(intent);

                    callback.onSuccess(0);
                }
            }

            @Override
            public void httpSuccessButError(int statusCode, String result, String errorCode, String errorMsg) {
                LoggerTool.n(result);
                callback.onError(errorCode, errorMsg);
            }

            @Override
            public void error(int statusCode, Exception e) {
                LoggerTool.e("支付宝签约接口异常", e);
                callback.onError("E1000", "网络异常");
            }
        });
    }

    /**
     * 签约查询
     *
     * @param appId
     * @param appUserId
     * @param callback
     */
    public void payCodeQuery(String appId, String appUserId, final LogicCallback<Integer> callback) {
        QRHttp qrHttp = new QRHttp();

        Map<String, Object> params = new HashMap<>();
        params.put("mobileno", appId);
        params.put("userid", appUserId);
        params.put("querytype", "0");

        qrHttp.request(Defines.Restful.PAYCODE_BIND_QUERY, params, new HttpTool.HttpResult() {
            @Override
            public void success(int statusCode, String result) {
                LoggerTool.n(result);
                // The reply body is logged but not inspected; any success response yields 0.
                callback.onSuccess(0);
            }

            @Override
            public void httpSuccessButError(int statusCode, String result, String errorCode, String errorMsg) {
                LoggerTool.n(result);
                callback.onError(errorCode, errorMsg);
            }

            @Override
            public void error(int statusCode, Exception e) {
                LoggerTool.e("签约查询接口异常", e);
                callback.onError("E1000", "网络异常");
            }
        });
    }

    /**
     * 获取二维码
     *
     * @param appId
     * @param appUserId
     * @param callback
     */
    public void getQRCode(String appId, String appUserId, final LogicCallback<String> callback) {
        // Reading cached data already consumes one count, even if genCompleteQRCode then fails.
        String qrCode = getLocalQRCode15Data();

        if (!TextUtils.isEmpty(qrCode)) {
            LoggerTool.n(" -------- 走脱机 ");
            //可以走脱机逻辑
            String qrcode = genCompleteQRCode(qrCode);

            // Offline failures report E1004, distinct from the online E1005.
            if (TextUtils.isEmpty(qrcode)) {
                callback.onError("E1004", "获取二维码失败");
            } else {
                callback.onSuccess(qrcode);
            }
        } else {
            LoggerTool.n(" -------- 走联机 ");

            // The new key pair is stored before the request so that genCompleteQRCode in the
            // success callback signs with the private key whose public half is sent as publickey.
            EncryptTool.SM2.SM2Key sm2Key = EncryptTool.SM2.generateKeyPair(true);
            saveLocalData(Defines.Common.QRCODE_PUBKEY, sm2Key.getPubKey());
            saveLocalData(Defines.Common.QRCODE_PRIKEY, sm2Key.getPriKey());

            //走联机，正常消费
            final QRHttp qrHttp = new QRHttp();

            Map<String, Object> params = new HashMap<>();
            params.put("mobileno", appId);
            params.put("userid", appUserId);
            params.put("usertype", "00");
            params.put("appid", this.appId);
            params.put("publickey", sm2Key.getPubKey());
            params.put("ifbatch", "01");

            qrHttp.request(Defines.Restful.QRCODE, params, new HttpTool.HttpResult() {
                @Override
                public void success(int statusCode, String result) {
                    LoggerTool.n(result);

                    JSONObject resultJO = JSONObject.parseObject(result);
                    // txninfo arrives as a JSON string inside the outer JSON and is parsed a
                    // second time.
                    String txnInfo = resultJO.getString("txninfo");
                    JSONObject txnInfoJO = JSONObject.parseObject(txnInfo);

                    //存储并验证数据
                    String txndate = txnInfoJO.getString("txndate");
                    String txntime = txnInfoJO.getString("txntime");
                    String expDate = txnInfoJO.getString("expdate");
                    String qrnums = txnInfoJO.getString("qrnums");
                    String qrgeneratemode = txnInfoJO.getString("qrgeneratemode");
                    String qrgeneratetime = txnInfoJO.getString("qrgeneratetime");

                    try {
                        // MD5 of txndate, txntime, expdate, qrnums, qrgeneratemode and
                        // qrgeneratetime concatenated with a fixed suffix, as 32 hex characters; a
                        // missing field joins as the text "null".
                        String sub = txndate + txntime + expDate + qrnums + qrgeneratemode + qrgeneratetime + "123456";
                        String calMd5 = EncryptTool.MD5.md5(sub, 32);

                        String md5 = txnInfoJO.getString("md5");
                        // Compared ignoring case; a mismatch reports E1002 and stores nothing,
                        // while an exception during hashing reports E1001.
                        if (!calMd5.equalsIgnoreCase(md5)) {
                            LoggerTool.n("calMd5:" + calMd5);
                            LoggerTool.n("md5:" + md5);
                            callback.onError("E1002", "错误的二维码数据来源");
                            return;
                        }
                    } catch (Exception e) {
                        LoggerTool.e("验证数据MD5异常", e);
                        callback.onError("E1001", "二维码数据错误");
                        return;
                    }

                    try {
                        JSONArray qrdatalistJA = txnInfoJO.getJSONArray("qrdatalist");
                        // Only the first element of qrdatalist is cached; a missing or empty list
                        // throws and is reported as E1003.
                        String data15 = (String) qrdatalistJA.get(0);

                        //保存数据
                        saveLocalData(Defines.Common.QRCODE_15_DATA, data15);
                        saveLocalData(Defines.Common.QRCODE_EXPIRE, expDate);
                        saveLocalData(Defines.Common.QRCODE_NUM, qrnums);

                        // Builds the first code at once from the fresh data; an empty result
                        // reports E1005.
                        String qrCode = genCompleteQRCode(data15);

                        if (TextUtils.isEmpty(qrCode)) {
                            callback.onError("E1005", "获取二维码失败");
                        } else {
                            callback.onSuccess(qrCode);
                        }
                    } catch (Exception e) {
                        LoggerTool.e("取二维码数据异常", e);
                        callback.onError("E1003", "二维码数据错误");
                    }
                }

                @Override
                public void httpSuccessButError(int statusCode, String result, String errorCode, String errorMsg) {
                    LoggerTool.n(result);
                    callback.onError(errorCode, errorMsg);
                }

                @Override
                public void error(int statusCode, Exception e) {
                    LoggerTool.e("请码接口异常", e);
                    callback.onError("E1000", "网络异常");
                }
            });
        }
    }

    /**
     * 查询广告链接地址
     *
     * @param queryType
     * @param callback
     */
    public void getWebUrl(String queryType, final LogicCallback<String> callback) {
        // Uses FrontHttp instead of QRHttp; the reply's txninfo is JSON text and is parsed again.
        FrontHttp frontHttp = new FrontHttp();

        Map<String, Object> params = new HashMap<>();
        params.put("querytype", queryType);

        frontHttp.request(Defines.Restful.ADQUERY, params, new HttpTool.HttpResult() {
            @Override
            public void success(int statusCode, String result) {
                LoggerTool.n(result);
                JSONObject resultJO = JSONObject.parseObject(result);
                String txninfo = resultJO.getString("txninfo");
                JSONObject txninfoJO = JSONObject.parseObject(txninfo);

                JSONArray advList = txninfoJO.getJSONArray("advList");
                if (advList == null || advList.isEmpty()) {
                    callback.onError("E1008", "暂无链接地址");
                    return;
                }
                // Only the first advertisement's advLink is returned, which may be null if that
                // entry lacks the field.
                JSONObject adv = (JSONObject) advList.get(0);

                String url = adv.getString("advLink");
                callback.onSuccess(url);
            }

            @Override
            public void httpSuccessButError(int statusCode, String result, String errorCode, String errorMsg) {
                LoggerTool.n(result);
                callback.onError(errorCode, errorMsg);
            }

            @Override
            public void error(int statusCode, Exception e) {
                LoggerTool.e("广告查询接口异常", e);
                callback.onError("E1000", "网络异常");
            }
        });
    }

    /**
     * 获取交易记录
     *
     * @param appUserId
     * @param type
     * @param page
     * @param pageSize
     * @param callback
     */
    public void getRecord(String appUserId, final int type, int page, int pageSize, final LogicCallback<RecordVO> callback) {
        final QRHttp qrHttp = new QRHttp();

        Map<String, Object> params = new HashMap<>();
        params.put("userid", appUserId);
        params.put("usertype", "00");
        params.put("querytype", "0");
        // page and pageSize are sent as decimal strings in pageseq and pagerecnum.
        params.put("pageseq", page + "");
        params.put("pagerecnum", pageSize + "");
        params.put("pagetxntype", "0");

        qrHttp.request(Defines.Restful.QRCODE_TRADE_RECORD, params, new HttpTool.HttpResult() {
            @Override
            public void success(int statusCode, String result) {
                JSONObject resultJO = JSONObject.parseObject(result);
                String txnInfo = resultJO.getString("txninfo");
                JSONObject txnInfoJO = JSONObject.parseObject(txnInfo);

                try {
                    JSONArray datalist = txnInfoJO.getJSONArray("datalist");
                    // type selects an element of datalist by position; an out-of-range type, a
                    // missing list or a non-numeric pagetotal all end in E1007.
                    JSONObject data = (JSONObject) datalist.get(type);
                    String pageTotal = data.getString("pagetotal");
                    List<TradeRecord> list = JSONObject.parseArray(data.getJSONArray("list").toJSONString(), TradeRecord.class);
                    callback.onSuccess(new RecordVO(Integer.parseInt(pageTotal), list));
                } catch (Exception e) {
                    LoggerTool.e("交易记录数据异常", e);
                    callback.onError("E1007", "交易记录数据异常");
                }
            }

            @Override
            public void httpSuccessButError(int statusCode, String result, String errorCode, String errorMsg) {
                LoggerTool.n(result);
                callback.onError(errorCode, errorMsg);
            }

            @Override
            public void error(int statusCode, Exception e) {
                LoggerTool.e("交易记录接口异常", e);
                callback.onError("E1000", "网络异常");
            }
        });
    }

    /**
     * 获取线路，站点列表
     *
     * @param callback
     */
    public void getStationList(final LogicCallback<List<StationModel>> callback) {
        final QRHttp qrHttp = new QRHttp();

        // The request is sent with an empty parameter map.
        Map<String, Object> params = new HashMap<>();

        qrHttp.request(Defines.Restful.STATION_LIST, params, new HttpTool.HttpResult() {
            @Override
            public void success(int statusCode, String result) {
                JSONObject resultJO = JSONObject.parseObject(result);
                String txnInfo = resultJO.getString("txninfo");
                JSONObject txnInfoJO = JSONObject.parseObject(txnInfo);

                try {
                    JSONArray mertoinfo = txnInfoJO.getJSONArray("mertoinfo");
                    // Parses mertoinfo into StationModel objects; failures are reported with the
                    // same E1007 code and message used by getRecord.
                    List<StationModel> list = JSONObject.parseArray(mertoinfo.toJSONString(), StationModel.class);
                    callback.onSuccess(list);
                } catch (Exception e) {
                    LoggerTool.e("交易记录数据异常", e);
                    callback.onError("E1007", "交易记录数据异常");
                }
            }

            @Override
            public void httpSuccessButError(int statusCode, String result, String errorCode, String errorMsg) {
                LoggerTool.n(result);
                callback.onError(errorCode, errorMsg);
            }

            @Override
            public void error(int statusCode, Exception e) {
                LoggerTool.e("交易记录接口异常", e);
                callback.onError("E1000", "网络异常");
            }
        });
    }

    /**
     * 补登
     *
     * @param lineId
     * @param stationId
     * @param appUserId
     * @param tradeSeq
     * @param type
     * @param callback
     */
    public void supplement(String lineId, String stationId, String appUserId, String tradeSeq, String type, final LogicCallback<Integer> callback) {
        QRHttp qrHttp = new QRHttp();

        Map<String, Object> params = new HashMap<>();
        params.put("lineid", lineId);
        params.put("stationid", stationId);
        params.put("acctno", appUserId);
        params.put("tradeseq", tradeSeq);
        params.put("disway", type);
        // One clock reading is split so date and time agree: the first eight characters are the
        // yyyyMMdd part and the remaining six the HHmmss part.
        String now = StringTool.getNowTimeStr("yyyyMMddHHmmss");
        params.put("tradetxndate", now.substring(0, 8));
        params.put("tradetxntime", now.substring(8));

        qrHttp.request(Defines.Restful.TRADE_SUPPLEMENT, params, new HttpTool.HttpResult() {
            @Override
            public void success(int statusCode, String result) {
                // The reply body is not read; any success response yields 1.
                callback.onSuccess(1);
            }

            @Override
            public void httpSuccessButError(int statusCode, String result, String errorCode, String errorMsg) {
                LoggerTool.n(result);
                callback.onError(errorCode, errorMsg);
            }

            @Override
            public void error(int statusCode, Exception e) {
                LoggerTool.e("补登接口异常", e);
                callback.onError("E1000", "网络异常");
            }
        });
    }
}
