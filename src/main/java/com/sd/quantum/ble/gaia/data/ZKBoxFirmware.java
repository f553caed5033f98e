/*
 * Holds the firmware details of a box: an int firmware type, a version string, a raw data address
 * as bytes, a MAC address string, model and name strings, and a flag for connection to a bud. The
 * fields are public and also have getters and setters, so both paths change the same state.
 * toString prints data_address through Arrays.toString, which shows its byte values rather than
 * the array identity.
 */
package com.sd.quantum.ble.gaia.data;

import java.util.Arrays;

/**
 * 读固件信息结构体
 */

public class ZKBoxFirmware {
  public int firmware_type;
  public String version;
  public byte[] data_address;
  public String mac_address;
  public String box_model;
  public String box_name;
  public boolean connected_to_bud;

  /**
   * Leaves every field at its default: 0, null, and false for connected_to_bud.
   */
  public ZKBoxFirmware() {

  }

  public ZKBoxFirmware(int firmware_type,
      String version,
      byte[] data_address,
      String mac_address,
      String box_model,
      String box_name,
      boolean connected_to_bud) {
    this.firmware_type = firmware_type;
    this.version = version;
    this.data_address = data_address;
    this.mac_address = mac_address;
    this.box_model = box_model;
    this.box_name = box_name;
    this.connected_to_bud = connected_to_bud;
  }

  public String getBox_model() {
    return box_model;
  }

  public String getBox_name() {
    return box_name;
  }

  public byte[] getData_address() {
    return data_address;
  }

  public int getFirmware_type() {
    return firmware_type;
  }

  public String getMac_address() {
    return mac_address;
  }

  public String getVersion() {
    return version;
  }

  public boolean isConnected_to_bud() {
    return connected_to_bud;
  }

  public void setBox_model(String box_model) {
    this.box_model = box_model;
  }

  public void setBox_name(String box_name) {
    this.box_name = box_name;
  }

  public void setConnected_to_bud(boolean connected_to_bud) {
    this.connected_to_bud = connected_to_bud;
  }

  /**
   * Stores the caller's array itself, so later writes to that array change data_address here too.
   */
  public void setData_address(byte[] data_address) {
    this.data_address = data_address;
  }

  public void setFirmware_type(int firmware_type) {
    this.firmware_type = firmware_type;
  }

  public void setMac_address(String mac_address) {
    this.mac_address = mac_address;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  @Override
  public String toString() {
    return "ZKBoxFirmware{" +
        "firmware_type=" + firmware_type +
        ", version='" + version + '\'' +
        ", data_address=" + Arrays.toString(data_address) +
        ", mac_address='" + mac_address + '\'' +
        ", box_model='" + box_model + '\'' +
        ", box_name='" + box_name + '\'' +
        ", connected_to_bud=" + connected_to_bud +
        '}';
  }
}
