/*
 * Carries one frame of seed data: a code, the frame index, the total index, an account string and
 * a list of SeedItem name and content pairs. itemList is public and also has a getter and setter,
 * so it can be read or replaced either way. None of the setters checks frameIndex against
 * totalIndex.
 */
package com.sd.quantum.ble.gaia.data;

import java.util.List;

/**
 * 查看种子的数据
 */

public class SeedData {

  private int code;
  private int frameIndex;
  private int totalIndex;
  private String account;
  public List<SeedItem> itemList;

  public SeedData() {

  }

  /**
   * Leaves code at its int default of 0, so an object built here reads as having code 0.
   */
  public SeedData(int frameIndex, int totalIndex, String account,
      List<SeedItem> itemList) {
    this.frameIndex = frameIndex;
    this.totalIndex = totalIndex;
    this.account = account;
    this.itemList = itemList;
  }


  public SeedData(int code, int frameIndex, int totalIndex, String account,
      List<SeedItem> itemList) {
    this.code = code;
    this.frameIndex = frameIndex;
    this.totalIndex = totalIndex;
    this.account = account;
    this.itemList = itemList;
  }

  public String getAccount() {
    return account;
  }

  public int getCode() {
    return code;
  }

  public int getFrameIndex() {
    return frameIndex;
  }

  public List<SeedItem> getItemList() {
    return itemList;
  }

  public int getTotalIndex() {
    return totalIndex;
  }

  public void setAccount(String account) {
    this.account = account;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public void setFrameIndex(int frameIndex) {
    this.frameIndex = frameIndex;
  }

  public void setItemList(
      List<SeedItem> itemList) {
    this.itemList = itemList;
  }

  public void setTotalIndex(int totalIndex) {
    this.totalIndex = totalIndex;
  }
}
