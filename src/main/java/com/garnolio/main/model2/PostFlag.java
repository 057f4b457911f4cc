/*
 * Holds a post id, a flag value and a date, all strings, behind plain getters and setters with no
 * checks; every field starts null.
 */
package com.garnolio.main.model2;

public class PostFlag {
  private String post_id;
  private String flag;
  private String date;

  public String getDate() {
    return date;
  }

  public String getFlag() {
    return flag;
  }

  public String getPost_id() {
    return post_id;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public void setFlag(String flag) {
    this.flag = flag;
  }

  public void setPost_id(String post_id) {
    this.post_id = post_id;
  }
}
