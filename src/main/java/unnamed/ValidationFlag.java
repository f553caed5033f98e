/*
 * Two bit flags with values 1 and 2. Because the bits never overlap, summing them equals OR-ing
 * them. For example, combine(true, true) gives 3, and isSet then reports both flags for that
 * value.
 */
package unnamed;

public enum ValidationFlag {

    CHECKSUM(1), LENGTH_EXTENSION(2);

    public static ValidationFlag[] allFlags() {
        return new ValidationFlag[]{ CHECKSUM, LENGTH_EXTENSION };
    }

    public static int combine(boolean add0, boolean add1) {
        int result = 0;

        if (add0 && add1){
            result = sumOf(CHECKSUM, LENGTH_EXTENSION);
        }
        else if (add0) {
            result = sumOf(CHECKSUM);
        } else if (add1) {
            result = sumOf(LENGTH_EXTENSION);
        }

        return result;
    }

    /**
     * With no arguments the sum is 0; passing the same flag twice would give 2 or 4 and corrupt
     * the mask.
     */
    public static int sumOf(ValidationFlag... flags) {
        int sum = 0;

        for (ValidationFlag flag : flags) {
            sum += flag.Offset;
        }
        return sum;
    }

    public final int Offset;


    ValidationFlag(int offset) {
        this.Offset = offset;
    }

    public boolean isSet(int flags) {
        return (flags & Offset) != 0;
    }
}
