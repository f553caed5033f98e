package unnamed;

/**
 * Callbacks linking the packet layer to a connection.
 */
public interface PacketListener
{

    /**
     * 发送数据.
     *
     * @param data     数据
     * @param callback 回调
     */
    void onSendData(byte[] data, boolean timeout, boolean critical, ResponseCallback callback);

    /**
     * 获取数据回调.
     *
     * @param data 数据
     */
    void onDataReceived(byte[] data);

    /**
     * 连接成功回调.
     */
    void onConnected();

    /**
     * 断开连接回调.
     */
    void onDisconnected();

    void onReset();
}
