/*
 * Holds one executor entry of a configuration: identity, label, code, image, validation state, the
 * flow state it leads to, a notice message and an aggregation attribute, each exposed through a
 * plain getter and setter pair.
 */
package com.welrarix.flow.model;

public class Executor {
	/**
	 * Every string field starts as an empty string rather than null, so its getter returns an
	 * empty string until set; afterState starts at 0.
	 */
	private String cuid = "";
	private String labelCn = "";
	private String code = "";
	private String image = "";
	private String validateState = "";
	private String relatedSheetCfgCuid = "";
	private String relatedTaskCfgCuid = "";
	private int afterState; // 流转状态
	private String notice = ""; // 通知消息
	private String assemble = ""; // 聚合属性

	public String getCuid() {
		return cuid;
	}

	/**
	 * Setters store whatever is passed, including null, so the empty-string default holds only
	 * until the first set.
	 */
	public void setCuid(String cuid) {
		this.cuid = cuid;
	}

	public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getValidateState() {
		return validateState;
	}

	public void setValidateState(String validateState) {
		this.validateState = validateState;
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

	public String getRelatedTaskCfgCuid() {
		return relatedTaskCfgCuid;
	}
	

	public void setRelatedTaskCfgCuid(String relatedTaskCfgCuid) {
		this.relatedTaskCfgCuid = relatedTaskCfgCuid;
	}
	

	public int getAfterState() {
		return afterState;
	}

	public void setAfterState(int afterState) {
		this.afterState = afterState;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getAssemble() {
		return assemble;
	}

	public void setAssemble(String assemble) {
		this.assemble = assemble;
	}
	

}
