/*
 * Runs one workflow step over the service rows (TTaskToService) assigned to a task. activeTask
 * resolves the task and its sheet, finds the executor configured as sheet code plus executor code,
 * asks that executor's assembler bean for the services to act on, and passes them to the handler
 * bean of each ExecutorRel tied to the executor. It then fails unless every assembled service came
 * back from some handler. endTask marks the task END once all its services are distributed or
 * withdrawn, and archiveSheet closes the sheet when no running task remains. The other methods
 * build next-step tasks, parent links and service rows, send notices and move service states; they
 * are not called within this class, and the collaborators they use are injected through setters
 * and shared by all calls.
 */
package com.welrarix.sf.common.flow.bo;

import com.welrarix.core.bean.SpringContextUtil;
import com.welrarix.core.ibatis.dao.IbatisDAO;
import com.welrarix.core.ibatis.dao.IbatisDAOHelper;
import com.welrarix.core.ibatis.vo.Record;
import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.core.utils.exception.UserException;
import com.welrarix.core.utils.id.CUIDHexGenerator;
import com.welrarix.flow.bo.ProcessBO;
import com.welrarix.flow.model.Executor;
import com.welrarix.flow.model.ExecutorRel;
import com.welrarix.flow.model.SheetInst;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.flow.pojo.ProcessEnum;
import com.welrarix.flow.pojo.RelationData;
import com.welrarix.flow.pojo.SeqLink;
import com.welrarix.sf.common.flow.assemble.ibo.IAssembleBO;
import com.welrarix.sf.common.flow.handler.ibo.IHandlerBO;
import com.welrarix.sf.common.flow.notice.ibo.INoticeBO;
import com.welrarix.sf.flow.tasktoservice.bo.TTaskToServiceBO;
import com.welrarix.sf.flow.tasktoservice.model.TTaskToService;
import com.welrarix.sf.flow.tasktoservicelink.bo.TTaskToServiceLinkBO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * Base for workflow steps. activeTask looks up the assembler and handlers by Spring bean name on
 * each call and keeps them in local variables, so concurrent calls on this shared bean do not see
 * each other's.
 */
public class AbstractWorkFlowBO {

	IAssembleBO assemble;

	IHandlerBO handler;

	INoticeBO notice;

	/**
	 * Injected via setProcessBO; supplies the task, executor, rel and running-task lookups,
	 * creates next-step tasks and archives sheets.
	 */
	private ProcessBO processBO;

	private TTaskToServiceBO tTaskToServiceBO;

	/**
	 * Injected via setIbatisResDAO; runs the "ProcessEngine." statements directly and the batch
	 * insert of task links.
	 */
	private IbatisDAO ibatisResDAO;

	protected TTaskToServiceLinkBO tTaskToServiceLinkBO;

	/**
	 * Namespace prefix for SQL map statement ids, e.g. "ProcessEngine.updateTaskInst".
	 */
	protected static final String sqlMap = "ProcessEngine";

	// 定义状态
	public static final String SHEET_RUN = "RUN"; // 运行的单子

	public static final String SHEET_STOP = "STOP"; // 停止的单子

	public static final String SHEET_END = "END"; // 结束的单子

	public static final String SHEET_DEL = "DEL"; // 删除的单子

	/**
	 * Task states are compared with equalsIgnoreCase in endTask, so "end" or "lock" stored in
	 * lower case also count.
	 */
	public static final String TASK_RUN = "RUN"; // 运行的任务

	public static final String TASK_END = "END"; // 结束的任务

	public static final String TASK_LOCK = "LOCK"; // 锁定的任务

	public static final String VAR_TYPE_PROCESS = "processInstId";

	public static final String VAR_TYPE_TASK = "taskInstId";

	// 提交专线类型
	public final String ServiceType_PRODUCT = "T_ATTEMP_PRODUCT";

	public final String ServiceType_TRANS_PRODUCT = "T_ATTEMP_TRANS_PRODUCT";

	private Logger logger = LoggerFactory.getLogger("FLOW_LOG");

