/*
 * Sends signed JSON requests to the QR code SDK service and checks its replies. request builds a
 * header of fixed fields, a random serial and the current date and time, and nests the caller
 * parameters under data. It signs the whole header, adds the signature as sign, and posts the JSON
 * string to a URL built from the transaction code. A reply is accepted only when its top-level
 * result is 0000.
 */
package com.aldatra.hebsdk.sq.logic;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldatra.hebsdk.sq.macro.Defines;
import com.aldatra.mobilesdk.commonlib.EncryptTool;
import com.aldatra.mobilesdk.commonlib.HttpTool;
import com.aldatra.mobilesdk.commonlib.StringTool;
import com.aldatra.securitylib.SecuritySDK;

import java.util.HashMap;
import java.util.Map;

public class QRSDKHttp {
  private HttpTool httpTool = new HttpTool(new HttpTool.HttpValidInterface() {
    @Override
    public HttpTool.HttpValidResult valid(String response) {
      HttpTool.HttpValidResult result = new HttpTool.HttpValidResult();
      try {
        JSONObject jo = JSONObject.parseObject(response);
        String result_code = jo.getString("result");
        if (result_code.equals("0000")) {
          result.setValid(true);
        } else {
          result.setValid(false);
          result.setError(jo.getString("resultdesc"));
          result.setErrorCode(result_code);
        }
      } catch (RuntimeException e) {
        // A reply that is not JSON or has no result code is a failed request.
        result.setError("请求错误");
      }
      return result;
    }
  });

  private Map<String, Object> httpBaseParams() {
    Map<String, Object> map = new HashMap<>();
    map.put("joininstid", "20000001");
    map.put("mchntid", "200000010000001");
    map.put("city", "1500");
    map.put("joininstssn", StringTool.randomStr(3));
    String now = StringTool.getNowTimeStr("yyyyMMddHHmmss");
    map.put("reqdate", now.substring(0, 8));
    map.put("reqtime", now.substring(8));
    map.put("reqchanneltype", "10");
    map.put("sign_type", "RSA");
    return map;
  }

  private String httpDataSign(Map<String, Object> objMap) {
    try {
      return EncryptTool.RSA.signWithPrivateKey(JSON.toJSONString(objMap),
          SecuritySDK.getValue("KEY_HTTP_RSA_MODULE_QRCODE_SDK"),
          SecuritySDK.getValue("KEY_HTTP_RSA_EXPONENT_QRCODE_SDK"));
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  void request(String txncode, Map<String, Object> params, HttpTool.HttpResult result) {
    Map<String, Object> data = new HashMap<>();
    //公共参数
    Map<String, Object> basicMap = httpBaseParams();
    // Caller parameters sit inside the nested data map, so they cannot replace header fields; null
    // params still send an empty data object.
    if (params != null) data.putAll(params);
    basicMap.put("data", data);
    // The signature is computed before sign is put in the map, so it covers every field but sign
    // itself; a failed signing stores null.
    basicMap.put("sign", httpDataSign(basicMap));

    // 将参数转换为JSON串
    String requestStr = JSONObject.toJSONString(basicMap);
    //发送请求
    httpTool.post(Defines.Restful.getQRCodeSDKUrl(txncode), requestStr, result);
  }
}
