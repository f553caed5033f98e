/*
 * Holds one frame being assembled: a fixed byte buffer plus length, flags and a position index.
 * The byte offsets come from FrameLengthUtil, based on position, flags and whether the length
 * extension applies. getContent copies the leading part of the buffer whose size is derived from
 * position. reset puts length and flags back to zero and position to 65535.
 */
package unnamed;

public class PacketBuffer {
    /**
     * The size is fixed; addContent drops any index outside it.
     */
    public final byte[] buffer = new byte[65539];

    /* 帧基本字段 */
    public byte length;
    public byte flags;
    public int position;

    /**
     * 设置帧标志
     */
    public void setFlags(byte flags) {
        this.flags = flags;
    }

    /**
     * 设置消息内容索引
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 添加字节到消息内容
     * @param b      待添加字节
     * @param offset 添加的目标位置
     */
    public void addContent(byte b, int offset) {
        // Converts the caller's offset to a buffer index. The result changes with
        // hasLengthExtension, so set length and flags before adding content.
        int index = FrameLengthUtil.getContentLength(offset, hasLengthExtension());

        // An out-of-range index is ignored. The formatted message is not stored or logged, so the
        // byte is silently lost.
        if (index < 0 || index >= buffer.length) {
            String.format("[addContent] offset (%1$d) is out of range (0, %2$d)", index, buffer.length);
            return;
        }

        buffer[index] = b;

    }

    /**
     * 获取字节流数据
     */
    public byte[] getContent() {
        // The copy size depends only on position. A size above the buffer length makes arraycopy
        // throw, and a negative size makes the array allocation throw.
        int size = FrameLengthUtil.getPrefixedLength(position);

        byte[] result = new byte[size];
        System.arraycopy(buffer, 0, result, 0, result.length);

        return result;
    }

    /**
     * 获取帧头（Length/Flags）结束位置
     */
    public int getStartOffset() {
        return FrameLengthUtil.getHeaderSize(position, flags);
    }

    /**
     * 获取校验字节位置
     */
    public int getEndOffset() {
        return FrameLengthUtil.getHeaderSizeWithChecksum(position, flags);
    }

    /**
     * 获取消息总长度
     */
    public long getLength() {
        // The byte is masked to its unsigned value, so 0x7F gives 127 and 0x80 gives 128.
        return length & 0xFFL;
    }

    /**
     * 设置消息总长度
     */
    public void setLength(byte length) {
        this.length = length;
    }

    public void setReservedA(byte reservedA) {
    }

    public void setReservedB(byte reservedB) {
    }

    public boolean hasChecksum() {
        return ValidationFlag.CHECKSUM.isSet(flags);
    }

    public boolean hasLengthExtension() {
        // Needs both an unsigned length of at least 4 and the flag, e.g. length 0x03 with the flag
        // set gives false.
        return getLength() >= 4L && ValidationFlag.LENGTH_EXTENSION.isSet(flags);
    }

    /**
     * 重置
     */
    public void reset() {
        length = 0;
        flags = 0;
        // position does not go back to zero, so offsets after a reset are computed from 65535
        // until setPosition is called.
        position = 65535;
    }

}
