package unnamed;

import android.annotation.SuppressLint;

import java.util.HashSet;

/**
 * 设备名称过滤器
 * 用于判断设备名称是否在名单中（比较前转为大写）
 */
@SuppressLint("MissingPermission")
public class DeviceNameFilter {
    
    /**
     * 判断设备名称是否在 primary 名单中
     *
     * @param deviceName 设备名称
     * @return true 表示在 primary 列表中
     */
    public static boolean isInPrimaryList(String deviceName) {
        // The name is uppercased with the default locale, so list entries must be uppercase. A
        // null name or list gives false.
        HashSet<String> primaryList = DeviceLists.getPrimaryList();
        return primaryList != null && deviceName != null 
                && primaryList.contains(deviceName.toUpperCase());
    }
    
    /**
     * 判断设备名称是否在 list 或 secondaryList 中
     *
     * @param deviceName 设备名称
     * @return true 表示在 list 或 secondaryList 中
     */
    public static boolean isInAnyList(String deviceName) {
        HashSet<String> list = DeviceLists.getList();
        boolean inList = list != null && deviceName != null 
                && list.contains(deviceName.toUpperCase());
        
        if (inList) {
            return true;
        }
        
        // Reached only when the name is not in the main list.
        HashSet<String> secondaryList = DeviceLists.getSecondaryList();
        return secondaryList != null && deviceName != null 
                && secondaryList.contains(deviceName.toUpperCase());
    }
}
