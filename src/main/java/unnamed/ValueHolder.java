/*
 * Holds a boolean flag, a byte array and a double, each set once in the constructor and read
 * through getters.
 */
package unnamed;

public class ValueHolder {

    public final boolean flag;
    /**
     * The caller's array reference is stored and returned without copying, so later writes to that
     * array show through getBytes.
     */
    public final byte[] bytes;
    public  final double value;

    public ValueHolder(boolean flag, byte[] bytes ,int type,double value) {
        this.flag = flag;
        this.bytes = bytes;
        this.value =value;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public double  getValue() {
        return value;
    }

    public boolean getFlag() {
        return flag;
    }
}
