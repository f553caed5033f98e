/*
 * Constant UUIDs that locate the BLE service, its characteristic and the descriptor that switches
 * notifications; being static final, callers can look them up but never reassign them.
 */
package unnamed;

import java.util.UUID;

/**
 * BLE 外设服务（BleServer）的服务、读写通知特征值和通知开关描述符（标准 0x2902）
 */
public class BleUuids {
    public static final UUID SERVICE_UUID = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");
    public static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
}
