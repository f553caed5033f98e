/*
 * Loads the native library in a static initializer before any native call can run; every call
 * after create takes a long handle, the same type create returns.
 */
package com.galrolor.libwebrtc;

public class WebRtcNsUtils {

    static {
        System.loadLibrary("legacy_ns-lib");
    }

    public static native long WebRtcNsx_Create();

    public static native int WebRtcNsx_Init(long nsHandle, int frequencyHz);

    public static native int nsxSetPolicy(long nsHandle, int policyMode);

    public static native int WebRtcNsx_Process(long nsHandle, short[] shortInputBuffer, int micLevelIn,
                                               short[] shortOutputBuffer);

}
