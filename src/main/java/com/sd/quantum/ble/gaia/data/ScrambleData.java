/*
 * Pairs an index byte array with a data byte array; the getters and setters store and return the
 * same array references without copying.
 */
package com.sd.quantum.ble.gaia.data;

/**
 * 干扰模式数据
 */

public class ScrambleData {

  private byte[] index;
  private byte[] data;

  public ScrambleData() {
  }

  public ScrambleData(byte[] index, byte[] data) {
    this.index = index;
    this.data = data;
  }

  public byte[] getData() {
    return data;
  }

  public byte[] getIndex() {
    return index;
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  public void setIndex(byte[] index) {
    this.index = index;
  }
}
