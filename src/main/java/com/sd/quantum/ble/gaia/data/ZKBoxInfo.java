/*
 * Shared base for the box reply objects, holding a public success flag and message.
 */
package com.sd.quantum.ble.gaia.data;

public class ZKBoxInfo {

  public boolean success;
  public String message;

  public ZKBoxInfo() {
    super();
  }


}
