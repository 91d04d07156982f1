/*
 * A plain bean holding one role group's code, label and sort position.
 */
package com.welrarix.flow.tpl.pojo;

public class RoleGroupTpl {

    private String code;
    private String labelCn;
    /**
     * The sort position is held as text, not as a number, so comparing these strings directly
     * would put "10" before "9".
     */
    private String idx;// 排序

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabelCn() {
        return labelCn;
    }

    public void setLabelCn(String labelCn) {
        this.labelCn = labelCn;
    }

    public String getIdx() {
        return idx;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

}
