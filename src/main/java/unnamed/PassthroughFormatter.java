/*
 * The label is ignored, and a null value is returned as null.
 */
package unnamed;

/**
 * TextFormatter的实现，直接返回传入的value
 */
public class PassthroughFormatter implements TextFormatter {

    @Override
    public CharSequence format(String label, String value) {
        return value;
    }
}