	/**
	 * 
	 * 函数名称 : activeTask
	 * 
	 * 功能描述 : 激活任务 。该方法主要功能：
	 * 1. 根据taskId获取任务实例和对应的表单实例，并查找执行者
	 * 2. 对每个执行者，获取其对应的装配器，装配出该次任务提交的专线集合
	 * 3. 对该执行者的每个rel，调用其定义的处理器进行处理
	 * 4. 处理完毕之后，遍历所有装配好的数据，判断所有的专线是否有得到处理
	 * 
	 * 所有控制逻辑都在handler中完成
	 * 
	 * @param ac
	 *            ServiceActionContext
	 * @param taskId
	 *            String
	 * @param executorCode
	 *            String
	 * @param serviceList
	 *            List
	 * @param formMap
	 *            Map,包含了本地流程状态信息（seqLink,seqLinkMap等）
	 * 
	 */
	public void activeTask(ServiceActionContext ac, String taskId, 
									String executorCode, List<String> serviceList, Map formMap) {
		/*------------------------------1. 初始化数据 begin---------------------------------------*/
		Date startDate = new Date();
		// Spring's Assert throws IllegalArgumentException here, not UserException, so a null
		// taskId fails before any lookup.
		Assert.notNull(taskId, "taskId不能为空");
		TaskInst taskInst = processBO.getTaskInstByTaskId(taskId);
		SheetInst sheetInst = taskInst.getSheetInst();
		Assert.notNull(sheetInst, "表单对象不能为空");
		// The sheet's config cuid is the prefix of the executor cuid and the key for loading the
		// sheet's rels.
		String sheetCode = sheetInst.getRelatedSheetCfgCuid();

		// The executor code is only checked after the task and sheet have been loaded, so a bad
		// taskId fails first.
		if (StringUtils.isEmpty(executorCode)) {
			throw new UserException("系统异常,流程【"+ sheetCode +"】的excutor不能为空。");
		}
		/*------------------------------1. 初始化数据 end------------------------------------------------*/
		
		/*------------------------------2. 查找执行者 begin------------------------------------------------*/

		// 拼装成员变量cuid
		//返回的executorList应该只有1个executor   一一对应
		
		//关于executor和handler的区别和关系，前者描述这个步骤的特性，针对流程
		//后者是负责处理的，即这个excutor规则的逻辑
		
		
		String execotorCuid = sheetCode +"_"+executorCode;
		// For example, sheet code "S1" and executor code "SUBMIT" give the cuid "S1_SUBMIT"; the
		// rels of the whole sheet are then loaded once, outside the executor loop.
		List<Executor> executorList = processBO.getExecutorByExecutorCuid(execotorCuid);
		if (executorList.size() == 0) {
			throw new UserException("没有找到合适的executor:"+executorCode+",请检查配置文件！");
		}
		/*------------------------------2. 查找执行者 end------------------------------------------------------*/
		
		List<ExecutorRel> sheetExecutorRelList = processBO.getExecutorRelBySheetCode(sheetCode);
		/*------------------------------3. 对每个执行者（默认是1个），获取其对应的装配器，进行装配 begin-------------------------------------*/
		for (Executor executor : executorList) {
			// 获取执行者对应的装配器
			IAssembleBO assemble = (IAssembleBO) SpringContextUtil.getBean(executor.getAssemble());
			// A missing assembler bean is refused, as a missing handler bean is.
			if (assemble == null) {
				logger.debug("Spring没有获取到的assemble实例！请检查流程配置文件["+ executor.getAssemble() +"]");
				throw new UserException("Spring没有获取到的assemble实例！请检查流程配置文件[" + executor.getAssemble() + "]");
			}
			// 执行assemble之后，得到了这个excutor所要处理的专线
			List<TTaskToService> operateTaskServiceList = assemble.assemble(taskInst, serviceList);
			// Assert.notEmpty rejects both a null and an empty list, so an assembler that finds
			// nothing stops the step before any handler runs.
			Assert.notEmpty(operateTaskServiceList, "异常，没有获取到提交的专线数据，请检查！");
			/*---------------------------------------------------------------------------------------------*/

			List<TTaskToService> TaskServiceListCopy = new ArrayList<TTaskToService>();
			for (TTaskToService taskService : operateTaskServiceList) {
				TaskServiceListCopy.add(taskService.clone());
			}
			/*** -----------------根据excutor配置情况调用handler--------------------------- ***/

			List<TTaskToService> CurOperateTaskServiceList = new ArrayList<TTaskToService>();
			/*------------------------------4. 对每个rel，获取该评估器所定义的处理器进行处理--------------------------------*/
			// 根据excutorCuid，对多条rel进行评估之后和处理
			// 查找所有下一环节rel的标识码
			for (ExecutorRel executorRel : sheetExecutorRelList) {
				// Only the sheet's rels that point at this executor are used; rels of other
				// executors in the same sheet are skipped.
				if (executor.getCuid().equals(executorRel.getRelatedExecutorCuid())) {				

					// Each rel gets its own handler bean and the full assembled list, not just the
					// services earlier handlers left over.
					IHandlerBO handler = (IHandlerBO) SpringContextUtil.getBean(executorRel.getHandler());

					if (handler == null) {
						throw new UserException("Spring没有获取到的handler实例！请检查流程配置文件[" + executorRel.getHandler() + "]");
					}

					// 调用handler，进行处理和创建数据
					SeqLink accesser = null;

					// Picks the SeqLink for this rel: first the entry in formMap "seqLinkMap"
					// keyed by the rel's express, else formMap "seqLink", else null when formMap
					// is null. For example, express "A" with seqLinkMap {"A": L1} gives L1, and
					// express "B" falls back to "seqLink".
					if (formMap != null) {
						Map<String, SeqLink> seqLinkMap = (Map) formMap.get("seqLinkMap");
						SeqLink seqLink = null;
						if (seqLinkMap != null) {
							seqLink = seqLinkMap.get(executorRel.getExpress());
						}
						if (seqLink != null) {
							accesser = seqLink;
						}
						if (accesser == null) {
							accesser = (SeqLink) formMap.get("seqLink");
						}
					}
					// The handler returns the services it dealt with; a null result counts as none
					// handled.
					List<TTaskToService> handledServices = handler.handler(ac, taskInst, operateTaskServiceList, accesser, executorRel, executor, formMap);

					// 这个excutor 所要处理所有专线，如果都成功返回，则此时CurOperateTaskServiceList和operateTaskServiceList大小一致
					if (handledServices != null) {
						// Results from all rels add up, so a service handled by two rels appears
						// twice, which the check below allows.
						CurOperateTaskServiceList.addAll(handledServices);
					}
				}
			}
			/*------------------------------5. 处理完毕之后，遍历所有装配好的数据，判断所有的专线是否有得到处理-----------------------------------*/

			for (TTaskToService taskServiceItem : operateTaskServiceList) {
				// Coverage check by cuid: each assembled service must appear in some handler's
				// result. For example, assembled {a, b} and handled {a} throws for b. It runs
				// after the handlers, so their work has already been done when it throws.
				boolean flag = false;
				for (TTaskToService curTaskService : CurOperateTaskServiceList) {
					// 比较
					if (taskServiceItem.getCuid().equals(curTaskService.getCuid())) {
						flag = true;
						break;
					}
				}

				if (!flag) {
					throw new UserException("有专线未得到处理:" + taskServiceItem.getCuid() + "，请检查！");
				}
			}
		}
	}

