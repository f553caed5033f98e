/*
 * Holds three strings for a terminal login (the terminal token, the operator token and the
 * operator name), matching the JSON shape sketched above the class.
 */
package com.sd.quantum.ble.modelv5.login;

//{“token”:”<token>”,”opToken”:”<opToken>”,”operator”: <operator>}
public class LoginReqSocialToken {
    private String token;   //终端token
    private String opToken;    //终端运营商token
    /**
     * The sketch shows operator without quotes, but here it is a String, so any value is carried
     * as text.
     */
    private String operator;   //运营商

    public LoginReqSocialToken() {
    }

    public String getOpToken() {
        return opToken;
    }

    public String getOperator() {
        return operator;
    }

    public String getToken() {
        return token;
    }

    public void setOpToken(String opToken) {
        this.opToken = opToken;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Prints under the label MobSocialToken rather than the class name, and writes both token
        // values in full.
        return "MobSocialToken{" +
                "token='" + token + '\'' +
                ", opToken='" + opToken + '\'' +
                ", operator='" + operator + '\'' +
                '}';
    }

    public LoginReqSocialToken(String token, String opToken, String operator) {
        this.token = token;
        this.opToken = opToken;
        this.operator = operator;
    }
}
