/*
 * Sends signed requests to the QR code backend and checks its replies. request merges fixed base
 * fields, a random serial and the current time with the transaction code and caller parameters. It
 * signs the JSON of that map with an RSA private key and posts the JSON and signature wrapped in a
 * single data form field. A reply is accepted only when its txninfo object has response code
 * 000000.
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

public class QRHttp {
  private HttpTool httpTool = new HttpTool(new HttpTool.HttpValidInterface() {
    @Override
    public HttpTool.HttpValidResult valid(String response) {
      HttpTool.HttpValidResult result = new HttpTool.HttpValidResult();
      try {
        JSONObject jo = JSONObject.parseObject(response);

        //解析未加密前的txninfo内容
        JSONObject txninfo = JSONObject.parseObject(jo.getString("txninfo"));

        String responsecode = txninfo.getString("responsecode");
        if (responsecode.equals("000000")) {
          result.setValid(true);
        } else {
          result.setValid(false);
          result.setError(TextUtils.isEmpty(txninfo.getString("responsedesc")) ? "请求错误" : txninfo.getString("responsedesc"));
          result.setErrorCode(responsecode);
        }
      } catch (RuntimeException e) {
        // A reply that is not JSON or has no txninfo response code is a failed request.
        result.setError("请求错误");
      }
      return result;
    }
  });

  /**
   * The 14-character stamp splits into its first 8 characters (yyyyMMdd) for txndate and its last
   * 6 (HHmmss) for txntime.
   */
  private Map<String, Object> httpBaseParams() {
    Map<String, Object> map = new HashMap<>();
    map.put("instid", "20000001");
    map.put("mchntid", "200000010000001");
    map.put("city", "1500");
    map.put("syssesq", StringTool.randomStr(3));
    String now = StringTool.getNowTimeStr("yyyyMMddHHmmss");
    map.put("txndate", now.substring(0, 8));
    map.put("txntime", now.substring(8));
    return map;
  }

  /**
   * If signing throws, null is returned and request still sends that null as signcode.
   */
  private String httpDataSign(Map<String, Object> objMap) {
    try {
      return EncryptTool.RSA.signWithPrivateKey(JSON.toJSONString(objMap),
          SecuritySDK.getValue("KEY_HTTP_RSA_MODULE_QRCODE"),
          SecuritySDK.getValue("KEY_HTTP_RSA_EXPONENT_QRCODE"));
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }


  void request(String txncode, Map<String, Object> params, HttpTool.HttpResult result) {
    //公共参数
    Map<String, Object> basicMap = httpBaseParams();
    basicMap.put("txncode", txncode);
    // Caller parameters go in last, so a matching key replaces a base field or txncode.
    if (params != null) basicMap.putAll(params);

    // 将参数转换为JSON串
    String txninfo = JSON.toJSONString(basicMap);

    // 数据进行签名
    String signcode = httpDataSign(basicMap);

    Map<String, Object> postParamsObj = new HashMap<>();
    postParamsObj.put("txninfo", txninfo);
    postParamsObj.put("signcode", signcode);

    // 将数据进行JSON转换为字符串
    Map<String, String> postData = new HashMap<>();
    postData.put("data", JSON.toJSONString(postParamsObj));
    // The whole post body, including the signature, is written to the log.
    LoggerTool.json(JSON.toJSONString(postData));

    // 发送请求
    httpTool.post(Defines.Restful.getQRCodeUrl(txncode), postData, result);
  }
}
