/*
 * Wraps TTaskToServiceLinkDAO with argument checks and builds link records between tasks and
 * services. Most methods check their inputs with Assert.notNull and pass them straight to the DAO,
 * which must be injected through settTaskToServiceLinkDAO before any call, or that call fails with
 * a NullPointerException. Link records are built in two ways: clone copies an existing link, and
 * getComposeTTaskToServiceLink merges a TTaskToService (order, sheet, task, service ids) with a
 * template link (group, link type, org, role, user). The list insert overloads use the latter to
 * create many links and store them in one batch per template.
 */
package com.welrarix.sf.flow.tasktoservicelink.bo;

import com.welrarix.core.utils.lang.Assert;
import com.welrarix.sf.flow.tasktoservice.model.TTaskToService;
import com.welrarix.sf.flow.tasktoservicelink.dao.TTaskToServiceLinkDAO;
import com.welrarix.sf.flow.tasktoservicelink.model.TTaskToServiceLink;
import com.welrarix.sf.rms.base.CommonCuids;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 业务类
 */

public class TTaskToServiceLinkBO {
	private TTaskToServiceLinkDAO tTaskToServiceLinkDAO;

	private static Logger logger = Logger.getLogger("");

	/**
	 * 根据多个对象参数查询
	 * @param tTaskToServiceLinks
	 * @return List<TTaskToServiceLink>
	 */
	public List<TTaskToServiceLink> getTTaskToServiceLink(
			List<TTaskToServiceLink> tTaskToServiceLinks) {

		return tTaskToServiceLinkDAO.getTTaskToServiceLink(tTaskToServiceLinks);
	}
	
	/**
	 * 根据参数查询指定的对象
	 * @param projectDealTaskCfgCuid
	 * @param tTaskToService
	 * @return List<TTaskToServiceLink>
	 */
	public List<TTaskToServiceLink> getTTaskToServiceLinkFromProjectDealTask(String projectDealTaskCfgCuid,TTaskToService tTaskToService) {
		
		// Every value used in the query below must be non-null; the order detail, sheet and task
		// ids of tTaskToService are not checked because they are not part of the query.
		Assert.notNull(tTaskToService, "任务服务对象不能为空.");
		Assert.notNull(projectDealTaskCfgCuid, "施工任务环节配置ID不能为空.");
		Assert.notNull(tTaskToService.getRelatedServiceCuid(), "RelatedServiceCuid不能为空.");
		Assert.notNull(tTaskToService.getRelatedOrderCuid(), "relatedOrderCuid不能为空.");
		Assert.notNull(tTaskToService.getLabelCn(), "labelCn不能为空.");
		// The DAO receives its criteria as a map with these four keys; the configuration id is
		// stored under relatedTaskCfgCuid.
		Map<String, String> param = new HashMap<>();
		param.put("relatedTaskCfgCuid", projectDealTaskCfgCuid);
		param.put("relatedOrderCuid",tTaskToService.getRelatedOrderCuid());
		param.put("relatedServiceCuid",tTaskToService.getRelatedServiceCuid());
		param.put("labelCn", tTaskToService.getLabelCn());
		
		return tTaskToServiceLinkDAO.getTTaskToServiceLinkFromProjectDealTask(param);
		
	}
	
	/**
	 * 根据peerTaskToServiceLink clone出一个task service link
	 * @param tTaskToServiceLinkIn
	 * @return TTaskToServiceLink
	 */
	public TTaskToServiceLink clone(TTaskToServiceLink tTaskToServiceLinkIn){
		// The copy gets a new cuid and keeps the source's task-to-service record
		// (relatedTask2serviceCuid), so lookups by that record find it too.
		TTaskToServiceLink tTaskToServiceLink = new TTaskToServiceLink();
		tTaskToServiceLink.setCuid();
		tTaskToServiceLink.setRelatedOrderCuid(tTaskToServiceLinkIn.getRelatedOrderCuid());
		tTaskToServiceLink.setRelatedOrderDetailCuid(tTaskToServiceLinkIn.getRelatedOrderDetailCuid());
		tTaskToServiceLink.setRelatedServiceCuid(tTaskToServiceLinkIn.getRelatedServiceCuid());
		tTaskToServiceLink.setRelatedSheetCuid(tTaskToServiceLinkIn.getRelatedSheetCuid());
		tTaskToServiceLink.setRelatedTask2serviceCuid(tTaskToServiceLinkIn.getRelatedTask2serviceCuid());
		tTaskToServiceLink.setRelatedTaskCuid(tTaskToServiceLinkIn.getRelatedTaskCuid());
		// Operator fields (group, link type, org, role, user) are copied unchanged; callers who
		// want the copy assigned elsewhere set them after this returns. A null argument throws
		// NullPointerException at its first getter.
		tTaskToServiceLink.setGroupCode(tTaskToServiceLinkIn.getGroupCode());
		tTaskToServiceLink.setLinkType(tTaskToServiceLinkIn.getLinkType());
		tTaskToServiceLink.setOrgId(tTaskToServiceLinkIn.getOrgId());
		tTaskToServiceLink.setRoleId(tTaskToServiceLinkIn.getRoleId());
		tTaskToServiceLink.setUserId(tTaskToServiceLinkIn.getUserId());
		return tTaskToServiceLink;
	}
	
