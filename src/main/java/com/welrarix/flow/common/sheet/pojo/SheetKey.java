package com.welrarix.flow.common.sheet.pojo;

/**
 * Which process a new sheet starts (its code) and the prefix of its sheet number.
 */
public class SheetKey {
    private String code;
    private String prefix;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
