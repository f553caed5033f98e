/*
 * Only the four identity bytes are defined in code. From the sizes below, the version sits at
 * offset 4, the wrapped key at 6, the tag at 22 and the content from 26.
 */
package unnamed;

/**
 * The app's encrypted files: a 26-byte header, identity(4) = MAGIC | version(2) | the file key as
 * the earbud wraps it(16) | tag of the cipher it was wrapped with(4), then the content in blocks of
 * 2048 bytes, each encrypted with the file key (CipherUtils, 2064 bytes).
 */
public final class CipherFileFormat {

    public static final byte[] MAGIC = {'G', 'D', 'E', 'F'};

    private CipherFileFormat() {
    }
}
