/*
 * Holds one task of a process template: its code, label, form URL, role group and box in the
 * chart. Width and height start at 100 and 40, so a template that omits them still gets a box; x
 * and y start at 0.
 */
package com.welrarix.flow.tpl.pojo;

/**
 * A task of a process template (*FlowTpl.xml): its code, name, form and place in the chart.
 */
public class TaskTpl {
    private String code;
    private String labelCn;
    private String formUrl;
    private String roleGroup;
    /**
     * Plain int, unlike TaskCfg's nullable Long geometry, so an explicit 100 can't be told apart
     * from a missing width.
     */
    private int w = 100;
    private int h = 40;
    private int x;
    private int y;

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

    public String getFormUrl() {
        return formUrl;
    }

    public void setFormUrl(String formUrl) {
        this.formUrl = formUrl;
    }

    public String getRoleGroup() {
        return roleGroup;
    }

    public void setRoleGroup(String roleGroup) {
        this.roleGroup = roleGroup;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
