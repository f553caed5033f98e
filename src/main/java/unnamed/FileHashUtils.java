/*
 * SHA-256 helpers: hash a file's contents to lowercase hex, or take the last four bytes of a data
 * digest. Failures are logged and give "" or four zero bytes instead of an exception.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * 文件hash工具类
 */
public class FileHashUtils {

    /**
     * byte 数组转 hex
     * @return String
     */
    public static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking reads the byte as unsigned, and single digits get a leading zero: byte -1
            // gives "ff", and 0x0A gives "a", then "0a".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret.append(hex);
        }
        return ret.toString();
    }

    /**
     * 计算文件hash
     * @param path path 文件路径
     */
    public static String sha256File(String path) {
        File file = new File(path);
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // The file is hashed in 1024-byte blocks, so it is never held in memory whole; only
            // the bytes actually read are fed to the digest.
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = bufferedInputStream.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, length);
            }
            byte[] digest = messageDigest.digest();
            bufferedInputStream.close();
            fileInputStream.close();
            return toHex(digest);
        } catch (Exception e) {
            LogHelper.logError(e);
        } finally {
            // Also closes both streams when reading or hashing fails.
            IoUtils.closeQuietly(fileInputStream);
            IoUtils.closeQuietly(bufferedInputStream);
        }
        // An empty string means the hash failed; a successful result is always 64 hex characters.
        return "";
    }

    /**
     * 计算数据SHA-256的末4位
     * @param data 数据
     */
    public static byte[] sha256Tail(byte[] data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(data, 0, data.length);
            byte[] digest = messageDigest.digest();
            // A SHA-256 digest is 32 bytes, so copying starts at index 28.
            if (digest != null && digest.length >= 4) {
                return ByteUtils.copyFrom(digest, digest.length - 4);
            }
        } catch (Exception e) {
            LogHelper.logWarn("固件升级ZkFile计算Md5异常");
        }
        return new byte[]{0, 0, 0, 0};
    }

}
