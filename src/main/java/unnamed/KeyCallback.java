package unnamed;

/**
 * 字节数据回调接口
 */
public interface KeyCallback {
    /**
     * 字节数据回调
     * @param bubbleBytes 字节数据
     */
    void onBytesReceived(byte[] bubbleBytes);
}
