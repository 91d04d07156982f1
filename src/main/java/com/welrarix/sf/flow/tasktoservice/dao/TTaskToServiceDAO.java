/*
 * Reads and writes the links between tasks and services (products) through a shared BaseDAO,
 * naming each statement inside the "RmsTTaskToService" namespace. Query methods pack their
 * arguments into a probe TTaskToService, a Map or a CommonCuids, and return rows, single objects
 * or result maps. Write methods stamp the time fields before handing single objects or whole lists
 * to BaseDAO. copyTTaskToService chains a query and the batch insert to clone every link of one
 * task onto another. baseDAO must be injected through setBaseDAO before any method is called.
 */
package com.welrarix.sf.flow.tasktoservice.dao;

import com.welrarix.core.bean.SpringContextUtil;
import com.welrarix.core.utils.lang.Assert;
import com.welrarix.flow.bo.ProcessBO;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.sf.common.dao.BaseDAO;
import com.welrarix.sf.flow.tasktoservice.model.TTaskToService;
import com.welrarix.sf.rms.base.CommonCuids;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * service任务操作DAO
 *
 */
public class TTaskToServiceDAO {

	/**
	 * Statement namespace: query methods append "." plus the statement id, while insert, update
	 * and delete pass the namespace and the id as separate arguments.
	 */
	private final static String T_TASK_TO_SERVICE = "RmsTTaskToService";
	
	/**
	 * Every method goes through this reference, so it has to be set before first use.
	 */
	private BaseDAO baseDAO;

	public TTaskToService getByPrimaryKey(String cuid) {
		// Probe object with only cuid filled in; the named statement reads its parameters from it.
		TTaskToService params = new TTaskToService();
		params.setCuid(cuid);
		return (TTaskToService) baseDAO
				.queryForObject(T_TASK_TO_SERVICE + ".getByPrimaryKey", params);
	}
	
	/**
	 * 
	 * @param productCuid
	 * @param taskId
	 * @param address 点位编码
	 * @return
	 */
	public List<TTaskToService> getByPoint(String productCuid, String taskId, String address){
		// Each argument is checked before the query is built, so a null fails here rather than
		// inside the statement.
		Assert.notNull(productCuid, "传入产品Id为空");
		Assert.notNull(taskId, "传入taskID为空");
		Assert.notNull(address, "传入安装地址为空");
		TTaskToService service = new TTaskToService();
		service.setRelatedServiceCuid(productCuid);
		service.setRelatedTaskCuid(taskId);
		// The install address travels in the labelCn field of the probe, because the statement
		// reads it from there.
		service.setLabelCn(address);
		return (List<TTaskToService>) baseDAO.queryForList(T_TASK_TO_SERVICE + ".getByPoint", service);
	}

	/**
	 * 添加soa根据子任务ID查询子任务对应得产品返回list
	 * @param tTaskToService
	 * @return
	 */
	public List<TTaskToService> getTTaskToService(TTaskToService tTaskToService) {
		return baseDAO.queryForList(T_TASK_TO_SERVICE
				+ ".getTTaskToService", tTaskToService);
	}

	/**
	 * 添加soa，根据任务ID查询任务ID对应的产品
	 * @param map
	 * @return
	 */
	public List<TTaskToService> getTTaskToServiceByTaskIds(Map map) {
		return baseDAO.queryForList(T_TASK_TO_SERVICE
				+ ".getTTaskToServiceByTaskIds", map);
	}

	/**
	 * 根据工作任务关联的产品ID(一个或多个)集合，查询对应的工作任务任务和产品(即n条),即(n条)
	 * @param map
	 * @return List<TTaskToService>;
	 */
	public List<TTaskToService> getTTaskToServiceByServiceIds(Map map) {
		return baseDAO.queryForList(T_TASK_TO_SERVICE
				+ ".getTTaskToServiceList", map);
	}
	
