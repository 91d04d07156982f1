/*
 * Holds one task-to-service link row as plain fields with getters and setters, and adds no logic
 * beyond them. The no-argument setCuid fills the key with an identifier from CUIDHexGenerator,
 * seeded with the table-name constant. TTaskToServiceLinkDAO uses that method when it copies links
 * to a new task. It also reads roleId and userId from this class to build its operator update.
 */
package com.welrarix.sf.flow.tasktoservicelink.model;

import com.welrarix.core.utils.id.CUIDHexGenerator;

public class TTaskToServiceLink {

    /**
     * The table name handed to CUIDHexGenerator when a new cuid is generated.
     */
    private static final String T_TASK_TO_SERVICE_LINK = "T_TASK_TO_SERVICE_LINK";

    /**
     * Primary key; getByPrimaryKey and delete fill only this field on their parameter object.
     */
    private String              cuid;

    private String              relatedOrderCuid;

    private String              relatedOrderDetailCuid;

    /** 相关联的工单实列ID */
    private String              relatedSheetCuid;

    /** 相关联的任务实列ID */
    private String              relatedTaskCuid;

    /** 相关联的服务实列ID */
    private String              relatedServiceCuid;

    /** 环节类型（任务环节类型） */
    private String              linkType;
    
    /** 相关联的任务服务关联ID */
    private String              relatedTask2serviceCuid;
    
	/**
	 * Read by updateOperatorByAddrTaskId, which sends it only when it is non-null.
	 */
	private String roleId;
    
	/**
	 * Read by updateOperatorByAddrTaskId, which sends it only when it is non-null.
	 */
	private String userId;
	
	private String orgId;

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	/** 群组编码ID */
    private String              groupCode;


    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    /**
     * Always overwrites any existing cuid with a newly generated one.
     */
    public void setCuid() {
        setCuid(CUIDHexGenerator.getInstance().generate(T_TASK_TO_SERVICE_LINK));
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

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

	public String getRelatedTask2serviceCuid() {
		return relatedTask2serviceCuid;
	}

	public void setRelatedTask2serviceCuid(String relatedTask2serviceCuid) {
		this.relatedTask2serviceCuid = relatedTask2serviceCuid;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

}
