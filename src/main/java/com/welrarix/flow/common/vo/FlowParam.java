/*
 * Carries in one bean what a task form or sheet view is rendered with: the acting user and
 * department, the sheet with its process definition and instance, the current task with its
 * assignee, remark and due time, the parent task instances, and the task, process, sheet and order
 * data. Every member is a plain getter or setter with no checks or defaults, so each field stays
 * null until a caller sets it. FlowActionTest reads a request attribute named flowParam whose keys
 * match these field names (taskId, taskDefId, assignee, sheetId, procVars, orderInfo).
 */
package com.welrarix.flow.common.vo;

import com.alibaba.fastjson.JSONObject;
import com.welrarix.flow.model.TaskInst;
import java.util.List;
import java.util.Map;

/**
 * What a task form or sheet view gets: the user, the sheet, the task and their variables.
 */
public class FlowParam {
    private String userId;
    private String userName;
    private String relatedDepartmentCuid;
    private String departmentName;
    private String relatedDistrictCuid;
    private String linkPhone;
    private String sheetDistrictCuid;
    private String procDefId;
    private String procInstId;
    private String relatedSheetCuid;
    private String relatedTaskCuid;
    /**
     * Cuid of the sheet instance; the form test expects it to equal the cuid of the sheet it
     * started.
     */
    private String sheetId;
    private String orderId;
    private String headingCode;
    private String headingNum;
    private String headingOrg;
    /**
     * Code of the task definition, not its cuid: for the first task of ORDER the test expects
     * apply, while that definition's cuid is ORDER_1_apply.
     */
    private String taskDefId;
    /**
     * User who holds the task. When a sheet starts with a single user, the task is claimed at
     * once, so the test sees that user here.
     */
    private String assignee;
    private String taskId;
    private String taskName;
    private String taskRemark;
    private String taskDueTime;
    /**
     * Task instances the current task came from. A merge step such as construct has two, one from
     * each branch.
     */
    private List<TaskInst> parentTask;
    /**
     * Variables of this task only. They are kept apart from procVars, and writing one set never
     * changes the other.
     */
    private JSONObject taskVars;
    /**
     * Sheet-level variables, for example the varMap given at start; the form test expects key a
     * with value 1.
     */
    private JSONObject procVars;
    /**
     * Sheet data as a name-to-value map; the view test reads the sheet label from its labelCn key.
     */
    private Map<String, Object> sheetInfo;
    /**
     * For a sheet tied to an order, the order's T_ACT_ORDER row with upper-case column keys (CUID,
     * IRMSTITLE). For a sheet without an order, a map that names the sheet's source under
     * FROMCODE.
     */
    private Map<String, Object> orderInfo;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRelatedDepartmentCuid() {
        return relatedDepartmentCuid;
    }

    public void setRelatedDepartmentCuid(String relatedDepartmentCuid) {
        this.relatedDepartmentCuid = relatedDepartmentCuid;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getRelatedDistrictCuid() {
        return relatedDistrictCuid;
    }

    public void setRelatedDistrictCuid(String relatedDistrictCuid) {
        this.relatedDistrictCuid = relatedDistrictCuid;
    }

    public String getLinkPhone() {
        return linkPhone;
    }

    public void setLinkPhone(String linkPhone) {
        this.linkPhone = linkPhone;
    }

    public String getSheetDistrictCuid() {
        return sheetDistrictCuid;
    }

    public void setSheetDistrictCuid(String sheetDistrictCuid) {
        this.sheetDistrictCuid = sheetDistrictCuid;
    }

    public String getProcDefId() {
        return procDefId;
    }

    public void setProcDefId(String procDefId) {
        this.procDefId = procDefId;
    }

    public String getProcInstId() {
        return procInstId;
    }

    public void setProcInstId(String procInstId) {
        this.procInstId = procInstId;
    }

    public String getRelatedSheetCuid() {
        return relatedSheetCuid;
    }

    public void setRelatedSheetCuid(String relatedSheetCuid) {
        this.relatedSheetCuid = relatedSheetCuid;
    }

    public String getRelatedTaskCuid() {
        return relatedTaskCuid;
    }

    public void setRelatedTaskCuid(String relatedTaskCuid) {
        this.relatedTaskCuid = relatedTaskCuid;
    }

    public String getSheetId() {
        return sheetId;
    }

    public void setSheetId(String sheetId) {
        this.sheetId = sheetId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getHeadingCode() {
        return headingCode;
    }

    public void setHeadingCode(String headingCode) {
        this.headingCode = headingCode;
    }

    public String getHeadingNum() {
        return headingNum;
    }

    public void setHeadingNum(String headingNum) {
        this.headingNum = headingNum;
    }

    public String getHeadingOrg() {
        return headingOrg;
    }

    public void setHeadingOrg(String headingOrg) {
        this.headingOrg = headingOrg;
    }

    public String getTaskDefId() {
        return taskDefId;
    }

    public void setTaskDefId(String taskDefId) {
        this.taskDefId = taskDefId;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskRemark() {
        return taskRemark;
    }

    public void setTaskRemark(String taskRemark) {
        this.taskRemark = taskRemark;
    }

    public String getTaskDueTime() {
        return taskDueTime;
    }

    public void setTaskDueTime(String taskDueTime) {
        this.taskDueTime = taskDueTime;
    }

    public List<TaskInst> getParentTask() {
        return parentTask;
    }

    public void setParentTask(List<TaskInst> parentTask) {
        this.parentTask = parentTask;
    }

    public JSONObject getTaskVars() {
        return taskVars;
    }

    public void setTaskVars(JSONObject taskVars) {
        this.taskVars = taskVars;
    }

    public JSONObject getProcVars() {
        return procVars;
    }

    public void setProcVars(JSONObject procVars) {
        this.procVars = procVars;
    }

    public Map<String, Object> getSheetInfo() {
        return sheetInfo;
    }

    public void setSheetInfo(Map<String, Object> sheetInfo) {
        this.sheetInfo = sheetInfo;
    }

    public Map<String, Object> getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(Map<String, Object> orderInfo) {
        this.orderInfo = orderInfo;
    }
}