	/**
	 * Sends the executor's notices first, then the rel's. Each field is a comma-separated list of
	 * notice bean names called in order with the same arguments, so "n1,n2" calls two beans. Names
	 * are not trimmed, executorRel may be null, and executor may not.
	 */
	public void send(ServiceActionContext ac, Executor executor, 
			List<TaskInst> taskInstList,List<TTaskToService> taskServices, Map formMap,
			ExecutorRel executorRel){
		/** begin 发送通知 **/
		// executor层面的消息通知
		if(!org.apache.axis.utils.StringUtils.isEmpty(executor.getNotice())){
			String[] noticeList=executor.getNotice().split(",");
			for(int i=0; i<noticeList.length; i++){
				INoticeBO notice=(INoticeBO)SpringContextUtil.getBean(noticeList[i]);
				notice.notice(ac, taskInstList, executor,taskServices,formMap);
			}			
		}

		// executorRel层面的消息通知
		if((executorRel!=null)&&(StringUtils.isNotEmpty(executorRel.getNotice()))){
			String[] noticeList=executorRel.getNotice().split(",");
			for(int i=0; i<noticeList.length; i++){
				INoticeBO notice=(INoticeBO)SpringContextUtil.getBean(noticeList[i]);
				notice.notice(ac, taskInstList, executor,taskServices,formMap);
			}			
		}
		/** end 发送通知 **/
	}

