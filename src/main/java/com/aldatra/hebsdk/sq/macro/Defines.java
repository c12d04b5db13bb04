/*
 * Holds shared constants: key names and tags under Common, and under Restful the transaction codes
 * and the builders of request URLs. The three service roots are read from SecuritySDK once, when
 * Restful is first loaded, so a value changed there later is not seen.
 */
package com.aldatra.hebsdk.sq.macro;

import com.aldatra.securitylib.SecuritySDK;

public final class Defines {
  public static class Common {
    public static final String SP_TAG = "j-subway-qrcode-sp";
    public static final String QRCODE_NUM = "QRCODE_NUM";
    public static final String QRCODE_EXPIRE = "QRCODE_EXPIRE";
    public static final String QRCODE_PRIKEY = "QRCODE_PRIKEY";
    public static final String QRCODE_PUBKEY = "QRCODE_PUBKEY";
    public static final String QRCODE_15_DATA = "QRCODE_15_DATA";
    public static final String INNER_ACTION = "com.aldatra.hebsdk.sq.inner_action";
    public static final String START_RESULT_INNER_UID = "START_RESULT_INNER_UID";
    public static final String CURRENT_INNER_USER_ID = "CURRENT_INNER_USER_ID";
    public static final int START_TAG = 2628;

  }

  /**
   * 请求API接口相关
   */
  public static class Restful {
    /**
     * Version segment appended to every SDK URL.
     */
    private static final String VER = "V1";


    //后台服务

    //线下二维码交易
    public static final String QRCODE = "OfflineQRApply";
    //轨道交通信息查询
    public static final String STATION_LIST = "MetroInfoApply";

    public static final String ACCOUNT_QUERY = "qruser/info/queryQracc";
    public static final String ACCOUNT_OPEN = "qruser/info/registerQracc";
    //支付绑定查询
    public static final String PAYCODE_BIND_QUERY = "PaycodeBindQuery";
    //开通快捷支付
    public static final String ALI_SIGN_OPEN = "PaycodeBindApply";
    //二维码交易记录查询
    public static final String QRCODE_TRADE_RECORD = "QrTxnDtlQuery";


    //广告信息查询
    public static final String ADQUERY = "ADQuery";
    //交易补录接口
    public static final String TRADE_SUPPLEMENT = "TradeSupplement";

    /**
     * These static finals hold whatever SecuritySDK returns at class initialization.
     */
    private static final String OFFLINE_QRCODE_ROOT = SecuritySDK.getValue("KEY_HTTP_ROOT_MODULE_QRCODE");
    private static final String FRONT_QRCODE_ROOT = SecuritySDK.getValue("KEY_HTTP_ROOT_MODULE_FRONT");
    private static final String QRCODE_SDK_ROOT = SecuritySDK.getValue("KEY_HTTP_ROOT_MODULE_QRCODE_SDK");


    /**
     * 获取实际调用的url
     *
     * @param txnCode 交易码
     * @return 完整url
     */
    public static String getQRCodeUrl(String txnCode) {
      // The transaction code is appended as a query parameter after a fixed instid, with no URL
      // encoding.
      return OFFLINE_QRCODE_ROOT + "?instid=20000001&txncode=" + txnCode;
    }

    public static String getFrontUrl() {
      return FRONT_QRCODE_ROOT + "?platform=ZHQZ";
    }

    public static String getQRCodeSDKUrl(String txnCode) {
      // No separator is added between the root and the code, so for ADQuery the result is the root
      // followed by ADQuery/V1; any slash before the code must come from the root value.
      return QRCODE_SDK_ROOT + txnCode + "/" + VER;
    }
  }
}
