package unnamed;

/**
 * 数据监听器接口
 * 用于接收二进制数据回调
 */
public interface DataListener {
    /**
     * 接收到数据回调
     * @param data 接收到的二进制数据
     */
    void onBytes(byte[] data);
}