	/**
	 * Rejects a missing, ended or locked task. It sets the task to END only when all its service
	 * rows are distributed or withdrawn, and then tries to archive the sheet whether or not the
	 * task was ended.
	 */
	public void endTask(ServiceActionContext ac, String taskId, Map formMap) {
		TaskInst taskInst = processBO.getTaskInstByTaskId(taskId);
		if(taskInst==null){
			throw new UserException("当前任务ID【"+taskId+"】在任务表中不存在，请检查数据!");
		}
		// One timestamp serves as both the end time and the last-modify time, so the two are
		// equal.
		Date nowTime = new Date();

		if (TASK_END.equalsIgnoreCase(taskInst.getState())) {
			throw new UserException("当前任务【" + taskId + "】已结束，请勿重复结束！");
		}
		if (TASK_LOCK.equalsIgnoreCase(taskInst.getState())) {
			throw new UserException("当前任务【" + taskId + "】被锁定，请激活后再提交！");
		}

		List<TTaskToService> tTaskToServicelist = new ArrayList<TTaskToService>();

		tTaskToServicelist = tTaskToServiceBO.getTaskServiceByTaskId(taskId);

		// Starting at false means a task with no service rows is never ended here. The loop stops
		// at the first row in any other state, e.g. [DIST, WITHDRAW] gives true and [DIST, X,
		// DIST] gives false at X.
		boolean isAllDistr = false;
		for (TTaskToService taskServiceItem : tTaskToServicelist) {
			if (taskServiceItem.getState().equals(ProcessEnum.F_DISTRIBUTION.toString())
					||StringUtils.equals(taskServiceItem.getState(), ProcessEnum.F_WITHDRAW.toString())) {
				isAllDistr = true;
			} else {
				isAllDistr = false;
				break;
			}
		}

		// 一个任务中所有的专线都提交了 才让流程向下走，否则提示等待其他人提交完毕
		if (isAllDistr) {
			// 实体方式
			taskInst.setEndTime(nowTime);
			taskInst.setLastModifyTime(nowTime);
			taskInst.setOperator(ac.getUserId());
			taskInst.setOperatorOrg(ac.getRelatedDepartmentCuid());
			taskInst.setRemark(IbatisDAOHelper.getStringValue(formMap, "REMARK"));
			taskInst.setState(TASK_END);
			// Writes the changed task entity through the "ProcessEngine.updateTaskInst" statement.
			ibatisResDAO.getSqlMapClientTemplate().update(sqlMap + ".updateTaskInst", taskInst);
			logger.info("完成任务-1：修改当前任务信息（结束时间、处理人信息、状态）");
		}
		
		//任务变为结束以后，判断是否工单需要变更状态为完成

		archiveSheet(taskInst);
	}

	/**
	 * Sets the sheet to END and archives it only when the sheet has no running tasks; otherwise
	 * nothing is written. The update entity carries only the cuid, the two times and the state.
	 */
	protected void archiveSheet(TaskInst taskInst) {
		// 工单结束处理
		SheetInst sheetInst = new SheetInst();
		String sheetId = taskInst.getRelatedSheetCuid();// 当前工单
		sheetInst.setCuid(sheetId);
		Date nowTime = new Date();
		sheetInst.setEndTime(nowTime);
		sheetInst.setLastModifyTime(nowTime);
		sheetInst.setState(SHEET_END);

		List<TaskInst> taskInsts = processBO.findRunTaskServiceBySheetId(sheetId);
		if (taskInsts == null || taskInsts.size() == 0) { // 没有运行的了
			ibatisResDAO.getSqlMapClientTemplate().update(sqlMap + ".updateSheetInst", sheetInst);
			processBO.sheetArchive(sheetId);
			logger.info("工单归档，变更工单【" + sheetInst.getCuid() + "】状态为完成【END】");
		}
	}

