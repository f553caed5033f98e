/*
 * Receives the result of a group key request, with a success flag and the response data.
 */
package unnamed;

import com.sd.quantum.ble.model.GroupKeyGetResponseData;

public interface GroupKeyCallback {
    void onGroupKeyGet(boolean succ, GroupKeyGetResponseData groupKeyGetResponseData);

}
