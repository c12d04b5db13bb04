/*
 * Carries one trade record: amounts, ids, status texts and remark as strings, plus entry and exit
 * details in two nested beans. All string getters and setters turn null into an empty string. The
 * record and both nested beans implement Serializable, so a whole record can be serialized
 * together.
 */
package com.aldatra.hebsdk.sq.model;

import java.io.Serializable;

/**
 * 交易记录列表
 */

public class TradeRecord implements Serializable {
  /**
   * Amounts are kept as the strings received; nothing here parses or checks them.
   */
  private String txnamt;          //交易金额
  private String orgamt;         //原交易金额
  private String id;              //记录流水号

  private String msgaccno;        //用户标识
  private String txnscene;        //交易类型
  private String matflag;         //交易材料
  private String mattype;         //材料下载状态
  private String makeuptime;      //补录时间
  private String msglstuptime;    //补录审核有效期
  private String remark;          //备注信息

  public String getTxnamt() {
    return txnamt == null ? "" : txnamt;
  }

  public void setTxnamt(String txnamt) {
    this.txnamt = txnamt == null ? "" : txnamt;
  }

  public String getOrgamt() {
    return orgamt == null ? "" : orgamt;
  }

  public void setOrgamt(String orgamt) {
    this.orgamt = orgamt == null ? "" : orgamt;
  }

  public String getId() {
    return id == null ? "" : id;
  }

  public void setId(String id) {
    this.id = id == null ? "" : id;
  }

  public String getMsgaccno() {
    return msgaccno == null ? "" : msgaccno;
  }

  public void setMsgaccno(String msgaccno) {
    this.msgaccno = msgaccno == null ? "" : msgaccno;
  }

  public String getTxnscene() {
    return txnscene == null ? "" : txnscene;
  }

  public void setTxnscene(String txnscene) {
    this.txnscene = txnscene == null ? "" : txnscene;
  }

  public String getMatflag() {
    return matflag == null ? "" : matflag;
  }

  public void setMatflag(String matflag) {
    this.matflag = matflag == null ? "" : matflag;
  }

  public String getMattype() {
    return mattype == null ? "" : mattype;
  }

  public void setMattype(String mattype) {
    this.mattype = mattype == null ? "" : mattype;
  }

  public String getMakeuptime() {
    return makeuptime == null ? "" : makeuptime;
  }

  public void setMakeuptime(String makeuptime) {
    this.makeuptime = makeuptime == null ? "" : makeuptime;
  }

  public String getMsglstuptime() {
    return msglstuptime == null ? "" : msglstuptime;
  }

  public void setMsglstuptime(String msglstuptime) {
    this.msglstuptime = msglstuptime == null ? "" : msglstuptime;
  }

  public String getRemark() {
    return remark == null ? "" : remark;
  }

  public void setRemark(String remark) {
    this.remark = remark == null ? "" : remark;
  }

  /**
   * The nested beans, unlike the string fields, may hold null, since their setters store the value
   * as given.
   */
  private IninfoBean ininfo;
  private OtinfoBean otinfo;

  /**
   * When ininfo is null a fresh empty bean is returned on each call and not stored, so values set
   * on it are lost unless passed to setIninfo.
   */
  public IninfoBean getIninfo() {
    return ininfo == null ? new IninfoBean() : ininfo;
  }

  public void setIninfo(IninfoBean ininfo) {
    this.ininfo = ininfo;
  }

  /**
   * Same as getIninfo: a null otinfo gives a new, unsaved empty bean every time.
   */
  public OtinfoBean getOtinfo() {
    return otinfo == null ? new OtinfoBean() : otinfo;
  }

  public void setOtinfo(OtinfoBean otinfo) {
    this.otinfo = otinfo;
  }

  /**
   * 出站信息
   */
  public static class OtinfoBean implements Serializable {
    /**
     * Exit side of the trip; its getters return empty strings for unset fields, so a record with
     * no exit data shows blanks rather than null.
     */
    private String orderno;
    private String stationnm;  //出站站名
    private String time;       //出站时间

    public String getOrderno() {
      return orderno == null ? "" : orderno;
    }

    public void setOrderno(String orderno) {
      this.orderno = orderno == null ? "" : orderno;
    }

    public String getStationnm() {
      return stationnm == null ? "" : stationnm;
    }

    public void setStationnm(String stationnm) {
      this.stationnm = stationnm == null ? "" : stationnm;
    }

    /**
     * time is kept as text in whatever format the server sent; it is not parsed here.
     */
    public String getTime() {
      return time == null ? "" : time;
    }

    public void setTime(String time) {
      this.time = time == null ? "" : time;
    }
  }


  /**
   * 进站信息
   */
  public static class IninfoBean implements Serializable {
    /**
     * Entry side of the trip, built the same way as the exit bean.
     */
    private String orderno;
    private String stationnm;  //进站站名
    private String time;       //进站时间

    public String getOrderno() {
      return orderno == null ? "" : orderno;
    }

    public void setOrderno(String orderno) {
      this.orderno = orderno == null ? "" : orderno;
    }

    public String getStationnm() {
      return stationnm == null ? "" : stationnm;
    }

    public void setStationnm(String stationnm) {
      this.stationnm = stationnm == null ? "" : stationnm;
    }

    public String getTime() {
      return time == null ? "" : time;
    }

    public void setTime(String time) {
      this.time = time == null ? "" : time;
    }
  }
}
