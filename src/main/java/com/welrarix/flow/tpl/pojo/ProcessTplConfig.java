/*
 * A plain mutable bean that gathers a whole process template: its code, label, state, handler,
 * view and chart references, and four lists. The lists hold role groups, tasks, task relations and
 * executors, and each executor carries its own connection list. Values go in and come out through
 * matching getters and setters with no checking.
 */
package com.welrarix.flow.tpl.pojo;

import java.util.List;

public class ProcessTplConfig {

    private String state;

    private String remark;

    private String code;// 唯一编码

    private String labelCn;

    private String handler; // 外置处理器

    private String viewUrl;

    private String chartPic;

    /**
     * Unlike every other field, this one starts true, so a configuration whose setQuery is never
     * called still reports isQuery() as true.
     */
    private boolean query = true;

    /**
     * Each of these lists stays null until its setter runs, and its getter returns that stored
     * list itself rather than a copy.
     */
    private List<RoleGroupTpl> roleGroupList;

    private List<TaskTpl> taskList;

    private List<TaskRelTpl> taskRelList;

    private List<ExecutorTpl> executorList;

    /**
     * @return the remark
     */
    public String getRemark() {
        return remark;
    }

    /**
     * @param remark the remark to set
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * @return the state
     */
    public String getState() {
        return state;
    }

    /**
     * @param state the state to set
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * Uses the "is" prefix because the field is a primitive boolean, so bean-style readers see the
     * property as "query".
     */
    public boolean isQuery() {
        return query;
    }

    public void setQuery(boolean query) {
        this.query = query;
    }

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

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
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

    /**
     * Returns the list object as it was set, so changes made through it alter this configuration's
     * task list directly.
     */
    public List<TaskTpl> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<TaskTpl> taskList) {
        this.taskList = taskList;
    }

    public List<TaskRelTpl> getTaskRelList() {
        return taskRelList;
    }

    public void setTaskRelList(List<TaskRelTpl> taskRelList) {
        this.taskRelList = taskRelList;
    }

    public List<ExecutorTpl> getExecutorList() {
        return executorList;
    }

    public void setExecutorList(List<ExecutorTpl> executorList) {
        this.executorList = executorList;
    }

    public List<RoleGroupTpl> getRoleGroupList() {
        return roleGroupList;
    }

    public void setRoleGroupList(List<RoleGroupTpl> roleGroupList) {
        this.roleGroupList = roleGroupList;
    }

}
