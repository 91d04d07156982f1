/*
 * Holds a task definition and its links in the loaded process graph. next and pre start empty and
 * grow only through addNext and addPre. These append without checking for duplicates and do not
 * link the other side, so whoever builds the graph must call both to keep it two-way. visited is
 * mutable state on the shared definition: a walk that sets it leaves it set until
 * setVisited(false) is called.
 */
package com.welrarix.flow.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A task definition of T_CFG_TASK and its place in the process graph: the tasks after it (next)
 * and before it (pre), and the visited flag that ProcessBO.passTask sets while walking.
 */
public class TaskCfg {
    /**
     * Definition cuid; in the tests it has the form ORDER_1_apply, the sheet config cuid followed
     * by the task code.
     */
    private String cuid;
    private String taskCode;
    private String labelCn;
    /**
     * Holds the form's page path; for the ORDER construct task it is /jsp/flow/order/OrderForm.
     */
    private String formCode;
    private String startFlag;
    /**
     * Y marks a step that ends the sheet. NextTaskHandlerBO compares it ignoring case and creates
     * no task for such a step.
     */
    private String endFlag;
    private String closeCode;
    private String reciveUser;
    private String serviceCodes;
    private String relatedSheetCfgCuid;
    private Long x;
    private Long y;
    private Long w;
    private Long h;
    private SheetCfg sheetCfg;
    /**
     * Definitions reached from this one; in the ORDER graph, audit has two of them, design and
     * resource.
     */
    private List<TaskCfg> next = new ArrayList<TaskCfg>();
    /**
     * Definitions that lead into this one; the merge step construct lists both design and
     * resource.
     */
    private List<TaskCfg> pre = new ArrayList<TaskCfg>();
    /**
     * False on creation, and nothing in this class resets it once a walk has set it.
     */
    private boolean visited;

    public void addNext(TaskCfg taskCfg) {
        next.add(taskCfg);
    }

    public void addPre(TaskCfg taskCfg) {
        pre.add(taskCfg);
    }

    public List<TaskCfg> getNext() {
        return next;
    }

    public List<TaskCfg> getPre() {
        return pre;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getTaskCode() {
        return taskCode;
    }

    public void setTaskCode(String taskCode) {
        this.taskCode = taskCode;
    }

    public String getLabelCn() {
        return labelCn;
    }

    public void setLabelCn(String labelCn) {
        this.labelCn = labelCn;
    }

    public String getFormCode() {
        return formCode;
    }

    public void setFormCode(String formCode) {
        this.formCode = formCode;
    }

    public String getStartFlag() {
        return startFlag;
    }

    public void setStartFlag(String startFlag) {
        this.startFlag = startFlag;
    }

    public String getEndFlag() {
        return endFlag;
    }

    public void setEndFlag(String endFlag) {
        this.endFlag = endFlag;
    }

    public String getCloseCode() {
        return closeCode;
    }

    public void setCloseCode(String closeCode) {
        this.closeCode = closeCode;
    }

    public String getReciveUser() {
        return reciveUser;
    }

    public void setReciveUser(String reciveUser) {
        this.reciveUser = reciveUser;
    }

    public String getServiceCodes() {
        return serviceCodes;
    }

    public void setServiceCodes(String serviceCodes) {
        this.serviceCodes = serviceCodes;
    }

    public String getRelatedSheetCfgCuid() {
        return relatedSheetCfgCuid;
    }

    public void setRelatedSheetCfgCuid(String relatedSheetCfgCuid) {
        this.relatedSheetCfgCuid = relatedSheetCfgCuid;
    }

    public Long getX() {
        return x;
    }

    public void setX(Long x) {
        this.x = x;
    }

    public Long getY() {
        return y;
    }

    public void setY(Long y) {
        this.y = y;
    }

    public Long getW() {
        return w;
    }

    public void setW(Long w) {
        this.w = w;
    }

    public Long getH() {
        return h;
    }

    public void setH(Long h) {
        this.h = h;
    }

    public SheetCfg getSheetCfg() {
        return sheetCfg;
    }

    public void setSheetCfg(SheetCfg sheetCfg) {
        this.sheetCfg = sheetCfg;
    }
}
