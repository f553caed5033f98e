/*
 * Renames files based on their content. renameWithDetectedExtension has detectExtension match the
 * first header bytes against known signatures. For OLE and zip containers it also looks for a
 * named stream or entry, and text is a last resort. replaceExtension then builds the new path.
 * renameIfGdv instead checks the first text line with isGdvHeader and shortens the name through
 * buildShortGdvPath. Both return a pair of a flag and the path now in effect, and neither renames
 * onto an existing file.
 */
package unnamed;

import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

public class FileTypeDetector {

    /**
     * dirIndex is one past the last '/' or '\', or 0 when there is none. For
     * "/a/b/report.final.txt" the name becomes "report.final" (12 chars), then its last 10 chars
     * "port.final", giving "/a/b/port.final.gdv".
     */
    public static String buildShortGdvPath(File oldFile) {
        String path = oldFile.getAbsolutePath();

        int dirIndex = Math.max(path.lastIndexOf("/"), path.lastIndexOf("\\")) + 1;
        String dirPath = path.substring(0, dirIndex);
        String fileName = path.substring(dirIndex);

        int dot = fileName.lastIndexOf(".");
        if (dot != -1) {
            fileName = fileName.substring(0, dot);
        }

        // Names of 10 characters or fewer are kept whole.
        if (fileName.length() > 10) {
            fileName = fileName.substring(fileName.length() - 10);
        }

        return dirPath + fileName + ".gdv";
    }

    /**
     * Returns (renamed, current path). There is no rename when the file is missing, the type is
     * unknown, the extension already matches ignoring case, or a file of the new name exists. A
     * failed rename returns the original path.
     */
    public static Pair<Boolean, String> renameWithDetectedExtension(String filePath) {
        File oldFile = new File(filePath);
        if (!oldFile.exists() || !oldFile.isFile()) {
            return new Pair<>(false, filePath);
        }

        // Uses the last dot of the whole path, compared without case against the detected
        // extension.
        String existingExt = getFileExtension(filePath);
        String newExt = detectExtension(oldFile);
        
        if (newExt.isEmpty() || newExt.equalsIgnoreCase(existingExt)) {
            return new Pair<>(false, filePath);
        }

        String newFilePath = replaceExtension(filePath, newExt);
        File newFile = new File(newFilePath);

        boolean success = !newFile.exists() && oldFile.renameTo(newFile);
        return new Pair<>(success, success ? newFilePath : filePath);
    }

    /**
     * The first value reports the header match, not the rename outcome. The second value is the
     * path actually in effect; a file already under the short name is kept, and no rename is done.
     */
    public static Pair<Boolean, String> renameIfGdv(String filePath) {
        File oldFile = new File(filePath);
        if (!oldFile.exists() || !oldFile.isFile()) {
            return new Pair<>(false, filePath);
        }

        if (!isGdvHeader(oldFile)) {
            return new Pair<>(false, filePath);
        }

        String newFilePath = buildShortGdvPath(oldFile);
        File newFile = new File(newFilePath);

        boolean success = !newFile.exists() && oldFile.renameTo(newFile);
        return new Pair<>(true, success ? newFilePath : filePath);
    }

    /**
     * Searches the whole path, not just the file name, so "/a.b/file" yields "b/file", and a path
     * with no dot yields "".
     */
    public static String getFileExtension(String filePath) {
        int dotIndex = filePath.lastIndexOf(".");
        if (dotIndex == -1) return "";
        return filePath.substring(dotIndex + 1);
    }

    public static String detectExtension(File file) {

        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] header = new byte[20];
            // A single read of up to 20 bytes. Unfilled slots stay 0, so a 5-byte text file fails
            // the text check on byte 5 and gets "".
            int bytesRead = fis.read(header);
            if (bytesRead < 2) return "";

            new StringBuilder().append("header:").append(ByteUtils.bytesToString(header));

            // The checks run in order and the first match wins.
            if (startsWithBytes(header, jpegSignature)) return "jpg";
            if (startsWithBytes(header, pngSignature)) return "png";
            if (startsWithBytes(header, gifSignature)) return "gif";
            if (startsWithBytes(header, riffSignature)) {
                // For RIFF, bytes 8..11 carry the subtype; an unlisted subtype falls through to
                // the checks below.
                String fourcc = new String(header, 8, 4);
                if (fourcc.equals("WEBP")) return "webp";
                if (fourcc.equals("WAVE")) return "wav";
                if (fourcc.equals("AVI ")) return "avi";
            }
            if (startsWithBytes(header, pdfSignature)) return "pdf";
            // The Office formats share one header each (OLE or zip); the stream or entry that
            // holds the document tells Word, Excel and PowerPoint apart.
            if (startsWithBytes(header, oleSignature) && hasOleStream(file, "WordDocument")) return "doc";
            if (startsWithBytes(header, zipSignature) && hasZipEntry(file, "word/")) return "docx";
            if (startsWithBytes(header, oleSignatureAlt) && hasOleStream(file, "Workbook")) return "xls";
            if (startsWithBytes(header, zipSignatureAlt) && hasZipEntry(file, "xl/")) return "xlsx";
            if (startsWithBytes(header, oleSignatureAlt2) && hasOleStream(file, "PowerPoint Document")) return "ppt";
            if (startsWithBytes(header, zipSignatureAlt2) && hasZipEntry(file, "ppt/")) return "pptx";

