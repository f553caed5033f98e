/*
 * Every upgrade message arrives through one method, so implementations switch on type and cast
 * data to the class paired with that type.
 */
package unnamed;

/**
 * Receives what the charging case sends during its upgrade (BleGattManager): 144 a block result
 * (ZkBoxTransInfo), 145 an OTA request or feedback (ZkBoxOTAInfo), 146 a reply (ZkBoxTLVInfo),
 * 1040 an error code (Integer, 0x40 wrong sequence, 0x41 wrong length).
 */
public interface OtaMessageListener {
    void onMessage(int type, Object data);
}
