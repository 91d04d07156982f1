/*
 * Runtime record of one sheet: its identity, cuid links to a root sheet, configuration, order,
 * another sheet, a task, district and organization, numbering, type, timing, state, applicant and
 * heading fields, the loaded configuration, its task instances and a business data map.
 * setSheetCfg keeps relatedSheetCfgCuid in line with the attached configuration. copySheetInst
 * builds a fresh instance from a chosen subset of the fields.
 */
package com.welrarix.flow.model;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class SheetInst {

    /**
     * No field has an initializer, so every field here is null until set, unlike Executor whose
     * strings start empty.
     */
    private String cuid;
    private String labelCn;
    private String relatedRootSheetCuid;
    private String relatedSheetCfgCuid;
    private String relatedOrderCuid;
    private String relatedSheetCuid;
    private String relatedTaskCuid;
    private String relatedDistrictCuid;
    private String relatedOrgCuid;
    private String sheetNo;
    /**
     * Only relatedRootSheetCuid is carried into copies; rootSheetNo is not.
     */
    private String rootSheetNo;
    private String sheetType;
    private String designType;
    private Date dueTime;
    private String state;
    private String creator;
    private Date createTime;
    private Date endTime;
    private Date lastModifyTime;
    private String remark;
    private String applyUser;
    private String applyTel;
    private String netType;

    /**
     * Not carried over by copySheetInst, so a copy starts with a null netType.
     */
    public String getNetType() {
		return netType;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

    public String getApplyUser() {
		return applyUser;
	}

	public void setApplyUser(String applyUser) {
		this.applyUser = applyUser;
	}

	public String getApplyTel() {
		return applyTel;
	}

	public void setApplyTel(String applyTel) {
		this.applyTel = applyTel;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * The three heading fields are all carried into copies by copySheetInst.
	 */
	private String headingNum;

    private String headingOrg;

    private String headingCode;

    /**
     * Filled only by setSheetCfg; setRelatedSheetCfgCuid alone leaves this reference untouched, so
     * the two can disagree.
     */
    private SheetCfg sheetCfg;

    /**
     * Null until setTaskInstList is called; BaseSheetBO.createSheet passes this list from the
     * instance that startProcess returns straight to its caller.
     */
    private List<TaskInst> taskInstList;

    private Map<String, Object> data; // 业务流程单-流程单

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

    public String getRelatedSheetCfgCuid() {
        return relatedSheetCfgCuid;
    }

    public void setRelatedSheetCfgCuid(String relatedSheetCfgCuid) {
        this.relatedSheetCfgCuid = relatedSheetCfgCuid;
    }

    public String getRelatedOrderCuid() {
        return relatedOrderCuid;
    }

    public void setRelatedOrderCuid(String relatedOrderCuid) {
        this.relatedOrderCuid = relatedOrderCuid;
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

    public String getRelatedDistrictCuid() {
        return relatedDistrictCuid;
    }

    public void setRelatedDistrictCuid(String relatedDistrictCuid) {
        this.relatedDistrictCuid = relatedDistrictCuid;
    }

    public String getRelatedOrgCuid() {
        return relatedOrgCuid;
    }

    public void setRelatedOrgCuid(String relatedOrgCuid) {
        this.relatedOrgCuid = relatedOrgCuid;
    }

    public String getSheetNo() {
        return sheetNo;
    }

    public void setSheetNo(String sheetNo) {
        this.sheetNo = sheetNo;
    }

    public String getRootSheetNo() {
        return rootSheetNo;
    }

    public void setRootSheetNo(String rootSheetNo) {
        this.rootSheetNo = rootSheetNo;
    }

    public String getSheetType() {
        return sheetType;
    }

    public void setSheetType(String sheetType) {
        this.sheetType = sheetType;
    }

    public Date getDueTime() {
        return dueTime;
    }

    public void setDueTime(Date dueTime) {
        this.dueTime = dueTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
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

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public SheetCfg getSheetCfg() {
        return sheetCfg;
    }

    public void setSheetCfg(SheetCfg sheetCfg) {
        // The cuid is read before anything is stored, so a null argument throws
        // NullPointerException and leaves both fields unchanged.
        this.relatedSheetCfgCuid = sheetCfg.getCuid();
        this.sheetCfg = sheetCfg;
    }

    public List<TaskInst> getTaskInstList() {
        // Returns the stored list itself, so changes made by a caller are seen by this instance.
        return taskInstList;
    }

    public void setTaskInstList(List<TaskInst> taskInstList) {
        this.taskInstList = taskInstList;
    }

    public Map<String, Object> getData() {
        // Returns the stored map itself, not a copy.
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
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

    public String getHeadingCode() {
        return headingCode;
    }

    public void setHeadingCode(String headingCode) {
        this.headingCode = headingCode;
    }

    public String getRelatedRootSheetCuid() {
        return relatedRootSheetCuid;
    }

    public void setRelatedRootSheetCuid(String relatedRootSheetCuid) {
        this.relatedRootSheetCuid = relatedRootSheetCuid;
    }

    public String getDesignType() {
        return designType;
    }

    public void setDesignType(String designType) {
        this.designType = designType;
    }

    /**
     * Creates a new instance carrying labels, links, heading, type, due time, creator, sheet
     * number, remark and applicant fields. cuid, state, relatedSheetCfgCuid, sheetCfg,
     * taskInstList, rootSheetNo, endTime, lastModifyTime, relatedOrgCuid and netType stay null in
     * the copy.
     */
    public SheetInst copySheetInst() {
        SheetInst sheetInst = new SheetInst();
        sheetInst.setLabelCn(this.getLabelCn());
        sheetInst.setRelatedRootSheetCuid(this.getRelatedRootSheetCuid());
        sheetInst.setHeadingCode(this.getHeadingCode());
        sheetInst.setHeadingNum(this.getHeadingNum());
        sheetInst.setHeadingOrg(this.getHeadingOrg());
        sheetInst.setDesignType(this.getDesignType());
        // The map is passed by reference, so the copy and this instance share one map: a put
        // through either is seen by both.
        sheetInst.setData(this.getData());
        // createTime is the moment of copying, not the source's creation time.
        sheetInst.setCreateTime(new Date());
        sheetInst.setSheetType(this.getSheetType());
        sheetInst.setDueTime(this.getDueTime());
        sheetInst.setCreator(this.getCreator());
        sheetInst.setRelatedDistrictCuid(this.getRelatedDistrictCuid());
        sheetInst.setRelatedOrderCuid(this.getRelatedOrderCuid());
        sheetInst.setRelatedTaskCuid(this.getRelatedTaskCuid());
        sheetInst.setRelatedSheetCuid(this.getRelatedSheetCuid());
        sheetInst.setLabelCn(this.getLabelCn());
        // The sheet number is carried over unchanged, so source and copy hold the same sheetNo
        // until one is reset.
        sheetInst.setSheetNo(this.getSheetNo());
        sheetInst.setRemark(this.getRemark());
        sheetInst.setApplyUser(this.getApplyUser());
        sheetInst.setApplyTel(this.getApplyTel());
        return sheetInst;
    }
}
