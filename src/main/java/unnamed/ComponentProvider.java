package unnamed;

/**
 * The plugins of the connected device, each by its feature; a getter gives null while the device
 * has no such feature started.
 */
public interface ComponentProvider {
    AudioCurationPlugin getAudioCuration();
    BatteryPlugin getBattery();
    EarbudController getEarbudController();
    UpdateHandler getUpdateHandler();
    ZkUpgradeHandler getUpgradeHandler();
    EarbudPlugin getEarbud();
    Basic getBasic();
}
