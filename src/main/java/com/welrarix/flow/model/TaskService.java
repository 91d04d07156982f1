/*
 * Carries one business service attached to a task instance, with ids for its flow, task, sheet and
 * service, its service class, state, due time, sort order and two lists of links. Apart from copy,
 * the class is plain accessors over these fields. TaskInst matches services by the related service
 * id when deduplicating.
 */
package com.welrarix.flow.model;

import java.util.Date;
import java.util.List;

/**
 * Equality is not overridden, so two services with the same ids are still distinct objects in
 * lists.
 */
public class TaskService {
    /** 任务服务标识 */
    private String taskServiceCuid;
    /** 流程实例标识 */
    private String relatedOrderCuid;
    /** 任务实例标识 */
    private String relatedTaskCuid;
    /** 工单实例CUID */
    private String relatedSheetCuid;
    /** 业务服务标识 */
    private String relatedServiceCuid;
    /** 业务服务分类标识 */
    private String serviceBmClassId;
    /** 状态 **/
    private String state;
    /** 名称 **/
    private String labelCn;
    /**到期时间*/
    private Date dueTime;
    /**备注*/
    private String remark;
    /**排序号*/
    private int sortNo;
    /**链路列表*/
    private List<TaskServiceLink> linkList;

    /**工单链路列表*/
    private List<TaskServiceLink> sheetLinkList;
    /**
     * The link list is stored by reference; whoever sets it shares it with this service.
     */
    public List<TaskServiceLink> getLinkList() {
        return linkList;
    }

    public void setLinkList(List<TaskServiceLink> linkList) {
        this.linkList = linkList;
    }

    public String getRelatedOrderCuid() {
        return relatedOrderCuid;
    }

    public void setRelatedOrderCuid(String relatedOrderCuid) {
        this.relatedOrderCuid = relatedOrderCuid;
    }

    public String getRelatedTaskCuid() {
        return relatedTaskCuid;
    }

    public void setRelatedTaskCuid(String relatedTaskCuid) {
        this.relatedTaskCuid = relatedTaskCuid;
    }

    public String getRelatedSheetCuid() {
        return relatedSheetCuid;
    }

    public void setRelatedSheetCuid(String relatedSheetCuid) {
        this.relatedSheetCuid = relatedSheetCuid;
    }

    public String getRelatedServiceCuid() {
        return relatedServiceCuid;
    }

    public void setRelatedServiceCuid(String relatedServiceCuid) {
        this.relatedServiceCuid = relatedServiceCuid;
    }

    public String getServiceBmClassId() {
        return serviceBmClassId;
    }

    public void setServiceBmClassId(String serviceBmClassId) {
        this.serviceBmClassId = serviceBmClassId;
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

    public String getLabelCn() {
        return labelCn;
    }

    public void setLabelCn(String labelCn) {
        this.labelCn = labelCn;
    }


    public Date getDueTime() {
        return dueTime;
    }

    public void setDueTime(Date dueTime) {
        this.dueTime = dueTime;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public String getTaskServiceCuid() {
        return taskServiceCuid;
    }

    public void setTaskServiceCuid(String taskServiceCuid) {
        this.taskServiceCuid = taskServiceCuid;
    }

    /**
     * Kept separate from linkList, so the two lists can hold different links.
     */
    public List<TaskServiceLink> getSheetLinkList() {
        return sheetLinkList;
    }

    public void setSheetLinkList(List<TaskServiceLink> sheetLinkList) {
        this.sheetLinkList = sheetLinkList;
    }

    /**
     * Builds a new TaskService with every field set from this one. It is shallow: the copy shares
     * the same Date and both link lists, so mutating a list or the due time through either object
     * shows in the other. Only top-level field assignments are independent.
     */
    public TaskService copy(){
        TaskService clone = new TaskService();
        clone.setTaskServiceCuid(this.taskServiceCuid);
        clone.setRelatedOrderCuid(this.relatedOrderCuid);
        clone.setRelatedServiceCuid(this.relatedServiceCuid);
        clone.setRelatedSheetCuid(this.relatedSheetCuid);
        clone.setRelatedTaskCuid(this.relatedTaskCuid);
        clone.setRemark(this.remark);
        clone.setServiceBmClassId(this.serviceBmClassId);
        clone.setSortNo(this.sortNo);
        clone.setState(this.state);
        clone.setLabelCn(this.labelCn);
        clone.setDueTime(this.dueTime);
        // The list reference is passed on, not duplicated.
        clone.setLinkList(this.linkList);
        clone.setSheetLinkList(this.sheetLinkList);
        return clone;
    }
}
