/*
 * Holds one running task of a flow instance: ids linking it to its task definition, parent task,
 * sheet and flow instance, plus the people, times and state that drive its handling. Attached
 * services are tracked twice, as TaskService objects in serviceList and as their related service
 * ids in serviceIdList, and setServiceList and addService keep the id list in step. Identity rests
 * on cuid alone, so sets and maps of tasks collapse entries that share an id.
 */
package com.welrarix.flow.model;

import com.welrarix.flow.pojo.SeqLink;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 任务实例
 */
public class TaskInst implements Serializable {
    //任务实例标识
    private String cuid;
    /** 任务实例名称 */
    private String labelCn;
    /** 任务实例定义标识 */
    private String relatedTaskCfgCuid;
    /** 前置任务标识 */
    private String parentTaskCuid;
    /** 关联工单标识 */
    private String relatedSheetCuid;
    /**流程实例标识 */
    private String relatedOrderCuid;
    /**当前处理人*/
    private String operator;
    /**当前处理组织*/
    private String operatorOrg;
    /**创建人*/
    private String creator;
    /** 创建时间 */
    private Date createTime;
    /**本环节到期时间 */
    private Date dueTime;
    /**结束时间*/
    private Date endTime;
    /**认领时间*/
    private Date assigneeTime;
    /**最后修改时间*/
    private Date lastModifyTime;
    /** 接收人 */
    private String assignee;
    /**校验码*/
    private String seqCode;
    /**状态*/
    private String state;
    /**备注*/
    private String remark;
    /**前置任务集合*/
    private List<TaskInst> parentTaskList;
    /**
     * Services attached to this task; it may stay null until setServiceList or addService fills
     * it.
     */
    private List<TaskService> serviceList;
    /**
     * Related service ids seen so far, without repeats; both service mutators consult it before
     * adding.
     */
    private List<String> serviceIdList = new ArrayList<String>();
    /** 处理人中文*/
    private String operatorName;
    /**处理组织中文*/
    private String operatorOrgName;
    private SheetInst sheetInst;
    /**连线*/
    private SeqLink seqLink;
    /**任务定义*/
    private TaskCfg taskCfg;
    public SeqLink getSeqLink() {
        return seqLink;
    }
    public void setSeqLink(SeqLink seqLink) {
        this.seqLink = seqLink;
    }
    public SheetInst getSheetInst() {
        return sheetInst;
    }
    public void setSheetInst(SheetInst sheetInst) {
        this.sheetInst = sheetInst;
    }
    public List<TaskInst> getParentTaskList() {
        return parentTaskList;
    }
    public void setParentTaskList(List<TaskInst> parentTaskList) {
        this.parentTaskList = parentTaskList;
    }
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
    public String getRelatedTaskCfgCuid() {
        return relatedTaskCfgCuid;
    }
    public void setRelatedTaskCfgCuid(String relatedTaskCfgCuid) {
        this.relatedTaskCfgCuid = relatedTaskCfgCuid;
    }
    public String getParentTaskCuid() {
        return parentTaskCuid;
    }
    public void setParentTaskCuid(String parentTaskCuid) {
        this.parentTaskCuid = parentTaskCuid;
    }
    public String getRelatedSheetCuid() {
        return relatedSheetCuid;
    }
    public void setRelatedSheetCuid(String relatedSheetCuid) {
        this.relatedSheetCuid = relatedSheetCuid;
    }
    public String getRelatedOrderCuid() {
        return relatedOrderCuid;
    }
    public void setRelatedOrderCuid(String relatedOrderCuid) {
        this.relatedOrderCuid = relatedOrderCuid;
    }
    public String getOperator() {
        return operator;
    }
    public void setOperator(String operator) {
        this.operator = operator;
    }
    public String getOperatorOrg() {
        return operatorOrg;
    }
    public void setOperatorOrg(String operatorOrg) {
        this.operatorOrg = operatorOrg;
    }
    public String getCreator() {
        return creator;
    }
    public void setCreator(String creator) {
        this.creator = creator;
    }
    public Date getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
    public Date getDueTime() {
        return dueTime;
    }
    public void setDueTime(Date dueTime) {
        this.dueTime = dueTime;
    }
    public Date getEndTime() {
        return endTime;
    }
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
    public Date getAssigneeTime() {
        return assigneeTime;
    }
    public void setAssigneeTime(Date assigneeTime) {
        this.assigneeTime = assigneeTime;
    }
    public Date getLastModifyTime() {
        return lastModifyTime;
    }
    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }
    public String getAssignee() {
        return assignee;
    }
    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }
    public String getSeqCode() {
        return seqCode;
    }
    public void setSeqCode(String seqCode) {
        this.seqCode = seqCode;
    }
    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }
    public String getRemark() {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public TaskCfg getTaskCfg() {
        return taskCfg;
    }
    public void setTaskCfg(TaskCfg taskCfg) {
        this.taskCfg = taskCfg;
    }
    public String getOperatorName() {
        return operatorName;
    }
    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }
    public String getOperatorOrgName() {
        return operatorOrgName;
    }
    public void setOperatorOrgName(String operatorOrgName) {
        this.operatorOrgName = operatorOrgName;
    }
    public List<TaskService> getServiceList() {
        return serviceList;
    }
    /**
     * Stores the given list as-is, then merges each service's related id into serviceIdList. The
     * id list is not cleared first, so ids from an earlier list remain. Duplicates inside the
     * given list are kept in serviceList while their id is stored once: services with ids A, B, A
     * give three services but ids [A, B].
     */
    public void setServiceList(List<TaskService> serviceList) {
        this.serviceList = serviceList;
        // A null list replaces the services but leaves serviceIdList untouched.
        if(this.serviceList!=null){
            for(TaskService ts:this.serviceList){
                if(!serviceIdList.contains(ts.getRelatedServiceCuid())){
                    serviceIdList.add(ts.getRelatedServiceCuid());
                }
            }
        }
    }
    /**
     * Adds the service only if its related id is new, so a second service with the same id is
     * dropped entirely. Example: with ids [A], adding a service with id B stores it and makes the
     * ids [A, B], while a later service with id A changes nothing.
     */
    public void addService(TaskService taskService){
        if(!serviceIdList.contains(taskService.getRelatedServiceCuid())){
            serviceIdList.add(taskService.getRelatedServiceCuid());
            // Created lazily here because the field has no initial value.
            if(serviceList == null){
                serviceList = new ArrayList<TaskService>();
            }
            serviceList.add(taskService);
        }
    }

    /**
     * Returns the live list, so changes made through it change what addService and setServiceList
     * see as already present.
     */
    public List<String> getServiceIdList() {
        return serviceIdList;
    }
    /**
     * Hashes cuid only, matching equals; a null cuid hashes as 0, giving 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((cuid == null) ? 0 : cuid.hashCode());
        return result;
    }
    /**
     * Two tasks are equal when their cuids match, including when both are null; all other fields
     * are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same runtime class, so a subclass instance is never equal to a plain
        // TaskInst.
        if (getClass() != obj.getClass())
            return false;
        TaskInst other = (TaskInst) obj;
        if (cuid == null) {
            if (other.cuid != null)
                return false;
        } else if (!cuid.equals(other.cuid))
            return false;
        return true;
    }

}
