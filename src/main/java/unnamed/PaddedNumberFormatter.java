/*
 * Appends a number taken from the bit reader to a string. Subclasses add a prefix from the raw
 * value and transform the value before it is written zero-padded.
 */
package unnamed;

public abstract class PaddedNumberFormatter extends BitFieldDecoder {

    public PaddedNumberFormatter(BitArray information) {
        super(information);
    }

    public abstract void appendPrefix(StringBuilder buff, int value);

    public abstract int computeValue(int endSum);

    public final void appendPaddedValue(StringBuilder buff, int n, int max) {

        int resultingValue = getReader().readNumber(n, max);
        appendPrefix(buff, resultingValue);

        int divisor = 100000;
        resultingValue = computeValue(resultingValue);
        // Adds a '0' for each divisor from 100000 down to 10 that the value is below, which pads
        // to six digits: 42 gives "000042", 7 gives "000007", and 1234567 gets no padding.
        for (int i = 0; i < 5; ++i) {
            if (resultingValue / divisor == 0) {
                buff.append('0');
            }
            divisor /= 10;
        }

        buff.append(resultingValue);
    }

}
