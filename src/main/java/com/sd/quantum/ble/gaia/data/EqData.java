/*
 * Holds equalizer constants and has no methods. It defines two type codes ("1" for preset, "2" for
 * custom), a string id per preset, and, per preset, an unmodifiable list of byte arrays plus an
 * int array, followed by one shared cache array. List.of fixes each list's size and entries, but
 * the byte arrays inside and every int array can still be written in place by any caller.
 * EQ_CACHED_VALUE is one static array of ten ints, all zero at class load, so all code in the
 * process reads and overwrites the same current EQ values. EQ_DEFAULT_ZK also holds ten zeros.
 */
package com.sd.quantum.ble.gaia.data;

import java.util.List;

/**
 * EQ常量类
 */
public class EqData {

  /**
   * Type codes are String values, so callers must compare them with equals; an int 1 or a char '1'
   * will not match.
   */
  public static final String EQ_TYPE_PRESET = "1";
  /**
   * A new type code must differ from both existing ones, or equals checks could not tell the types
   * apart.
   */
  public static final String EQ_TYPE_CUSTOM = "2";
  /**
   * These ids are compile-time constants, so javac copies their text into each class that reads
   * them; after editing one, recompile those classes or they keep the old text.
   */
  public static final String EQ_DEFAULT_ID = "EQ_DEFAULT_ID";
  /**
   * Preset ids are plain strings, so two presets sharing the same text cannot be told apart in an
   * equals-based lookup.
   */
  public static final String EQ_ROCK_ID = "EQ_ROCK_ID";
  public static final String EQ_POP_ID = "EQ_POP_ID";
  public static final String EQ_COUNTRY_ID = "EQ_COUNTRY_ID";
  public static final String EQ_R_B_ID = "";
  public static final String EQ_CLASSICAL_ID = "EQ_CLASSICAL_ID";
  public static final String EQ_JAZZ_ID = "EQ_JAZZ_ID";
  /**
   * The pitch ids come in enhance and weaken pairs for the low and high ranges, matching the
   * paired lists and int arrays with the same base names.
   */
  public static final String EQ_LOW_PITCH_ENHANCE_ID = "EQ_LOW_PITCH_ENHANCE_ID";
  public static final String EQ_LOW_PITCH_WEAKEN_ID = "EQ_LOW_PITCH_WEAKEN_ID";
  public static final String EQ_HIGH_PITCH_ENHANCE_ID = "EQ_HIGH_PITCH_ENHANCE_ID";
  public static final String EQ_HIGH_PITCH_WEAKEN_ID = "EQ_HIGH_PITCH_WEAKEN_ID";

  //缺省
  public final static List<byte[]> EQ_DEFAULT = List.of(
      new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{},
      new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}
  );
  //低沉：
  public final static List<byte[]> EQ_LOW_PITCH_WEAKEN = List.of(
      new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{},
      new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}
  );
  //低音增强
  public static final List<byte[]> EQ_LOW_PITCH_ENHANCE = List.of(
      new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{},
      new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}
  );
  //高音增强
  public final static List<byte[]> EQ_HIGH_PITCH_ENHANCE = List.of(
      new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{},
      new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}
  );
  //高音减弱
  public final static List<byte[]> EQ_HIGH_PITCH_WEAKEN = List.of(
      new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{},
      new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}
  );
  //摇滚
  public final static List<byte[]> EQ_ROCK = List.of(
      new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{},
      new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}
  );
  //R&B
  public final static List<byte[]> EQ_R_B = List.of(
      new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{},
      new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}
  );
  //爵士
  public final static List<byte[]> EQ_JAZZ = List.of(
      new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{},
      new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}
  );
  //流行
  public final static List<byte[]> EQ_POP = List.of(
      new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{},
      new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}
  );
  //乡村
  public final static List<byte[]> EQ_COUNTRY = List.of(
      new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{},
      new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}
  );
  //古典
  public final static List<byte[]> EQ_CLASSICAL = List.of(
      new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{},
      new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}, new byte[]{}
  );


  // 默认
  public static final int EQ_DEFAULT_ZK[] = new int[]
      {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
  // 摇滚
  public static final int EQ_ROCK_ZK[] = new int[]
      {};
  //流行
  public static final int EQ_POP_ZK[] = new int[]
      {};
  // 乡村
  public static final int EQ_COUNTRY_ZK[] = new int[]
      {};
  //R&B
  public static final int EQ_R_B_ZK[] = new int[]
      {};
  //古典
  public final static int EQ_CLASSICAL_ZK[] = new int[]
      {};
  //爵士
  public final static int EQ_JAZZ_ZK[] = new int[]
      {};
  //低音增强
  public static final int EQ_LOW_PITCH_ENHANCE_ZK[] = new int[]
      {};
  //低音减弱
  public static final int EQ_LOW_PITCH_WEAKEN_ZK[] = new int[]
      {};
  // 高音增强
  public final static int EQ_HIGH_PITCH_ENHANCE_ZK[] = new int[]
      {};
  //高音减弱
  public final static int EQ_HIGH_PITCH_WEAKEN_ZK[] = new int[]
      {};


  /**
   * EQ当前值
   */
  public static int EQ_CACHED_VALUE[] = new int[10];


}
