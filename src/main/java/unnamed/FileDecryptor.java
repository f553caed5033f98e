/*
 * Decrypts one file into the app's external files directory: it skips a 26-byte header, decrypts
 * the rest in reads of up to 2064 bytes with CipherUtils.decrypt under the given key, and writes
 * each result to a new timestamped file under decrypt_file/<sn>/. Status reaches the shared static
 * listener through notifyStatus (4 start, 5 progress, 6 done, -2 failure) and reportProgress, with
 * lastProgress suppressing repeated percentages. The static isDecrypting flag makes an overlapping
 * call return with no callback at all, and every exit after it is set clears it again. On failure
 * the output path is handed to FileUtils.deleteFile.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件解密工具类
 */
public class FileDecryptor {
    
    // 解密回调
    public static ImgSyListener listener;
    
    // 是否正在解密
    public static boolean isDecrypting = false;
    
    // 上次进度记录
    public static int lastProgress = 0;
    
    /**
     * 解密文件
     * @param context 上下文
     * @param encryptedFilePath 加密文件路径
     * @param sn 保存文件夹名
     * @param key 解密密钥
     * @param listener 解密回调
     */
    public static void decryptFile(Context context, String encryptedFilePath, String sn, 
                                   byte[] key, ImgSyListener listener) {
        // 记录密钥
        StringBuilder keyLog = new StringBuilder();
        keyLog.append("Key:").append(ByteUtils.toHexString(key));
        // This guard runs before the static listener is replaced, so a rejected call leaves the
        // running call's listener in place and is itself never notified.
        if (isDecrypting) {
            return;
        }
        
        isDecrypting = true;
        FileDecryptor.listener = listener;
        
        // 检查源文件
        File encryptedFile = new File(encryptedFilePath);
        // This failure is reported before status 4, so a listener can see -2 without ever seeing a
        // start.
        if (!encryptedFile.exists()) {
            notifyStatus(-2, "源文件不存在", "");
            isDecrypting = false;
            return;
        }
        
        FileInputStream fis = null;
        FileOutputStream fos = null;
        boolean decryptSuccess = false;
        String sdPath = "";
        
        // 通知开始解密
        notifyStatus(4, "开始解密", "");
        
        // 获取文件名和保存路径
        String fileName = FileUtils.getFileName(encryptedFilePath);
        // Example: sn "A01" and file "x.jpg" give <external files
        // dir>/decrypt_file/A01/<timestamp>_x.jpg.
        String saveFolder = context.getExternalFilesDir(null) + "/decrypt_file/" + sn + "/";
        File saveFolderFile = new File(saveFolder);
        
        // 创建保存文件夹
        if (!saveFolderFile.exists() && !saveFolderFile.mkdirs()) {
            notifyStatus(-2, "创建文件夹失败", "");
            isDecrypting = false;
            return;
        }
        
        // 构建目标文件路径
        sdPath = saveFolder + buildOutputName(fileName);
        File outputFile = new File(sdPath);
        
        // 删除已存在的文件
        if (outputFile.exists()) {
            // Clearing an existing file first lets createNewFile return true; if the delete fails,
            // createNewFile returns false and the call ends with status -2.
            outputFile.delete();
        }
        
        // 创建目标文件
        try {
            if (!outputFile.createNewFile()) {
                notifyStatus(-2, "创建目标文件失败", "");
                isDecrypting = false;
                return;
            }
        } catch (IOException e) {
            notifyStatus(-2, "创建目标文件失败", "");
            isDecrypting = false;
            return;
        }
        
        // 开始解密
        long fileSize = encryptedFile.length();
        StringBuilder sizeLog = new StringBuilder();
        sizeLog.append("real_length_total:").append(fileSize);
        // Guards the division below for an empty file; that file skips nothing, the loop never
        // runs and status 6 is still sent.
        long safeLength = Math.max(fileSize, 1L);
        int progress = 0;
        
        try {
            fis = new FileInputStream(encryptedFilePath);
            fos = new FileOutputStream(sdPath);
            
            // After skipping the 26-byte header, each read of up to 2064 bytes is decrypted on its
            // own by CipherUtils.decrypt.
            byte[] buffer = new byte[2064]; // 每次读取2064字节
            int bytesRead;
            int blockCount = 0;
            
            // 跳过文件头（26字节）
            long skipped = fis.skip(26);
            StringBuilder skipLog = new StringBuilder();
            skipLog.append("skip:").append(skipped);
            
            // 解密文件数据
            while ((bytesRead = fis.read(buffer)) != -1) {
                blockCount++;
                byte[] dataToDecrypt = buffer;
                
                // 如果读取的字节数不足2064，截取实际读取的部分
                if (bytesRead != 2064) {
                    // The buffer is reused, so bytes past bytesRead are left over from the
                    // previous read; the copy hands decrypt only the bytes just read.
                    dataToDecrypt = ByteUtils.copyRange(buffer, 0, bytesRead);
                }
                
                // 解密数据块并写入
                byte[] decryptedBlock = CipherUtils.decrypt(key, dataToDecrypt);
                fos.write(decryptedBlock);
                
                // 计算并报告进度
                progress = (int) ((blockCount * 2064L * 100L) / safeLength);
                reportProgress(progress);
            }
            
            // 解密成功
            notifyStatus(6, "解密完成", sdPath);
            decryptSuccess = true;
            
        } catch (Exception e) {
            // 如果是图片或视频文件，且进度已到99，仍认为解密成功
            String extension = FileUtils.getFileExtension(encryptedFilePath);
            // The fallback only applies when the last computed progress is exactly 99 and the
            // extension matches one of the four case-insensitively; an exception before any block
            // leaves progress at 0 and always fails.
            if (progress == 99 && ("heic".equalsIgnoreCase(extension) || 
                                   "jpg".equalsIgnoreCase(extension) || 
                                   "png".equalsIgnoreCase(extension) || 
                                   "mov".equalsIgnoreCase(extension))) {
                decryptSuccess = true;
                notifyStatus(6, "解密完成", sdPath);
            } else {
                notifyStatus(-2, "解密失败", "");
            }
            
        } finally {
            // Cleared here too because the catch path with progress 99 or an exception thrown
            // before a status reaches notifyStatus would otherwise leave the flag set.
            isDecrypting = false;
            
            // 关闭流
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
            
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            
            // 解密失败则删除创建的文件
            if (!decryptSuccess) {
                // Runs after both streams are closed, so the output file is no longer held open
                // when it is deleted.
                FileUtils.deleteFile(sdPath);
            }
        }
    }
    
    /**
     * 构建输出文件名（添加时间戳）
     */
    public static String buildOutputName(String originalName) {
        return TimeFormatter.timestamp() + "_" + originalName;
    }
    
    /**
     * 通知状态
     */
    public static void notifyStatus(int status, String message, String filePath) {
        // Reads the static field once so the null check and the call use the same reference.
        ImgSyListener callback = listener;
        if (callback != null) {
            callback.onStatus(status, message, 0, filePath);
        }
        
        // Only the two terminal statuses end a decryption; 4 and 5 leave the flag untouched.
        if (status == -2 || status == 6) {
            isDecrypting = false;
        }
    }
    
    /**
     * 报告进度
     */
    public static void reportProgress(int progress) {
        // Example: with lastProgress 41, a second 41 is dropped; 123 differs, is stored as
        // min(100, 123) = 100 and reported as 100.
        if (progress != lastProgress || progress == 100) {
            lastProgress = progress;
            lastProgress = Math.min(100, progress);
            
            ImgSyListener callback = listener;
            if (callback != null) {
                callback.onStatus(5, "解密中", lastProgress, "");
            }
        }
    }
}
