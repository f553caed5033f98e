/*
 * Pairs a platform label, which defaults to "mob", with a LoginReqSocialToken holding the terminal
 * tokens.
 */
package com.sd.quantum.ble.modelv5.login;

public class LoginReqSocial {
    private String platform = "mob";    //平台
    private LoginReqSocialToken tokenInfo;  //终端token

    /**
     * Keeps the "mob" default from the field initializer, with tokenInfo left null.
     */
    public LoginReqSocial() {
    }

    public String getPlatform() {
        return platform;
    }

    public LoginReqSocialToken getTokenInfo() {
        return tokenInfo;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTokenInfo(LoginReqSocialToken tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    @Override
    public String toString() {
        // The printed label is MobSocial rather than the class name, so text searches of output
        // must use that label.
        return "MobSocial{" +
                "platform='" + platform + '\'' +
                ", tokenInfo=" + tokenInfo +
                '}';
    }

    /**
     * Replaces the "mob" default with whatever is passed, null included.
     */
    public LoginReqSocial(String platform, LoginReqSocialToken tokenInfo) {
        this.platform = platform;
        this.tokenInfo = tokenInfo;
    }
}
