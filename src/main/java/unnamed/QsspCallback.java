/*
 * Two-way outcome of a QSSP call: success data, or an error code and message.
 */
package unnamed;

/**
 * Result of one QSSP call: the data part of a "200" reply, or the code and message of a failure.
 */
public interface QsspCallback {
    void onSuccess(Object data);

    void onError(String code, String msg);
}