	/**
	 * 根据taskId查询指定的对象
	 * @param taskId
	 * @return List<TTaskToServiceLink>
	 */
	public List<TTaskToServiceLink> getProjectArrangeServiceLink(String taskId) {
		
		return tTaskToServiceLinkDAO.getProjectArrangeServiceLink(taskId);
	}

	/**
	 * 根据参数查询指定的对象
	 * @param taskId
	 * @param serviceCuid
	 * @param address
	 * @return List<TTaskToServiceLink>
	 */
	public List<TTaskToServiceLink> getProjectArrangeServiceLink(String taskId,
			String serviceCuid, String address) {
		
		return tTaskToServiceLinkDAO.getProjectArrangeServiceLink(taskId,
				serviceCuid, address);
	}

	/**
	 * 根据参数查询指定的对象
	 * @param commonCuids
	 * @return List<TTaskToServiceLink>
	 */
	public List<TTaskToServiceLink> getTTaskToServiceLinkByTaskToServiceCuids(
			CommonCuids commonCuids) {
		
		
		return tTaskToServiceLinkDAO
				.getTTaskToServiceLinkByTaskToServiceCuids(commonCuids);
	}	
	
	/**
	 * 根据主键查询指定的对象
	 * @param cuid 任务服务关联对象主键
	 * @return TTaskToServiceLink
	 */	
	public TTaskToServiceLink getByCuid(String cuid) {
		Assert.notNull(cuid, "传入的任务服务关联对象cuid不能为空.");
		return tTaskToServiceLinkDAO.getByPrimaryKey(cuid);
	}

	/**
	 * 组合任务与服务相关实体
	 * @param tTaskToService
	 * @param tTaskToServiceLinkInput
	 * @return TTaskToServiceLink TTaskToServiceLink
	 */
	private TTaskToServiceLink getComposeTTaskToServiceLink(
			TTaskToService tTaskToService,
			TTaskToServiceLink tTaskToServiceLinkInput) {
		// Builds one new link with its own generated cuid: the ids that place it come from
		// tTaskToService, whose own cuid becomes relatedTask2serviceCuid, and the operator fields
		// come from the template. Neither argument is checked, so a null one throws
		// NullPointerException at its first getter.
		TTaskToServiceLink tTaskToServiceLink = new TTaskToServiceLink();
		tTaskToServiceLink.setCuid();
		tTaskToServiceLink
				.setRelatedOrderCuid(tTaskToService.getRelatedOrderCuid());
		tTaskToServiceLink
				.setRelatedOrderDetailCuid(tTaskToService
						.getRelatedOrderDetailCuid());
		tTaskToServiceLink.setRelatedServiceCuid(tTaskToService
				.getRelatedServiceCuid());
		tTaskToServiceLink.setRelatedSheetCuid(tTaskToService
				.getRelatedSheetCuid());
		tTaskToServiceLink.setRelatedTask2serviceCuid(tTaskToService.getCuid());
		tTaskToServiceLink.setRelatedTaskCuid(tTaskToService
				.getRelatedTaskCuid());
		tTaskToServiceLink.setGroupCode(tTaskToServiceLinkInput
				.getGroupCode());
		tTaskToServiceLink.setLinkType(tTaskToServiceLinkInput
				.getLinkType());
		tTaskToServiceLink.setOrgId(tTaskToServiceLinkInput
				.getOrgId());
		tTaskToServiceLink.setRoleId(tTaskToServiceLinkInput
				.getRoleId());
		tTaskToServiceLink.setUserId(tTaskToServiceLinkInput
				.getUserId());
		return tTaskToServiceLink;
	}

	/**
	 * 根据任务ID查询指定的对象
	 * @param taskCuid
	 * @return List<TTaskToServiceLink>
	 */
	public List<TTaskToServiceLink> getByTaskCuid(String taskCuid){
		return tTaskToServiceLinkDAO.getByTaskCuid(taskCuid);	
	}
	
