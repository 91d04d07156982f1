/*
 * Holds one transition of a process template: its express, its label, the from and to ends and an
 * optional handler name, all as plain strings with no checks.
 */
package com.welrarix.flow.tpl.pojo;

/**
 * A rel of a process template: the express that leads from one task to another.
 */
public class TaskRelTpl {
    /**
     * Name of the transition; NextTaskHandlerBO matches a rel's express against the EXPRESS
     * column, and callers use such names, for example toAudit, as seqGroup keys.
     */
    private String express;
    private String labelCn;
    private String from;
    private String to;
    private String handler;

    public String getExpress() {
        return express;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    public String getLabelCn() {
        return labelCn;
    }

    public void setLabelCn(String labelCn) {
        this.labelCn = labelCn;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }
}
