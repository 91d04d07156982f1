/*
 * Holds a handler, a flow state, an expression and a notice, keyed by cuid and pointing by cuid to
 * an executor, a relation, a sheet configuration and a task configuration.
 */
package com.welrarix.flow.model;

public class ExecutorRel {
	/**
	 * Every string field starts as an empty string rather than null; state starts at 0.
	 */
	private String cuid = "";
	private String handler = "";
	private int state; // 流转状态
	private String relatedExecutorCuid = "";
	private String relatedRelCuid = "";
	private String relatedSheetCfgCuid = "";
	private String relatedTaskCfgCuid = "";
	/**
	 * Kept as an uninterpreted string; nothing in this class parses or checks it.
	 */
	private String express = "";
	private String notice = ""; // 通知消息

	public String getCuid() {
		return cuid;
	}

	public void setCuid(String cuid) {
		this.cuid = cuid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getHandler() {
		return handler;
	}

	/**
	 * Like the other setters, this stores null as given, replacing the empty-string default.
	 */
	public void setHandler(String handler) {
		this.handler = handler;
	}

	public String getRelatedExecutorCuid() {
		return relatedExecutorCuid;
	}

	public void setRelatedExecutorCuid(String relatedExecutorCuid) {
		this.relatedExecutorCuid = relatedExecutorCuid;
	}

	public String getRelatedRelCuid() {
		return relatedRelCuid;
	}

	public void setRelatedRelCuid(String relatedRelCuid) {
		this.relatedRelCuid = relatedRelCuid;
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
	
	public String getExpress() {
		return express;
	}

	public void setExpress(String express) {
		this.express = express;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

}
