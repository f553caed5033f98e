/*
 * Holds a user's nickname, username, phone number and email as plain strings, with no check on
 * format or presence; each field starts null under the no-argument constructor.
 */
package com.sd.quantum.ble.modelv5.common;

// 用户信息
public class RespUser {

    private String nickName;
    private String userName;
    /**
     * The lowercase spelling phonenumber carries into getPhonenumber and setPhonenumber, so
     * renaming this field means renaming both accessors with it.
     */
    private String phonenumber;
    private String email;

    public RespUser() {
    }

    public RespUser(String nickName, String userName, String phonenumber, String email) {
        this.nickName = nickName;
        this.userName = userName;
        this.phonenumber = phonenumber;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getUserName() {
        return userName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Every value is wrapped in single quotes, so an unset field shows as 'null' rather than
        // as a missing entry.
        return "RespUser{" +
                "nickName='" + nickName + '\'' +
                ", userName='" + userName + '\'' +
                ", phonenumber='" + phonenumber + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
