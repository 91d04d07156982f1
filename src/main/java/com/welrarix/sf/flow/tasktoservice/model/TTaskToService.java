/*
 * Holds one task-to-service record: the order, order detail, sheet, task and service ids it ties
 * together, plus state, remark, sort number, Chinese label and three timestamps. Its key is either
 * set directly or generated by the no-argument setCuid, which asks the shared CUIDHexGenerator for
 * an id under this record's table name. clone returns a field-by-field copy that still carries the
 * same cuid, so a copy meant to be stored as a new record needs setCuid() called on it first.
 */
package com.welrarix.sf.flow.tasktoservice.model;

import com.welrarix.core.utils.id.CUIDHexGenerator;

import java.math.BigDecimal;
import java.util.Date;

public class TTaskToService implements Cloneable{
	/**
	 * Table name handed to the id generator when a key is generated for this record type.
	 */
	private static final String T_TASK_TO_SERVICE = "T_TASK_TO_SERVICE";
	
	private String cuid;

	private String relatedOrderCuid;

	private String relatedOrderDetailCuid;

	private String relatedSheetCuid;

	private String relatedTaskCuid;

	private String relatedServiceCuid;

	private String relatedServiceType;

	private String state;

	private String remark;

	private BigDecimal sortNo;

	private String labelCn;

	private Date dueTime;

	private Date createTime;

	private Date lastModifyTime;

	public String getCuid() {
		return cuid;
	}

	public void setCuid(String cuid) {
		this.cuid = cuid;
	}
	/**
	 * Replaces any existing cuid with a freshly generated one; call it on a cloned copy before
	 * storing it, so the two rows do not share a key.
	 */
	public void setCuid() {
		setCuid(CUIDHexGenerator.getInstance().generate(T_TASK_TO_SERVICE));
	}
	
	public String getRelatedOrderCuid() {
		return relatedOrderCuid;
	}

	public void setRelatedOrderCuid(String relatedOrderCuid) {
		this.relatedOrderCuid = relatedOrderCuid;
	}

	public String getRelatedOrderDetailCuid() {
		return relatedOrderDetailCuid;
	}

	public void setRelatedOrderDetailCuid(String relatedOrderDetailCuid) {
		this.relatedOrderDetailCuid = relatedOrderDetailCuid;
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

	public String getRelatedServiceCuid() {
		return relatedServiceCuid;
	}

	public void setRelatedServiceCuid(String relatedServiceCuid) {
		this.relatedServiceCuid = relatedServiceCuid;
	}

	public String getRelatedServiceType() {
		return relatedServiceType;
	}

	public void setRelatedServiceType(String relatedServiceType) {
		this.relatedServiceType = relatedServiceType;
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

	public BigDecimal getSortNo() {
		return sortNo;
	}

	public void setSortNo(BigDecimal sortNo) {
		this.sortNo = sortNo;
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

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(Date lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}
	

	@Override
	public TTaskToService clone() {
		TTaskToService o = null;
		try {
			o = (TTaskToService) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
}
