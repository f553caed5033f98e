/*
 * Classifies file paths by their lowercased extension against fixed suffix lists (image, video,
 * audio, document, plus a single apk check), and splits a path into its cleaned path, name and
 * extension. Each is* method rejects null or empty input, lowercases the whole path before asking
 * FileUtils for the extension, and then needs an exact match, so letter case in the name never
 * matters. parseFileInfo reuses the image, video and audio lists in their declared order to find
 * an extension followed by a word joiner, and cuts the path there.
 */
package unnamed;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class FileTypes {

    public static final String[] imageSuffixes = new String[]{"png", "jpg", "jpeg", "gif", "bmp", "webp", "heif", "heic", "svg"};

    public static final String[] videoSuffixes = new String[]{"mov", "mp4", "avi", "wmv"};

    public static final String[] audioSuffixes = new String[]{"mp3", "wav", "pcm", "aac", "m4a", "sbc", "flac"};

    public static final String[] documentSuffixes = new String[]{"doc", "docx", "xls", "xlsx", "pdf", "ppt", "pptx", "txt"};

    /**
     * Matches names made only of ASCII letters, digits, underscores and characters in the Unicode
     * range given in the pattern; an empty string never matches because of the plus quantifier.
     */
    public static final Pattern validNamePattern = Pattern.compile("^[a-zA-Z0-9_\u4e00-\u9fa5]+$");



    public static boolean isImage(String path) {
        if (TextUtils.isEmpty(path)) return false;
        // Lowercasing first lets "PHOTO.JPG" match the lowercase entry "jpg".
        String extension=FileUtils.getFileExtension(path.toLowerCase());
        for (String ext : imageSuffixes) {
            if (ext!=null && ext.equals(extension)) return true;
        }
        return false;
    }

    public static boolean isVideo(String path) {
        if (TextUtils.isEmpty(path)) return false;
        String extension=FileUtils.getFileExtension(path.toLowerCase());
        for (String ext : videoSuffixes) {
            if (ext!=null && ext.equals(extension)) return true;
        }
        return false;
    }

    public static boolean isAudio(String path) {
        if (TextUtils.isEmpty(path)) return false;
        String extension=FileUtils.getFileExtension(path.toLowerCase());
        for (String ext : audioSuffixes) {
            if (ext!=null && ext.equals(extension)) return true;
        }
        return false;
    }

    public static boolean isApk(String path) {
        if (TextUtils.isEmpty(path)) return false;
        String extension=FileUtils.getFileExtension(path.toLowerCase());
        return "apk".equals(extension);
    }

    public static boolean isDocument(String path) {
        if (TextUtils.isEmpty(path)) return false;
        String extension=FileUtils.getFileExtension(path.toLowerCase());
        for (String ext : documentSuffixes) {
            if (ext!=null && ext.equals(extension)) return true;
        }
        return false;
    }

    /**
     * Cuts at the last dot only: "a.tar.gz" gives "a.tar", ".hidden" gives an empty string because
     * the dot is at index 0, and a name with no dot comes back unchanged.
     */
    public static String stripExtension(String name) {
        if (name == null) return "";
        int idx = name.lastIndexOf(".");
        return idx >= 0 ? name.substring(0, idx) : name;
    }

    /**
     * Accepts images, videos, audio and apk, but not the document suffixes.
     */
    public static boolean isSupportedFile(String path) {
        if (TextUtils.isEmpty(path)) return false;
        String extension=FileUtils.getFileExtension(path.toLowerCase());
        for (String ext : imageSuffixes) {
            if (ext!=null && ext.equals(extension)) return true;
        }
        for (String ext : videoSuffixes) {
            if (ext!=null && ext.equals(extension)) return true;
        }
        for (String ext : audioSuffixes) {
            if (ext!=null && ext.equals(extension)) return true;
        }
        if ("apk".equals(extension)) return true;
        return false;
    }




    /**
     * Never returns null: a null path yields an info whose three fields are all empty strings.
     */
    public static FileInfo parseFileInfo(String path) {
        FileInfo info = new FileInfo("", "", "");
        if (path == null) return info;

        String lower = path.toLowerCase();
        int index = -1;
        int suffixLen = 0;
        String ext = "";

        // Names may carry a word joiner (U+2060) after the real extension; the name is cut right after it.
        if (path.contains("\u2060") || lower.contains("gdv")) {
            for (String font : imageSuffixes) {
                String marker = font + "\u2060";
                index = lower.lastIndexOf(marker);
                if (index != -1) {
                    suffixLen = marker.length();
                    ext = font;
                    break;
                }
            }
            if (index == -1) {
                for (String font : videoSuffixes) {
                    String marker = font + "\u2060";
                    index = lower.lastIndexOf(marker);
                    if (index != -1) {
                        suffixLen = marker.length();
                        ext = font;
                        break;
                    }
                }
            }
            if (index == -1) {
                for (String font : audioSuffixes) {
                    String marker = font + "\u2060";
                    index = lower.lastIndexOf(marker);
                    if (index != -1) {
                        suffixLen = marker.length();
                        ext = font;
                        break;
                    }
                }
            }
            // Unlike the list searches, apk and gdv use the first occurrence; the apk cut keeps
            // the joiner because 4 is that marker's length, while the gdv cut ends right after
            // "gdv".
            if (index == -1) {
                String marker = "apk\u2060";
                index = lower.indexOf(marker);
                if (index != -1) {
                    suffixLen = 4;
                    ext = "apk";
                }
            }
            if (index == -1) {
                String marker = "gdv";
                index = lower.indexOf(marker);
                if (index != -1) {
                    suffixLen = 3;
                    ext = "gdv";
                }
            }

            // Reached when the branch was entered but no marker matched; it falls back to the
            // untouched path, like the plain case at the end.
            if (index == -1) {
                info.path = path;
                info.extension = FileUtils.getFileExtension(path);
                info.name = stripExtension(FileUtils.getFileName(path));
                return info;
            }

            String cleaned = path.substring(0, index + suffixLen);
            info.extension = ext;
            info.name = stripExtension(FileUtils.getFileName(cleaned));
            info.path = cleaned;
            return info;
        }

        info.path = path;
        info.extension = FileUtils.getFileExtension(path);
        info.name = stripExtension(FileUtils.getFileName(path));
        return info;
    }


}
