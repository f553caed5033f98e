/*
 * Every call carries all four arguments; which of them matter depends on status.
 */
package unnamed;

/**
 * Progress of a file decryption (FileDecryptor): status 4 started, 5 progress (0..100), 6 done
 * (path of the plain file), -2 failed (message).
 */
public interface ImgSyListener {
    void onStatus(int status, String message, int progress, String path);
}
