/*
 * A guide entry: an alignment flag plus either a text hint or a view. Each constructor sets only
 * one of the two, leaving the other null.
 */
package com.sd.quantum.ble.modelv;

import android.view.View;

public class GuideItem {
    public boolean isLeft;// 是否左对齐（false右对齐）
    public String mText;// 文字提示
    public View guideView;// 提示UI

    public GuideItem() {
    }

    public GuideItem(boolean isLeft, View guideView) {
        this.isLeft = isLeft;
        this.guideView = guideView;
    }

    public GuideItem(boolean isLeft, String mText) {
        this.isLeft = isLeft;
        this.mText = mText;
    }
}
