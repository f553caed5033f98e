/*
 * A small stand-in for the carrier one-tap sign-in SDK (MobTech FlyVerify, cn.fly.*), written for this
 * project because no package registry serves that SDK. Only the members the app calls. It has no
 * carrier behind it: pre-verification always reports one-tap sign-in unavailable, so the app falls
 * back to its SMS-code sign-in.
 */
package cn.fly.verify.common.exception;

public class VerifyException extends Exception {

    private final int code;

    public VerifyException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "VerifyException{code=" + code + ", message=" + getMessage() + "}";
    }
}
