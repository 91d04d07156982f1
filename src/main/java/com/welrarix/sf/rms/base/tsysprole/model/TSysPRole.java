/*
 * Holds one role of T_SYS_P_ROLE as its cuid and display label, as plain properties with no
 * checks.
 */
package com.welrarix.sf.rms.base.tsysprole.model;

/**
 * A role of T_SYS_P_ROLE.
 */
public class TSysPRole {
    private String cuid;
    private String labelCn;

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getLabelCn() {
        return labelCn;
    }

    public void setLabelCn(String labelCn) {
        this.labelCn = labelCn;
    }
}
