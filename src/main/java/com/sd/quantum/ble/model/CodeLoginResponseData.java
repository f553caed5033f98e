/*
 * Keeps three strings (token, img and imgcode_id) behind getters and setters. No constructor or
 * toString is declared, so all three start null.
 */
package com.sd.quantum.ble.model;

public class CodeLoginResponseData {
    private String token;
    private String img;

    private String imgcode_id;

    public String getImg() {
        return img;
    }

    public String getImgcode_id() {
        return imgcode_id;
    }

    public String getToken() {
        return token;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setImgcode_id(String imgcode_id) {
        this.imgcode_id = imgcode_id;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
