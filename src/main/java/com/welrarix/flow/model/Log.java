/*
 * Holds one audit entry of T_ACT_LOG: who did which action on which task of which sheet, and when.
 * These are plain properties with no checks.
 */
package com.welrarix.flow.model;

import java.util.Date;

/**
 * One audit row of T_ACT_LOG: what a user did on a task of a sheet, and when.
 */
public class Log {
    private String cuid;
    /**
     * Action text as the engine writes it; the tests see distinct values for a claim, a cancelled
     * claim and a reassignment.
     */
    private String action;
    private String relatedSheetCuid;
    private String relatedTaskCuid;
    private String userId;
    /**
     * Time of the action; tests order a task's entries by it to check that the claim comes before
     * its cancellation.
     */
    private Date createTime;

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
