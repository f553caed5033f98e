/*
 * Holds battery levels for left, right and box as ints. The two-argument constructor leaves
 * boxLevel at 0, so a box level of 0 can mean either a reported zero or a value that was never
 * supplied.
 */
package com.sd.quantum.ble.gaia.data;

/**
 * 电量
 */

public class ZkBattery {

  private int leftLevel;
  private int rightLevel;
  private int boxLevel;

  public ZkBattery() {
  }

  /**
   * Use the three-argument form when the box level is known; this form keeps boxLevel at 0.
   */
  public ZkBattery(int leftLevel, int rightLevel) {
    this.leftLevel = leftLevel;
    this.rightLevel = rightLevel;
  }

  public ZkBattery(int leftLevel, int rightLevel, int boxLevel) {
    this.leftLevel = leftLevel;
    this.rightLevel = rightLevel;
    this.boxLevel = boxLevel;
  }

  public int getBoxLevel() {
    return boxLevel;
  }

  public int getLeftLevel() {
    return leftLevel;
  }

  public int getRightLevel() {
    return rightLevel;
  }

  public void setBoxLevel(int boxLevel) {
    this.boxLevel = boxLevel;
  }

  public void setLeftLevel(int leftLevel) {
    this.leftLevel = leftLevel;
  }

  public void setRightLevel(int rightLevel) {
    this.rightLevel = rightLevel;
  }

  @Override
  public String toString() {
    return "ZkBattery{" +
        "leftLevel=" + leftLevel +
        ", rightLevel=" + rightLevel +
        ", boxLevel=" + boxLevel +
        '}';
  }
}
