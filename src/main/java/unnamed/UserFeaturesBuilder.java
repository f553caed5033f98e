/*
 * Appends each chunk after the bytes so far, in call order; build wraps the joined array.
 */
package unnamed;

/**
 * Puts the chunks of the user features together.
 */
public class UserFeaturesBuilder {

    public byte[] data = new byte[0];

    public void add(byte[] chunk) {
        data = ByteUtils.concat(data, chunk);
    }

    public UserFeatures build() {
        return new UserFeatures(data);
    }
}