	/**
	 * 根据 老方案任务实例ID和 新方案任务实例ID复制任务服务关联信息
	 * @param oldTaskId 老方案任务实例ID
	 * @param newTaskId 新方案任务实例ID
	 * @param linkType
	 */
	public void copyTTaskToServiceLink(String oldTaskId,String newTaskId,String linkType){
		// linkType is not checked and reaches the DAO as given, including null.
		Assert.notNull(oldTaskId, "传入的老任务实例对象cuid不能为空.");
		Assert.notNull(newTaskId, "传入的新任务实例对象cuid不能为空.");
		tTaskToServiceLinkDAO.copyTTaskToServiceLink(oldTaskId,newTaskId,linkType);
	}
	
	/**
	 * 插入任务环节
	 * @param tTaskToServiceLink
	 */
	public void insert(TTaskToServiceLink tTaskToServiceLink){
		Assert.notNull(tTaskToServiceLink, "任务服务关联对象不能为空.");
		tTaskToServiceLinkDAO.insert(tTaskToServiceLink);		
	}	
	
	/**
	 * 批量插入任务环节
	 * @param tTaskToServiceLinkList
	 */
	public void insert(List<TTaskToServiceLink> tTaskToServiceLinkList){
		// Only null is rejected; an empty list still goes to the DAO.
		Assert.notNull(tTaskToServiceLinkList, "任务服务关联对象不能为空.");
		tTaskToServiceLinkDAO.insert(tTaskToServiceLinkList);		
	}	
	
	/**
	 * 更新任务环节
	 * @param tTaskToServiceLink
	 * @param flag
	 */
	public void update(TTaskToServiceLink tTaskToServiceLink,boolean flag) {
		Assert.notNull(tTaskToServiceLink, "任务服务关联对象不能为空.");
		// flag is passed through unchanged; what it selects is decided in the DAO.
		tTaskToServiceLinkDAO.update(tTaskToServiceLink,flag);
	}

	/**
	 * 根据主键删除指定的对象
	 * @param cuid 任务服务关联对象主键
	 */
	public void delete(String cuid) {
		Assert.notNull(cuid, "传入的任务服务关联对象cuid不能为空.");
		tTaskToServiceLinkDAO.delete(cuid);
	}
	
	
	public void delete(TTaskToServiceLink tTaskToServiceLink) {
		Assert.notNull(tTaskToServiceLink, "任务服务关联对象不能为空.");
		// mainParamIsNullMsg returns null only when every key field it checks is null, so this
		// assert stops a delete whose criteria would all be empty; a link with at least one of
		// those ids set passes.
		Assert.notNull(mainParamIsNullMsg(tTaskToServiceLink), "对象主要参数不能为空！！！");
		tTaskToServiceLinkDAO.deleteByTaskToServiceLink(tTaskToServiceLink);
	}
	
	/**
	 * 所有主要参数都为空时返回null，供Assert.notNull判断使用
	 * @param tTaskToServiceLink
	 * @return
	 */
	private String mainParamIsNullMsg(TTaskToServiceLink tTaskToServiceLink){

		// Only whether this is null matters, since the caller hands it to Assert.notNull as the
		// value to test.
		String msg = "";
		
		// Fields consulted are the cuid and the task, order, service, sheet and task-to-service
		// ids; the order detail id and operator fields play no part.
		if(tTaskToServiceLink.getCuid()==null&& tTaskToServiceLink.getRelatedTaskCuid()==null
				&&tTaskToServiceLink.getRelatedOrderCuid()==null
				&&tTaskToServiceLink.getRelatedServiceCuid()==null
				&&tTaskToServiceLink.getRelatedSheetCuid()==null
				&&tTaskToServiceLink.getRelatedTask2serviceCuid()==null
				&&tTaskToServiceLink.getRelatedTaskCuid()==null)
			msg = null;
		
		return msg;		
	}
	
	/**
	 * 插入任务环节列表
	 * @param tTaskToServiceList
	 *            任务服务对象列表
	 * @param tTaskToServiceLinkInput
	 *            任务服务关联对象
	 */
	public void insert(List<TTaskToService> tTaskToServiceList,
			TTaskToServiceLink tTaskToServiceLinkInput) {

		// One link per task-to-service record, all sharing the template's operator fields; with 3
		// records this builds 3 links, each with its own cuid, stored in a single batch. A null
		// list throws NullPointerException at size() since it is not asserted.
		List<TTaskToServiceLink> tTaskToServiceLinkList = new ArrayList<TTaskToServiceLink>();
		for (int i = 0; i < tTaskToServiceList.size(); i++) {
			TTaskToServiceLink tTaskToServiceLink = getComposeTTaskToServiceLink(tTaskToServiceList.get(i),tTaskToServiceLinkInput);
			tTaskToServiceLinkList.add(tTaskToServiceLink);
		}
		insert(tTaskToServiceLinkList);

	}

