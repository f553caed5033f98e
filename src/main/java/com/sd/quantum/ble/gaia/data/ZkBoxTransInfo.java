/*
 * Extends the box reply base with a command, an index and an int result. The result is separate
 * from the inherited success flag, and neither constructor sets success.
 */
package com.sd.quantum.ble.gaia.data;

public class ZkBoxTransInfo extends ZKBoxInfo {
  public int cmd;
  public int index;
  public int result;

  public ZkBoxTransInfo() {
    super();
  }

  public ZkBoxTransInfo(int cmd, int index, int result) {
    this.cmd = cmd;
    this.index = index;
    this.result = result;
  }

  @Override
  public String toString() {
    return "ZkBoxTransInfo{" +
        "cmd=" + cmd +
        ", index=" + index +
        ", result=" + result +
        '}';
  }
}
