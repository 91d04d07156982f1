/*
 * Runs named persistence statements for task-to-service link records through a BaseDAO, all under
 * the one namespace held in T_TASK_TO_SERVICE_LINK. Writes pass the namespace and statement id as
 * separate arguments, while queries join them with a dot. Parameters reach the statements either
 * as a TTaskToServiceLink or as a HashMap whose keys must match the names the mapped statements
 * use. baseDAO must be set through setBaseDAO before any other call, because every method
 * dereferences it. copyTTaskToServiceLink chains a criteria query with a batch insert to duplicate
 * one task's links onto another task.
 */
package com.welrarix.sf.flow.tasktoservicelink.dao;

import com.welrarix.sf.common.dao.BaseDAO;
import com.welrarix.sf.flow.tasktoservicelink.model.TTaskToServiceLink;
import com.welrarix.sf.rms.base.CommonCuids;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTaskToServiceLinkDAO {
    /**
     * Namespace passed separately to insert, update and delete; the query methods append the
     * statement id to it.
     */
    private static final String T_TASK_TO_SERVICE_LINK = "RmsTTaskToServiceLink";
    /**
     * Injected collaborator; it stays null until setBaseDAO is called.
     */
    private BaseDAO           baseDAO;

    public void insert(TTaskToServiceLink tTaskToServiceLink) {
        baseDAO.insert(T_TASK_TO_SERVICE_LINK, "insert", tTaskToServiceLink);
    }

    public void insert(List<TTaskToServiceLink> tTaskToServiceLinkList) {
        baseDAO.insert(T_TASK_TO_SERVICE_LINK, "insert", tTaskToServiceLinkList);
    }

    /**
     * flag picks the statement: true runs updateByPrimaryKeySelective and false runs
     * updateByPrimaryKey, and the mapped statement decides which columns each one writes.
     */
    public void update(TTaskToServiceLink tTaskToServiceLink, boolean flag) {
        if (flag) {
            baseDAO.update(T_TASK_TO_SERVICE_LINK, "updateByPrimaryKeySelective", tTaskToServiceLink);
        } else {
            baseDAO.update(T_TASK_TO_SERVICE_LINK, "updateByPrimaryKey", tTaskToServiceLink);
        }
    }

    /**
     * 根据taskid和服务ID更新T_TASK_TO_SERVICE_LINK
     * @param tTaskToServiceLink
     */
    public void updateByTaskIdServiceCuid(TTaskToServiceLink tTaskToServiceLink) {
        baseDAO.update(T_TASK_TO_SERVICE_LINK, "updateByTaskIdServiceCuid", tTaskToServiceLink);
    }

    public void delete(String cuid) {
        // A fresh object with only cuid filled is the key parameter for the delete statement.
        TTaskToServiceLink params = new TTaskToServiceLink();
        params.setCuid(cuid);
        baseDAO.delete(T_TASK_TO_SERVICE_LINK, "deleteByPrimaryKey", params);
    }

    public void deleteByTaskToServiceLink(TTaskToServiceLink tTaskToServiceLink) {
        baseDAO.delete(T_TASK_TO_SERVICE_LINK, "deleteByTaskToServiceLink", tTaskToServiceLink);
    }

    public TTaskToServiceLink getByPrimaryKey(String cuid) {
        TTaskToServiceLink params = new TTaskToServiceLink();
        params.setCuid(cuid);

        // The result is cast to TTaskToServiceLink, so the mapped statement has to produce that
        // type.
        return (TTaskToServiceLink) baseDAO.queryForObject(T_TASK_TO_SERVICE_LINK + ".getByPrimaryKey", params);
    }

    public List<TTaskToServiceLink> getByTaskCuid(String taskCuid) {
        // The key "taskCuid" must match the parameter name used in the getByTaskCuid statement.
        Map<String, String> map = new HashMap<String, String>();
        map.put("taskCuid", taskCuid);

        return baseDAO.queryForList(T_TASK_TO_SERVICE_LINK + ".getByTaskCuid", map);
    }

    /**
     * 根据TTaskToServiceLink参数，获取TTaskToServiceLink的List集合
     * @param tTaskToServiceLink
     * @return
     * List<TTaskToServiceLink>
     */
    public List<TTaskToServiceLink> getTTaskToServiceLink(TTaskToServiceLink tTaskToServiceLink) {
        return baseDAO.queryForList(T_TASK_TO_SERVICE_LINK + ".getTTaskToServiceLink",
                tTaskToServiceLink);
    }

    public void copyTTaskToServiceLink(String oldTaskId, String newTaskId, String linkType) {
        // The query object carries only relatedTaskCuid, so every other criterion field is null.
        TTaskToServiceLink tTaskToServiceLink = new TTaskToServiceLink();
        tTaskToServiceLink.setRelatedTaskCuid(oldTaskId);
        List<TTaskToServiceLink> tTaskToServiceLinkList = getTTaskToServiceLink(tTaskToServiceLink);
        for (int i = 0; i < tTaskToServiceLinkList.size(); i++) {
            // The no-argument setCuid generates a new id, so the copies do not reuse the keys of
            // the rows just read; the result objects are changed in place.
            tTaskToServiceLinkList.get(i).setCuid();
            tTaskToServiceLinkList.get(i).setRelatedTaskCuid(newTaskId);
            tTaskToServiceLinkList.get(i).setLinkType(linkType);
        }
        // Example: an old task with 2 links yields 2 inserted rows, each with a new cuid,
        // relatedTaskCuid set to newTaskId and linkType set to linkType, and all other fields as
        // read. If nothing is found, an empty list is still passed to insert.
        insert(tTaskToServiceLinkList);
    }
    
    public void deleteByAddrTaskId(String addr,String relatedTaskCuid){
    	Map<String, Object> pm = new HashMap<String, Object>();
    	// addr goes in under the key "labelCn", which is the name the statement reads.
    	pm.put("labelCn", addr);
    	pm.put("relatedTaskCuid", relatedTaskCuid);
    	baseDAO.delete(T_TASK_TO_SERVICE_LINK, "deleteByAddrTaskId", pm);	
    }
    
    public void updateOperatorByAddrTaskId(String addr, TTaskToServiceLink tTaskToServiceLink){
    	Map<String, Object> param = new HashMap<String, Object>();
    	param.put("labelCn", addr);
    	// relatedTaskCuid is always put, even when null.
    	param.put("relatedTaskCuid", tTaskToServiceLink.getRelatedTaskCuid());
    	// roleId and userId are added only when non-null, so the map holds just the operator
    	// fields the caller supplied.
    	if(tTaskToServiceLink.getRoleId() != null){
    		param.put("roleId",tTaskToServiceLink.getRoleId());
    	}
    	if(tTaskToServiceLink.getUserId() != null){
    		param.put("userId",tTaskToServiceLink.getUserId());
    	}
    	
    	baseDAO.update(T_TASK_TO_SERVICE_LINK, "updateOperatorByAddrTaskId", param);
    }
    /**
     * 按主键批量更新tTaskToServiceLink
     * @param tTaskToServiceLinkList
     */
	public void updateByPrimaryKey(List<TTaskToServiceLink> tTaskToServiceLinkList) {
		// Passes the whole list to the same statement id that update uses when flag is false.
		baseDAO.update(T_TASK_TO_SERVICE_LINK, "updateByPrimaryKey", tTaskToServiceLinkList);
	}

	/**
	 * 根据TTaskToServiceLink参数，获取TTaskToServiceLink的List集合
	 * @param tTaskToServiceLinks
	 * @return
	 */
	public List<TTaskToServiceLink> getTTaskToServiceLink(List<TTaskToServiceLink> tTaskToServiceLinks){
		// Uses the same statement id as the single-object overload, so that statement receives a
		// List parameter here.
		return baseDAO.queryForList(T_TASK_TO_SERVICE_LINK + ".getTTaskToServiceLink",
        		tTaskToServiceLinks);
	}
    
    
	/**
	 * 根据项目处理任务获取TTaskToServiceLink的List集合
	 * @param param
	 * @return
	 */
	public List<TTaskToServiceLink> getTTaskToServiceLinkFromProjectDealTask(Map param){
		return baseDAO.queryForList(T_TASK_TO_SERVICE_LINK + ".getTTaskToServiceLinkFromProjectDealTask",
        		param);
	}
	
	
	public List<TTaskToServiceLink> getProjectArrangeServiceLink(String taskId) {
        Map<String, Object> pm = new HashMap<String, Object>();
        pm.put("taskId", taskId);

        // Shares findProjectArrangeServiceLink with the three-argument overload but supplies only
        // the taskId key.
        return baseDAO.queryForList(T_TASK_TO_SERVICE_LINK + ".findProjectArrangeServiceLink", pm);
    }
	
	public List<TTaskToServiceLink> getProjectArrangeServiceLink(String taskId,String serviceCuid,String address) {
        Map<String, Object> pm = new HashMap<String, Object>();
        pm.put("taskId", taskId);
        pm.put("relatedServiceCuid", serviceCuid);
        // This overload adds relatedServiceCuid and "address" to narrow the same statement; the
        // address key here is "address", not the "labelCn" used by the addr methods.
        pm.put("address", address);
        return baseDAO.queryForList(T_TASK_TO_SERVICE_LINK + ".findProjectArrangeServiceLink", pm);
    }
	/**
	 * 根据任务服务关联cuid集合获取TTaskToServiceLink的List集合
	 * @param commonCuids
	 * @return
	 */
	public List<TTaskToServiceLink> getTTaskToServiceLinkByTaskToServiceCuids(CommonCuids commonCuids) {
        // The statement id has an Rms prefix and differs from the method name.
        return baseDAO.queryForList(T_TASK_TO_SERVICE_LINK + ".getRmsTTaskToServiceLinkByTaskToServiceCuids", commonCuids);
    }
	 
    public BaseDAO getBaseDAO() {
        return baseDAO;
    }

    public void setBaseDAO(BaseDAO baseDAO) {
        this.baseDAO = baseDAO;
    }
}