	/**
	 * 插入任务环节列表
	 * @param tTaskToServiceList
	 *            任务服务对象列表
	 * @param tTaskToServiceLinkInputList
	 *            任务服务关联对象列表
	 */
	public void insert(List<TTaskToService> tTaskToServiceList,
			List<TTaskToServiceLink> tTaskToServiceLinkInputList) {

		// Repeats the single-template insert for each template, so 3 task-to-service records and 2
		// templates give 6 links written in 2 batches, one per template. An empty template list
		// inserts nothing.
		for (int i = 0; i < tTaskToServiceLinkInputList.size(); i++) {
			insert(tTaskToServiceList, tTaskToServiceLinkInputList.get(i));
		}

	}
	
	/**
	 * 根据地址和任务实例ID更新当前操作人信息
	 * @param addr
	 * @param tTaskToServiceLink
	 */
	public void updateOperatorByAddrTaskId(String addr,TTaskToServiceLink tTaskToServiceLink){
		
		Assert.notNull(addr, "传入地址不能为空.");
		Assert.notNull(tTaskToServiceLink, "任务服务关联对象不能为空.");
		Assert.notNull(tTaskToServiceLink.getRelatedTaskCuid(), "传入的关联任务ID不能为空.");
		// operatorisNull returns null when both roleId and userId are null, so this update needs
		// at least one of them set.
		Assert.notNull(operatorisNull(tTaskToServiceLink), "传入的操作对象不能为空");
		tTaskToServiceLinkDAO.updateOperatorByAddrTaskId(addr,tTaskToServiceLink);
	}
	
	/**
	 * 判断传入的角色ID和用户ID两个参数是否为空
	 * @param tTaskToServiceLink
	 * @return
	 */
	private String operatorisNull(TTaskToServiceLink tTaskToServiceLink){
		String msg = "";
		if(tTaskToServiceLink.getRoleId()==null&&tTaskToServiceLink.getUserId()==null)
			return null;
		return msg;		
	}
	
	/**
	 * 根据主键批量更新任务服务关联实体
	 * @param tTaskToServiceLinkList 所有需要更新的有主键的对象
	 */
	public void updateByPrimaryKey(List<TTaskToServiceLink> tTaskToServiceLinkList) {		
		// The list is not checked here; null or empty input is handled however the DAO handles it.
		tTaskToServiceLinkDAO.updateByPrimaryKey(tTaskToServiceLinkList);
	}	
	
	
	public void updateByTaskIdServiceCuid(TTaskToServiceLink tTaskToServiceLink){
		Assert.notNull(tTaskToServiceLink, "任务服务关联对象不能为空.");
		// Only the task id and service id are required; the rest of the argument goes to the DAO
		// unchecked.
		Assert.notNull(tTaskToServiceLink.getRelatedTaskCuid(), "传入的关联任务ID不能为空.");
		Assert.notNull(tTaskToServiceLink.getRelatedServiceCuid(), "传入的关联服务ID不能为空.");
		tTaskToServiceLinkDAO.updateByTaskIdServiceCuid(tTaskToServiceLink);
	}
	
	/**
	 * 根据地址和任务实例ID删除任务服务关联对象
	 * @param addr
	 * @param relatedTaskCuid
	 */
	public void deleteByAddrTaskId(String addr,String relatedTaskCuid) {
		Assert.notNull(addr, "传入地址不能为空.");
		Assert.notNull(relatedTaskCuid, "传入的关联任务ID不能为空.");
		tTaskToServiceLinkDAO.deleteByAddrTaskId(addr, relatedTaskCuid);
	}

	/**
	 * Accessor pair used to inject the DAO; every data-access method of this class depends on it
	 * being set first.
	 */
	public TTaskToServiceLinkDAO gettTaskToServiceLinkDAO() {
		return tTaskToServiceLinkDAO;
	}

	public void settTaskToServiceLinkDAO(
			TTaskToServiceLinkDAO tTaskToServiceLinkDAO) {
		this.tTaskToServiceLinkDAO = tTaskToServiceLinkDAO;
	}

}
