/*
 * Adds a list payload to the shared reply base; getData is null when nothing filled the field.
 */
package com.sd.quantum.ble.modelv.channel;

import com.sd.quantum.ble.modelv5.common.RespNoData;
import java.util.List;

/**
 * Reply of the channel function list: which functions the app shows for its channel and version.
 */
public class FuncResp extends RespNoData {
    private List<FuncItem> data;

    public List<FuncItem> getData() {
        return data;
    }
}
