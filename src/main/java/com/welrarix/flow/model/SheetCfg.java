/*
 * Configuration of one sheet process: scalar settings plus its task configurations, held both as
 * an ordered list and as a map keyed by task code. addTask keeps the two in step and skips a task
 * whose code is already present, so codes in the list stay unique. setTaskCfgList rebuilds both
 * collections from the given list instead of adopting it.
 */
package com.welrarix.flow.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SheetCfg {

    private String cuid;
    private String sheetCode;
    private String handler;
    private String labelCn;
    private String version;
    private String state;
    private String viewUrl; // 视图URL
    private String chartPic; // 流程图片
    /**
     * Kept in insertion order; getTaskCfgList returns this list itself, and changes made through
     * it do not reach taskCfgMap.
     */
    private List<TaskCfg> taskCfgList = new ArrayList<TaskCfg>();
    // 标识与节点映射关系
    private Map<String, TaskCfg> taskCfgMap = new HashMap<String, TaskCfg>();

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getSheetCode() {
        return sheetCode;
    }

    public void setSheetCode(String sheetCode) {
        this.sheetCode = sheetCode;
    }

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public String getLabelCn() {
        return labelCn;
    }

    public void setLabelCn(String labelCn) {
        this.labelCn = labelCn;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }

    public String getChartPic() {
        return chartPic;
    }

    public void setChartPic(String chartPic) {
        this.chartPic = chartPic;
    }

    public List<TaskCfg> getTaskCfgList() {
        return taskCfgList;
    }

    public void setTaskCfgList(List<TaskCfg> taskCfgList) {
        // Clearing first makes the call a replacement: with tasks A and B stored and the list B,
        // C, C passed, the result is B, C.
        this.taskCfgList.clear();
        this.taskCfgMap.clear();
        for (TaskCfg taskCfg : taskCfgList) {
            this.addTask(taskCfg);
        }
    }

    public TaskCfg getTaskByCode(String taskCode) {
        return this.taskCfgMap.get(taskCode);
    }

    public void addTask(TaskCfg taskCfg) {
        // The first task with a given code wins and later ones are dropped silently; a null code
        // is accepted once, since HashMap allows a null key.
        if (this.taskCfgMap.get(taskCfg.getTaskCode()) == null) {
            this.taskCfgList.add(taskCfg);
            this.taskCfgMap.put(taskCfg.getTaskCode(), taskCfg);
        }
    }

}