	/**
	 * 根据工作任务服务关联ID(多个或一个)集合，查询对应的工作任务和产品(多条或一条)
	 * @param map
	 * @return
	 */
	public List<TTaskToService> getTTaskToServiceByIds(Map map) {
		return baseDAO.queryForList(T_TASK_TO_SERVICE
				+ ".getTTaskToServiceListByIds", map);
	}

	/**
	 * 添加soa 根据子任务ID和产品ID查询子任务与产品的对应关系
	 * @param tTaskToService
	 * @return
	 */
	public TTaskToService getTTaskService(TTaskToService tTaskToService) {
		// Uses the same statement as getTTaskToService but expects at most one row, so the probe
		// should carry enough keys (task and product) to match a single link.
		return (TTaskToService) baseDAO.queryForObject(
				T_TASK_TO_SERVICE + ".getTTaskToService", tTaskToService);
	}

	public int getProductNumByTaskId(String taskId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("taskId", taskId);

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// The statement returns one row whose NUM column arrives as a BigDecimal. For example, NUM
		// = 3 gives 3 through intValue().
		Map<String, BigDecimal> mapResult = (Map) this.getBaseDAO()
				.queryForObject(T_TASK_TO_SERVICE + ".getProductNumByTaskId",
						map);
		// Depends on the query returning a row that contains NUM.
		return mapResult.get("NUM").intValue();
	}

	public List<TTaskToService> getRunTaskServiceByTaskId(String taskCuid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("taskId", taskCuid);
		return this.getBaseDAO().queryForList(T_TASK_TO_SERVICE + ".getRunTaskServiceByTaskId",
						map);
	}
	
	public List<TTaskToService> getParallelTaskService(String taskCuid,String relatedTaskCfgCuid,String relatedServiceCuid){
		Map<String, Object> map = new HashMap<String, Object>();
		// The task id goes under the key "cuid", not "taskId", to match what this statement reads.
		map.put("cuid", taskCuid);
		map.put("relatedTaskCfgCuid", relatedTaskCfgCuid);
		map.put("relatedServiceCuid", relatedServiceCuid);
		return this.getBaseDAO().queryForList(T_TASK_TO_SERVICE + ".getParallelTaskService",map);
	}

	
	
	/**
	 * 根据父任务CUID获取父任务关联的SERVICE跟父任务
	 * @param parentTaskCuid
	 * @return
	 */
	public List<TTaskToService> getTTaskToServiceByParentTaskCuid(String parentTaskCuid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("parentTaskCuid", parentTaskCuid);
		return baseDAO.queryForList(T_TASK_TO_SERVICE
				+ ".getTTaskToServiceByParentTaskCuid", map);
	}

	/**
	 * 根据工作任务配置表ID 和服务表ID获得对应的工作任务和服务信息 T_TASK_TO_SERVICE
	 * @param param
	 * @return
	 */
	public List<TTaskToService> getTTaskToServiceByTaskCfgCuid_RelatedServiceCuid(Map param) {
		return baseDAO.queryForList(T_TASK_TO_SERVICE+".getTTaskToServiceByTaskCfgCuid_RelatedServiceCuid", param);
	}
	
	/**
	 * 综调安装任务，判断是否在同一方向装过
	 * @param taskId
	 * @param serviceId
	 * @param address 点位地址
	 * @return
	 */
	public List<TTaskToService> getProjectArrangeService(String taskId, String serviceId, String address) {
		// Shares findProjectArrangeService with the one-argument overload below; here serviceId
		// and address narrow the match.
		Map<String, String> map = new HashMap<String, String>();
		map.put("taskId", taskId);
		map.put("relatedServiceCuid", serviceId);
		map.put("address", address);
		return baseDAO.queryForList(
				T_TASK_TO_SERVICE + ".findProjectArrangeService", map);
	}
	