	/**
	 * Picks the next-step task config whose EXPRESS equals the rel's express. If several match,
	 * the last one wins. The returned task is the last running task of the same sheet created from
	 * that config, or null if none is running or no config matches.
	 */
	protected TaskInst getNextTask(TaskInst taskInst, ExecutorRel executorRel) {
		List<Map<String, Object>> taskCfglist = ibatisResDAO.getSqlMapClientTemplate().queryForList(sqlMap + ".findNextTaskCfgByTaskId", taskInst.getCuid());
		Map<String, Object> effectTaskCfg = null;
		String exp = executorRel.getExpress();
		for (Map<String, Object> taskCfg : taskCfglist) {
			String express = IbatisDAOHelper.getStringValue(taskCfg, "EXPRESS");
			// A config whose EXPRESS is null or different never matches; calling equals on exp
			// means the rel's express must not be null.
			if (exp.equals(express)) {
				effectTaskCfg = taskCfg;
			}
		}
		List<TaskInst> list = processBO.findRunTaskServiceBySheetId(taskInst.getRelatedSheetCuid());
		TaskInst nextTask = null;
		for (TaskInst task : list) {
			// The running task's config cuid must equal the map's "CUID" value as a String, or it
			// does not match.
			if (effectTaskCfg != null && task.getRelatedTaskCfgCuid().equals(effectTaskCfg.get("CUID"))) {
				nextTask = task;
			}
		}
		return nextTask;
	}

	/**
	 * 
	 * 函数名称 : createData
	 * 
	 * 功能描述 :
	 * TaskItemList中的service可能属于诸多task（被创建的task不能对该service产生影响），
	 * 为下一步做好准备，给taskService打好标签。会在下一环节激活任务中使用
	 * 
	 * 所有控制逻辑 1. 先创建新的TaskInst和TaskRelInst
	 * 2.再创建TTaskToService，每个任务都应该对应着该次请求处理之后的专线集合
	 * 
	 * @param ac
	 *            ServiceActionContext
	 * 
	 * 
	 * @return 新创建的任务实例集合
	 * 
	 */
	public List<TaskInst> createData(ServiceActionContext ac, TaskInst taskInst, List<TTaskToService> TaskServiceList, RelationData relationData, ExecutorRel executorRel) {
		// Order matters: the list is checked first, then processBO creates the next tasks, then
		// each is linked to the parent, then each gets a copy of every service. A null or empty
		// service list stops it before any task is created.
		List<TaskInst> taskInstList = new ArrayList<TaskInst>();
		if (TaskServiceList == null || TaskServiceList.size() == 0) {
			throw new UserException("下一环节任务实例分配 的taskToService为空！请检查");
		}
		// 创建下一环节的taskInst
		taskInstList = processBO.activeTask(ac, taskInst.getCuid(),relationData);
		// 根据任务实例创建 taskInstRel
		createNewTaskRelInst(taskInst, taskInstList);
		// 创建子任务到专线的关系，一个任务对应多个专线
		createTaskToService(taskInstList, TaskServiceList,executorRel.getState());

		return taskInstList;
	}

	/**
	 * 
	 * 函数名称 : createNewTaskRelInst
	 * 
	 * 功能描述 : 创建任务和任务之间的关联关系
	 * 
	 * @param taskInst
	 *            TaskInst 父任务
	 * @param taskInstList
	 *            List 新创建的任务
	 * 
	 */
	protected void createNewTaskRelInst(TaskInst taskInst, List<TaskInst> taskInstList) {
		// Writes one T_ACT_TASK_REL row per new task, each with a newly generated cuid, linking it
		// to the parent task and sheet. All rows go in one batch insert.
		final String TASK_REL_TABLENAME = "T_ACT_TASK_REL";
		List<Record> rsList = new ArrayList();
		for (TaskInst newTaskInst : taskInstList) {
			Record taskRelRs = new Record(TASK_REL_TABLENAME);
			taskRelRs.addColValue("CUID", CUIDHexGenerator.getInstance().generate(TASK_REL_TABLENAME));
			taskRelRs.addColValue("TASK_CUID", newTaskInst.getCuid());
			taskRelRs.addColValue("TASK_CODE",newTaskInst.getLabelCn());
			taskRelRs.addColValue("PARENT_TASK_CUID", taskInst.getCuid());
			taskRelRs.addColValue("PARENT_TASK_CODE", taskInst.getLabelCn());
			taskRelRs.addColValue("RELATED_SHEET_CUID", taskInst.getRelatedSheetCuid());
			rsList.add(taskRelRs);
		}
		ibatisResDAO.insertDynamicTableBatch(rsList);
	}