            // The BOM check comes before the binary checks.
            if (startsWithBytes(header, utf8BomSignature)) return "txt";

            if (startsWithBytes(header, mp4FtypSignature) ||
                    startsWithBytes(header, mp4FtypSignatureAlt)) return "mp4";
            if (startsWithBytes(header, id3Signature)) return "mp3";

            // Last resort, applied only to the first 8 bytes.
            if (isTextBytes(header)) return "txt";

        } catch (Exception e) {
            // Any failure to open or read the file ends here, and "" is returned.
            DebugLog.log("FileHeaderUtil" + e);
        }

        return "";
    }

    public static boolean startsWithBytes(byte[] data, byte[] signature) {
        // A signature longer than the data never matches.
        if (data.length < signature.length) return false;
        for (int i = 0; i < signature.length; i++) {
            if (data[i] != signature[i]) return false;
        }
        return true;
    }

    /** True when an entry of the zip file starts with the given folder, such as "xl/". */
    public static boolean hasZipEntry(File file, String folder) {
        // Any exception, including content that is not a zip, gives false.
        try (ZipFile zip = new ZipFile(file)) {
            return zip.stream().anyMatch(entry -> entry.getName().startsWith(folder));
        } catch (Exception e) {
            return false;
        }
    }

    /** True when the OLE compound file names the stream; its directory keeps names in UTF-16LE. */
    public static boolean hasOleStream(File file, String stream) throws IOException {
        // ISO-8859-1 maps each byte to one char, so a byte-level search becomes String.contains.
        // The whole file is loaded into memory.
        String data = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        return data.contains(new String(stream.getBytes(StandardCharsets.UTF_16LE), StandardCharsets.ISO_8859_1));
    }

    public static boolean isGdvHeader(File file) {
        // Reads the first line with the default charset. It must be at least 12 characters and
        // begin with one of the two prefixes; any read error gives false.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String header = reader.readLine();
            if (header == null || header.length() < 12) return false;

            if (header.startsWith("2E6764760001")) return true;
            if (header.startsWith("2E6764760002")) return true;
            return false;
        } catch (Exception e) {
            return false;
        }
    }


    public static boolean isTextBytes(byte[] data) {
        for (int i = 0; i < Math.min(8, data.length); i++) {
            byte b = data[i];
            // Bytes are signed, so every value from 0x80 up is negative and rejected. For example,
            // 0xC3 is -61. Tab, newline and carriage return are the only control bytes allowed.
            if (b < 0x20 && b != '\t' && b != '\n' && b != '\r') return false;
        }
        return true;
    }


    /**
     * An empty extension returns the path unchanged. With no dot in the file name the extension
     * is appended; otherwise everything after the name's last dot is replaced.
     */
    public static String replaceExtension(String path, String newExt) {
        if (newExt.isEmpty()) return path;
        int dot = path.lastIndexOf(".");
        // This covers both a path with no dot (-1 ≤ -1) and a dot that only appears in a
        // directory, so "/a.b/file" becomes "/a.b/file.png". Only '/' is treated as a separator
        // here.
        if (dot <= path.lastIndexOf("/")) return path + "." + newExt;
        return path.substring(0, dot) + "." + newExt;
    }


    public static final byte[] jpegSignature = {(byte) 0xFF, (byte) 0xD8};
    public static final byte[] pngSignature = {(byte) 0x89, 0x50, 0x4E, 0x47};
    public static final byte[] gifSignature = {0x47, 0x49, 0x46};
    public static final byte[] riffSignature = {0x52, 0x49, 0x46, 0x46};
    public static final byte[] pdfSignature = {0x25, 0x50, 0x44, 0x46};

    public static final byte[] oleSignature = {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1};
    public static final byte[] zipSignature = {0x50, 0x4B, 0x03, 0x04};

    public static final byte[] oleSignatureAlt = {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1};
    public static final byte[] zipSignatureAlt = {0x50, 0x4B, 0x03, 0x04};

    public static final byte[] oleSignatureAlt2 = {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1};
    public static final byte[] zipSignatureAlt2 = {0x50, 0x4B, 0x03, 0x04};


    public static final byte[] mp4FtypSignature = {0x00, 0x00, 0x00, 0x18, 0x66, 0x74, 0x79, 0x70};
    public static final byte[] mp4FtypSignatureAlt = {0x00, 0x00, 0x00, 0x20, 0x66, 0x74, 0x79, 0x70};
    public static final byte[] id3Signature = {0x49, 0x44, 0x33};

    public static final byte[] utf8BomSignature = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

}
