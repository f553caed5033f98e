/*
 * Prepares a batch of photos for upload and posts them, with a log archive, to the upload
 * endpoint. uploadImages compresses each photo whose size count is at least one through
 * isCompressedWithinLimit, which calls itself with a higher ratio until the output is at most 18
 * MiB. If compression fails, the original file is used instead. The zipped logs are appended, and
 * any file still over 18 MiB stops the whole batch. The remaining files go out in one request, and
 * its JSON reply is mapped onto UploadCallback as a list of URLs or a code with a message.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.imagepicker.PhotoEntity;
import com.sd.quantum.ble.modelv5.fileupload.FileUploadResp;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ImageUploader {


    // Compresses the image, raising the ratio until the output fits into the upload limit
    public static boolean isCompressedWithinLimit(String srcImgPath, int ratio, String outImgPath) {
        // Every pass overwrites the same output path, and a failed compress returns false at once,
        // whichever pass it happens on.
        boolean result = ImageCompressor.compress(srcImgPath, ratio, outImgPath);
        File outImg = new File(outImgPath);
        if (result && outImg.length() <= 18 * 1024 * 1024) {
            return true;
        }
        if (!result) {
            return false;
        } else {
            return isCompressedWithinLimit(srcImgPath, ratio + 1, outImgPath);
        }
    }

    public static void uploadImages(Context context, List<PhotoEntity> photoList, final UploadCallback callback) {
        List<File> uploadFiles = new ArrayList<>();

        for (int i = 0; i < photoList.size(); i++) {
            PhotoEntity entity = photoList.get(i);
            String fileName = entity.getPath();

            //压缩图片
            long filesize = FileUtils.getFileLengthInUnits(fileName, 18 * 1024 * 1024);//文件大小
            // A count below 1 sends the original file unchanged.
            if (filesize >= 1) {
                long size = filesize + 1;
                double d = Math.sqrt((double) size);
                // The starting ratio is the ceiling of the square root of count + 1. A count of 3
                // gives sqrt(4) = 2, and a count of 4 gives sqrt(5) ≈ 2.24, so 3.
                int ratio = (int) Math.ceil(d);//压缩率
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("比例:").append(filesize).append("        d:").append(d).append("       ratio:").append(ratio);
                // Each photo gets its own folder named by its list index, so two photos with the
                // same file name from different folders do not overwrite each other's compressed
                // copy.
                String outImgUrl = Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName() + "/compress_img/" + i + "/";
                File file = new File(outImgUrl);
                //若该文件夹不存在则生成相应目录
                if (!file.exists()) {
                    file.mkdirs();
                }
                outImgUrl = outImgUrl + FileUtils.getFileName(entity.getPath());
                boolean isSuccess = isCompressedWithinLimit(fileName, ratio, outImgUrl);
                if (isSuccess) {
                    File compressedFile = new File(outImgUrl);
                    uploadFiles.add(compressedFile);
                } else {
                    // When compression fails, the original file is queued instead, and the size
                    // check below still rejects it if it is over 18 MiB.
                    File originalFile = new File(fileName);
                    uploadFiles.add(originalFile);
                }

            } else {
                File originalFile = new File(entity.getPath());
                uploadFiles.add(originalFile);
            }
        }
        //最后再添加压缩日志文件
        try {
            // The log archive is added last, and only if zipping reports success and the file
            // exists. Any exception leaves it out without stopping the upload.
            if (LogHelper.zipLogs(1)) {
                String zipPath = LogHelper.getLastZipFile();
                File logZipFile = new File(zipPath);
                if (logZipFile.exists()) {
                    uploadFiles.add(logZipFile);
                }
            }
        } catch (Exception ignored) {

        }

        //图片+压缩日志(有可能太大)
        for (int i = 0; i < uploadFiles.size(); i++) {
            File f = uploadFiles.get(i);
            // One file over 18 MiB, whether a photo or the log archive, fails the whole batch with
            // code 4000 before any request is made.
            if (f.length() > 18 * 1024 * 1024) {
                callback.onFailure2("4000", "文件太大");
                return;
            }
        }

        // Reached only when there are no photos and no log archive; the caller gets an empty list
        // and no request is sent.
        if (uploadFiles.isEmpty()) {
            callback.onSuccess(new ArrayList<>());
            return;
        }

        Map<String, String> additionalHeaders = new HashMap<>();
        String token = SettingsHelper.getAccountToken(context);
        additionalHeaders.put("Authorization", "Bearer " + token);

        final String url = ApiUrls.uploadUrl;
        // All files go out in one request under the form name "files", with the account token as a
        // bearer Authorization header.
        HttpClientUtils.uploadFiles(url, additionalHeaders, "files", uploadFiles, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (body == null) {
                    callback.onFailure2("U100", AppConstants.DEFAULT_ERROR_MESSAGE);
                    LogHelper.logInfo("V5FileUpload" + "结果：" + "response body is null");
                    return;
                }
                String str;
                try {
                    // A failed body read is routed to onFailure, so the caller sees code N100, the
                    // same as for a network error.
                    str = body.string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                try {
                    Type jsonType = new TypeToken<FileUploadResp>() {
                    }.getType();
                    FileUploadResp myResponse = new Gson().fromJson(str, jsonType);
                    // The reply code is compared in its string form, and any code other than 200
                    // is passed through with the server message.
                    String code = String.valueOf(myResponse.getCode());
                    if ("200".equals(code)) {
                        List<String> imgUrlLsit = myResponse.getData();

                        callback.onSuccess(imgUrlLsit);
                    } else {
                        callback.onFailure2(code, myResponse.getMsg());
                    }
                } catch (Exception e) {
                    // Any parse failure, including the NullPointerException from Gson returning
                    // null for an empty body, is reported as 3001 with the exception message.
                    callback.onFailure2("3001", e.getMessage());

                }
                // Logging happens after the callback and is skipped on the early returns above.
                LogHelper.logInfo("V5FileUpload" + (url) + "\n" + "结果：" + (str));

            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A null exception is given a fixed text in place of its message.
                String failure = e == null ? "V5FileUpload" + " ERROR" : e.getMessage();
                callback.onFailure2("N100", failure);
                LogHelper.logError("V5FileUpload" + failure);

            }
        });
    }

    public interface UploadCallback {
        void onSuccess(List<String> imgUrlList);

        void onFailure2(String code, String msg);
    }
}
