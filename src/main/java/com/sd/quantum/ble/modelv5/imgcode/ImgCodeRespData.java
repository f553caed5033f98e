/*
 * Carries the payload of an image-code reply: an identifier string and an image string, which can
 * be set one by one or together by the two-argument constructor.
 */
package com.sd.quantum.ble.modelv5.imgcode;

public class ImgCodeRespData {
    private String uuid;
    private String img;

    public ImgCodeRespData() {
    }

    public String getImg() {
        return img;
    }

    public String getUuid() {
        return uuid;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Prints img in full, so a long image string gives equally long text.
        return "ImgCodeRespData{" +
                "uuid='" + uuid + '\'' +
                ", img='" + img + '\'' +
                '}';
    }

    public ImgCodeRespData(String uuid, String img) {
        this.uuid = uuid;
        this.img = img;
    }
}