	/**
	 * Builds the cross product of new tasks and source services, e.g. 2 tasks times 3 services
	 * gives 6 rows. Due time, order and sheet come from the new task; service cuid, type, label
	 * and sort number come from the source. Every row gets the given int state as a string and an
	 * empty remark.
	 */
	protected void createTaskToService(List<TaskInst> taskInstList, List<TTaskToService> TaskServiceList, int state) {
		TTaskToService nextTTaskToService = null;
		List<TTaskToService> nextTTaskToServiceList = new ArrayList<TTaskToService>();
		for (TaskInst taskInst : taskInstList) {
			for (TTaskToService taskService : TaskServiceList) {
				nextTTaskToService = new TTaskToService();
				nextTTaskToService.setCuid();
				nextTTaskToService.setDueTime(taskInst.getDueTime());
				// A source with an empty label leaves the new row's label unset instead of copying
				// the blank.
				if(!org.apache.axis.utils.StringUtils.isEmpty(taskService.getLabelCn()))
					nextTTaskToService.setLabelCn(taskService.getLabelCn());
				nextTTaskToService.setRelatedServiceType(taskService.getRelatedServiceType());
				nextTTaskToService.setRelatedOrderCuid(taskInst.getRelatedOrderCuid());
				nextTTaskToService.setRelatedServiceCuid(taskService.getRelatedServiceCuid());
				nextTTaskToService.setRelatedSheetCuid(taskInst.getRelatedSheetCuid());
				nextTTaskToService.setRelatedTaskCuid(taskInst.getCuid());
				nextTTaskToService.setRelatedServiceType(taskService.getRelatedServiceType());
				nextTTaskToService.setRemark("");
				nextTTaskToService.setState(String.valueOf(state));
				nextTTaskToService.setSortNo(taskService.getSortNo());
				nextTTaskToServiceList.add(nextTTaskToService);
			}
		}
		tTaskToServiceBO.insert(nextTTaskToServiceList);
	}

