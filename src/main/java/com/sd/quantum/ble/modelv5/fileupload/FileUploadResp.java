/*
 * Adds a list of address strings to the shared reply base; getData returns the stored list itself,
 * or null when the field was not filled.
 */
package com.sd.quantum.ble.modelv5.fileupload;

import com.sd.quantum.ble.modelv5.common.RespNoData;
import java.util.List;

/**
 * Reply of the file upload: the addresses of the stored files, in the order they were sent.
 */
public class FileUploadResp extends RespNoData {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
