/*
 * Frames a message as one code byte, a two-byte unsigned length and the content bytes. The
 * byte-array constructor parses such a frame, and the other two build a message from a code and
 * optional content. toBytes writes the frame back out, taking the length from the content. Content
 * is never null after construction.
 */
package unnamed;

public class UpgradeMessage {
    public final int code;           //指令码 1个字节 整型
    public final byte[] content;    //消息体 任意
    public UpgradeMessage(int code, byte[] content) {
        this.code = code;
        if (content != null) {
            this.content = content;
        } else {
            this.content = new byte[0];
        }
    }
    public UpgradeMessage(int code) {
        this.code = code;
        this.content = new byte[0];
    }

    public UpgradeMessage(byte[] data) throws MessageFormatException {
        // Three bytes is the smallest frame: the code plus the length, with empty content.
        if (data.length < 3) {
            throw new MessageFormatException(0, data);
        }
        this.code = CodeUtils.fromByte(data[0]);

        final int length = ByteUtils2.readUnsigned(data, 1, 2, false);
        // Content size comes from the array, not the header: an 8-byte frame always yields 5
        // content bytes whatever LENGTH says.
        final int contentLen = data.length - 3;

        if (length > contentLen) {
            final String msg = "Building message: the LENGTH (" + length + ") is bigger than the provided length("
                    + contentLen + ").";
        } else if (length < contentLen) {
            final String msg = "Building message: the LENGTH (" + length + ") is smaller than the provided length("
                    + contentLen + ").";
        }

        content = new byte[contentLen];
        if (contentLen > 0) {
            System.arraycopy(data, 3, this.content, 0, contentLen);
        }
    }

    public byte[] toBytes() {
        final byte[] result = new byte[3 + content.length];
        // The cast keeps only the low eight bits, so code 0x1FF is written as 0xFF.
        result[0] = (byte) code;
        ByteUtils2.writeUnsigned(content.length, result, 1, 2, false);
        if (this.content.length > 0) {
            System.arraycopy(this.content, 0, result, 3, this.content.length);
        }
        return result;
    }


    public byte[] getContent() {
        return content;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("UpgradeMessage{");
        builder.append("code=").append(CodeUtils.toName(code)).append(", ");
        builder.append("content=").append(ByteUtils2.toHexString(this.content));
        builder.append('}');
        return builder.toString();
    }

}
