/*
 * A plain mutable bean for one connection that belongs to an executor, holding an expression, a
 * handler, a connection state and links to other records by id. Each getter returns the value its
 * setter last stored. Unset fields keep their Java defaults.
 */
package com.welrarix.flow.tpl.pojo;

public class ExecutorlRelTpl {

    private String cuid;
    private String express; // 表达式
    private String handler;
    /**
     * This is a primitive int, so a connection whose state was never set reads as 0 rather than
     * null.
     */
    private int state; // 连接状态
    private String notice; // 通知
    /**
     * The accessor names copy these field names exactly, underscores included, for example
     * getRelated_executorCuid_. Any name-based property binding must therefore use these same
     * spellings.
     */
    private String related_executorCuid_; // 所属执行器
    private String related_rel_Cuid; // 关联上层连接器
    private String related_sheet_Cfg_Cuid;
    private String reladte_task_Cfg_Cuid;

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getExpress() {
        return express;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getRelated_executorCuid_() {
        return related_executorCuid_;
    }

    public void setRelated_executorCuid_(String related_executorCuid_) {
        this.related_executorCuid_ = related_executorCuid_;
    }

    public String getRelated_rel_Cuid() {
        return related_rel_Cuid;
    }

    public void setRelated_rel_Cuid(String related_rel_Cuid) {
        this.related_rel_Cuid = related_rel_Cuid;
    }

    public String getRelated_sheet_Cfg_Cuid() {
        return related_sheet_Cfg_Cuid;
    }

    public void setRelated_sheet_Cfg_Cuid(String related_sheet_Cfg_Cuid) {
        this.related_sheet_Cfg_Cuid = related_sheet_Cfg_Cuid;
    }

    public String getReladte_task_Cfg_Cuid() {
        return reladte_task_Cfg_Cuid;
    }

    public void setReladte_task_Cfg_Cuid(String reladte_task_Cfg_Cuid) {
        this.reladte_task_Cfg_Cuid = reladte_task_Cfg_Cuid;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

}
