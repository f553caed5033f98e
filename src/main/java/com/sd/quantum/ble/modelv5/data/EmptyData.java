package com.sd.quantum.ble.modelv5.data;

/**
 * 对应空的 "data": {}
 */
public class EmptyData {
}
