/*
 * A plain mutable bean that holds one executor's settings: identifying codes, display text,
 * follow-up state, links to sheet and task configurations, and its list of ExecutorlRelTpl
 * connections. It has no logic of its own. Each getter returns exactly what the matching setter
 * last stored. Each field stays at its Java default (null, or 0 for the int) until its setter is
 * called.
 */
package com.welrarix.flow.tpl.pojo;

import java.util.List;

public class ExecutorTpl {

    private String cuid;
    private String code; // 唯一标识
    private String labelCn; // 中文显示
    private String image; // 图片地址
    private String notice; // 通知
    /**
     * This is a primitive int, so an executor whose value was never set reads as 0, not null,
     * unlike the String fields around it.
     */
    private int afterState; // 后续处理器状态
    private String validateState;
    private String relatedSheetCfgCuid;
    private String relatedTaskCfgCuid;

    private String assemble;
    /**
     * This list stays null until setExecutorRellist is called, so code that walks the connections
     * must handle a missing list as well as an empty one.
     */
    private List<ExecutorlRelTpl> executorRellist;

    /**
     * @return the executorRellist
     */
    public List<ExecutorlRelTpl> getExecutorRellist() {
        // Returns the stored list object itself, not a copy, so adding or removing elements
        // through it changes this template's connections.
        return executorRellist;
    }

    /**
     * @param executorRellist the executorRellist to set
     */
    public void setExecutorRellist(List<ExecutorlRelTpl> executorRellist) {
        // Keeps the caller's reference as given, so later changes the caller makes to that list
        // are seen through getExecutorRellist.
        this.executorRellist = executorRellist;
    }

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public int getAfterState() {
        return afterState;
    }

    public void setAfterState(int afterState) {
        this.afterState = afterState;
    }

    public String getValidateState() {
        return validateState;
    }

    public void setValidateState(String validateState) {
        this.validateState = validateState;
    }

    public String getLabelCn() {
        return labelCn;
    }

    public void setLabelCn(String labelCn) {
        this.labelCn = labelCn;
    }

    public String getRelatedSheetCfgCuid() {
        return relatedSheetCfgCuid;
    }

    public void setRelatedSheetCfgCuid(String relatedSheetCfgCuid) {
        this.relatedSheetCfgCuid = relatedSheetCfgCuid;
    }

    public String getRelatedTaskCfgCuid() {
        return relatedTaskCfgCuid;
    }

    public void setRelatedTaskCfgCuid(String relatedTaskCfgCuid) {
        this.relatedTaskCfgCuid = relatedTaskCfgCuid;
    }

    /**
     * @return the assemble
     */
    public String getAssemble() {
        return assemble;
    }

    /**
     * @param assemble the assemble to set
     */
    public void setAssemble(String assemble) {
        this.assemble = assemble;
    }

}
