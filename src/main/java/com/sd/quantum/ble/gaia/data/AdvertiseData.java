/*
 * Holds one advertising record in public fields: a length, a type string, raw bytes and a hex
 * string. toString prints the bytes through Arrays.toString.
 */
package com.sd.quantum.ble.gaia.data;

import java.util.Arrays;

/**
 * Advertise 对象.
 */
public class AdvertiseData {

  public int length;
  public String type;
  public byte[] data;
  public String hex;

  @Override
  public String toString() {
    return "AdvertiseData{" +
        "length=" + length +
        ", type=" + type +
        ", data=" + Arrays.toString(data) +
        ", hex='" + hex + '\'' +
        '}';
  }

  public AdvertiseData() {

  }

  /**
   * Keeps the caller's array reference, so later writes to it change this object's data.
   */
  public AdvertiseData(int length, String type, byte[] data, String hex) {
    this.length = length;
    this.type = type;
    this.data = data;
    this.hex = hex;
  }
}
