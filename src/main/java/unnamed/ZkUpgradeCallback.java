package unnamed;

import com.qualcomm.qti.gaiaclient.core.upgrade.data.ZkUpgradeRespData;

/**
 * What the ZK_UPGRADE plugin (ZkUpgradeHandler) reports to the upgrade (ZkUpgrader).
 */
public interface ZkUpgradeCallback {
    /** Operation 0xA0: where to start and how much to send. */
    void onUpgradeResponse(ZkUpgradeRespData response);

    /** Operation 0xA3: the device reports an error; 33 asks for a new handshake. */
    void onResetOffsetResult(int errorCode);

    /** Operation 0xA4: the result of a block, 0 acknowledged, 0xFF done, other codes errors. */
    void onBlockResult(int state);

    /** Operation 0xE4: the secondary earbud is offline. */
    void onSecondaryOffline();
}
