/*
 * Pairs a function code string with a visibility flag in a mutable bean; visible is false after
 * the no-argument constructor.
 */
package com.sd.quantum.ble.modelv.channel;

public class FuncItem {
    private String funCode;  //功能编码
    private boolean visible; //功能是否可用

    public FuncItem() {
    }

    public String getFunCode() {
        return funCode;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setFunCode(String funCode) {
        this.funCode = funCode;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        return "FuncItem{" +
                "funCode='" + funCode + '\'' +
                ", visible=" + visible +
                '}';
    }

    /**
     * Sets both fields at once, so visible can start as true without a later setVisible call.
     */
    public FuncItem(String funCode, boolean visible) {
        this.funCode = funCode;
        this.visible = visible;
    }
}
