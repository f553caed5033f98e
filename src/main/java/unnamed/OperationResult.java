/*
 * Plain holder for an operation's outcome, with every value set once by the constructor. The
 * fields stay public, and the arrays are stored as the references passed in, so later changes to a
 * caller's arrays show through.
 */
package unnamed;

import java.util.Arrays;

public class OperationResult {
    /**
     * 操作类型
     */
    public int handleType;
    /**
     * 结果码
     */
    public int resultCode;
    /**
     * 操作标识
     */
    public byte[] mark;
    /**
     * 返回的其他信息
     */
    public byte[] other;
    /**
     * 结果信息
     */
    public byte[] result;

    public String message;

    public OperationResult(int handleType, int resultCode, String message, byte[] mark, byte[] other, byte[] result) {
        this.handleType = handleType;
        this.resultCode = resultCode;
        this.message = message;
        this.mark = mark;
        this.other = other;
        this.result = result;
    }

    /**
     * message and other have no getters and are read through their public fields.
     */
    public int getHandleType() {
        return handleType;
    }

    public byte[] getMark() {
        return mark;
    }

    public byte[] getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        // Arrays.toString lists each byte as a signed number, or prints null for a null array; the
        // label and keys differ from the Java names.
        return "TextEntity{" +
                "handle_type=" + handleType +
                ", result_code=" + resultCode +
                ", message='" + message + '\'' +
                ", mark=" + Arrays.toString(mark) +
                ", other=" + Arrays.toString(other) +
                ", result=" + Arrays.toString(result) +
                '}';
    }
}
