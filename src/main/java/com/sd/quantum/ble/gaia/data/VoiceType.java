package com.sd.quantum.ble.gaia.data;

public enum VoiceType {
  DENOISE,//智能降噪
  AMBIENT,//通透模式
  NORMAL,//无
  DISCONNECT,//断开连接
  ENCRYPT//是否加密
}
