/*
 * Holds one page of trade records and the total page count; the constructor sets both values and
 * the class only reads them afterwards.
 */
package com.aldatra.hebsdk.sq.model;

import java.util.List;

/**
 * 一页交易记录: 总页数与本页记录.
 */
public class RecordVO {
  private int totalPage;
  private List<TradeRecord> list;

  public RecordVO(int totalPage, List<TradeRecord> list) {
    this.totalPage = totalPage;
    this.list = list;
  }

  public int getTotalPage() {
    return totalPage;
  }

  public List<TradeRecord> getList() {
    return list;
  }
}
