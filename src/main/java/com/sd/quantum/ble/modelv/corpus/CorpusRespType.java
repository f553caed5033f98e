/*
 * Describes one category as a name, a code and a list of item strings, in a mutable bean.
 */
package com.sd.quantum.ble.modelv.corpus;

import java.util.List;

public class CorpusRespType {
    private String typeName;
    private String typeCode;
    /**
     * items is null after the no-argument constructor until setItems runs, so code that iterates
     * it must check for null.
     */
    private List<String> items;


    public CorpusRespType() {
    }

    public List<String> getItems() {
        return items;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public String toString() {
        return "CorpusRespType{" +
                "typeName='" + typeName + '\'' +
                ", typeCode='" + typeCode + '\'' +
                ", items=" + items +
                '}';
    }

    /**
     * Argument order is name, then code, then items; both leading parameters are Strings, so
     * swapping them compiles without error.
     */
    public CorpusRespType(String typeName, String typeCode, List<String> items) {
        this.typeName = typeName;
        this.typeCode = typeCode;
        this.items = items;
    }
}
