/*
 * A small stand-in for the carrier one-tap sign-in SDK (MobTech FlyVerify, cn.fly.*), written for this
 * project because no package registry serves that SDK. Only the members the app calls. It has no
 * carrier behind it: pre-verification always reports one-tap sign-in unavailable, so the app falls
 * back to its SMS-code sign-in.
 */
package cn.fly;

public class FlySDK {

    private static volatile boolean policyGranted;

    private FlySDK() {
    }

    /** Records whether the user accepted the privacy policy; the SDK may work only after a grant. */
    public static void submitPolicyGrantResult(FlyCustomController controller, boolean granted) {
        // Only stored: no stub reads it, unlike the real SDK's gate.
        policyGranted = granted;
    }
}
