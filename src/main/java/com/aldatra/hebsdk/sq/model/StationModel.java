/*
 * Describes a line with its id, name and stations, plus a selected flag kept on the client; null
 * strings read back as empty strings.
 */
package com.aldatra.hebsdk.sq.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 站点信息
 */

public class StationModel {

  private String lineid;
  private String linenm;
  private List<LineinfoBean> lineinfo;

  private boolean selected;


  public String getLineid() {
    return lineid == null ? "" : lineid;
  }

  public void setLineid(String lineid) {
    this.lineid = lineid == null ? "" : lineid;
  }

  public String getLinenm() {
    return linenm == null ? "" : linenm;
  }

  public void setLinenm(String linenm) {
    this.linenm = linenm == null ? "" : linenm;
  }

  /**
   * A null list yields a new empty list that is not stored, so items added to it are lost; call
   * setLineinfo to keep them.
   */
  public List<LineinfoBean> getLineinfo() {
    return lineinfo == null ? new ArrayList<LineinfoBean>() : lineinfo;
  }

  public void setLineinfo(List<LineinfoBean> lineinfo) {
    this.lineinfo = lineinfo == null ? new ArrayList<LineinfoBean>() : lineinfo;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  /**
   * One station on the line, with the same null-to-empty rule for its name and id.
   */
  public static class LineinfoBean {
    private String name;
    private String id;

    public String getId() {
      return id == null ? "" : id;
    }

    public void setId(String id) {
      this.id = id == null ? "" : id;
    }

    public String getName() {
      return name == null ? "" : name;
    }

    public void setName(String name) {
      this.name = name == null ? "" : name;
    }
  }
}
