/*
 * A small stand-in for the carrier one-tap sign-in SDK (MobTech FlyVerify, cn.fly.*), written for this
 * project because no package registry serves that SDK. Only the members the app calls. It has no
 * carrier behind it: pre-verification always reports one-tap sign-in unavailable, so the app falls
 * back to its SMS-code sign-in.
 */
package cn.fly;

/** Lets the app override what the SDK may collect; the defaults are kept. */
public abstract class FlyCustomController {
}
