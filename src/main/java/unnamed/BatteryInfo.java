/*
 * Holds one battery's side and its charge percentage as immutable values.
 */
package unnamed;

/**
 * The level of one battery of the device, in percent.
 */
public class BatteryInfo {

    public final EarbudSide device;

    public final int level;

    public BatteryInfo(EarbudSide device, int level) {
        this.device = device;
        this.level = level;
    }

    public EarbudSide getDevice() {
        return device;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        // Prints the side, "=", the level and "%", so a level of 80 ends in "=80%".
        return device + "=" + level + "%";
    }
}
