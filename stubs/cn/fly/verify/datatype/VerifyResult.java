/*
 * A small stand-in for the carrier one-tap sign-in SDK (MobTech FlyVerify, cn.fly.*), written for this
 * project because no package registry serves that SDK. Only the members the app calls. It has no
 * carrier behind it: pre-verification always reports one-tap sign-in unavailable, so the app falls
 * back to its SMS-code sign-in.
 */
package cn.fly.verify.datatype;

/** The carrier's answer to a verification: the tokens the app server exchanges for the number. */
public class VerifyResult {

    private final String token;
    private final String opToken;
    private final String operator;

    public VerifyResult(String token, String opToken, String operator) {
        this.token = token;
        this.opToken = opToken;
        this.operator = operator;
    }

    public String getToken() {
        return token;
    }

    public String getOpToken() {
        return opToken;
    }

    public String getOperator() {
        return operator;
    }

    @Override
    public String toString() {
        return "VerifyResult{operator=" + operator + "}";
    }
}
