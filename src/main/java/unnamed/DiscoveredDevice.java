/*
 * Holds one discovered Bluetooth device. Name, address and type are fixed at construction. Three
 * match flags start false and can be changed later, either through the setters or directly, since
 * the fields are public.
 */
package unnamed;

/**
 * 发现的蓝牙设备对象
 * 
 *
 */
public class DiscoveredDevice {
    public final String name;
    public final String bluetoothAddress;
    public final DiscoveryState type;
    
    /**
     * 设备匹配标志
     */
    public boolean onlySpp = false;
    public boolean matchQualcomm = false;
    public boolean matchZk = false;
    
    /**
     * A null name or address is stored as an empty string, so getName, getBluetoothAddress and
     * toString never yield null for them. The type is kept as given, null included.
     */
    public DiscoveredDevice(String name, String bluetoothAddress, DiscoveryState type) {
        // 过滤null值
        this.name = (name == null) ? "" : name;
        this.bluetoothAddress = (bluetoothAddress == null) ? "" : bluetoothAddress;
        this.type = type;
    }
    
    public String getBluetoothAddress() {
        return bluetoothAddress;
    }
    
    public String getName() {
        return name;
    }
    
    // ========== 匹配标志的 getter/setter ==========
    public boolean isOnlySpp() {
        return onlySpp;
    }
    
    public void setOnlySpp(boolean onlySpp) {
        this.onlySpp = onlySpp;
    }
    
    public boolean isMatchQualcomm() {
        return matchQualcomm;
    }
    
    public void setMatchQualcomm(boolean matchQualcomm) {
        this.matchQualcomm = matchQualcomm;
    }
    
    public boolean isMatchZk() {
        return matchZk;
    }
    
    public void setMatchZk(boolean matchZk) {
        this.matchZk = matchZk;
    }
    
    @Override
    public String toString() {
        // Lists all six fields, including the three flags.
        return "DiscoveredDevice{" +
                "name='" + name + '\'' +
                ", bluetoothAddress='" + bluetoothAddress + '\'' +
                ", type=" + type +
                ", onlySpp=" + onlySpp +
                ", matchQualcomm=" + matchQualcomm +
                ", matchZk=" + matchZk +
                '}';
    }
}
