/*
 * Extends the box reply base with OTA transfer fields: cmd, index, type, version and offset bytes,
 * a numeric offset, block and frame sizes, and an upgrade value. Neither constructor sets the
 * inherited success and message fields, so they start as false and null.
 */
package com.sd.quantum.ble.gaia.data;

import java.util.Arrays;

public class ZkBoxOTAInfo extends ZKBoxInfo {

  public int cmd;
  public int index;
  public int type;
  public byte[] version;
  public byte[] offset_data;
  public int offset;
  public int block_data_size;
  public int frame_data_size;
  public int upgrade;

  public ZkBoxOTAInfo() {
    super();
  }

  /**
   * offset_data and offset are stored side by side, and nothing here keeps them consistent.
   */
  public ZkBoxOTAInfo(int cmd, int index, int type, byte[] version,
      byte[] offset_data, int offset, int block_data_size, int frame_data_size,
      int upgrade) {
    this.cmd = cmd;
    this.index = index;
    this.type = type;
    this.version = version;
    this.offset_data = offset_data;
    this.offset = offset;
    this.block_data_size = block_data_size;
    this.frame_data_size = frame_data_size;
    this.upgrade = upgrade;
  }

  @Override
  public String toString() {
    return "ZkBoxOTAInfo{" +
        "cmd=" + cmd +
        ", index=" + index +
        ", type=" + type +
        ", version=" + Arrays.toString(version) +
        ", offset_data=" + Arrays.toString(offset_data) +
        ", offset=" + offset +
        ", block_data_size=" + block_data_size +
        ", frame_data_size=" + frame_data_size +
        ", upgrade=" + upgrade +
        '}';
  }
}
