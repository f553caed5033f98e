/*
 * A small stand-in for the carrier one-tap sign-in SDK (MobTech FlyVerify, cn.fly.*), written for this
 * project because no package registry serves that SDK. Only the members the app calls. It has no
 * carrier behind it: pre-verification always reports one-tap sign-in unavailable, so the app falls
 * back to its SMS-code sign-in.
 */
package cn.fly.verify;

import cn.fly.verify.common.exception.VerifyException;

public class FlyVerify {

    /** The code reported when one-tap sign-in is not available on this device. */
    public static final int CODE_UNAVAILABLE = 1;
    public static final String MESSAGE_UNAVAILABLE = "one-tap sign-in is not available";

    private static Class<?> adapterClass;

    private FlyVerify() {
    }

    /** The class that lays out the SDK's authorisation page. */
    public static void setAdapterClass(Class<?> adapter) {
        // Kept but never read: this stub shows no authorisation page.
        adapterClass = adapter;
    }

    /** Fetches the carrier's number mask before verify; here no carrier is reachable. */
    public static void preVerify(PreVerifyCallback callback) {
        // Fails before returning, on the caller's thread; onComplete is never called.
        callback.onFailure(new VerifyException(CODE_UNAVAILABLE, MESSAGE_UNAVAILABLE));
    }

    /** Shows the authorisation page and gets the carrier token; here no carrier is reachable. */
    public static void verify(VerifyCallback callback) {
        callback.onFailure(new VerifyException(CODE_UNAVAILABLE, MESSAGE_UNAVAILABLE));
    }
}
