/*
 * Holds a user count and a list of user strings. The count is stored apart from the list, so
 * nothing here keeps it equal to users.size().
 */
package com.sd.quantum.ble.gaia.data;

import java.util.List;

/**
 * 获取用户
 */

public class ScrambleUserData {

  private int count;
  private List<String> users;

  public ScrambleUserData() {
  }

  /**
   * Keeps the given list reference, so later edits by the caller show up here.
   */
  public ScrambleUserData(int count, List<String> users) {
    this.count = count;
    this.users = users;
  }

  public int getCount() {
    return count;
  }

  public List<String> getUsers() {
    return users;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setUsers(List<String> users) {
    this.users = users;
  }

  @Override
  public String toString() {
    return "ScrambleUserData{" +
        "count=" + count +
        ", users=" + users +
        '}';
  }
}
