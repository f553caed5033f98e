/*
 * Extends the box reply base with a command, an index, a type, a length and a data array. length
 * is stored as given and is never checked against data.length.
 */
package com.sd.quantum.ble.gaia.data;

import java.util.Arrays;

public class ZkBoxTLVInfo extends ZKBoxInfo {
  public int cmd;
  public int index;
  public int type;
  public int length;
  public byte[] data;

  public ZkBoxTLVInfo() {
    super();
  }

  /**
   * success and message stay false and null here.
   */
  public ZkBoxTLVInfo(int cmd, int index, int type, int length, byte[] data) {
    this.cmd = cmd;
    this.index = index;
    this.type = type;
    this.length = length;
    this.data = data;
  }

  @Override
  public String toString() {
    return "ZkBoxTLVInfo{" +
        "cmd=" + cmd +
        ", index=" + index +
        ", type=" + type +
        ", length=" + length +
        ", data=" + Arrays.toString(data) +
        '}';
  }
}
