package com.sd.quantum.ble.modelv5.fileupload;

import java.util.List;

/**
 * Reply of the file upload: the addresses of the stored files, in the order they were sent.
 */
public class FileUploadResp {

    private String requestSn;
    private String code;
    private String msg;
    private List<String> data;

    public FileUploadResp() {
    }

    public String getRequestSn() {
        return requestSn;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<String> getData() {
        return data;
    }
}
