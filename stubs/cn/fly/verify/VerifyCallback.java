/*
 * A small stand-in for the carrier one-tap sign-in SDK (MobTech FlyVerify, cn.fly.*), written for this
 * project because no package registry serves that SDK. Only the members the app calls. It has no
 * carrier behind it: pre-verification always reports one-tap sign-in unavailable, so the app falls
 * back to its SMS-code sign-in.
 */
package cn.fly.verify;

import cn.fly.verify.common.exception.VerifyException;
import cn.fly.verify.datatype.VerifyResult;

public abstract class VerifyCallback {

    public abstract void onComplete(VerifyResult result);

    public abstract void onFailure(VerifyException e);

    /** The user chose another way to sign in on the authorisation page. */
    public abstract void onOtherLogin();

    /** The user closed the authorisation page. */
    public abstract void onUserCanceled();
}