	/**
	 * Does nothing if no services were created. Otherwise it runs two passes that match services
	 * by related service cuid and label. Pass one runs only when the executor has a nonzero
	 * after-state and sets that state on the operated services matching a created one. Pass two
	 * runs in all cases and sets to in-progress the P_COMPLETE services of the given tasks that
	 * match an operated service.
	 */
	protected void updateServiceState(List<TTaskToService> operateTaskServiceList,List<TTaskToService> createTaskServiceList,List<TaskInst> list,Executor executor){
		if (createTaskServiceList == null || createTaskServiceList.size() == 0) {
			return;
		}
		List<String> handleServiceList=new ArrayList<String>();
		if(executor!=null&&executor.getAfterState()!=0){
			//如果是任务点种此次创建给自身了，则更改状态为设定状态
			for(TTaskToService service:operateTaskServiceList){
				for(TTaskToService createService:createTaskServiceList){
					if(service.getRelatedServiceCuid().equals(createService.getRelatedServiceCuid())){
						// Labels match when both are empty or both are non-empty and equal: ""
						// with "" matches, "A" with "A" matches, "A" with "" does not.
						if(StringUtils.isEmpty(service.getLabelCn())&&StringUtils.isEmpty(createService.getLabelCn())){
							service.setState(String.valueOf(executor.getAfterState()));
							handleServiceList.add(service.getCuid());
						}
						if(StringUtils.isNotEmpty(service.getLabelCn())&&StringUtils.isNotEmpty(createService.getLabelCn())&&service.getLabelCn().equals(createService.getLabelCn())){
							service.setState(String.valueOf(executor.getAfterState()));
							handleServiceList.add(service.getCuid());
						}
					}
				}
			}
			if(handleServiceList!=null&&handleServiceList.size()>0){
				// A non-empty list here can only come from operateTaskServiceList, so get(0) has
				// an element. The first operated service's remark is used for the whole batch.
				updateTaskServiceState(handleServiceList,String.valueOf(executor.getAfterState()),operateTaskServiceList.get(0).getRemark());
			}
		}
		// This pass runs even when the after-state pass above was skipped.
		List<String> taskList=new ArrayList<String>();
		List<String> updateServiceList=new ArrayList<String>();
		for(TaskInst task:list){
			taskList.add(task.getCuid());
		}
		if(taskList.size()>0){
			List<TTaskToService> serviceList=findTaskServicesByTaskList(taskList);
			for(TTaskToService service:serviceList){
				for(TTaskToService operateService:operateTaskServiceList){
					if(service.getRelatedServiceCuid().equals(operateService.getRelatedServiceCuid())&&service.getState().equals(ProcessEnum.P_COMPLETE.toString())){
						if(StringUtils.isEmpty(service.getLabelCn())&&StringUtils.isEmpty(operateService.getLabelCn())){
							updateServiceList.add(service.getCuid());
						}
						if(StringUtils.isNotEmpty(service.getLabelCn())&&StringUtils.isNotEmpty(operateService.getLabelCn())&&service.getLabelCn().equals(operateService.getLabelCn())){
							updateServiceList.add(service.getCuid());
						}
					}
				}
			}
			if(updateServiceList!=null&&updateServiceList.size()>0){
				//离开任务后应当将状态置为进行中
				updateTaskServiceState(updateServiceList,ProcessEnum.P_INPROGRESS.toString(),operateTaskServiceList.get(0).getRemark());
			}
		}
	}
	
	/**
	 * Wraps the SeqLink in a new RelationData: its variable map is copied if present, and it is
	 * added to the seqGroup list under the rel's express, creating that list if absent. accesser
	 * must not be null.
	 */
	protected RelationData getRelationData(ExecutorRel executorRel,
			SeqLink accesser) {
		RelationData relationData = new RelationData();
		if(accesser.getVarMap()!=null){
			relationData.setVarMap(accesser.getVarMap());
		}
		Map<String, List<SeqLink>> seqGroup = relationData.getSeqGroup();
		if (seqGroup.get(executorRel.getExpress()) != null) {
			seqGroup.get(executorRel.getExpress()).add(accesser);
		} else {
			List<SeqLink> seqLinks = new ArrayList<SeqLink>();
			seqLinks.add(accesser);
			seqGroup.put(executorRel.getExpress(), seqLinks);
		}

		return relationData;
	}

	public List<TTaskToService> findTaskServicesByTaskList(List<String> taskList) {
		return tTaskToServiceBO.getTaskServiceByTaskIds(taskList);
	}

	/**
	 * The list holds task-to-service cuids, not task ids; one state and remark are applied to all.
	 */
	public void updateTaskServiceState(List<String> list, String state, String remark) {
		processBO.updateTaskServiceStateByTask2Service(list, state, remark);
	}

	public TTaskToServiceLinkBO gettTaskToServiceLinkBO() {
		return tTaskToServiceLinkBO;
	}

	public void settTaskToServiceLinkBO(TTaskToServiceLinkBO tTaskToServiceLinkBO) {
		this.tTaskToServiceLinkBO = tTaskToServiceLinkBO;
	}

	public TaskInst getTaskInt(String taskId) {
		return processBO.getTaskInstByTaskId(taskId);
	}

	public void setProcessBO(ProcessBO processBO) {
		this.processBO = processBO;
	}

	public IbatisDAO getIbatisResDAO() {
		return ibatisResDAO;
	}

	public void setIbatisResDAO(IbatisDAO ibatisResDAO) {
		this.ibatisResDAO = ibatisResDAO;
	}

	public TTaskToServiceBO gettTaskToServiceBO() {
		return tTaskToServiceBO;
	}

	public void settTaskToServiceBO(TTaskToServiceBO tTaskToServiceBO) {
		this.tTaskToServiceBO = tTaskToServiceBO;
	}

	public ProcessBO getProcessBO() {
		return processBO;
	}
}
