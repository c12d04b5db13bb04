/*
 * Holds an account query result of three string fields; getters and setters both turn null into an
 * empty string, so readers never get null. Only the full constructor can store null, and the
 * getters still hide it.
 */
package com.aldatra.hebsdk.sq.model;

public class AccQueryInfoModel {
  private String user_id;
  private String is_register;
  private String is_certified;

  public AccQueryInfoModel() {
  }

  public AccQueryInfoModel(String user_id, String is_register, String is_certified) {
    this.user_id = user_id;
    this.is_register = is_register;
    this.is_certified = is_certified;
  }

  public String getUser_id() {
    return user_id == null ? "" : user_id;
  }

  public void setUser_id(String user_id) {
    this.user_id = user_id == null ? "" : user_id;
  }

  public String getIs_register() {
    return is_register == null ? "" : is_register;
  }

  public void setIs_register(String is_register) {
    this.is_register = is_register == null ? "" : is_register;
  }

  public String getIs_certified() {
    return is_certified == null ? "" : is_certified;
  }

  public void setIs_certified(String is_certified) {
    this.is_certified = is_certified == null ? "" : is_certified;
  }
}
