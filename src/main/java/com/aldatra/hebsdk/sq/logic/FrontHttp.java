/*
 * Builds, signs and posts transaction requests to the front URL from Defines.Restful. request
 * merges fresh base fields, the transaction code and the caller's parameters into one map. It
 * serializes that map as txninfo, signs it with an RSA private key read from SecuritySDK, and
 * posts both inside a single data field. The shared HttpTool checks every reply with the validator
 * below, which accepts a reply only when its txninfo carries responsecode "000000".
 */
package com.aldatra.hebsdk.sq.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldatra.hebsdk.sq.macro.Defines;
import com.aldatra.mobilesdk.commonlib.EncryptTool;
import com.aldatra.mobilesdk.commonlib.HttpTool;
import com.aldatra.mobilesdk.commonlib.LoggerTool;
import com.aldatra.mobilesdk.commonlib.StringTool;
import com.aldatra.securitylib.SecuritySDK;

import java.util.HashMap;
import java.util.Map;

public class FrontHttp {
    /**
     * Builds a new map on each call; syssesq is a three-character random string, and date and time
     * are cut from one timestamp (first eight characters yyyyMMdd, last six HHmmss) so both fields
     * name the same instant.
     */
    private Map<String, Object> httpBaseParams() {
        Map<String, Object> baseParams = new HashMap<>();
        baseParams.put("instid", "YOUR_INST_ID");
        baseParams.put("mchntid", "YOUR_MCHNT_ID");
        baseParams.put("city", "1500");
        baseParams.put("systemver", "0");
        baseParams.put("syssesq", StringTool.randomStr(3));
        String now = StringTool.getNowTimeStr("yyyyMMddHHmmss");
        baseParams.put("txndate", now.substring(0, 8));
        baseParams.put("txntime", now.substring(8));
        return baseParams;
    }

    /**
     * Signs its own JSON serialization of the map, separate from the txninfo string built in
     * request; returns null if the key lookup or signing throws, and that null is then posted as
     * signcode.
     */
    private String httpDataSign(Map<String, Object> txnParams) {
        String signCode = null;
        try {
            String sortedTxnParams = JSON.toJSONString(txnParams);
            String rsaPrivateModule = SecuritySDK.getValue("KEY_HTTP_RSA_MODULE_FRONT");//签名私钥module
            String rsaPrivateExponent = SecuritySDK.getValue("KEY_HTTP_RSA_EXPONENT_FRONT");//签名私钥exponent
            signCode = EncryptTool.RSA.signWithPrivateKey(sortedTxnParams, rsaPrivateModule, rsaPrivateExponent);//签名
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signCode;
    }

    private HttpTool httpTool = new HttpTool(new HttpTool.HttpValidInterface() {
        @Override
        public HttpTool.HttpValidResult valid(String jsonStr) {
            HttpTool.HttpValidResult validResult = new HttpTool.HttpValidResult();
            try {
                JSONObject jsonObject = JSONObject.parseObject(jsonStr);
                JSONObject jsonData = JSONObject.parseObject(jsonObject.getString("txninfo"));
                String responsecode = jsonData.getString("responsecode");
                // A reply with no txninfo or no responsecode ends in a RuntimeException handled by
                // the catch below; any other code reports responsedesc, or the fixed text when
                // that is empty, together with the code.
                if(responsecode.equals("000000")){
                    validResult.setValid(true);
                }else {
                    validResult.setValid(false);
                    validResult.setError( TextUtils.isEmpty(jsonData.getString("responsedesc")) ? "请求错误" : jsonData.getString("responsedesc") );
                    validResult.setErrorCode(responsecode);
                }
            } catch (RuntimeException e) {
                // 非JSON或无响应码的回复按请求错误处理
                validResult.setError("请求错误");
            }
            return validResult;
        }
    });

    void request(String txnCode, Map<String, Object> params, HttpTool.HttpResult httpResult) {
        Map<String,Object> baseParams = httpBaseParams();
        baseParams.put("txncode", txnCode);
        // Caller parameters go in last, so any key they share with the base fields, txncode
        // included, replaces the base value.
        if (params != null) baseParams.putAll(params);
        String txnInfo = JSON.toJSONString(baseParams);
        String signCode = httpDataSign(baseParams);
        //请求正文
        Map<String, String> postData = new HashMap<>();
        Map<String, Object> postParamsObj = new HashMap<>();
        postParamsObj.put("txninfo", txnInfo);
        postParamsObj.put("signcode", signCode);
        postData.put("data", JSON.toJSONString(postParamsObj));
        LoggerTool.json(JSON.toJSONString(postData));
        httpTool.post(Defines.Restful.getFrontUrl(), postData, httpResult);
    }
}