	/**
	 * 
	 * 功能： 	查询对应工单，对应任务编号上的任务服务关系
	 * @param orderId
	 * @param taskCode
	 * @return
	 */
	public List<TTaskToService> getTaskServiceByTaskCode(String orderId,String taskCode) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId", orderId);
		map.put("taskCode", taskCode);
		return baseDAO.queryForList(
				T_TASK_TO_SERVICE + ".getTaskServiceByTaskCode", map);
	}
	
	/**
	 * 
	 * 功能： 获取单据备注日志
	 * @param whereMap
	 * @return
	 */
	public List<Map<String, String>> getTaskServiceRemark(Map<String, String> whereMap) {
		return baseDAO.queryForList(T_TASK_TO_SERVICE+".getTaskServiceRemark", whereMap);
	}
	
	/**
	 * 
	 * @param orderId
	 * @param taskCfgCuid
	 * @return
	 */
	public List<TTaskToService> getRunTaskServiceByTaskCode(String orderId,String taskCfgCuid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId", orderId);
		map.put("taskCfgCuid", taskCfgCuid);
		return (List<TTaskToService>) baseDAO.queryForList(
				T_TASK_TO_SERVICE + ".getRunTaskServiceByTaskCode", map);
	}
	
	public List<TTaskToService> getRunTaskServiceByProductId(String productId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("productId", productId);
		return this.getBaseDAO().queryForList(T_TASK_TO_SERVICE + ".getRunTaskServiceByProductId",map);
	}
	
	/**
	 * 根据任务ID号和产品ID号 查询任务产品关系
	 * @param relatedTaskCuid
	 * @param productId
	 * @return
	 */
	public List<TTaskToService> getTaskServiceByTaskAndProduct(String relatedTaskCuid,String productId){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("relatedTaskCuid", relatedTaskCuid);
		map.put("productId",productId);
		return this.getBaseDAO().queryForList(T_TASK_TO_SERVICE + ".getTaskServiceByTaskAndProduct",map);
	}
	
	
	/**
	 * 根据任务ID查出该任务上所有业务的ID数组，用于拆分单验证
	 * @param taskId
	 * @return
	 */
	public List getProductCuidByTaskId(String taskId){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("taskId", taskId);
		List<String> productCuids = new ArrayList<String>();
		// Each result row is a column map. Only its PRODUCTCUID value is collected, so an empty
		// result yields an empty list.
		List<Map<String,String>> mapList = this.getBaseDAO().queryForList(T_TASK_TO_SERVICE + ".getProductCuidByTaskId",map);
		for (Map<String,String> tempMap : mapList) {
			productCuids.add(tempMap.get("PRODUCTCUID"));
		}
		return productCuids;
	}
	
	
	
	public List<TTaskToService> getRunTaskServiceByProductIdAndTaskCode(String productId,CommonCuids taskCodes){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("productId", productId);
		// The task codes are passed as one CommonCuids object under "commonCuids" for the
		// statement to expand.
		map.put("commonCuids", taskCodes);
		return this.getBaseDAO().queryForList(T_TASK_TO_SERVICE + ".getRunTaskServiceByProductIdAndTaskCode",map);
	}
	
	public Map<String,Integer> getTaskServiceState(TTaskToService toService){
		// The row comes back as a map and is cast unchecked to Integer values.
		return (Map<String, Integer>) this.getBaseDAO().queryForObject(T_TASK_TO_SERVICE + ".getTaskServiceState",toService);
	}
	
	public List<TTaskToService> getProjectArrangeService(String taskId) {
		// Same statement as the three-argument overload, but relatedServiceCuid and address are
		// absent from the map, so only the task id is supplied.
		Map<String, String> map = new HashMap<String, String>();
		map.put("taskId", taskId);
		return baseDAO.queryForList(
				T_TASK_TO_SERVICE + ".findProjectArrangeService", map);
	}
	
	/**
	 * 覆盖所有任务状态信息复制工作任务和服务关联关系
	 * @param orgTaskId
	 * @param tartTaskId
	 * @param state
	 * @param remark
	 * @return
	 */
		public List<TTaskToService> copyTTaskToService(String orgTaskId, String tartTaskId,String state,String remark) {
			// Probe carries only the source task id, so getTTaskToService returns all of that
			// task's links.
			TTaskToService tTaskToService = new TTaskToService();
			tTaskToService.setRelatedTaskCuid(orgTaskId);
			List<TTaskToService> tTaskToServiceList = getTTaskToService(tTaskToService);
			// ProcessBO is looked up from the Spring context because this DAO has no injected
			// reference to it. It supplies the target task, whose due time every copy takes.
			ProcessBO processBO = (ProcessBO)SpringContextUtil.getBean("ProcessBO");
			TaskInst newTask = processBO.getTaskInstByTaskId(tartTaskId);
			// Source rows are changed in place: each gets setCuid() called, the target task id,
			// the new due time and the given remark.
			for(int i = 0;i<tTaskToServiceList.size();i++)
			{
				tTaskToServiceList.get(i).setCuid();
				tTaskToServiceList.get(i).setRelatedTaskCuid(tartTaskId);
				tTaskToServiceList.get(i).setDueTime(newTask.getDueTime());
				// Passing "" keeps each copied row's own state, and any other value overwrites it.
				// A null state is also written, since "".equals(null) is false.
				if(!"".equals(state)){
					tTaskToServiceList.get(i).setState(state);
				}
				tTaskToServiceList.get(i).setRemark(remark);
				
			}
			// All copies go to the batch insert, which stamps creation and modification times. The
			// same list is then returned to the caller.
			insert(tTaskToServiceList);
			return tTaskToServiceList;
		}
	
	/**
	 * 添加soa 插入一条数据
	 * @param tTaskToService
	 */
	public void insert(TTaskToService tTaskToService) {
		// Two separate Date objects are created, so createTime and lastModifyTime may differ by a
		// few milliseconds.
		tTaskToService.setCreateTime(new Date());
		tTaskToService.setLastModifyTime(new Date());
		baseDAO.insert(T_TASK_TO_SERVICE, "insert", tTaskToService);

	}

	/**
	 * 添加soa 插入多条数据
	 * @param tTaskToServiceList
	 */
	public void insert(List<TTaskToService> tTaskToServiceList) {
		
		// Every element is stamped before the whole list is passed to baseDAO in one call.
		for (TTaskToService tTaskToService: tTaskToServiceList) {
			tTaskToService.setCreateTime(new Date());
			tTaskToService.setLastModifyTime(new Date());
		}
		baseDAO.insert(T_TASK_TO_SERVICE, "insert", tTaskToServiceList);
		
	}

	public void update(TTaskToService tTaskToService, boolean selective) {
		tTaskToService.setLastModifyTime(new Date());
		// Selective uses updateByPrimaryKeySelective, otherwise the full updateByPrimaryKey
		// statement runs.
		if (selective) {
			baseDAO.update(T_TASK_TO_SERVICE, "updateByPrimaryKeySelective", tTaskToService);
		} else {
			baseDAO.update(T_TASK_TO_SERVICE, "updateByPrimaryKey", tTaskToService);
		}
	}

	/**
	 * List form of update: the timestamps are stamped first, then the list is passed whole with
	 * the statement chosen by selective.
	 */
	public void update(List<TTaskToService> tTaskToServiceList, boolean selective) {
		for (TTaskToService tTaskToService : tTaskToServiceList) {
			tTaskToService.setLastModifyTime(new Date());
		}
		if (selective) {
			baseDAO.update(T_TASK_TO_SERVICE, "updateByPrimaryKeySelective", tTaskToServiceList);
		} else {
			baseDAO.update(T_TASK_TO_SERVICE, "updateByPrimaryKey", tTaskToServiceList);
		}
	}
	
	/**
	 * Writes one state to all rows identified by commonCuids, with a single shared modification
	 * time.
	 */
	public void updateParentState(CommonCuids commonCuids,String state){
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("state", state);
		map.put("commonCuids", commonCuids);
		map.put("lastModifyTime", new Date());
		this.getBaseDAO().update(T_TASK_TO_SERVICE, "updateParentState", map);
	}
	
	/**
	 * lastModifyTime is stamped on each element here. Which other fields get written is decided by
	 * the updateState statement.
	 */
	public void updateState(List<TTaskToService> list){
		for (TTaskToService service : list) {
			service.setLastModifyTime(new Date());
		}
		this.getBaseDAO().update(T_TASK_TO_SERVICE, "updateState", list);
	}
	
	public void delete(String cuid) {
		TTaskToService params = new TTaskToService();
		params.setCuid(cuid);
		baseDAO.delete(T_TASK_TO_SERVICE, "deleteByPrimaryKey", params);
	}

	public void delete(List<String> cuids) {
		// Each cuid is wrapped in a probe object so the list can reuse the same deleteByPrimaryKey
		// statement as the single delete.
		List<TTaskToService> params = new ArrayList<TTaskToService>();
		for(String cuid:cuids){
			TTaskToService param = new TTaskToService();
			param.setCuid(cuid);
			params.add(param);
		}
		baseDAO.delete(T_TASK_TO_SERVICE, "deleteByPrimaryKey", params);
	}
	
	/**
	 * 根据点位地址&任务id&产品id 删除产品任务关联表
	 * @param tTaskToService
	 */
	public void deleteByAddrTaskId(TTaskToService tTaskToService){
		// The probe is expected to carry the address, task id and product id that the statement
		// matches on.
		baseDAO.delete(T_TASK_TO_SERVICE, "deleteByAddrTaskId", tTaskToService);
	}
	
	public BaseDAO getBaseDAO() {
		return baseDAO;
	}

	public void setBaseDAO(BaseDAO baseDAO) {
		this.baseDAO = baseDAO;
	}

	
	/**
	 * 根据商品id 和工单id 查询任务产品关系
	 * @param productcuid
	 * @param orderCuid
	 * @return
	 */
	public List<TTaskToService> getTaskServiceByProduct(String productcuid,String orderCuid){
		// Same statement as getTaskServiceByProductWithOutOpt; here no excludeCode key is set, so
		// that filter is not supplied.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("productcuid", productcuid);
		map.put("orderCuid",orderCuid);
		return this.getBaseDAO().queryForList(T_TASK_TO_SERVICE + ".getTaskServiceByProduct",map);
	}

	/**
	 * 根据商品id 和工单id 查询任务产品关系(不包括光路调度的)
	 * @param productcuid
	 * @param orderCuid
	 * @return
	 */
	public List<TTaskToService> getTaskServiceByProductWithOutOpt(String productcuid,String orderCuid){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("productcuid", productcuid);
		map.put("orderCuid",orderCuid);
		// The presence of excludeCode in the map is the only difference from
		// getTaskServiceByProduct.
		map.put("excludeCode", "光路调度");//这里写死排除光路调度
		return this.getBaseDAO().queryForList(T_TASK_TO_SERVICE + ".getTaskServiceByProduct",map);
	}
	/**
	 * 根据任务id 查询 副本产品 最大的处理时限
	 * @param taskId
	 * @return
	 */
	public Map<String,Object> getMaxDueTimeByTaskId(String taskId){
		Map<String, Object> map = new HashMap<String, Object>();
		// The task id goes under the key "taskCuid" for this statement.
		map.put("taskCuid", taskId);
		return (Map<String, Object>) this.getBaseDAO().queryForObject(T_TASK_TO_SERVICE + ".getMaxDueTimeByTaskId",map);
	}


	
	public Map<String,Object> getMaxDueTimeByIds(List<String> cuids){
		Map<String, Object> map = new HashMap<String, Object>();
		// The whole id list is passed under "cuidList", and one result row comes back as a map.
		map.put("cuidList",cuids);
		return (Map<String, Object>) this.getBaseDAO().queryForObject(T_TASK_TO_SERVICE + ".getMaxDueTimeByIds",map);
	}
	
	public List<TTaskToService> getRunTaskServiceByTaskCuids(CommonCuids taskids){
		// Rejects a null CommonCuids up front. The object itself, not a map, is the statement
		// parameter.
		Assert.notNull(taskids);
		return this.getBaseDAO().queryForList(T_TASK_TO_SERVICE + ".getRunTaskServiceByTaskCuids",taskids);
	}
	
	
}
