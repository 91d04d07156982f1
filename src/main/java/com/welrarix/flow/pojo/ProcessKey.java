/*
 * Identifies a flow by its code and the step it starts at, plus an optional handler and a sheet
 * number prefix. The prefix falls back to the flow code followed by a hyphen when none was set.
 */
package com.welrarix.flow.pojo;

/**
 * 流程唯一标识
 */
public class ProcessKey {
    /**
     * 流程启动环节
     */
    private String seqKey;
    /**
     * 辅助字段
     */
    private String handler;
    /**
     * 工单编号前缀
     */
    private String sheetNoPrefix;
    /**
     * 流程编号
     */
    private String processKey;

    /**
     * Leaves every field null; the checked constructor is the one that enforces both values.
     */
    public ProcessKey(){}

    /**
     * Rejects a null code or start step with a RuntimeException; empty strings pass.
     */
    public ProcessKey(String code,String seqKey){
        if(code == null){
            throw new RuntimeException("流程编码不允许为空！");
        }
        if(seqKey == null){
            throw new RuntimeException("流程启动环节不允许为空！");
        }
        this.processKey = code;
        this.seqKey = seqKey;
    }

    public String getSheetNoPrefix() {
        // Built on first read and then kept: code "P1" gives "P1-". If processKey is still null,
        // the prefix becomes "null-" and stays that way.
        if(sheetNoPrefix == null){
            sheetNoPrefix = processKey+"-";
        }
        return sheetNoPrefix;
    }

    public void setSheetNoPrefix(String sheetNoPrefix) {
        this.sheetNoPrefix = sheetNoPrefix;
    }

    public String getProcessKey() {
        return processKey;
    }

    public void setProcessKey(String processKey) {
        this.processKey = processKey;
    }

    public String getSeqKey() {
        return seqKey;
    }

    public void setSeqKey(String seqKey) {
        this.seqKey = seqKey;
    }

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }
}
