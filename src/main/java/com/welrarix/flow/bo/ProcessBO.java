/*
 * Runs a table-driven workflow engine over iBATIS statements. A sheet is started from its stored
 * configuration, and one task is created per SeqLink that RelationData files under each
 * transition's EXPRESS. Completing a task ends it and creates the next tasks, with merge checks,
 * parent relation rows and sub-sheet cascades. Assignment rows, JSON variables, audit logs and
 * task-to-service rows live in side tables. Business hooks are Spring beans named by
 * RelationData.getHandler() and are called before and after the core step. The injected DAO is the
 * only shared state and must be set first; root sheets that leave RUN are copied to history tables
 * and then deleted.
 */
package com.welrarix.flow.bo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welrarix.core.bean.SpringContextUtil;
import com.welrarix.core.ibatis.dao.IbatisDAO;
import com.welrarix.core.ibatis.dao.IbatisDAOHelper;
import com.welrarix.core.ibatis.vo.Record;
import com.welrarix.core.ibatis.vo.ResultMap;
import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.core.utils.id.CUIDHexGenerator;
import com.welrarix.core.utils.lang.CollectionHelper;
import com.welrarix.flow.model.Executor;
import com.welrarix.flow.model.ExecutorRel;
import com.welrarix.flow.model.Log;
import com.welrarix.flow.model.RoleVO;
import com.welrarix.flow.model.SheetCfg;
import com.welrarix.flow.model.SheetInst;
import com.welrarix.flow.model.TaskCfg;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.flow.model.TaskService;
import com.welrarix.flow.model.TaskServiceLink;
import com.welrarix.flow.pojo.RelationData;
import com.welrarix.flow.pojo.SeqLink;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 * Holds no per-call fields. Every method reads or writes through IbatisResDAO, and many also
 * change the model objects passed in, for example by stamping lastModifyTime or generated ids, so
 * callers see those changes after the call returns.
 */
public class ProcessBO {
	/**
	 * Prefix for every statement id.
	 */
	private static final String sqlMap = "ProcessEngine";// IBATIS SQLMAP ID

	/**
	 * Sheet states are stored as plain strings. The private completeTask sets END when an END_FLAG
	 * transition runs and no other RUN task is left, the private deleteProcess sets DEL, and
	 * sheetArchive is triggered on a root sheet once it is no longer RUN.
	 */
	public static final String SHEET_RUN = "RUN";// 流程状态：进行中

	public static final String SHEET_STOP = "STOP";// 流程状态：暂停

	public static final String SHEET_END = "END";// 流程状态：结束

	public static final String SHEET_DEL = "DEL";// 流程状态：撤回

	/**
	 * Task states use the same RUN and END text as the sheet states. LOCK tasks are refused by
	 * claim, cancel-claim and completion, yet the run-task finders list them together with RUN
	 * tasks.
	 */
	public static final String TASK_RUN = "RUN";// 任务状态：进行中

	public static final String TASK_END = "END";// 任务状态：结束

	public static final String TASK_LOCK = "LOCK";// 任务状态：挂起

	/**
	 * Both variable-type tags are also used as the key put into the parameter map, with the id as
	 * its value. The getVariables statement therefore receives either processInstId or taskInstId,
	 * depending on the level.
	 */
	public static final String VAR_TYPE_PROCESS = "processInstId";// 变量：流程级别

	public static final String VAR_TYPE_TASK = "taskInstId";// 变量：任务级别

	private Logger logger = LoggerFactory.getLogger("FLOW_LOG");// 日志

	/**
	 * Injected through setIbatisResDAO, and every database call goes through it. A ProcessBO built
	 * with new, as main does, can only run the in-memory graph walk in passTask.
	 */
	protected IbatisDAO IbatisResDAO; // 数据库访问DAO(Ibatis)

	public void setIbatisResDAO(IbatisDAO ibatisResDAO) {
		IbatisResDAO = ibatisResDAO;
	}

	/**
	 * 启动流程实例，并部署初始任务。
	 * 
	 * @param ac
	 *            当前操作上下文
	 * @param key
	 *            流程定义编码
	 * @param relationData
	 *            任务流转参数
	 * @param sheet
	 *            流程实例
	 * @param applyInfoMap
	 *            业务数据
	 * @return 流程实例
	 */
	public SheetInst startProcess(ServiceActionContext ac, String key,
			RelationData relationData, SheetInst sheet,
			Map<String, Object> applyInfoMap) {
		// All three checks run before anything is written, so a missing key, RelationData or
		// handler name fails with nothing saved.
		if (StringUtils.isBlank(key)) {
			throw new RuntimeException("key不能为空！");
		}
		if (relationData == null) {
			throw new RuntimeException("流程启动参数不允许为空！");
		}
		String handler = relationData.getHandler();
		if (handler == null) {
			throw new RuntimeException("流程定义的业务实现BO不允许为空！");
		}
		// The handler bean is cast to IProcessHandlerBO. The same bean name is looked up again
		// later as an IMsgHanderBO for message pushing, and a failed cast there is swallowed.
		IProcessHandlerBO processHandler = (IProcessHandlerBO) SpringContextUtil
				.getBean(handler);
		SheetCfg sheetCfg = getSheetCfgByCode(key);
		if (sheetCfg == null) {
			throw new RuntimeException("未找到流程【" + key + "】，请检查工单编码或流程配置是否正确！");
		}
		// The passed sheet only carries caller values. It receives the config and the order id
		// returned by before(), and its fields are then copied onto the newly created instance.
		sheet.setSheetCfg(sheetCfg);
		Date nowTime = new Date();
		
		// 启动流程（保存申请人信息并启动流程）
		logger.info("开始创建订单信息");
		try{
			// before() runs ahead of instance creation, and its return value becomes the related
			// order id. Any failure is rethrown as a RuntimeException carrying its message, before
			// any sheet row exists.
			String relatedOrderCuid = processHandler.before(ac, sheet,
					applyInfoMap, relationData);
			sheet.setRelatedOrderCuid(relatedOrderCuid);
		} catch (Exception e) {
			logger.error("保存申请信息出错：" + e);
			throw new RuntimeException("保存申请信息出错啦：" + e.getMessage());
		}
		logger.info("开始创建流程【" + key + "】");
		// Delegates to the private overload, which inserts the sheet row, saves varMap as sheet
		// variables and creates the first tasks. The instance it returns still lacks the caller's
		// descriptive fields, which are copied next.
		SheetInst sheetInst = startProcess(ac, sheetCfg, relationData);
		logger.info("创建流程【" + key + "】实例：" + sheetInst.getCuid());
		
		// 更新流程相关信息
		sheetInst.setDesignType(sheet.getDesignType());
		sheetInst.setData(sheet.getData());
		// The create time is overwritten with the time taken on entry, and the first tasks' due
		// time is computed from it.
		sheetInst.setCreateTime(nowTime);
		sheetInst.setSheetType(sheet.getSheetType());
		if (sheet.getDueTime() != null) {
			sheetInst.setDueTime(sheet.getDueTime());
		}
		// When the caller supplies a creator, it replaces the context user, and the department
		// copied from the context is cleared to null.
		if (sheet.getCreator() != null) {
			sheetInst.setCreator(sheet.getCreator());
			sheetInst.setRelatedOrgCuid(null);
		}
		if (sheet.getRelatedDistrictCuid() != null) {
			sheetInst.setRelatedDistrictCuid(sheet.getRelatedDistrictCuid());
		}
		sheetInst.setRelatedOrderCuid(sheet.getRelatedOrderCuid());
		// A related task id marks this sheet as a sub-sheet, so the parent sheet id becomes
		// mandatory. The root id is inherited from the parent sheet, so the whole tree shares one
		// root for archiving and for the root touch done in completeTask and activeTask.
		if (StringUtils.isNotEmpty(sheet.getRelatedTaskCuid())) {
			if (StringUtils.isEmpty(sheet.getRelatedSheetCuid())) {
				throw new RuntimeException("启动子流程必须传入上级流程工单ID！");
			} else {
				sheetInst.setRelatedTaskCuid(sheet.getRelatedTaskCuid());
				sheetInst.setRelatedSheetCuid(sheet.getRelatedSheetCuid());
				SheetInst psheet = this.getSheetInstBySheetId(sheet
						.getRelatedSheetCuid());
				sheetInst.setRelatedRootSheetCuid(psheet
						.getRelatedRootSheetCuid());
			}
		}
		sheetInst.setLabelCn(sheet.getLabelCn());
		sheetInst.setSheetNo(sheet.getSheetNo());
		sheetInst.setRemark(sheet.getRemark());
		sheetInst.setApplyUser(sheet.getApplyUser());
		sheetInst.setApplyTel(sheet.getApplyTel());
		sheetInst.setNetType(sheet.getNetType());
		sheetInst.setHeadingCode(sheet.getHeadingCode());
		sheetInst.setHeadingNum(sheet.getHeadingNum());
		// A single update writes all the copied fields; updateSheetInfo also stamps
		// lastModifyTime.
		this.updateSheetInfo(sheetInst);
		// 删除父任务连接表信息
		if (sheet.getRelatedTaskCuid() != null) {
			// Once its sub-sheet exists, every assignment row of the parent task is deleted.
			this.clearTaskLink(sheet.getRelatedTaskCuid());
		}

		// 启动第一环节任务的业务处理
		List<TaskInst> taskList = sheetInst.getTaskInstList();
		List<TaskInst> taskInfoList = new ArrayList<TaskInst>();
		// Each first task is due one day after the sheet's create time, so a sheet created at
		// 10:00 gives tasks due at 10:00 the next day. Order id, operator, org and remark are
		// written for each task. The sheet reference is set after the update, only for the
		// handlers.
		for (TaskInst taskInst : taskList) {
			taskInst.setDueTime(DateUtils.addDays(sheetInst.getCreateTime(), 1));
			taskInst.setRelatedOrderCuid(sheetInst.getRelatedOrderCuid());
			taskInst.setOperator(ac.getUserId());
			taskInst.setOperatorOrg(ac.getRelatedDepartmentCuid());
			taskInst.setRemark(relationData.getRemark());
			IbatisResDAO.getSqlMapClientTemplate().update(
					sqlMap + ".updateTaskInst", taskInst);
			taskInst.setSheetInst(sheetInst);
			taskInfoList.add(taskInst);
		}
		IMsgHanderBO msgHander = null;
		try {
			// after() sees the tasks with their order id and operator already set. Its failure is
			// printed, logged and rethrown as a RuntimeException with the message.
			processHandler.after(ac, taskInfoList, sheetInst, applyInfoMap,
					relationData);
			msgHander = null;

		} catch (Exception e) {
			e.printStackTrace();
			logger.error("流程启动业务出错：" + e.getMessage());
			throw new RuntimeException("流程启动业务出错啦：" + e.getMessage());
		}
		try {
			// Message push is optional. Any exception, including the handler bean not implementing
			// IMsgHanderBO, is logged at info level and ignored.
			msgHander = (IMsgHanderBO) SpringContextUtil.getBean(relationData
					.getHandler());
			if (msgHander != null)
				msgHander.send(ac, sheetInst, null, taskInfoList);
		} catch (Exception e) {
			logger.info("无需进行消息推送！");

		}

		// 如果只有一个人，自动认领该任务
		List<String> newTaskCuidList = new ArrayList<String>();
		for (TaskInst task : taskInfoList) {
			// Only RUN tasks whose SeqLink names exactly one user, with no org and no role, are
			// auto-claimed. claimTask gets a fresh context holding that user, so its ownership
			// check passes. It is handed the relation task id that addTaskLink stored on the
			// SeqLink.
			if (TASK_RUN.equals(task.getState())) {
				SeqLink seq = task.getSeqLink();
				List<String> userList = seq.getUserList();
				List<String> orgList = seq.getOrgList();
				List<String> roleList = seq.getRoleList();
				if (orgList.isEmpty() && roleList.isEmpty() && userList.size() == 1) {
					ServiceActionContext userAc = new ServiceActionContext(null);
					userAc.setUserId(userList.get(0));
					userAc.setIsAdmin(false);
					this.claimTask(userAc, seq.getRelationTaskCuid());
				}
			}
			// Every new task, whether claimed or not, is included in the workload update.
			newTaskCuidList.add(task.getCuid());
		}

		// 更新受理任务量的信息
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("cuidList", newTaskCuidList);
		// One batch workload update covers all new task ids, and it runs after the auto-claim
		// step.
		IbatisResDAO.getSqlMapClientTemplate().update(
				sqlMap + ".updateTaskInstNum", pm);

		// The returned sheet carries the same TaskInst objects that were written, each holding its
		// SeqLink and its sheet reference.
		sheetInst.setTaskInstList(taskInfoList);
		return sheetInst;
	}

	/**
	 * Branches from taskId through activeTask, then starts one sub-sheet of process key for each
	 * new branch task. Each sub-sheet is linked to that branch task and to the originating task's
	 * sheet, and each branch task is then ended with a system remark.
	 */
	public List<SheetInst> startSubProcess(ServiceActionContext ac,
			String taskId, RelationData taskRelationData,
			RelationData procRelationData, String key, SheetInst sheet,
			Map<String, Object> applyInfoMap) {
		// Read before activeTask, so that the parent sheet id comes from the originating task.
		TaskInst taskInst = getTaskInstByTaskId(taskId);
		// 需要派生
		List<TaskInst> newTaskList = this.activeTask(ac, taskId,
				taskRelationData);
		List<SheetInst> subSheetList = new ArrayList<SheetInst>();
		Date nowTime = new Date();
		for (TaskInst newTask : newTaskList) {
			// A fresh carrier is built per branch. startProcess requires the related sheet id
			// whenever a related task id is set, and it inherits the root id from that sheet.
			SheetInst subSheet = new SheetInst();
			subSheet.setRelatedSheetCuid(taskInst.getRelatedSheetCuid());
			subSheet.setRelatedTaskCuid(newTask.getCuid());
			subSheet.setLabelCn(sheet.getLabelCn());
			subSheet.setDueTime(sheet.getDueTime());
			subSheet.setSheetNo(sheet.getSheetNo());
			subSheet.setSheetType(sheet.getSheetType());
			subSheet.setDesignType(sheet.getDesignType());
			subSheet.setData(sheet.getData());
			// The same applyInfoMap and procRelationData are reused for every branch, so handlers
			// see identical input apart from the related task id.
			subSheet = startProcess(ac, key, procRelationData, subSheet,
					applyInfoMap);
			subSheetList.add(subSheet);

			// 当前job改为完成状态
			newTask.setState(TASK_END);
			newTask.setEndTime(nowTime);
			newTask.setLastModifyTime(nowTime);
			newTask.setOperator(ac.getUserId());
			newTask.setOperatorName(ac.getUserName());
			newTask.setOperatorOrg(ac.getRelatedDepartmentCuid());
			newTask.setOperatorOrgName(ac.getDepartmentName());
			newTask.setRemark("系统自动完成");
			updateTaskInfo(newTask);
		}
		return subSheetList;
	}

	/**
	 * 完成当前任务，并部署下一环节任务。
	 * 
	 * @param ac
	 *            当前操作上下文
	 * @param curTaskId
	 *            当前任务ID
	 * @param relationData
	 *            任务流转参数（指定下一环节任务处理人等信息）
	 * @param formMap
	 *            业务数据
	 * @return 新部署的任务列表
	 */
	public List<TaskInst> completeTask(ServiceActionContext ac,
			String curTaskId, RelationData relationData,
			Map<String, Object> formMap) {
		if (StringUtils.isBlank(curTaskId)) {
			throw new RuntimeException("curTaskId不能为空！");
		}
		// A null form map becomes an empty one, so handlers and the parent-task cascade always
		// receive a map.
		if (formMap == null) {
			formMap = new HashMap<String, Object>();
		}
		List<TaskInst> newTaskList = new ArrayList<TaskInst>();
		try {
			// The task is loaded with its services attached, so both the seq handler and the
			// default routing below can read them.
			TaskInst task = this.getTaskInstByTaskId(curTaskId);
			String handler = relationData.getHandler();
			ISeqHandlerBO seqHandler = null;
			Object seqObj = null;
			List<TaskService> serviceList = this.findTaskServices(task
					.getCuid());
			task.setServiceList(serviceList);
			// With a handler, the result of its before() call is passed unchanged into after(). A
			// failure in before() aborts the call before the task is touched.
			if (handler != null) {
				seqHandler = (ISeqHandlerBO) SpringContextUtil
						.getBean(handler);
				try {
					seqObj = seqHandler.before(ac, task, relationData, formMap);
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("SeqBO[" + handler + "]before处理异常："
							+ e.getMessage());
					throw new RuntimeException(e);
				}
			} else {
				// 未定义处理BO且未指定流转对象时，按电路关联的受理角色流转到seqCode指定的序列
				Map<String, Object> varMap = relationData.getVarMap();
				if (relationData.getSeqGroup().isEmpty()) {
					String seqCode = IbatisDAOHelper.getStringValue(varMap,
							"seqCode");
					if (StringUtils.isNotBlank(seqCode) && !serviceList.isEmpty()) {
						for (TaskService ts : serviceList) {
							SeqLink sl = new SeqLink();
							List<TaskServiceLink> linkList = ts.getLinkList();
							for (TaskServiceLink link : linkList) {
								sl.addRoleVO(link.getRole());
							}
							relationData.addSeqLink(seqCode, sl);
						}
					}
				}
			}

			// Delegates to the private overload, which ends the task, creates the next tasks and
			// may end the sheet.
			newTaskList = this.completeTask(ac, curTaskId, relationData);

			// Reloaded so that after() and the checks below see the ended state, the operator
			// fields and the sheet state written by the core step, taken from the joined row.
			task = this.getTaskInstByTaskId(curTaskId);
			serviceList = this.findTaskServices(task.getCuid());
			task.setServiceList(serviceList);
			if (seqHandler != null) {
				try {
					seqHandler.after(ac, task, newTaskList, relationData,
							formMap, seqObj);
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("SeqBO[" + handler + "]after处理异常："
							+ e.getMessage());
					throw new RuntimeException(e);
				}
			}

			// 更新受理任务量的信息
			List<String> newTaskCuidList = new ArrayList<String>();
			// Workload counts are refreshed only for the newly created tasks.
			for (TaskInst newTask : newTaskList) {
				newTaskCuidList.add(newTask.getCuid());
			}
			Map<String, Object> pm = new HashMap<String, Object>();
			pm.put("cuidList", newTaskCuidList);
			IbatisResDAO.getSqlMapClientTemplate().update(
					sqlMap + ".updateTaskInstNum", pm);

			// 系统推送消息：[用户]
			IMsgHanderBO msgHander = null;
			try {
				// The same optional push as at start: a missing bean or one of another type is
				// only logged at info level.
				msgHander = (IMsgHanderBO) SpringContextUtil
						.getBean(relationData.getHandler());
				if (msgHander != null)
					msgHander.send(ac, task.getSheetInst(), task, newTaskList);
			} catch (Exception e) {
				logger.info("无需进行消息推送！");
			}

			logger.info("完成任务：" + curTaskId);
			// When this task's sheet has just ended and is a sub-sheet, the parent task it hangs
			// from is completed too. That completion uses an afterSeqHandler from the parent
			// task's variables when one is set. Because the public method calls itself, the
			// cascade can climb several levels of nested sub-sheets.
			if (SHEET_END.equals(task.getSheetInst().getState())
					&& !StringUtils
							.isBlank(task.getSheetInst().getRelatedTaskCuid())) {

				TaskInst pTaskInst = getTaskInstByTaskId(task.getSheetInst()
						.getRelatedTaskCuid());
				if (pTaskInst != null && !TASK_END.equals(pTaskInst.getState())) {
					// 获取任务参数
					JSONObject taskVar = this.getTaskVariables(pTaskInst
							.getCuid());
					RelationData subRelationData = new RelationData();
					if (taskVar != null) {
						String afterSeqHandler = taskVar
								.getString("afterSeqHandler");
						if (StringUtils.isNotBlank(afterSeqHandler)) {
							subRelationData.setHandler(afterSeqHandler);
						}
					}
					completeTask(ac, pTaskInst.getCuid(), subRelationData,
							formMap);
				}
			}
			// Archiving runs only for a root sheet whose state is no longer RUN.
			SheetInst sheet = this.getSheetInstBySheetId(task
					.getRelatedSheetCuid());
			if(sheet.getCuid().equals(sheet.getRelatedRootSheetCuid()) && !SHEET_RUN.equals(sheet.getState()) ){
				this.sheetArchive(task.getRelatedSheetCuid());
			}
			return newTaskList;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("流程处理异常：" + e.getMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * 拆分任务
	 * 
	 * @param ac
	 * @param taskId
	 * @param task2ServiceList
	 * @return
	 */
	public TaskInst splitTask(ServiceActionContext ac, String taskId,
			List<String> task2ServiceList) {

		// Moves the named task-service rows from taskId onto a new RUN task with the same config,
		// sheet, order, seq code and due time, assigned to the caller. Variables and assignment
		// rows are copied as well.
		if (StringUtils.isBlank(taskId)) {
			throw new RuntimeException("需要拆分的任务ID不能为空！");
		}
		if (CollectionHelper.isEmpty(task2ServiceList)) {
			throw new RuntimeException("需要拆分到新任务的电路不能为空！");
		}
		List<TaskService> taskServiceList = new ArrayList<TaskService>();

		// 获取当前任务对象
		TaskInst task = this.getTaskInstByTaskId(taskId);
		Date nowTime = new Date();

		// 拷贝当前任务对象
		TaskInst newTaskInst = new TaskInst();
		// The new id is generated up front, so the copied service rows can point at it before the
		// task row is written.
		String newTaskId = CUIDHexGenerator.getInstance().generate(
				"T_ACT_TASK");

		// 拷贝task2Service
		List<TaskService> oldTaskServiceList = this.findTaskServices(taskId);
		List<String> movedCuidList = new ArrayList<String>();

		// Ids that are not among this task's rows are neither copied nor deleted.
		for (TaskService taskService : oldTaskServiceList) {
			if (task2ServiceList.contains(taskService.getTaskServiceCuid())) {
				movedCuidList.add(taskService.getTaskServiceCuid());
				TaskService ts = taskService.copy();
				ts.setRelatedTaskCuid(newTaskId);
				taskServiceList.add(ts);
			}
		}

		// Only identity and timing fields are copied; operator fields stay empty on the new task.
		newTaskInst.setCuid(newTaskId);
		newTaskInst.setLabelCn(task.getLabelCn());
		newTaskInst.setParentTaskCuid(task.getParentTaskCuid());
		newTaskInst.setRelatedTaskCfgCuid(task.getRelatedTaskCfgCuid());
		newTaskInst.setRelatedSheetCuid(task.getRelatedSheetCuid());

		newTaskInst.setCreateTime(nowTime);
		newTaskInst.setLastModifyTime(nowTime);
		newTaskInst.setDueTime(task.getDueTime());
		newTaskInst.setCreator(ac.getUserId());
		newTaskInst.setAssignee(ac.getUserId());
		newTaskInst.setSeqCode(task.getSeqCode());
		newTaskInst.setState(TASK_RUN);
		newTaskInst.setRelatedOrderCuid(task.getRelatedOrderCuid());

		// The task row is inserted before the variable, link and service rows that carry its id.
		IbatisResDAO.getSqlMapClientTemplate().insert(
				sqlMap + ".insertTaskInst", newTaskInst);

		// 3、task赋值变量、变量关联表所有数据复制
		this.setTaskVariables(newTaskId, this.getTaskVariables(task.getCuid()));
		this.copyTaskLink(taskId, newTaskId);

		// 4、task2service新增关联数据
		List<String> newCuidList = this.createTask2Service(taskServiceList);
		// Role copies are taken while the old rows still exist; the deletion comes after. Each
		// moved row's roles go onto its own copy.
		for (int i = 0; i < newCuidList.size(); i++) {
			// createTask2Service returns ids in the order of taskServiceList, which is also the
			// order of movedCuidList, so index i pairs each copy with its source row.
			this.copyTaskServiceRoles(movedCuidList.get(i), newCuidList.get(i));
		}

		// 5、删除task2service具体数据
		this.deleteTask2ServiceByCuid(movedCuidList);

		List<String> taskCuidList = new ArrayList<String>();
		// Compares the rows present before the move with the rows moved. With three rows and all
		// three named, the old task ends and only the new one is recounted. With two of three
		// named, both tasks are recounted.
		if (oldTaskServiceList.size() == taskServiceList.size()) {
			// 6、老task状态END
			// 7、老新task信息更新
			task.setState(TASK_END);
			updateTaskInfo(task);
			// 只做新任务受理更新
		} else {
			taskCuidList.add(taskId);
		}
		taskCuidList.add(newTaskId);

		// 7、老新task信息更新
		this.updateTaskInstNum(taskCuidList);
		return newTaskInst;

	}

	/**
	 * 复制任务指派信息至新任务。
	 * 
	 * @param oldTaskId
	 * @param newTaskId
	 */
	private void copyTaskLink(String oldTaskId, String newTaskId) {
		Map<String, Object> mp = new HashMap<String, Object>();
		mp.put("oldTaskId", oldTaskId);
		mp.put("newTaskId", newTaskId);
		IbatisResDAO.getSqlMapClientTemplate().insert(
				sqlMap + ".copyTaskLink", mp);
	}

	/**
	 * 复制任务电路的受理对象至新任务。
	 * 
	 * @param oldTask2ServiceCuid
	 * @param newTask2ServiceCuid
	 */
	public void copyTaskServiceRoles(String oldTask2ServiceCuid, String newTask2ServiceCuid) {
		Map<String, Object> mp = new HashMap<String, Object>();
		mp.put("oldTask2ServiceCuid", oldTask2ServiceCuid);
		mp.put("newTask2ServiceCuid", newTask2ServiceCuid);
		IbatisResDAO.getSqlMapClientTemplate().insert(
				sqlMap + ".copyTaskServiceRoles", mp);
	}

	/**
	 * 删除当前流程实例和待办任务。
	 * 
	 * @param sheet
	 */
	public void deleteProcess(ServiceActionContext ac, SheetInst sheet,
			RelationData relationData, Map<String, Object> formMap) {
		// The handler is optional. Without RelationData or a handler name, only the core delete
		// and the root archive run.
		Object delObj = null;
		IDelHandlerBO delHandler = null;
		if (relationData != null) {
			String handler = relationData.getHandler();
			if (handler != null) {
				delHandler = (IDelHandlerBO) SpringContextUtil
						.getBean(handler);
			}
		}

		if (delHandler != null) {
			// The value returned by before() is passed unchanged to after().
			delObj = delHandler.before(ac, sheet, relationData, formMap);
		}
		// The core step ends every RUN task and marks the sheet DEL. The sheet is then reloaded,
		// so after() and the root check see the new state.
		deleteProcess(ac, sheet.getCuid());
		sheet = getSheetInstBySheetId(sheet.getCuid());
		if (delHandler != null) {
			delHandler.after(ac, sheet, relationData, formMap, delObj);
		}
		
		
		// 如果删除根节点，则自动归档 
		if(sheet.getCuid().equals(sheet.getRelatedRootSheetCuid()) ){
			this.sheetArchive(sheet.getCuid());
		}
	}

	/**
	 * 更新受理任务量的信息
	 * 
	 * @param newTaskCuidList
	 */
	public void updateTaskInstNum(List<String> newTaskCuidList) {
		// Runs the same statement as the inline workload updates in startProcess and completeTask,
		// for the task ids given.
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("cuidList", newTaskCuidList);
		IbatisResDAO.getSqlMapClientTemplate().update(
				sqlMap + ".updateTaskInstNum", pm);
	}

	/**
	 * Same shape as updateTaskInstNum, but runs the updateAuditTaskInstNum statement.
	 */
	public void updateAuditTaskInstNum(List<String> newTaskCuidList) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("cuidList", newTaskCuidList);
		IbatisResDAO.getSqlMapClientTemplate().update(
				sqlMap + ".updateAuditTaskInstNum", pm);
	}

	/**
	 * 删除任务。
	 * 
	 * @param task
	 */
	public void deleteTaskInst(ServiceActionContext ac, TaskInst task) {

		// 查询关联子流程，全部撤销，
		SheetInst sheetInst = new SheetInst();
		sheetInst.setRelatedTaskCuid(task.getCuid());
		// Finds the sub-sheets hanging from this task and cancels only those still RUN, without
		// any handler. Sub-sheets that have ended or were deleted are left alone.
		List<SheetInst> subSheetInstList = IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findSheetInst", sheetInst);
		for (SheetInst subSheetInst : subSheetInstList) {
			if (SHEET_RUN.equals(subSheetInst.getState())) {
				this.deleteProcess(ac, subSheetInst, null, null);
			}
		}

		// The task is marked END rather than deleted: its row stays, with a remark and the caller
		// as operator.
		task.setState(TASK_END);
		task.setLastModifyTime(new Date());
		task.setOperator(ac.getUserId());
		task.setOperatorOrg(ac.getRelatedDepartmentCuid());
		task.setRemark("任务被删除！");
		IbatisResDAO.getSqlMapClientTemplate().update(
				sqlMap + ".updateTaskInst", task);
	}

	/**
	 * 流程归档
	 * 
	 * @param sheetId
	 *            流程实例ID
	 */
	public void sheetArchive(String sheetId) {
		// Every history insert runs before any delete. The sheet row is removed last, after the
		// logs, variables, task links, relations, tasks and task-service rows. All statements
		// receive the sheet id as their only parameter.
		SqlMapClientTemplate tpl = IbatisResDAO.getSqlMapClientTemplate();

		tpl.insert(sqlMap + ".createSheetInstHis" , sheetId);
		tpl.insert(sqlMap + ".createTaskInstHis" , sheetId);
		tpl.insert(sqlMap + ".createTaskRelHis" , sheetId);
		tpl.insert(sqlMap + ".createTaskLinkHis" , sheetId);
		tpl.insert(sqlMap + ".createVarsHis" , sheetId);
		
		tpl.insert(sqlMap + ".createLogHis" , sheetId);
		tpl.insert(sqlMap + ".createTaskToServiceHis" , sheetId);
		
		tpl.delete(sqlMap + ".deleteLog", sheetId);
		tpl.delete(sqlMap + ".deleteVars" , sheetId);
 
		tpl.delete(sqlMap + ".deleteTaskLink" , sheetId);
		tpl.delete(sqlMap + ".deleteTaskRel" , sheetId);
		tpl.delete(sqlMap + ".deleteTaskInst" , sheetId);
		tpl.delete(sqlMap + ".deleteTaskToService" , sheetId);

		tpl.delete(sqlMap + ".deleteSheetInst" , sheetId);
	}

	/**
	 * 清除任务关联，将受理人、受理条件等信息清空。
	 * 
	 * @param taskId
	 *            任务ID
	 */
	public void clearTaskLink(String taskId) {
		// A null id does nothing. Otherwise every assignment row of the task is deleted, with
		// escapeSql doubling any quote in the id before it is placed in the literal.
		if (taskId != null) {
			IbatisResDAO
					.deleteSql("delete from T_ACT_TASK_LINK where related_task_cuid = '"
							+ StringEscapeUtils.escapeSql(taskId) + "'");
		}
	}

	/**
	 * 改变任务的受理对象。
	 * 
	 * @param taskId
	 *            任务ID
	 * @param vo
	 *            角色或用户信息
	 */
	public void changeIdentLink(String taskId, RoleVO vo) {
		// Dispatches on the RoleVO type. A type matching none of role, user or org changes
		// nothing, and the value may be a comma-separated list.
		if (RoleVO.TYPE_ROLE.equals(vo.getType())) {
			this.changeIdentLinkRole(taskId, vo.getValue());
		} else if (RoleVO.TYPE_USER.equals(vo.getType())) {
			this.changeIdentLinkUser(taskId, vo.getValue());
		} else if (RoleVO.TYPE_ORG.equals(vo.getType())) {
			this.changeIdentLinkGroup(taskId, vo.getValue());
		}

	}

	/**
	 * 改变任务的受理部门。
	 * 
	 * @param taskId
	 *            任务ID
	 * @param group
	 *            受理部门编码
	 */
	public void changeIdentLinkGroup(String taskId, String group) {
		// Validation happens before the delete, so an empty group leaves the current assignment in
		// place.
		if (StringUtils.isEmpty(group)) {
			throw new RuntimeException("受理部门不允许为空！");
		}
		// All assignment rows of the task are replaced, not only org rows, so previously linked
		// users and roles are removed too.
		IbatisResDAO
				.deleteSql("delete from T_ACT_TASK_LINK where related_task_cuid = '"
						+ StringEscapeUtils.escapeSql(taskId) + "'");
		// StringUtils.split drops empty tokens, so "o1,,o2" inserts two rows, and "," passes
		// validation but inserts nothing after the delete.
		String[] orgs = StringUtils.split(group, ",");
		for (String u : orgs) {
			Record record = new Record("T_ACT_TASK_LINK");
			record.addColValue("CUID", CUIDHexGenerator.getInstance()
					.generate(record.getTableName()));
			record.addColValue("RELATED_TASK_CUID", taskId);
			record.addColValue("RELATED_ORG_CUID", u);
			IbatisResDAO.insertDynamicTable(record);
		}
	}

	/**
	 * 改变任务的受理角色。
	 * 
	 * @param taskId
	 *            任务ID
	 * @param role
	 *            受理角色ID
	 */
	public void changeIdentLinkRole(String taskId, String role) {
		if (StringUtils.isEmpty(role)) {
			throw new RuntimeException("受理角色不允许为空！");
		}
		IbatisResDAO
				.deleteSql("delete from T_ACT_TASK_LINK where related_task_cuid = '"
						+ StringEscapeUtils.escapeSql(taskId) + "'");
		// Same replace-all pattern as the group variant, writing RELATED_ROLE_CUID for each
		// non-empty comma token.
		String[] roles = StringUtils.split(role, ",");
		for (String u : roles) {
			Record record = new Record("T_ACT_TASK_LINK");
			record.addColValue("CUID", CUIDHexGenerator.getInstance()
					.generate(record.getTableName()));
			record.addColValue("RELATED_TASK_CUID", taskId);
			record.addColValue("RELATED_ROLE_CUID", u);
			IbatisResDAO.insertDynamicTable(record);
		}
	}

	/**
	 * 改变任务的受理用户。
	 * 
	 * @param taskId
	 *            任务ID
	 * @param user
	 *            受理用户ID
	 */
	public void changeIdentLinkUser(String taskId, String user) {
		if (StringUtils.isEmpty(user)) {
			throw new RuntimeException("受理人不允许为空！");
		}
		IbatisResDAO
				.deleteSql("delete from T_ACT_TASK_LINK where related_task_cuid = '"
						+ StringEscapeUtils.escapeSql(taskId) + "'");
		// Same replace-all pattern again, writing USER_ID for each non-empty comma token.
		String[] users = StringUtils.split(user, ",");
		for (String u : users) {
			Record record = new Record("T_ACT_TASK_LINK");
			record.addColValue("CUID", CUIDHexGenerator.getInstance()
					.generate(record.getTableName()));
			record.addColValue("RELATED_TASK_CUID", taskId);
			record.addColValue("USER_ID", u);
			IbatisResDAO.insertDynamicTable(record);
		}
	}

	/**
	 * 改变任务的受理对象。
	 * 
	 * @param taskId
	 *            任务ID
	 * @param user
	 *            受理用户
	 * @param org
	 *            受理部门
	 * @param role
	 *            受理角色
	 */
	public void changeIdentLink(String taskId, String user, String org,
			String role) {
		// Clears the task's assignment first, then adds users, orgs and roles from whichever
		// arguments are not blank. For example, user "u1,u2" and role "r1" give three rows, and
		// all three blank leaves the task with no assignment rows.
		IbatisResDAO
				.deleteSql("delete from T_ACT_TASK_LINK where related_task_cuid = '"
						+ StringEscapeUtils.escapeSql(taskId) + "'");
		if (StringUtils.isNotBlank(user)) {
			String[] users = StringUtils.split(user, ",");
			for (String u : users) {
				Record record = new Record("T_ACT_TASK_LINK");
				record.addColValue("CUID", CUIDHexGenerator
						.getInstance().generate(record.getTableName()));
				record.addColValue("RELATED_TASK_CUID", taskId);
				record.addColValue("USER_ID", u);
				IbatisResDAO.insertDynamicTable(record);
			}
		}
		if (StringUtils.isNotBlank(org)) {
			String[] orgs = StringUtils.split(org, ",");
			for (String u : orgs) {
				Record record = new Record("T_ACT_TASK_LINK");
				record.addColValue("CUID", CUIDHexGenerator
						.getInstance().generate(record.getTableName()));
				record.addColValue("RELATED_TASK_CUID", taskId);
				record.addColValue("RELATED_ORG_CUID", u);
				IbatisResDAO.insertDynamicTable(record);
			}
		}
		if (StringUtils.isNotBlank(role)) {
			String[] roles = StringUtils.split(role, ",");
			for (String u : roles) {
				Record record = new Record("T_ACT_TASK_LINK");
				record.addColValue("CUID", CUIDHexGenerator
						.getInstance().generate(record.getTableName()));
				record.addColValue("RELATED_TASK_CUID", taskId);
				record.addColValue("RELATED_ROLE_CUID", u);
				IbatisResDAO.insertDynamicTable(record);
			}
		}
	}

	/**
	 * 更新任务信息。
	 * 
	 * @param taskInst
	 *            任务实例信息
	 */
	public void updateTaskInfo(TaskInst taskInst) {
		// Stamps lastModifyTime on the passed object itself, so callers see the new time after the
		// update.
		taskInst.setLastModifyTime(new Date());
		IbatisResDAO.getSqlMapClientTemplate().update(
				sqlMap + ".updateTaskInst", taskInst);
	}

	/**
	 * 更新流程信息。
	 * 
	 * @param sheetInst
	 *            流程实例信息
	 */
	public void updateSheetInfo(SheetInst sheetInst) {
		// Like updateTaskInfo, the new modify time is written onto the caller's SheetInst.
		sheetInst.setLastModifyTime(new Date());
		IbatisResDAO.getSqlMapClientTemplate().update(
				sqlMap + ".updateSheetInst", sheetInst);
	}

	/**
	 * 根据流程编码获取流程定义及其任务定义。
	 * 
	 * @param sheetCode
	 *            流程定义编码
	 * @return 流程定义及其任务定义
	 */
	public SheetCfg getSheetCfgByCode(String sheetCode) {
		// Returns null when no config has this code. Otherwise the task configs are loaded and
		// wired into a graph of next and previous neighbours, using the rows of T_CFG_TASK_REL
		// matched by code.
		SheetCfg sheetCfg = new SheetCfg();
		sheetCfg.setSheetCode(sheetCode);
		sheetCfg = (SheetCfg) IbatisResDAO.getSqlMapClientTemplate()
				.queryForObject(sqlMap + ".findProcessCfg", sheetCfg);
		if (sheetCfg != null) {
			TaskCfg taskCfg = new TaskCfg();
			taskCfg.setRelatedSheetCfgCuid(sheetCfg.getCuid());
			@SuppressWarnings("unchecked")
			List<TaskCfg> taskCfgList = IbatisResDAO.getSqlMapClientTemplate()
					.queryForList(sqlMap + ".findTaskCfg", taskCfg);
			// Each task config points back at its sheet config.
			for (TaskCfg tc : taskCfgList) {
				tc.setSheetCfg(sheetCfg);
			}
			sheetCfg.setTaskCfgList(taskCfgList);
			// Each row adds the target to the source's next list and the source to the target's
			// previous list. Each side is updated only when its own code resolves through
			// getTaskByCode.
			List<ResultMap> resultMaps = IbatisResDAO
					.querySql("SELECT * FROM T_CFG_TASK_REL R WHERE R.RELATED_SHEET_CFG_CUID = '"
							+ sheetCfg.getCuid() + "'");
			for (ResultMap resultMap : resultMaps) {
				TaskCfg fromTaskCfg = sheetCfg.getTaskByCode(MapUtils
						.getString(resultMap, "FROM_CODE"));
				TaskCfg toTaskCfg = sheetCfg.getTaskByCode(MapUtils.getString(
						resultMap, "TO_CODE"));
				if (fromTaskCfg != null) {
					fromTaskCfg.addNext(toTaskCfg);
				}
				if (toTaskCfg != null) {
					toTaskCfg.addPre(fromTaskCfg);
				}
			}
		}
		return sheetCfg;
	}

	/**
	 * 通过指定结束节点，查询已通过节点.
	 * 
	 * @param sheetCode
	 * @param taskCode
	 */
	public void getPassedTaskCfg(String sheetCode, String taskCode) {
		SheetCfg sheetCfg = getSheetCfgByCode(sheetCode);
		TaskCfg startTaskCfg = sheetCfg.getTaskCfgList().get(0);
		TaskCfg endTaskCfg = sheetCfg.getTaskByCode(taskCode);
		List<TaskCfg> taskCfgs = startTaskCfg.getNext();
		TaskStack<TaskCfg> taskStack = new TaskStack<TaskCfg>();
		for (TaskCfg taskCfg : taskCfgs) {
			taskStack.push(taskCfg);
		}
		TaskCfg popTaskCfg = taskStack.pop();
		List<TaskCfg> popTaskCfgs = popTaskCfg.getNext();
		for (TaskCfg taskCfg : popTaskCfgs) {
			if (StringUtils.equals(taskCfg.getTaskCode(),
					endTaskCfg.getTaskCode())) {
				continue;
			}
			taskStack.push(taskCfg);
		}
	}

	/**
	 * Standalone check of passTask on a hand-built 14-node graph: 0→1,2; 1→3→4→9→10→13; 2→5→7→8
	 * and 2→6→8; 8→10 and 8→11→12. No DAO is needed because passTask only walks objects in memory.
	 */
	public static void main(String[] args) {
		ProcessBO processBO = new ProcessBO();
		List<TaskCfg> taskCfgs = new ArrayList<TaskCfg>();
		for (int i = 0; i < 14; i++) {
			TaskCfg taskCfg = new TaskCfg();
			taskCfg.setTaskCode(i + "");
			taskCfgs.add(taskCfg);
		}

		TaskCfg taskCfg = taskCfgs.get(0);
		taskCfg.addNext(taskCfgs.get(1));
		taskCfgs.get(1).addPre(taskCfg);
		taskCfg.addNext(taskCfgs.get(2));
		taskCfgs.get(2).addPre(taskCfg);

		taskCfg = taskCfgs.get(1);
		taskCfg.addNext(taskCfgs.get(3));
		taskCfgs.get(3).addPre(taskCfg);

		taskCfg = taskCfgs.get(3);
		taskCfg.addNext(taskCfgs.get(4));
		taskCfgs.get(4).addPre(taskCfg);

		taskCfg = taskCfgs.get(4);
		taskCfg.addNext(taskCfgs.get(9));
		taskCfgs.get(9).addPre(taskCfg);

		taskCfg = taskCfgs.get(2);
		taskCfg.addNext(taskCfgs.get(5));
		taskCfgs.get(5).addPre(taskCfg);
		taskCfg.addNext(taskCfgs.get(6));
		taskCfgs.get(6).addPre(taskCfg);

		taskCfg = taskCfgs.get(5);
		taskCfg.addNext(taskCfgs.get(7));
		taskCfgs.get(7).addPre(taskCfg);

		taskCfg = taskCfgs.get(7);
		taskCfg.addNext(taskCfgs.get(8));
		taskCfgs.get(8).addPre(taskCfg);

		taskCfg = taskCfgs.get(6);
		taskCfg.addNext(taskCfgs.get(8));
		taskCfgs.get(8).addPre(taskCfg);

		taskCfg = taskCfgs.get(9);
		taskCfg.addNext(taskCfgs.get(10));
		taskCfgs.get(10).addPre(taskCfg);

		taskCfg = taskCfgs.get(8);
		taskCfg.addNext(taskCfgs.get(10));
		taskCfgs.get(10).addPre(taskCfg);

		taskCfg = taskCfgs.get(10);
		taskCfg.addNext(taskCfgs.get(13));
		taskCfgs.get(13).addPre(taskCfg);

		taskCfg = taskCfgs.get(8);
		taskCfg.addNext(taskCfgs.get(11));
		taskCfgs.get(11).addPre(taskCfg);

		taskCfg = taskCfgs.get(11);
		taskCfg.addNext(taskCfgs.get(12));
		taskCfgs.get(12).addPre(taskCfg);

		/** 对所有的点实行深度遍历 */
		TaskStack<TaskCfg> taskStack = new TaskStack<TaskCfg>();
		taskStack.push(taskCfgs.get(0));
		TaskStack<List<TaskCfg>> taskListStack = new TaskStack<List<TaskCfg>>();
		List<TaskCfg> startPath = new ArrayList<TaskCfg>();
		startPath.add(taskCfgs.get(0));
		taskListStack.push(startPath);
		// If next lists keep the order in which addNext is called, the walk from 0 to 8 adds 7, 5,
		// 6, 2 and 0 in that order, so the printed line is "7 5 6 2 0 ". The 1→3→4→9 branch never
		// reaches 8 and contributes nothing.
		List<TaskCfg> passedTaskCfgs = processBO.passTask(taskCfgs.get(0),
				taskCfgs.get(8));
		for (TaskCfg passedTaskCfg : passedTaskCfgs) {
			System.out.print(passedTaskCfg.getTaskCode() + " ");
		}
	}

	/**
	 * 校验处理汇聚节点的任务状态.
	 * 
	 * @param sheetId
	 * @param express
	 * @return
	 */
	public boolean validateWaitForMergeTaskState(String sheetId, String express) {
		// Returns true when no RUN task of this sheet sits on a config node upstream of the merge
		// target, ignoring the node the transition itself comes from.
		SheetInst sheetInst = this.getSheetInstBySheetId(sheetId);
		List<ResultMap> taskRels = IbatisResDAO
				.querySql("SELECT * FROM T_CFG_TASK_REL R WHERE R.EXPRESS = '"
						+ StringEscapeUtils.escapeSql(express)
						+ "' AND R.RELATED_SHEET_CFG_CUID = '"
						+ sheetInst.getSheetCfg().getCuid() + "'");
		if (taskRels == null) {
			throw new RuntimeException("数据获取异常.");
		}
		// Only the first rel row with this EXPRESS is used: FROM_CODE is the arriving node and
		// TO_CODE is the merge node.
		String fromTaskCode = MapUtils.getString(taskRels.get(0), "FROM_CODE");
		String taskCode = MapUtils.getString(taskRels.get(0), "TO_CODE");
		// The graph is reloaded by code because passTask marks nodes as visited, and nothing in
		// this class clears those flags, so each walk needs freshly loaded objects.
		SheetCfg sheetCfg = this.getSheetCfgByCode(sheetInst.getSheetCfg()
				.getSheetCode());

		// 获取需要判断的任务点集合
		List<TaskCfg> taskCfgs = sheetCfg.getTaskCfgList();
		// The first config row returned is taken as the start node. With the graph from main and
		// merge node 8 reached from 7, the upstream list is 7, 5, 6, 2, 0. Node 7 is skipped,
		// leaving the cuids of 5, 6, 2 and 0 in the IN list.
		List<TaskCfg> taskCfgResult = passTask(taskCfgs.get(0),
				sheetCfg.getTaskByCode(taskCode));
		String sql = "SELECT COUNT(1) AS NUM FROM T_ACT_TASK T WHERE T.STATE = 'RUN' AND T.RELATED_SHEET_CUID = '"
				+ sheetInst.getCuid() + "' ";
		String inSql = "";
		for (TaskCfg taskCfg : taskCfgResult) {
			if (StringUtils.equals(taskCfg.getTaskCode(), fromTaskCode)) {
				continue;
			}
			inSql += "'" + taskCfg.getCuid() + "',";
		}
		// When no upstream node remains besides the source, nothing can still be pending, so the
		// merge may proceed.
		if (StringUtils.isEmpty(inSql)) {
			return true;
		}
		sql += "AND T.RELATED_TASK_CFG_CUID IN ("
				+ StringUtils.substringBeforeLast(inSql, ",") + ")";

		List<ResultMap> resultMaps = IbatisResDAO.querySql(sql);
		ResultMap resultMap = resultMaps.get(0);

		// A count of zero gives true, and any RUN task on those nodes gives false.
		return MapUtils.getInteger(resultMap, "NUM") <= 0;
	}

	/**
	 * 移动到已处理的点. 分两种情况, 串行: A->B->C ,则结束节点为C时需要返回AB点 并行: A->[B,C , D] D->
	 * [E,F]->G, 则结束节点为F时，返回[BCD EF]点.
	 * 
	 * @param startTaskCfg
	 * @param endTaskCfg
	 */
	public List<TaskCfg> passTask(TaskCfg startTaskCfg, TaskCfg endTaskCfg) {
		// Depth-first walk from startTaskCfg using an explicit stack. A node is added when popped
		// if it leads to endTaskCfg, either directly or through a node already added; the end node
		// itself is never added. For A→B→C with end C: C is popped and sets the flag, B is added
		// because its next list holds C, and A because its list holds B, giving [B, A].
		TaskStack<TaskCfg> taskCfgStack = new TaskStack<TaskCfg>();
		taskCfgStack.push(startTaskCfg);

		// Visited flags are set on the TaskCfg objects themselves and remain set after the method
		// returns.
		startTaskCfg.setVisited(true);

		List<TaskCfg> taskCfgResults = new ArrayList<TaskCfg>();

		// The flag survives pops and is reset only when a new node is pushed. Once a node on a
		// path to the end is found, every ancestor popped after it is added too, until the walk
		// descends into another branch.
		boolean isRelTask = false;
		while (!taskCfgStack.isEmpty()) {
			TaskCfg taskCfg = taskCfgStack.peek();

			TaskCfg subTaskCfg = this.getAdjUnvisitedTask(taskCfg);

			if (subTaskCfg == null) {
				TaskCfg popTaskCfg = taskCfgStack.pop();
				if (StringUtils.equals(popTaskCfg.getTaskCode(),
						endTaskCfg.getTaskCode())) {

					isRelTask = true;
				}

				// Covers a node whose successor is the end node but was already reached through
				// another branch. In main this is node 6, whose only successor 8 was first visited
				// via 5 and 7.
				if (endTaskCfg.isVisited() && taskCfg.getNext() != null
						&& taskCfg.getNext().contains(endTaskCfg)) {
					isRelTask = true;
				}

				// A node is also relevant when any of its successors is already in the result.
				for (TaskCfg task : taskCfgResults) {
					if (taskCfg.getNext() != null
							&& taskCfg.getNext().contains(task)) {
						isRelTask = true;
					}
				}
				if (isRelTask
						&& !StringUtils.equals(popTaskCfg.getTaskCode(),
								endTaskCfg.getTaskCode())) {
					taskCfgResults.add(popTaskCfg);
				}
			} else {
				taskCfgStack.push(subTaskCfg);
				subTaskCfg.setVisited(true);
				isRelTask = false;
			}
		}
		return taskCfgResults;
	}

	/**
	 * Returns the first successor not yet visited, in next-list order. It returns null for a leaf
	 * or a fully explored node, which makes passTask pop.
	 */
	private TaskCfg getAdjUnvisitedTask(TaskCfg taskCfg) {
		List<TaskCfg> taskCfgs = taskCfg.getNext();
		if (taskCfgs == null) {
			return null;
		}
		for (TaskCfg subTaskCfg : taskCfgs) {
			if (!subTaskCfg.isVisited()) {
				return subTaskCfg;
			}
		}
		return null;
	}

	/**
	 * 认领任务。
	 * 
	 * @param ac
	 *            当前操作上下文
	 * @param taskId
	 *            任务ID
	 */
	public void claimTask(ServiceActionContext ac, String taskId) {

		// Claiming is refused for a missing, ended or locked task, and for a task already held by
		// someone else. The same user may claim again, which only refreshes the claim time.
		TaskInst task = getTaskInstByTaskId(taskId);
		if (task == null) {
			throw new RuntimeException("任务【" + taskId + "】不存在！");
		}
		if (TASK_END.equals(task.getState())) {
			throw new RuntimeException("任务【" + taskId + "】已结束！");
		}
		if (TASK_LOCK.equals(task.getState())) {
			throw new RuntimeException("任务【" + taskId + "】被锁定！");
		}
		if (StringUtils.isNotBlank(task.getAssignee())
				&& !ac.getUserId().equals(task.getAssignee())) {
			throw new RuntimeException("任务【" + taskId + "】已受理，受理人【"
					+ task.getAssignee() + "】！");
		}
		Date nowTime = new Date();
		// A sparse TaskInst carrying only the id, assignee and times is sent to updateTaskInst,
		// instead of the loaded task.
		TaskInst t = new TaskInst();
		t.setCuid(taskId);
		t.setAssignee(ac.getUserId());
		t.setAssigneeTime(nowTime);
		t.setLastModifyTime(nowTime);
		IbatisResDAO.getSqlMapClientTemplate().update(
				sqlMap + ".updateTaskInst", t);

		// Each claim writes an audit row with action 受理, tied to the task and its sheet.
		Log log = new Log();
		log.setAction("受理");
		log.setRelatedTaskCuid(task.getCuid());
		log.setRelatedSheetCuid(task.getRelatedSheetCuid());
		this.log(ac, log);
	}

	/**
	 * 取消对任务的认领。
	 * 
	 * @param ac
	 *            当前操作上下文
	 * @param taskId
	 *            任务ID
	 */
	public void cancelClaimTask(ServiceActionContext ac, String taskId) {

		TaskInst task = getTaskInstByTaskId(taskId);
		if (task == null) {
			throw new RuntimeException("任务【" + taskId + "】不存在！");
		}
		if (TASK_END.equals(task.getState())) {
			throw new RuntimeException("任务【" + taskId + "】已结束！");
		}
		if (TASK_LOCK.equals(task.getState())) {
			throw new RuntimeException("任务【" + taskId + "】被锁定！");
		}
		// Only the current assignee may cancel, and a blank assignee counts as never claimed.
		if (StringUtils.isBlank(task.getAssignee())) {
			throw new RuntimeException("任务【" + taskId + "】还未受理！");
		}
		if (!task.getAssignee().equals(ac.getUserId())) {
			throw new RuntimeException("任务【" + taskId + "】非本人受理，无法取消受理！");
		}

		Date nowTime = new Date();
		TaskInst t = new TaskInst();
		t.setCuid(taskId);
		t.setAssignee("null");
		t.setLastModifyTime(nowTime);
		IbatisResDAO.getSqlMapClientTemplate().update(
				sqlMap + ".updateTaskInst", t);

		Log log = new Log();
		log.setAction("取消受理");
		log.setRelatedTaskCuid(task.getCuid());
		log.setRelatedSheetCuid(task.getRelatedSheetCuid());
		this.log(ac, log);
	}

	/**
	 * 任务转派。
	 * 
	 * @param ac
	 *            当前操作上下文
	 * @param taskId
	 *            任务ID
	 * @param sentMap
	 *            任务转派参数
	 */
	public void trunSentTask(ServiceActionContext ac, String taskId,
			Map<String, String> sentMap) {
		// A null map does nothing. Otherwise the assignment rows are replaced from the map's user,
		// org and role entries, each possibly comma-separated. The claim is then reset on the
		// fully loaded task, and a 转派 log row is written.
		if (sentMap != null) {
			TaskInst task = getTaskInstByTaskId(taskId);
			this.changeIdentLink(taskId, sentMap.get("user"),
					sentMap.get("org"), sentMap.get("role"));

			Date nowTime = new Date();
			task.setAssignee("null");
			task.setLastModifyTime(nowTime);
			IbatisResDAO.getSqlMapClientTemplate().update(
					sqlMap + ".updateTaskInst", task);

			Log log = new Log();
			log.setAction("转派");
			log.setRelatedTaskCuid(task.getCuid());
			log.setRelatedSheetCuid(task.getRelatedSheetCuid());
			this.log(ac, log);
		}
	}

	/**
	 * 保存流程变量。
	 * 
	 * @param sheetId
	 *            流程实例ID
	 * @param jo
	 *            变量Json信息
	 */
	public void setSheetVariables(String sheetId, JSONObject jo) {
		// Merges into the stored JSON rather than replacing it: keys in jo overwrite, and other
		// stored keys stay.
		this.setVariables(sheetId, ProcessBO.VAR_TYPE_PROCESS, jo);
	}

	/**
	 * 获取流程变量。
	 * 
	 * @param sheetId
	 *            流程实例ID
	 * @return 变量Json信息
	 */
	public JSONObject getSheetVariables(String sheetId) {
		// Returns an empty JSONObject when no variable row exists, the value is blank, or parsing
		// throws.
		return this.getVariables(sheetId, ProcessBO.VAR_TYPE_PROCESS);
	}

	/**
	 * 保存任务变量。
	 * 
	 * @param taskId
	 *            任务ID
	 * @param jo
	 *            变量Json信息
	 */
	public void setTaskVariables(String taskId, JSONObject jo) {
		this.setVariables(taskId, ProcessBO.VAR_TYPE_TASK, jo);
	}

	/**
	 * 获取任务变量。
	 * 
	 * @param taskInstId
	 *            任务ID
	 * @return 变量Json信息
	 */
	public JSONObject getTaskVariables(String taskInstId) {
		return this.getVariables(taskInstId, ProcessBO.VAR_TYPE_TASK);
	}

	/**
	 * 获取变量。
	 * 
	 * @param id
	 *            流程或任务ID
	 * @param type
	 *            类型
	 * @return 变量Json
	 */
	private JSONObject getVariables(String id, String type) {
		JSONObject o = new JSONObject();
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put(type, id);
		@SuppressWarnings("unchecked")
		Map<String, Object> varRow = (Map<String, Object>) IbatisResDAO
				.getSqlMapClientTemplate().queryForObject(
						sqlMap + ".getVariables", pm);
		if (varRow != null) {
			String varValue = IbatisDAOHelper.getStringValue(varRow,
					"VAR_VALUE");
			// Stored text holding the escapes backslash-r backslash-n gets each backslash doubled
			// before parsing. The parsed value therefore keeps those escapes as literal characters
			// instead of turning them into a line break.
			varValue = StringUtils.replace(varValue, "\\r\\n", "\\\\r\\\\n");
			if (StringUtils.isNotBlank(varValue)) {
				try {
					// A parse failure is only logged, and the empty object created at the start is
					// returned.
					o = JSONObject.parseObject(varValue);
				} catch (Exception e) {
					e.printStackTrace();
					logger.warn("流程实例变量从数据库转化失败，变量值为：" + varValue);
				}
			}
		}
		return o;
	}

	/**
	 * 记录审计日志。
	 * 
	 * @param ac
	 *            当前操作上下文
	 * @param log
	 *            日志信息
	 */
	public void log(ServiceActionContext ac, Log log) {
		// Fills id, time and user on the passed Log before inserting it. Callers such as claimTask
		// set only the action and the related ids.
		log.setCuid(CUIDHexGenerator.getInstance().generate("T_ACT_LOG"));
		log.setCreateTime(new Date());
		log.setUserId(ac.getUserId());
		IbatisResDAO.getSqlMapClientTemplate().insert(sqlMap + ".log", log);
	}

	/**
	 * 通过任务流程ID，查询对应生成的审计日志信息。
	 * 
	 * @param taskId
	 *            任务ID
	 * @return 审计日志信息。
	 */
	public List<Log> findLogByTaskId(String taskId) {
		// Both log finders use the findLog statement, and the single key present selects the
		// filter.
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("relatedTaskCuid", taskId);
		@SuppressWarnings("unchecked")
		List<Log> list = IbatisResDAO.getSqlMapClientTemplate()
				.queryForList(sqlMap + ".findLog", pm);
		return list;
	}

	/**
	 * 通过流程实例ID，查询对应生成的审计日志信息。
	 * 
	 * @param sheetId
	 *            流程实例ID
	 * @return 审计日志信息
	 */
	public List<Log> findLogBySheetId(String sheetId) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("relatedSheetCuid", sheetId);
		@SuppressWarnings("unchecked")
		List<Log> list = IbatisResDAO.getSqlMapClientTemplate()
				.queryForList(sqlMap + ".findLog", pm);
		return list;
	}

	/**
	 * 根据任务ID，获取任务实例对象。
	 * 
	 * @param taskId
	 *            任务ID
	 * @return 任务实例信息
	 */
	public TaskInst getTaskInstByTaskId(String taskId) {
		// Returns null when the task row is missing. Otherwise it returns the task plus its parent
		// tasks, found by running findTaskInfo again with childTaskId.
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("taskId", taskId);
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) IbatisResDAO
				.getSqlMapClientTemplate().queryForObject(
						sqlMap + ".findTaskInfo", pm);
		TaskInst taskInst = null;
		if (map != null) {
			taskInst = this.praseTaskInfo(map);

			// 获取父任务列表
			pm.clear();
			pm.put("childTaskId", taskId);
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> parentList = (List<Map<String, Object>>) IbatisResDAO
					.getSqlMapClientTemplate().queryForList(
							sqlMap + ".findTaskInfo", pm);

			List<TaskInst> parentTaskList = new ArrayList<TaskInst>();
			for (Map<String, Object> pmap : parentList) {
				// Parents are parsed by the same row mapper, so each one carries its own config
				// and sheet objects, and none gets a parent list.
				TaskInst parentTask = praseTaskInfo(pmap);
				parentTaskList.add(parentTask);
			}
			taskInst.setParentTaskList(parentTaskList);
		}
		return taskInst;
	}

	/**
	 * 根据executor的cuid获取executor实例对象
	 * 
	 * @param executorCuid
	 *            executor的cuid
	 * @return executor列表
	 */
	public List<Executor> getExecutorByExecutorCuid(String executorCuid) {
		List<Executor> executorList = (List<Executor>) IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".getExecutorByCuid", executorCuid);
		return executorList;
	}

	/**
	 * 根据sheetCode获取executorRel实例对象集合
	 * 
	 * @param sheetCode
	 * @return executorRel列表
	 */
	public List<ExecutorRel> getExecutorRelBySheetCode(String sheetCode) {
		List<ExecutorRel> executorRelList = (List<ExecutorRel>) IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".getExecutoRelsBySheet", sheetCode);
		return executorRelList;
	}

	/**
	 * 根据流程实例ID，获取流程实例对象。
	 * 
	 * @param sheetId
	 *            流程实例ID
	 * @return 流程实例信息
	 */
	public SheetInst getSheetInstBySheetId(String sheetId) {
		// Reads the sheet through getSheetInstOrHisByCuid and attaches only the sheet config row.
		// Task configs and the graph are not loaded, unlike getSheetCfgByCode.
		SheetInst sheet = (SheetInst) IbatisResDAO.getSqlMapClientTemplate()
				.queryForObject(sqlMap + ".getSheetInstOrHisByCuid", sheetId);
		if (sheet == null) {
			return null;
		}
		SheetCfg sheetCfg = new SheetCfg();
		sheetCfg.setCuid(sheet.getRelatedSheetCfgCuid());
		sheetCfg = (SheetCfg) IbatisResDAO.getSqlMapClientTemplate()
				.queryForObject(sqlMap + ".findProcessCfg", sheetCfg);
		sheet.setSheetCfg(sheetCfg);
		return sheet;
	}

	/**
	 * 根据订单号获取与此关联的流程
	 * 
	 * @param orderId
	 * @return
	 */
	public List<SheetInst> getSheetInstByOrderCuid(String orderId) {
		List<SheetInst> sheets = (List<SheetInst>) IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".getSheetInstByOrderCuid", orderId);
		// Runs one config query per sheet returned.
		for (SheetInst sheet : sheets) {
			SheetCfg sheetCfg = new SheetCfg();
			sheetCfg.setCuid(sheet.getRelatedSheetCfgCuid());
			sheetCfg = (SheetCfg) IbatisResDAO.getSqlMapClientTemplate()
					.queryForObject(sqlMap + ".findProcessCfg", sheetCfg);
			sheet.setSheetCfg(sheetCfg);
		}
		return sheets;
	}

	/**
	 * 根据任务ID列表，查询出对应的任务信息列表。
	 * 
	 * @param taskIdList
	 *            任务ID列表
	 * @return 任务信息列表
	 */
	public List<TaskInst> findTaskInstByTaskIdList(List<String> taskIdList) {
		List<TaskInst> taskList = new ArrayList<TaskInst>();
		Map<String, Object> pm = new HashMap<String, Object>();
		// findTaskInfo is shared by several finders; only the parameter key differs (taskIdList,
		// sheetId, parentTaskId, or serviceIdList with states).
		pm.put("taskIdList", taskIdList);
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> list = (List<Map<String, Object>>) IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findTaskInfo", pm);
		for (Map<String, Object> map : list) {
			taskList.add(this.praseTaskInfo(map));
		}
		return taskList;
	}

	/**
	 * 根据流程实例ID，获取流程下的待办任务实例。
	 * 
	 * @param sheetId
	 *            流程实例ID
	 * @return 待办任务实例
	 */
	public List<TaskInst> findTaskInstBySheetId(String sheetId) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("sheetId", sheetId);
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> list = (List<Map<String, Object>>) IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findTaskInfo", pm);
		List<TaskInst> taskInstList = new ArrayList<TaskInst>();
		if (list.size() > 0) {
			for (Map<String, Object> map : list) {
				taskInstList.add(this.praseTaskInfo(map));
			}
		}
		return taskInstList;
	}
	
	/**
	 * 根据流程实例ID，获取流程下的历史任务实例。
	 * 
	 * @param sheetId 流程实例ID
	 * @return 历史任务实例
	 */
	public List<TaskInst> findTaskHInstBySheetId(String sheetId) {
		// The history counterparts use findTaskHInfo and are mapped by the same praseTaskInfo.
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("sheetId", sheetId);
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> list = (List<Map<String, Object>>) IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findTaskHInfo", pm);
		List<TaskInst> taskInstList = new ArrayList<TaskInst>();
		if (list.size() > 0) {
			for (Map<String, Object> map : list) {
				taskInstList.add(this.praseTaskInfo(map));
			}
		}
		return taskInstList;
	}
	
	/**
	 * 根据任务ID，获取历史任务实例。
	 * 
	 * @param taskId 任务ID
	 * @return 历史任务实例
	 */
	public List<TaskInst> findTaskHInstByTaskId(String taskId) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("taskId", taskId);
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> list = (List<Map<String, Object>>) IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findTaskHInfo", pm);
		List<TaskInst> taskInstList = new ArrayList<TaskInst>();
		if (list.size() > 0) {
			for (Map<String, Object> map : list) {
				taskInstList.add(this.praseTaskInfo(map));
			}
		}
		return taskInstList;
	}

	/**
	 * 根据父任务ID，获取对应的子任务列表信息。
	 * 
	 * @param parentTaskId
	 *            父任务ID
	 * @return 子任务列表信息
	 */
	public List<TaskInst> findTaskInstByParentTaskId(String parentTaskId) {
		List<TaskInst> taskList = new ArrayList<TaskInst>();
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("parentTaskId", parentTaskId);
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> list = (List<Map<String, Object>>) IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findTaskInfo", pm);
		for (Map<String, Object> map : list) {
			taskList.add(this.praseTaskInfo(map));
		}
		return taskList;
	}

	/**
	 * 根据电路ID列表，查询出流程中对应的待办任务列表。
	 * 
	 * @param serviceIdList
	 *            电路ID列表
	 * @return 待办任务信息列表
	 */
	public List<TaskInst> findRunTaskInstByService(List<String> serviceIdList) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("serviceIdList", serviceIdList);
		// Both RUN and LOCK tasks are requested here.
		List<String> stateList = new ArrayList<String>();
		stateList.add(TASK_RUN);
		stateList.add(TASK_LOCK);
		pm.put("states", stateList);
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> list = (List<Map<String, Object>>) IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findTaskInfo", pm);
		List<TaskInst> taskInstList = new ArrayList<TaskInst>();
		if (list.size() > 0) {
			for (Map<String, Object> map : list) {
				taskInstList.add(this.praseTaskInfo(map));
			}
		}
		return taskInstList;
	}

	/**
	 * 根据流程实例ID，获取流程下对应的待办任务。
	 * 
	 * @param sheetId
	 *            流程实例ID
	 * @return 待办任务
	 */
	@Deprecated
	public List<TaskInst> findRunTaskServiceBySheetId(String sheetId) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("sheetId", sheetId);
		return this.findRunTaskByParam(pm);
	}

	/**
	 * 根据电路ID列表，获取流程下对应的待办任务。
	 * 
	 * @param serviceIdList
	 *            电路ID列表
	 * @return 待办任务
	 */
	public List<TaskInst> findRunTaskServiceByService(List<String> serviceIdList) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("serviceIdList", serviceIdList);
		return this.findRunTaskByParam(pm);
	}

	public List<TaskInst> findRunTaskServiceByService(List<String> serviceIdList, String sheetId) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("serviceIdList", serviceIdList);
		// A blank sheet id is left out of the parameter map rather than passed as an empty value.
		if(!StringUtils.isBlank(sheetId)){
			pm.put("sheetId", sheetId);
		}
		
		return this.findRunTaskByParam(pm);
	}
	
	/**
	 * Runs the updateTaskInstNum statement with the given ids, exactly as updateTaskInstNum does.
	 */
	public void updateTaskServiceNum(List<String> taskIdList) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("cuidList", taskIdList);
		IbatisResDAO.getSqlMapClientTemplate().update(
				sqlMap + ".updateTaskInstNum", pm);
	}
	
	public List<TaskInst> findCurRunTaskServiceByService(List<String> serviceIdList, String taskCode) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("serviceIdList", serviceIdList);
		pm.put("taskCode", taskCode);
		return this.findRunTaskByParam(pm);
	}
	
	/**
	 * Adds the RUN and LOCK states to the caller's map, then folds the result rows, one per
	 * task-service pair, into one TaskInst per task CUID, each collecting its TaskService entries.
	 * The returned order follows HashMap iteration, not the query order.
	 */
	private List<TaskInst> findRunTaskByParam(Map<String, Object> pm) {
		List<String> stateList = new ArrayList<String>();
		stateList.add(TASK_RUN);
		stateList.add(TASK_LOCK);
		pm.put("states", stateList);
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> list = (List<Map<String, Object>>) IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findRunTaskService", pm);

		Map<String, TaskInst> taskInstMap = new HashMap<String, TaskInst>();
		if (list.size() > 0) {
			for (Map<String, Object> map : list) {
				String taskCuid = IbatisDAOHelper.getStringValue(map,
						"CUID");
				// The first row of a task builds it through praseTaskInfo, and later rows only add
				// services. For example, rows (T1,S1), (T1,S2), (T2,S3) give T1 with two services
				// and T2 with one.
				TaskInst task = taskInstMap.get(taskCuid);
				if (task == null) {
					task = praseTaskInfo(map);
					taskInstMap.put(taskCuid, task);
				}

				TaskService ts = new TaskService();
				ts.setRelatedTaskCuid(taskCuid);
				ts.setTaskServiceCuid(IbatisDAOHelper.getStringValue(map,
						"RS_CUID"));

				ts.setRelatedSheetCuid(task.getRelatedSheetCuid());
				ts.setRelatedOrderCuid(task.getRelatedOrderCuid());
				ts.setServiceBmClassId(IbatisDAOHelper.getStringValue(map,
						"RELATED_ORDER_DETAIL_CUID"));
				ts.setRelatedServiceCuid(IbatisDAOHelper.getStringValue(map,
						"RELATED_SERVICE_CUID"));
				ts.setSortNo(IbatisDAOHelper.getIntValue(map,
						"RS_SORT_NO"));
				ts.setState(IbatisDAOHelper.getStringValue(map,
						"RS_STATE"));
				ts.setRemark(IbatisDAOHelper.getStringValue(map,
						"RS_REMARK"));
				task.addService(ts);
			}
		}
		List<TaskInst> taskInstList = new ArrayList<TaskInst>();
		taskInstList.addAll(taskInstMap.values());
		return taskInstList;
	}

	public List<TaskInst> findNoServiceRunTaskInstByCuids(
			List<String> inCuidList, String serviceTableName) {
		// Passes the withOutService marker and the table name through to findRunTaskList.
		// rejectTaskByService calls this after deleting service rows, to pick which of its
		// candidate tasks to end.
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("inCuidList", inCuidList);
		pm.put("withOutService", "-");
		pm.put("serviceTableName", serviceTableName);
		return IbatisResDAO.getSqlMapClientTemplate().queryForList(
				sqlMap + ".findRunTaskList", pm);
	}

	/**
	 * 查询流程下的任务连接信息（包含任务ID、任务编码和父任务ID信息）。
	 * 
	 * @param sheetId
	 *            流程实例ID
	 * @return 任务连接信息（包含任务ID、任务编码和父任务ID信息）
	 */
	public List<Map<String, Object>> findTaskRelListBySheetId(String sheetId) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("relatedSheetCuid", sheetId);
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> list = (List<Map<String, Object>>) IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findTaskRelList", pm);
		return list;
	}

	/**
	 * 获取指定任务的子任务列表信息。
	 * 
	 * @param taskId
	 *            任务ID
	 * @return 子任务列表信息
	 */
	public List<Map<String, Object>> findSubTaskList(String taskId) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("parentTaskCuid", taskId);
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> list = (List<Map<String, Object>>) IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findTaskRelFullList", pm);

		return list;
	}

	/**
	 * 获取指定任务的父任务列表信息。
	 * 
	 * @param taskId
	 *            任务ID
	 * @return 父任务列表信息
	 */
	public List<Map<String, Object>> findParentTaskList(String taskId) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("taskCuid", taskId);
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> list = (List<Map<String, Object>>) IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findTaskRelFullList", pm);
		return list;
	}

	/**
	 * 获取当前任务下的所有待办任务列表。
	 * 
	 * @param taskRelList
	 *            任务关系列表
	 * @param curTaskId
	 *            当前任务ID
	 * @param taskList
	 *            待办任务列表
	 * @return 所有待办任务列表
	 */
	public List<String> findRunTaskListUnderCurTask(
			List<Map<String, Object>> taskRelList, String curTaskId,
			List<String> taskList) {
		// Collects all descendants of curTaskId depth-first from an in-memory relation list,
		// appending to the same list and returning it. Rows (B←A), (C←B), (D←A) with curTaskId A
		// give [B, C, D]. The rows must not form a cycle, or the recursion never ends.
		if (taskList == null) {
			taskList = new ArrayList<String>();
		}
		for (Map<String, Object> taskRel : taskRelList) {
			String taskCuid = IbatisDAOHelper.getStringValue(taskRel,
					"TASK_CUID");
			String parentTaskCuid = IbatisDAOHelper.getStringValue(taskRel,
					"PARENT_TASK_CUID");
			if (parentTaskCuid.equals(curTaskId)) {
				taskList.add(taskCuid);
				taskList = this.findRunTaskListUnderCurTask(taskRelList,
						taskCuid, taskList);
			}
		}
		return taskList;
	}

	/**
	 * 私有方法，启动流程。
	 * 
	 * @param ac
	 *            当前操作上下文（用户信息）
	 * @param sheetCfg
	 *            流程定义
	 * @param relationData
	 *            任务分支参数
	 * @return 流程实例信息
	 */
	@SuppressWarnings("unchecked")
	private SheetInst startProcess(ServiceActionContext ac, SheetCfg sheetCfg,
			RelationData relationData) {
		if (sheetCfg == null) {
			throw new RuntimeException("流程配置不允许为空！");
		}
		// A null context becomes an empty one, so creator, district and org are then taken from an
		// empty context.
		if (ac == null) {
			ac = new ServiceActionContext(null);
		}
		Date nowTime = new Date();
		// Start task configs are found by sheet code. Finding none means the code has no start
		// task, and nothing has been written yet.
		List<Map<String, Object>> taskCfglist = IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findStartTaskCfgBySheetCode",
						sheetCfg.getSheetCode());
		if (taskCfglist.size() == 0) {
			throw new RuntimeException("根据工单编码【" + sheetCfg.getSheetCode()
					+ "】未找到启动任务，请检查工单编码是否正确！");
		}
		logger.info("启动流程-2：获取下级任务配置" + taskCfglist.size() + "个");
		SheetInst sheetInst = new SheetInst();
		sheetInst.setCuid(CUIDHexGenerator.getInstance().generate(
				"T_ACT_SHEET"));
		// A new sheet is its own root; the public startProcess overwrites this for sub-sheets.
		sheetInst.setRelatedRootSheetCuid(sheetInst.getCuid());
		sheetInst.setCreator(ac.getUserId());
		sheetInst.setRelatedDistrictCuid(ac.getRelatedDistrictCuid());
		sheetInst.setRelatedOrgCuid(ac.getRelatedDepartmentCuid());
		sheetInst.setCreateTime(nowTime);
		sheetInst.setLastModifyTime(nowTime);
		sheetInst.setState(SHEET_RUN);
		sheetInst.setSheetCfg(sheetCfg);
		IbatisResDAO.getSqlMapClientTemplate().insert(
				sqlMap + ".insertSheetInst", sheetInst);
		logger.info("启动流程-3：创建工单实例成功");
		try {
			// The whole varMap is stored as sheet variables. Any conversion or write error aborts
			// with a fixed message, after the sheet row has already been inserted.
			JSONObject jo = (JSONObject) JSONObject.toJSON(relationData
					.getVarMap());
			setVariables(sheetInst.getCuid(), VAR_TYPE_PROCESS, jo);
			logger.info("启动流程-4：保存工单变量成功");
		} catch (Exception e) {
			throw new RuntimeException("系统异常，保存工单变量（varMap）失败！");
		}
		List<TaskInst> taskInstList = new ArrayList<TaskInst>();
		sheetInst.setTaskInstList(taskInstList);
		// Each start config row takes the SeqLinks filed under its EXPRESS, and a row with no
		// entry in the group creates nothing. One task is created and linked per SeqLink, so a
		// group {"A": [s1, s2]} against one start row with EXPRESS A gives two tasks.
		for (Map<String, Object> effectTaskCfg : taskCfglist) {
			Map<String, List<SeqLink>> seqGroup = relationData.getSeqGroup();
			String express = IbatisDAOHelper.getStringValue(effectTaskCfg,
					"EXPRESS");
			List<SeqLink> seqLinkList = seqGroup.get(express);

			if (StringUtils.isBlank(express)) {
				throw new RuntimeException("系统异常，流转序列表达式（EXPRESS）不允许为空！");
			}
			if (seqLinkList != null) {
				logger.info("启动流程-5：流转序列：" + express + "创建任务实例"
						+ seqLinkList.size() + "个");
				for (SeqLink sl : seqLinkList) {
					TaskInst taskInst = new TaskInst();
					taskInst.setCuid(CUIDHexGenerator.getInstance().generate(
							"T_ACT_TASK"));
					taskInst.setLabelCn(IbatisDAOHelper.getStringValue(
							effectTaskCfg, "LABEL_CN"));
					taskInst.setRelatedTaskCfgCuid(IbatisDAOHelper
							.getStringValue(effectTaskCfg, "CUID"));
					taskInst.setRelatedSheetCuid(sheetInst.getCuid());
					taskInst.setCreateTime(nowTime);
					taskInst.setLastModifyTime(nowTime);
					taskInst.setCreator(ac.getUserId());
					taskInst.setSeqCode(IbatisDAOHelper.getStringValue(
							effectTaskCfg, "REL_SEQ_CODE"));
					taskInst.setState(TASK_RUN);
					taskInstList.add(taskInst);
					IbatisResDAO.getSqlMapClientTemplate().insert(
							sqlMap + ".insertTaskInst", taskInst);
					// 增加任务指派关联表信息
					List<Record> taskLinkList = this.addTaskLink(
							taskInst.getCuid(), sl);
					// addTaskLink has just stored the task id on the SeqLink, and the public
					// startProcess reads it there to auto-claim.
					taskInst.setSeqLink(sl);
					logger.info("启动流程-6：任务实例绑定指派对象" + taskLinkList.size() + "个");
				}
			}
		}
		// The created count is checked against relationData.getSeqLinkNum(); a mismatch aborts
		// after rows were already written.
		if (taskInstList.size() != relationData.getSeqLinkNum()) {
			throw new RuntimeException("系统异常，生成的任务数量（" + taskInstList.size()
					+ "）与定义的任务数量（" + relationData.getSeqLinkNum() + "）不等！");
		}
		return sheetInst;
	}

	/**
	 * 私有方法，完成流程节点任务处理，同时创建下一任务。
	 * 
	 * @param ac
	 *            当前操作上下文（用户信息）
	 * @param taskId
	 *            任务ID
	 * @param relationData
	 *            任务分支参数
	 * @return 新任务列表
	 */
	@SuppressWarnings("unchecked")
	private List<TaskInst> completeTask(ServiceActionContext ac, String taskId,
			RelationData relationData) {
		if (StringUtils.isBlank(taskId) || relationData == null) {
			throw new RuntimeException("系统异常，缺少参数！");
		}
		if (ac == null) {
			ac = new ServiceActionContext(null);
		}
		List<TaskInst> newTaskInstList = new ArrayList<TaskInst>();
		Date nowTime = new Date();

		TaskInst taskInst = getTaskInstByTaskId(taskId);
		if (taskInst == null) {
			throw new RuntimeException("当前任务ID【" + taskId + "】在任务表中不存在，请检查数据!");
		}
		// The state checks here ignore case, while claimTask compares exactly.
		if (TASK_END.equalsIgnoreCase(taskInst.getState())) {
			throw new RuntimeException("当前任务【" + taskId + "】已结束，请勿重复结束！");
		}
		if (TASK_LOCK.equalsIgnoreCase(taskInst.getState())) {
			throw new RuntimeException("当前任务【" + taskId + "】被锁定，请激活后再提交！");
		}
		// The current task is ended and written before the next configs are read, so a missing
		// next config aborts after this update.
		taskInst.setEndTime(nowTime);// 结束时间
		taskInst.setLastModifyTime(nowTime);// 最后修改时间
		taskInst.setOperator(ac.getUserId());// 处理人
		taskInst.setOperatorOrg(ac.getRelatedDepartmentCuid());// 处理部门
		taskInst.setRemark(relationData.getRemark());// 备注
		taskInst.setState(ProcessBO.TASK_END);
		IbatisResDAO.getSqlMapClientTemplate().update(
				sqlMap + ".updateTaskInst", taskInst);// 更新当前任务信息

		logger.info("完成任务-1：修改当前任务信息（结束时间、处理人信息、状态）");
		// Next configs arrive as rows with EXPRESS, END_FLAG, CUID, LABEL_CN and REL_SEQ_CODE
		// columns; a task with no next config is a configuration error.
		List<Map<String, Object>> taskCfglist = IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findNextTaskCfgByTaskId", taskId);// 获取下一流程所有任务节点
		if (taskCfglist.size() == 0) {
			throw new RuntimeException("根据任务ID【" + taskId
					+ "】未找下一环节任务定义，请检查流程定义是否正确！");
		}

		logger.info("完成任务-2：获取下级任务配置" + taskCfglist.size() + "个");
		// The sheet is loaded without its config, and it is written back at the end with a new
		// modify time.
		SheetInst sheetInst = (SheetInst) IbatisResDAO
				.getSqlMapClientTemplate().queryForObject(
						sqlMap + ".getSheetInstByCuid",
						taskInst.getRelatedSheetCuid());
		if (sheetInst == null) {
			throw new RuntimeException("根据sheetId【" + taskInst.getRelatedSheetCuid()
					+ "】未找对应的工单实例！");
		}

		// parentTasks and taskCfgLink are keyed by a generated CHILD_KEY, because one config row
		// is copied once per SeqLink and its CUID would then repeat.
		Map<String, List<Map<String, Object>>> parentTasks = new HashMap<String, List<Map<String, Object>>>();
		List<Map<String, Object>> newTaskCfgList = new ArrayList<Map<String, Object>>();
		Map<String, SeqLink> taskCfgLink = new HashMap<String, SeqLink>();
		// taskNum starts from the supplied SeqLink count and is forced to 0 by an end flag or an
		// unfinished merge. In those cases the count check below expects no new task at all.
		int taskNum = relationData.getSeqLinkNum();
		for (Map<String, Object> effectTaskCfg : taskCfglist) {
			Map<String, List<SeqLink>> seqGroup = relationData.getSeqGroup();
			String express = IbatisDAOHelper.getStringValue(effectTaskCfg,
					"EXPRESS");
			if (StringUtils.isBlank(express)) {
				throw new RuntimeException("系统异常，流转序列表达式（EXPRESS）不允许为空！");
			}
			List<SeqLink> seqLinkList = seqGroup.get(express);

			if (seqLinkList != null) {
				for (SeqLink sl : seqLinkList) {
					Map<String, Object> newEffectTaskCfg = new HashMap<String, Object>();
					newEffectTaskCfg.putAll(effectTaskCfg);

					String endFlag = IbatisDAOHelper.getStringValue(newEffectTaskCfg, "END_FLAG");
					String taskCfgCuid = IbatisDAOHelper.getStringValue(newEffectTaskCfg,
							"CUID");

					// An END_FLAG transition creates no task. The sheet ends only when
					// findRunTaskList, given this task's cuid and sheet id, returns no task;
					// otherwise it stays RUN.
					if ("Y".equalsIgnoreCase(endFlag)) {// 整个工单流程结束
						taskNum = 0;
						Map<String, Object> pm = new HashMap<String, Object>();
						pm.put("cuid", taskInst.getCuid());
						pm.put("relatedSheetCuid", taskInst.getRelatedSheetCuid());
						List<TaskInst> runTaskInstList = IbatisResDAO
								.getSqlMapClientTemplate()
								.queryForList(sqlMap + ".findRunTaskList", pm);// 获取对应状态为RUN的任务列表
						if (!runTaskInstList.isEmpty()) {
							logger.info("当前工单还有【" + runTaskInstList.size()
									+ "】条任务未完成，请等待！");
						} else {
							sheetInst.setEndTime(nowTime);
							sheetInst.setLastModifyTime(nowTime);
							sheetInst.setState(SHEET_END);
							IbatisResDAO.getSqlMapClientTemplate().update(
									sqlMap + ".updateSheetInst", sheetInst);
							logger.debug("工单归档，变更工单【" + sheetInst.getCuid()
									+ "】状态为完成【END】");
						}
					} else {
						// findMultCodeSeq lists the seq codes tied to this config for the merge
						// check; an empty list means no merge check.
						List<String> multCodeList = IbatisResDAO
								.getSqlMapClientTemplate().queryForList(
										sqlMap + ".findMultCodeSeq",
										taskCfgCuid);
						boolean hasUnComplateTask = false;
						String childKey = CUIDHexGenerator.getInstance().generate("TASK_KEY");
						newEffectTaskCfg.put("CHILD_KEY", childKey);
						List<Map<String, Object>> parentList = new ArrayList<Map<String, Object>>();

						// The current task is always a parent of the new task, recorded under its
						// config's task code.
						Map<String, Object> defaultParent = new HashMap<String, Object>();
						defaultParent.put("CUID", taskInst.getCuid());
						defaultParent.put("CODE", taskInst.getTaskCfg().getTaskCode());
						parentList.add(defaultParent);

						if (!multCodeList.isEmpty()) {// 需要加入同步工单流转验证
							Map<String, Object> param = new HashMap<String, Object>();
							param.put("seqCodeList", multCodeList);
							param.put("sheetId", sheetInst.getCuid());
							param.put("taskId", taskInst.getCuid());
							List<Map<String, Object>> unConvgerList = IbatisResDAO
									.getSqlMapClientTemplate()
									.queryForList(
											sqlMap
													+ ".findUnConvergeTaskList",
											param);
							// If any converging task is still RUN, no task is created for this
							// SeqLink and taskNum drops to 0. Otherwise each converging row
							// becomes an extra parent, so a merge task gets one relation row per
							// incoming branch. Those rows must carry CUID and CODE keys.
							for (Map<String, Object> convgerMap : unConvgerList) {
								String state = IbatisDAOHelper.getStringValue(
										convgerMap, "STATE");
								if (TASK_RUN
										.equalsIgnoreCase(state)) {
									hasUnComplateTask = true;
								}
							}
							if (!hasUnComplateTask) {// 汇聚节点都完成了，则绑定汇聚节点为当前节点的交点
								parentList.addAll(unConvgerList);
							} else {// 汇聚节点未全部完成，当前节点不创建
								taskNum = 0;
							}
						}
						if (!hasUnComplateTask) {
							parentTasks.put(childKey, parentList);
							taskCfgLink.put(childKey, sl);
							newTaskCfgList.add(newEffectTaskCfg);
						}
					}
				}
			}
		}

		// Second pass: one task is created for each config copy collected above.
		for (Map<String, Object> effectTaskCfg : newTaskCfgList) {
			TaskInst newTaskInst = new TaskInst();
			newTaskInst.setCuid(CUIDHexGenerator.getInstance().generate(
					"T_ACT_TASK"));
			newTaskInst.setLabelCn(IbatisDAOHelper.getStringValue(effectTaskCfg,
					"LABEL_CN"));
			newTaskInst.setParentTaskCuid(taskId);
			newTaskInst.setRelatedSheetCuid(sheetInst.getCuid());
			newTaskInst.setRelatedOrderCuid(taskInst.getRelatedOrderCuid());
			newTaskInst.setRelatedTaskCfgCuid(IbatisDAOHelper.getStringValue(effectTaskCfg,
					"CUID"));
			newTaskInst.setCreateTime(nowTime);
			newTaskInst.setLastModifyTime(nowTime);
			newTaskInst.setCreator(ac.getUserId());
			newTaskInst.setSeqCode(IbatisDAOHelper.getStringValue(effectTaskCfg,
					"REL_SEQ_CODE"));
			newTaskInst.setState(TASK_RUN);

			String childKey = IbatisDAOHelper.getStringValue(effectTaskCfg,
					"CHILD_KEY");
			SeqLink sl = taskCfgLink.get(childKey);
			// A SeqLink alias replaces the configured label. The SeqLink's due time wins;
			// otherwise the task is due now plus one day, so completing at 09:30 gives a task due
			// at 09:30 the next day.
			if (StringUtils.isNotBlank(sl.getTaskAlias())) {
				newTaskInst.setLabelCn(sl.getTaskAlias());
			}

			Date dueTime = sl.getDueTime();
			if (dueTime == null) {
				dueTime = DateUtils.addDays(new Date(), 1);
			}
			newTaskInst.setDueTime(dueTime);

			List<String> userList = sl.getUserList();
			List<String> orgList = sl.getOrgList();
			List<String> roleList = sl.getRoleList();
			// A single user with no org and no role is set directly as the assignee, so the task
			// starts already claimed.
			if (orgList.isEmpty() && roleList.isEmpty() && userList.size() == 1) {
				newTaskInst.setAssignee(userList.get(0));
			}

			IbatisResDAO.getSqlMapClientTemplate().insert(
					sqlMap + ".insertTaskInst", newTaskInst);// 创建当前任务实例

			// 增加任务指派关联表信息
			List<SeqLink> sqList = getSeqLinkList(relationData);
			// When varMap carries accepter pairs, every new task gets the same user-role rows from
			// them, and the SeqLink's own lists are not written. Otherwise the SeqLink's users,
			// orgs and roles are linked.
			if (CollectionUtils.isNotEmpty(sqList) && sqList.size()>0) {
				this.addUserAndRoleLink(newTaskInst.getCuid(), sqList);
			} else {
				this.addTaskLink(newTaskInst.getCuid(), sl);
			}

			// 保存变量值
			try {
				// Each new task gets the full varMap as its variables; any error is rethrown with
				// its message only.
				JSONObject jo = (JSONObject) JSONObject.toJSON(relationData
						.getVarMap());
				setVariables(newTaskInst.getCuid(), VAR_TYPE_TASK, jo);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			}

			// One T_ACT_TASK_REL row is written per parent. TASK_CODE is filled by a subquery on
			// the new task's row, which is why the task was inserted before this batch.
			List<Record> parentRecords = new ArrayList<Record>();
			List<Map<String, Object>> parentList = parentTasks.get(childKey);
			for (Map<String, Object> parentMap : parentList) {
				String pTaskId = IbatisDAOHelper.getStringValue(parentMap,
						"CUID");
				String pCode = IbatisDAOHelper.getStringValue(parentMap, "CODE");
				Record record = new Record("T_ACT_TASK_REL");
				record.addColValue("CUID", CUIDHexGenerator.getInstance()
						.generate("T_ACT_TASK_REL"));
				record.addColValue("TASK_CUID", newTaskInst.getCuid());
				record.addColSqlValue(
						"TASK_CODE",
						"SELECT c.TASK_CODE FROM T_ACT_TASK T,T_CFG_TASK c WHERE t.RELATED_TASK_CFG_CUID = c.cuid AND t.cuid = '"
								+ newTaskInst.getCuid() + "' ");
				record.addColValue("RELATED_SHEET_CUID", newTaskInst
						.getRelatedSheetCuid());
				record.addColValue("PARENT_TASK_CUID", pTaskId);
				record.addColValue("PARENT_TASK_CODE", pCode);
				parentRecords.add(record);
			}
			IbatisResDAO.insertDynamicTableBatch(parentRecords);
			// Reloaded to get the joined config and sheet fields. The SeqLink is not stored, so it
			// is attached again after the reload.
			newTaskInst = this.getTaskInstByTaskId(newTaskInst.getCuid());
			newTaskInst.setSeqLink(sl);
			newTaskInstList.add(newTaskInst);
		}
		// For example, when getSeqLinkNum() is 2 and two SeqLinks sit under the taken EXPRESS with
		// no merge, two tasks pass the check. An end-flag row sets taskNum to 0, so any task
		// created from another row in the same call fails this check.
		if (newTaskInstList.size() != taskNum) {
			throw new RuntimeException("系统异常，生成的任务数量（" + newTaskInstList.size()
					+ "）与定义的任务数量（" + taskNum + "）不等！");
		}
		// For a sub-sheet, the root sheet's modify time is also touched, through a sparse
		// SheetInst holding only the id and the time.
		if (!sheetInst.getCuid().equals(sheetInst.getRelatedRootSheetCuid())) {// 更新根流程的活跃时间
			SheetInst rsheet = new SheetInst();
			rsheet.setCuid(sheetInst.getRelatedRootSheetCuid());
			rsheet.setLastModifyTime(nowTime);
			IbatisResDAO.getSqlMapClientTemplate().update(
					sqlMap + ".updateSheetInst", rsheet);
		}		
		sheetInst.setLastModifyTime(nowTime);
		IbatisResDAO.getSqlMapClientTemplate().update(sqlMap + ".updateSheetInst",
				sheetInst);// 更新当前流程信息
		return newTaskInstList;
	}

	/**
	 * 驳回电路对任务的影响.
	 * 
	 * @param newTaskList
	 * @param task
	 */
	public void rejectTaskByService(ServiceActionContext ac,
			List<TaskInst> newTaskList, TaskInst task, String serviceTableName) {
		// The task's services must already be loaded, because getServiceList() is read directly
		// and an empty list is refused.
		List<TaskService> taskService = task.getServiceList();
		if (taskService.isEmpty()) {
			throw new RuntimeException("当前任务下无资源服务，无法调用此API");
		}
		
		// 1.查询电路关联任务
		List<String> serviceIdList = task.getServiceIdList();
		// Running tasks for these services are collected before their service rows are removed,
		// and their ids bound the later search for tasks left without services.
		List<TaskInst> runTaskList = this
				.findRunTaskInstByService(serviceIdList);
		List<String> inTaskidList = new ArrayList<String>();
		for (TaskInst t : runTaskList) {
			inTaskidList.add(t.getCuid());
		}

		// 2.删除电路对任务的控制
		this.deleteTask2ServiceByService(serviceIdList, new ArrayList<String>());

		// 3.删除没有电路关联的待办
		List<TaskInst> unServiceRunTaskList = this
				.findNoServiceRunTaskInstByCuids(inTaskidList, serviceTableName);
		// Tasks left without any service are ended through deleteTaskInst, which also cancels
		// their running sub-sheets.
		for (TaskInst t : unServiceRunTaskList) {
			this.deleteTaskInst(ac, t);
		}

		// 4.新增id对应的电路
		for (TaskInst newTask : newTaskList) {
			// Each new task receives its own copies of every service row of the given task, and
			// createTask2Service gives the copies new ids.
			List<TaskService> newTaskService = new ArrayList<TaskService>();
			for (TaskService ts : taskService) {
				TaskService newTs = ts.copy();
				newTs.setRelatedTaskCuid(newTask.getCuid());
				newTaskService.add(newTs);
			}
			this.createTask2Service(newTaskService);
		}
	}

	/**
	 * 根据当前流程ID，修改对应的电路记录，并设置备注信息。
	 * 
	 * @param taskId
	 *            当前流程ID
	 * @param serviceList
	 *            电路ID列表
	 * @param state
	 *            电路状态
	 * @param remark
	 *            备注
	 */
	public void updateTaskServiceState(String taskId,
			List<String> serviceList, String state, String remark) {
		// The updateTaskServiceState variants share one statement. The keys present (taskId,
		// serviceList, task2ServiceList) are the only difference in which rows are targeted.
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("taskId", taskId);
		pm.put("serviceList", serviceList);
		pm.put("state", state);
		pm.put("remark", remark);
		IbatisResDAO.getSqlMapClientTemplate().update(
				sqlMap + ".updateTaskServiceState", pm);
	}

	/**
	 * 根据电路ID列表，修改对应的电路记录，并设置备注信息。
	 * 
	 * @param serviceList
	 *            电路ID列表
	 * @param state
	 *            电路状态
	 * @param remark
	 *            备注
	 */
	public void updateTaskServiceState(List<String> serviceList, String state,
			String remark) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("serviceList", serviceList);
		pm.put("state", state);
		pm.put("remark", remark);
		IbatisResDAO.getSqlMapClientTemplate().update(
				sqlMap + ".updateTaskServiceState", pm);
	}

	public void updateTaskServiceStateByTask2Service(
			List<String> task2ServiceList, String state, String remark) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("task2ServiceList", task2ServiceList);
		pm.put("state", state);
		pm.put("remark", remark);
		IbatisResDAO.getSqlMapClientTemplate().update(
				sqlMap + ".updateTaskServiceState", pm);
	}

	/**
	 * 根据当前流程ID，修改对应的电路记录，并设置备注信息。
	 * 
	 * @param taskId
	 *            流程ID
	 * @param state
	 *            电路状态
	 * @param remark
	 *            备注
	 */
	public void updateTaskServiceStateByTask(String taskId, String state,
			String remark) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("taskId", taskId);
		pm.put("state", state);
		pm.put("remark", remark);
		IbatisResDAO.getSqlMapClientTemplate().update(
				sqlMap + ".updateTaskServiceState", pm);
	}

	/**
	 * 拷贝task2service.
	 * 
	 * @param oldTaskId
	 * @param newTaskId
	 * @param state
	 * @param remark
	 */
	public void copyTask2Service(String oldTaskId, String newTaskId,
			String state, String remark) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("newTaskId", newTaskId);
		pm.put("oldTaskId", oldTaskId);
		pm.put("state", state);
		pm.put("remark", remark);
		IbatisResDAO.getSqlMapClientTemplate().insert(
				sqlMap + ".copyTask2Service", pm);
	}

	public void copyTask2Service(List<String> taskServiceList, String newTaskId,
			String state, String remark) {
		// Unlike the other overload, this passes task2ServiceList instead of oldTaskId.
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("newTaskId", newTaskId);
		pm.put("state", state);
		pm.put("remark", remark);
		pm.put("task2ServiceList", taskServiceList);
		IbatisResDAO.getSqlMapClientTemplate().insert(
				sqlMap + ".copyTask2Service", pm);
	}

	public void copyTask2ServiceByParentService(String newTaskId, String state,
			String remark) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("newTaskId", newTaskId);
		pm.put("state", state);
		pm.put("remark", remark);
		IbatisResDAO.getSqlMapClientTemplate().insert(
				sqlMap + ".copyTask2ServiceByParentService", pm);

	}

	/**
	 * 创建电路对任务的影响.
	 * 
	 * @param taskServiceList
	 * @return 新建的任务电路关联ID列表
	 */
	public List<String> createTask2Service(List<TaskService> taskServiceList) {
		// Assigns a new id to each TaskService in place and returns the ids in input order. All
		// other columns are copied from the object as they are, and an empty list leads to an
		// empty batch insert.
		List<String> taskServiceCuidList = new ArrayList<String>();
		List<Record> records = new ArrayList<Record>();
		for (TaskService ts : taskServiceList) {
			String cuid = CUIDHexGenerator.getInstance().generate(
					"T_TASK_TO_SERVICE");
			taskServiceCuidList.add(cuid);
			ts.setTaskServiceCuid(cuid);
			Record r = new Record("T_TASK_TO_SERVICE");
			r.addColValue("CUID", cuid);
			r.addColValue("RELATED_ORDER_CUID", ts
					.getRelatedOrderCuid());
			r.addColValue("RELATED_SHEET_CUID", ts
					.getRelatedSheetCuid());
			r.addColValue("RELATED_TASK_CUID", ts
					.getRelatedTaskCuid());
			r.addColValue("RELATED_SERVICE_CUID", ts
					.getRelatedServiceCuid());
			r.addColValue("RELATED_SERVICE_TYPE", ts
					.getServiceBmClassId());
			r.addColValue("LABEL_CN", ts.getLabelCn());
			r.addColValue("DUE_TIME", ts.getDueTime());
			r.addColValue("STATE", ts.getState());
			r.addColValue("SORT_NO", ts.getSortNo());
			r.addColValue("REMARK", ts.getRemark());
			records.add(r);
		}
		IbatisResDAO.insertDynamicTableBatch(records);
		return taskServiceCuidList;
	}

	/**
	 * 删除电路对任务的影响.
	 * 
	 * @param serviceList
	 * @param outTaskList
	 */
	public void deleteTask2ServiceByService(List<String> serviceList,
			List<String> outTaskList) {
		// Link rows are deleted before the service rows they belong to; every delete variant keeps
		// this order.
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("serviceList", serviceList);
		pm.put("outTaskList", outTaskList);
		IbatisResDAO.getSqlMapClientTemplate().delete(
				sqlMap + ".deleteTask2ServiceLink", pm);
		IbatisResDAO.getSqlMapClientTemplate().delete(
				sqlMap + ".deleteTask2Service", pm);
	}

	/**
	 * 删除电路对任务的影响.
	 * 
	 * @param serviceList
	 * @param sheetId
	 */
	public void deleteTask2ServiceByService(List<String> serviceList,
			String sheetId) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("serviceList", serviceList);
		pm.put("sheetId", sheetId);
		IbatisResDAO.getSqlMapClientTemplate().delete(
				sqlMap + ".deleteTask2ServiceLink", pm);
		IbatisResDAO.getSqlMapClientTemplate().delete(
				sqlMap + ".deleteTask2Service", pm);
	}

	public void deleteTask2ServiceByCuid(List<String> cuidList) {
		// splitTask calls this only after the roles of these rows have been copied.
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("cuidList", cuidList);
		IbatisResDAO.getSqlMapClientTemplate().delete(
				sqlMap + ".deleteTask2ServiceLink", pm);
		IbatisResDAO.getSqlMapClientTemplate().delete(
				sqlMap + ".deleteTask2Service", pm);
	}

	/**
	 * 私有方法，删除当前流程和任务信息。
	 * 
	 * @param sheetId
	 *            流程实例ID
	 */
	private void deleteProcess(ServiceActionContext ac, String sheetId) {
		// Only the live sheet is looked up, and a missing sheet aborts before any write.
		if (StringUtils.isBlank(sheetId)) {
			throw new RuntimeException("工单号不能为空！");
		}
		SheetInst sheetInst = (SheetInst) IbatisResDAO
				.getSqlMapClientTemplate().queryForObject(
						sqlMap + ".getSheetInstByCuid", sheetId);
		if (sheetInst == null) {
			throw new RuntimeException("根据sheetId【" + sheetId + "】未找对应的工单实例！");
		}
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("relatedSheetCuid", sheetId);

		// 结束所有处理中的任务
		@SuppressWarnings("unchecked")
		List<TaskInst> runTaskInstList = IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findRunTaskList", pm);

		Date nowTime = new Date();
		// Every task returned is ended, with the caller recorded as operator and org.
		for (TaskInst t : runTaskInstList) {
			t.setLastModifyTime(nowTime);
			t.setEndTime(nowTime);
			t.setOperator(ac.getUserId());
			t.setOperatorName(ac.getUserName());
			t.setOperatorOrg(ac.getRelatedDepartmentCuid());
			t.setOperatorOrgName(ac.getDepartmentName());
			t.setState(TASK_END);
			IbatisResDAO.getSqlMapClientTemplate().update(
					sqlMap + ".updateTaskInst", t);
		}

		sheetInst.setLastModifyTime(nowTime);
		sheetInst.setEndTime(nowTime);
		// The sheet is marked DEL with an end time, and its rows remain until sheetArchive runs.
		sheetInst.setState(SHEET_DEL);
		IbatisResDAO.getSqlMapClientTemplate().update(
				sqlMap + ".updateSheetInst", sheetInst);
	}

	/**
	 * 分支任务
	 * 
	 * @param taskId
	 *            分支任务ID
	 * @return 分支后的任务列表
	 */

	public List<TaskInst> activeTask(ServiceActionContext ac, String taskId,
			RelationData relationData) {
		// Creates next tasks much like the private completeTask, but leaves taskId open. It writes
		// no relation rows or task variables, does no count check and no merge check, and touches
		// only the root sheet's modify time.
		Date nowTime = new Date();
		List<Map<String, Object>> taskCfglist = IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findNextTaskCfgByTaskId", taskId);// 获取下一流程所有任务节点
		if (taskCfglist.size() == 0) {
			throw new RuntimeException("根据任务ID【" + taskId
					+ "】未找下一环节任务定义，请检查流程定义是否正确！");
		}

		// Its joined sheet supplies the root id used below.
		TaskInst taskInst = this.getTaskInstByTaskId(taskId);
		List<TaskInst> newTaskInstList = new ArrayList<TaskInst>();
		for (Map<String, Object> effectTaskCfg : taskCfglist) {
			Map<String, List<SeqLink>> seqGroup = relationData.getSeqGroup();
			String express = IbatisDAOHelper.getStringValue(effectTaskCfg,
					"EXPRESS");
			if (StringUtils.isBlank(express)) {
				throw new RuntimeException("系统异常，流转序列表达式（EXPRESS）不允许为空！");
			}
			List<SeqLink> seqLinkList = seqGroup.get(express);

			if (seqLinkList != null) {
				for (SeqLink sl : seqLinkList) {
					TaskInst newTaskInst = new TaskInst();
					newTaskInst.setCuid(CUIDHexGenerator.getInstance().generate(
							"T_ACT_TASK"));
					newTaskInst.setLabelCn(IbatisDAOHelper.getStringValue(
							effectTaskCfg, "LABEL_CN"));
					newTaskInst.setParentTaskCuid(taskId);
					newTaskInst.setRelatedTaskCfgCuid(IbatisDAOHelper
							.getStringValue(effectTaskCfg, "CUID"));
					newTaskInst
							.setRelatedSheetCuid(taskInst.getRelatedSheetCuid());
					newTaskInst.setCreateTime(nowTime);
					newTaskInst.setLastModifyTime(nowTime);
					newTaskInst.setCreator(ac.getUserId());
					newTaskInst.setSeqCode(IbatisDAOHelper.getStringValue(
							effectTaskCfg, "REL_SEQ_CODE"));
					newTaskInst.setState(TASK_RUN);
					newTaskInst.setRelatedOrderCuid(taskInst
							.getRelatedOrderCuid());

					List<String> userList = sl.getUserList();
					List<String> orgList = sl.getOrgList();
					List<String> roleList = sl.getRoleList();
					// The same single-user auto-assign rule as in completeTask, written to allow
					// null lists.
					if (CollectionUtils.isEmpty(orgList)
							&& CollectionUtils.isEmpty(roleList)
							&& CollectionUtils.isNotEmpty(userList)
							&& userList.size() == 1) {
						newTaskInst.setAssignee(userList.get(0));
					}

					IbatisResDAO.getSqlMapClientTemplate().insert(
							sqlMap + ".insertTaskInst", newTaskInst);// 创建当前任务实例

					// 增加任务指派关联表信息
					List<SeqLink> sqList = getSeqLinkList(relationData);
					if (CollectionUtils.isNotEmpty(sqList) && sqList.size()>0) {
						this.addUserAndRoleLink(newTaskInst.getCuid(), sqList);
					} else {
						this.addTaskLink(newTaskInst.getCuid(), sl);
					}

					newTaskInst.setSeqLink(sl);
					newTaskInstList.add(newTaskInst);
				}
			}
		}

		// getSheetInst() comes from the joined row built by praseTaskInfo, so findTaskInfo must
		// return SHEET_RELATED_ROOT_SHEET_CUID.
		SheetInst rsheet = new SheetInst();
		rsheet.setCuid(taskInst.getSheetInst().getRelatedRootSheetCuid());
		rsheet.setLastModifyTime(nowTime);
		IbatisResDAO.getSqlMapClientTemplate().update(
				sqlMap + ".updateSheetInst", rsheet);

		IMsgHanderBO msgHander = null;
		// The same optional message push as in startProcess; any failure is only logged.
		try {
			msgHander = (IMsgHanderBO) SpringContextUtil.getBean(relationData
					.getHandler());
			if (msgHander != null)
				msgHander
						.send(ac, taskInst.getSheetInst(), taskInst,
								newTaskInstList);
		} catch (Exception e) {
			logger.info("无需进行消息推送！");
		}
		return newTaskInstList;

	}

	/**
	 * 私有方法，设置变量信息。
	 * 
	 * @param id
	 *            流程或任务ID
	 * @param type
	 *            类型
	 * @param jo
	 *            变量JSON对象
	 */
	@SuppressWarnings("unchecked")
	private void setVariables(String id, String type, JSONObject jo) {
		// Read, merge, write: the stored JSON is parsed, falling back to an empty object, jo's
		// keys are put over it, and the row is rewritten by its CUID. For example, stored
		// {"a":1,"b":2} with jo {"b":3} becomes {"a":1,"b":3}.
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put(type, id);
		Map<String, Object> varRow = (Map<String, Object>) IbatisResDAO
				.getSqlMapClientTemplate().queryForObject(
						sqlMap + ".getVariables", pm);
		if (varRow != null) {
			JSONObject varJson = null;
			String varValue = IbatisDAOHelper.getStringValue(varRow,
					"VAR_VALUE");
			if (StringUtils.isNotBlank(varValue)) {
				try {
					varJson = JSONObject.parseObject(varValue);
				} catch (Exception e) {
					e.printStackTrace();
					logger.warn("流程实例变量从数据库转化失败，变量值为：" + varValue);
				}
			}
			if (varJson == null) {
				varJson = new JSONObject();
			}
			if (jo != null) {
				for (String key : jo.keySet()) {
					varJson.put(key, jo.get(key));
				}
			}
			varValue = varJson.toJSONString();
			Record r = new Record("T_ACT_VARS");
			if (VAR_TYPE_PROCESS.equals(type)) {
				r.addColValue("RELATED_PROC_INST_CUID", id);
			} else if (VAR_TYPE_TASK.equals(type)) {
				// On this update path, task variables also get the sheet column, taken from the
				// task, so the task must exist.
				TaskInst taskInst = this.getTaskInstByTaskId(id);
				r.addColValue("RELATED_PROC_INST_CUID", taskInst
						.getRelatedSheetCuid());
				r.addColValue("RELATED_TASK_INST_CUID", id);
			}
			r.addColValue("VAR_VALUE", varValue);
			Record rpk = new Record("T_ACT_VARS");
			rpk.addColValue("CUID", IbatisDAOHelper.getStringValue(
					varRow, "CUID"));
			IbatisResDAO.updateDynamicTable(r, rpk);
		} else {
			// With no row yet, a new one is inserted with a random-UUID id, and a null jo stores
			// "{}".
			String varValue = jo != null ? jo.toJSONString() : "{}";
			Record r = new Record("T_ACT_VARS");
			r.addColValue("CUID", "T_ACT_VARS-"
					+ UUID.randomUUID().toString());
			if (VAR_TYPE_PROCESS.equals(type)) {
				r.addColValue("RELATED_PROC_INST_CUID", id);
			} else if (VAR_TYPE_TASK.equals(type)) {
				r.addColValue("RELATED_TASK_INST_CUID", id);
			}
			r.addColValue("VAR_VALUE", varValue);
			IbatisResDAO.insertDynamicTable(r);
		}
	}

	/**
	 * 设置任务的指派信息。
	 * 
	 * @param taskId
	 *            任务ID
	 * @param sl
	 *            指派信息
	 * @return 指派信息
	 */
	public List<Record> addTaskLink(String taskId, SeqLink sl) {
		// Stores taskId on the SeqLink, then writes one assignment row per non-blank user, org and
		// role, in that order, and returns the inserted records. Null or empty lists add nothing,
		// so users [u1, ""] with roles [r1] give two rows.
		sl.setRelationTaskCuid(taskId);
		List<Record> list = new ArrayList<Record>();
		List<String> userList = sl.getUserList();
		List<String> roleList = sl.getRoleList();
		List<String> orgList = sl.getOrgList();

		if (userList != null && userList.size() > 0 && roleList != null
				&& roleList.size() > 0) {
		}

		// 用户
		if (userList != null && userList.size() > 0) {
			for (String user : userList) {
				if (StringUtils.isNotBlank(user)) {
					Record record = new Record("T_ACT_TASK_LINK");
					record.addColValue("CUID", CUIDHexGenerator
							.getInstance().generate(record.getTableName()));
					record.addColValue("RELATED_TASK_CUID", taskId);
					record.addColValue("USER_ID", user);
					list.add(record);
				}
			}
		}
		// 部门
		if (orgList != null && orgList.size() > 0) {
			for (String org : orgList) {
				if (StringUtils.isNotBlank(org)) {
					Record record = new Record("T_ACT_TASK_LINK");
					record.addColValue("CUID", CUIDHexGenerator
							.getInstance().generate(record.getTableName()));
					record.addColValue("RELATED_TASK_CUID", taskId);
					record.addColValue("RELATED_ORG_CUID", org);
					list.add(record);
				}
			}
		}
		// 角色
		if (roleList != null && roleList.size() > 0) {
			for (String role : roleList) {
				if (StringUtils.isNotBlank(role)) {
					Record record = new Record("T_ACT_TASK_LINK");
					record.addColValue("CUID", CUIDHexGenerator
							.getInstance().generate(record.getTableName()));
					record.addColValue("RELATED_TASK_CUID", taskId);
					record.addColValue("RELATED_ROLE_CUID", role);
					list.add(record);
				}
			}
		}
		IbatisResDAO.insertDynamicTableBatch(list);
		return list;
	}

	/**
	 * 设置任务的指派信息（用户+角色）。
	 * 
	 * @param taskId
	 *            任务ID
	 * @param seqLinkList
	 *            指派信息
	 * @return 指派信息
	 */
	public List<Record> addUserAndRoleLink(String taskId, List<SeqLink> seqLinkList) {

		// Writes one row per SeqLink, pairing its first user with its first role on the same
		// record. Each SeqLink must hold at least one of each; getSeqLinkList builds exactly
		// one-element lists.
		List<Record> list = new ArrayList<Record>();
		String userId = "";
		String role = "";
		Record record;
		for (SeqLink sq : seqLinkList) {
			sq.setRelationTaskCuid(taskId);
			userId = sq.getUserList().get(0);
			role = sq.getRoleList().get(0);
			record = new Record("T_ACT_TASK_LINK");
			record.addColValue("CUID", CUIDHexGenerator.getInstance()
					.generate(record.getTableName()));
			record.addColValue("RELATED_TASK_CUID", taskId);
			record.addColValue("USER_ID", userId);
			record.addColValue("RELATED_ROLE_CUID", role);
			list.add(record);
		}
		IbatisResDAO.insertDynamicTableBatch(list);
		return list;
	}

	public List<SeqLink> getSeqLinkList(RelationData relationData) {

		// Reads varMap's accepter value as a JSON array of objects with roleId and value keys.
		// Each entry with both keys non-empty becomes a SeqLink with one role and one user, and
		// other entries are skipped. Entries (r1, u1) and (empty, u2) give a single SeqLink (r1,
		// u1), and no accepter gives an empty list.
		Map<String, Object> varMap = relationData.getVarMap();
		List<SeqLink> sqList = new ArrayList<SeqLink>();
		if (null != varMap) {
			String accepter = IbatisDAOHelper.getStringValue(varMap, "accepter");
			if (StringUtils.isNotEmpty(accepter)) {
				JSONArray accepterArray = JSON.parseObject(accepter, JSONArray.class);
				for (int i = 0; i < accepterArray.size(); i++) {
					JSONObject obj = JSON.parseObject(accepterArray.getString(i), JSONObject.class);
					String roleId = obj.getString("roleId");
					String user = obj.getString("value");
					if (StringUtils.isNotEmpty(roleId) && StringUtils.isNotEmpty(user)) {
						List<String> roleIds = new ArrayList<String>();
						List<String> users = new ArrayList<String>();

						roleIds.add(roleId);
						users.add(user);
						SeqLink sq = new SeqLink();
						sq.setRoleList(roleIds);
						sq.setUserList(users);
						sqList.add(sq);
					}
				}
			}
		}
		return sqList;
	}

	public List<TaskService> findTaskServicesBySheet(String sheetId) {
		// Each findTaskServices variant sends one parameter map to both the task-level and the
		// sheet-level link statements and merges the results through converLinkToService; only the
		// chosen key differs.
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("sheetId", sheetId);
		List<TaskServiceLink> taskLinkList = IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findTaskServiceLinks", pm);
		List<TaskServiceLink> sheetLinkList = IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findSheetServiceLinks", pm);
		return converLinkToService(taskLinkList, sheetLinkList);
	}

	/**
	 * 根据任务id查找相关信息.
	 * 
	 * @param taskId
	 * @return
	 */
	public List<TaskService> findTaskServices(String taskId) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("taskId", taskId);
		List<TaskServiceLink> taskLinkList = IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findTaskServiceLinks", pm);
		List<TaskServiceLink> sheetLinkList = IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findSheetServiceLinks", pm);
		return converLinkToService(taskLinkList, sheetLinkList);
	}

	/**
	 * 批量查询.
	 * 
	 * @param taskList
	 */
	public List<TaskService> findTaskServicesByTaskList(List<String> taskList) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("taskList", taskList);
		List<TaskServiceLink> taskLinkList = IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findTaskServiceLinks", pm);
		List<TaskServiceLink> sheetLinkList = IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findSheetServiceLinks", pm);
		return converLinkToService(taskLinkList, sheetLinkList);
	}

	/**
	 * 批量查询
	 * 
	 * @param serviceList
	 * @return
	 */
	public List<TaskService> findTaskServiceByService(List<String> serviceList) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("serviceList", serviceList);
		List<TaskServiceLink> taskLinkList = IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findTaskServiceLinks", pm);
		List<TaskServiceLink> sheetLinkList = IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findSheetServiceLinks", pm);
		return converLinkToService(taskLinkList, sheetLinkList);
	}

	public Map<String, List<TaskInst>> findServiceTaskMap(List<String> serviceIds) {
		// Groups lightweight TaskInst objects, holding only id, label, config id, state and sheet
		// id, by RELATED_SERVICE_CUID. A task joins a service's list only if contains() does not
		// already find it there.
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("serviceIds", serviceIds);

		List<Map<String, Object>> serviceTaskList = IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findServiceTasks", pm);

		Map<String, List<TaskInst>> serviceTaskMap = new HashMap<String, List<TaskInst>>();
		for (Map<String, Object> map : serviceTaskList) {
			TaskInst task = new TaskInst();
			task.setCuid(IbatisDAOHelper.getStringValue(map, "TASK_CUID"));
			task
					.setLabelCn(IbatisDAOHelper.getStringValue(map,
							"TASK_LABEL_CN"));
			task.setRelatedTaskCfgCuid(IbatisDAOHelper.getStringValue(map,
					"TASK_RELATED_TASK_CFG_CUID"));
			task.setState(IbatisDAOHelper.getStringValue(map, "TASK_STATE"));
			task.setRelatedSheetCuid(IbatisDAOHelper.getStringValue(map,
					"TASK_RELATED_SHEET_CUID"));

			String serviceCuid = IbatisDAOHelper.getStringValue(map,
					"RELATED_SERVICE_CUID");
			List<TaskInst> tlist = serviceTaskMap.get(serviceCuid);
			if (tlist == null) {
				serviceTaskMap.put(serviceCuid, tlist);
				tlist = new ArrayList<TaskInst>();
				serviceTaskMap.put(serviceCuid, tlist);
			}
			if (!tlist.contains(task)) {
				tlist.add(task);
			}
		}
		return serviceTaskMap;
	}

	/**
	 * 根据任务电路关联ID列表，查找任务与电路的关联记录.
	 * 
	 * @param taskServiceIds
	 * @return
	 */
	public List<TaskService> findTaskServices(List<String> taskServiceIds) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("cuidList", taskServiceIds);
		List<TaskServiceLink> taskLinkList = IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findTaskServiceLinks", pm);
		List<TaskServiceLink> sheetLinkList = IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findSheetServiceLinks", pm);
		return converLinkToService(taskLinkList, sheetLinkList);
	}

	private List<TaskService> converLinkToService(List<TaskServiceLink> linkList, List<TaskServiceLink> sheetLinkList) {
		List<TaskService> serviceList = new ArrayList<TaskService>();

		Map<String, List<TaskServiceLink>> taskServiceLinkMap = new HashMap<String, List<TaskServiceLink>>();
		Map<String, TaskService> taskServiceMap = new HashMap<String, TaskService>();
		// Builds one TaskService per task-service id, from the last link row seen for it. Rows
		// without a role still create the service but are not added to its link list, so a service
		// can end up with an empty list.
		for (TaskServiceLink link : linkList) {
			String taskServiceId = link.getTaskServiceCuid();
			TaskService clone = link.copy();
			taskServiceMap.put(taskServiceId, clone);

			List<TaskServiceLink> taskServiceLinkList = taskServiceLinkMap
					.get(taskServiceId);
			if (taskServiceLinkList == null) {
				taskServiceLinkList = new ArrayList<TaskServiceLink>();
				taskServiceLinkMap.put(taskServiceId, taskServiceLinkList);
			}
			if (link.getRole() != null) {
				taskServiceLinkList.add(link);
			}
		}
		
		// Sheet-level links are grouped by service id and later attached to every task service
		// that refers to the same service.
		Map<String, List<TaskServiceLink>> sheetLinkMap = new HashMap<String, List<TaskServiceLink>>();
		for (TaskServiceLink link : sheetLinkList) {
			String serviceId = link.getRelatedServiceCuid();
			List<TaskServiceLink> links = sheetLinkMap.get(serviceId);
			if(links == null){
				links = new ArrayList<TaskServiceLink>();
				sheetLinkMap.put(serviceId, links);
			}
			links.add(link);
		}

		// The output order follows HashMap key iteration, not the order of the query.
		for (String taskServiceId : taskServiceLinkMap.keySet()) {
			TaskService service = taskServiceMap.get(taskServiceId);
			List<TaskServiceLink> links = taskServiceLinkMap.get(taskServiceId);
			service.setLinkList(links);
			service.setSheetLinkList(sheetLinkMap.get(service.getRelatedServiceCuid()));
			
			serviceList.add(service);
		}
		return serviceList;
	}

	private TaskInst praseTaskInfo(Map<String, Object> map) {
		// Maps one flat joined row into a TaskInst with a nested TaskCfg and SheetInst.
		// CFG_SHEET_* columns fill the sheet config, SHEET_* and ROOT_SHEET_NO fill the sheet,
		// CFG_TASK_* fill the task config, and unprefixed columns fill the task. Date columns are
		// cast directly, so they must come back as java.util.Date or null.
		SheetCfg sheetCfg = new SheetCfg();
		String cfgSheetCuid = IbatisDAOHelper.getStringValue(map,
				"CFG_SHEET_CUID");

		String cfgSheetLabelCn = IbatisDAOHelper.getStringValue(map,
				"CFG_SHEET_LABEL_CN");
		String cfgSheetCode = IbatisDAOHelper.getStringValue(map,
				"CFG_SHEET_CODE");
		String cfgSheetHandler = IbatisDAOHelper.getStringValue(map,
				"CFG_SHEET_HANDLER");
		String cfgSheetVersion = IbatisDAOHelper.getStringValue(map,
				"CFG_SHEET_VERSION");
		String cfgSheetState = IbatisDAOHelper.getStringValue(map,
				"CFG_SHEET_STATE");
		String cfgSheetViewUrl = IbatisDAOHelper.getStringValue(map,
				"CFG_SHEET_VIEW_URL");
		String cfgChartPic = IbatisDAOHelper.getStringValue(map,
				"CFG_SHEET_CHART_PIC");
		sheetCfg.setCuid(cfgSheetCuid);
		sheetCfg.setLabelCn(cfgSheetLabelCn);
		sheetCfg.setSheetCode(cfgSheetCode);
		sheetCfg.setHandler(cfgSheetHandler);
		sheetCfg.setVersion(cfgSheetVersion);
		sheetCfg.setState(cfgSheetState);
		sheetCfg.setViewUrl(cfgSheetViewUrl);
		sheetCfg.setChartPic(cfgChartPic);

		SheetInst sheet = new SheetInst();

		String sheetCuid = IbatisDAOHelper.getStringValue(map, "SHEET_CUID");
		String sheetRelatedOrderCuid = IbatisDAOHelper.getStringValue(map,
				"SHEET_RELATED_ORDER_CUID");
		String sheetRelatedSheetCuid = IbatisDAOHelper.getStringValue(map,
				"SHEET_RELATED_SHEET_CUID");
		String sheetRelatedRootSheetCuid = IbatisDAOHelper.getStringValue(map,
				"SHEET_RELATED_ROOT_SHEET_CUID");
		String sheetRelatedTaskCuid = IbatisDAOHelper.getStringValue(map,
				"SHEET_RELATED_TASK_CUID");
		String sheetRelatedDistrictCuid = IbatisDAOHelper.getStringValue(map,
				"SHEET_RELATED_DISTRICT_CUID");
		String sheetRelatedOrgCuid = IbatisDAOHelper.getStringValue(map,
				"SHEET_RELATED_ORG_CUID");

		String sheetLabelCn = IbatisDAOHelper.getStringValue(map,
				"SHEET_LABEL_CN");
		String sheetSheetNo = IbatisDAOHelper.getStringValue(map,
				"SHEET_SHEET_NO");
		String rootSheetNo = IbatisDAOHelper.getStringValue(map,
				"ROOT_SHEET_NO");

		String sheetSheetType = IbatisDAOHelper.getStringValue(map,
				"SHEET_SHEET_TYPE");
		String sheetDesignType = IbatisDAOHelper.getStringValue(map,
				"SHEET_DESIGN_TYPE");
		String sheetCreator = IbatisDAOHelper.getStringValue(map,
				"SHEET_CREATOR");
		String sheetHeadingNum = IbatisDAOHelper.getStringValue(map,
				"SHEET_HEADING_NUM");
		String sheetHeadingOrg = IbatisDAOHelper.getStringValue(map,
				"SHEET_HEADING_ORG");
		String sheetHeadingCode = IbatisDAOHelper.getStringValue(map,
				"SHEET_HEADING_CODE");
		String sheetApplyUser = IbatisDAOHelper.getStringValue(map,
				"SHEET_APPLY_USER");
		String sheetApplyTel = IbatisDAOHelper.getStringValue(map,
				"SHEET_APPLY_TEL");
		String sheetRemark = IbatisDAOHelper.getStringValue(map,
				"SHEET_REMARK");

		Date sheetDueTime = (Date) map.get("SHEET_DUE_TIME");
		Date sheetCreateTime = (Date) map.get("SHEET_CREATE_TIME");
		Date sheetEndTime = (Date) map.get("SHEET_END_TIME");
		Date sheetLastModifyTime = (Date) map.get("SHEET_LAST_MODIFY_TIME");

		String sheetState = IbatisDAOHelper.getStringValue(map,
				"SHEET_STATE");

		sheet.setCuid(sheetCuid);
		sheet.setLabelCn(sheetLabelCn);
		// The sheet's config id is taken from CFG_SHEET_CUID, not from a sheet column.
		sheet.setRelatedSheetCfgCuid(sheetCfg.getCuid());

		sheet.setRelatedOrderCuid(sheetRelatedOrderCuid);
		sheet.setRelatedSheetCuid(sheetRelatedSheetCuid);
		sheet.setRelatedRootSheetCuid(sheetRelatedRootSheetCuid);
		sheet.setRelatedTaskCuid(sheetRelatedTaskCuid);

		sheet.setRelatedDistrictCuid(sheetRelatedDistrictCuid);
		sheet.setRelatedOrgCuid(sheetRelatedOrgCuid);

		sheet.setSheetNo(sheetSheetNo);
		sheet.setRootSheetNo(rootSheetNo);

		sheet.setSheetType(sheetSheetType);
		sheet.setDesignType(sheetDesignType);
		sheet.setCreator(sheetCreator);
		sheet.setCreateTime(sheetCreateTime);
		sheet.setLastModifyTime(sheetLastModifyTime);
		sheet.setDueTime(sheetDueTime);
		sheet.setEndTime(sheetEndTime);
		sheet.setState(sheetState);

		sheet.setHeadingNum(sheetHeadingNum);
		sheet.setHeadingOrg(sheetHeadingOrg);
		sheet.setHeadingCode(sheetHeadingCode);

		sheet.setApplyUser(sheetApplyUser);
		sheet.setApplyTel(sheetApplyTel);
		sheet.setRemark(sheetRemark);

		sheet.setSheetCfg(sheetCfg);

		TaskCfg taskCfg = new TaskCfg();
		String cfgTaskCuid = IbatisDAOHelper
				.getStringValue(map, "CFG_TASK_CUID");
		String cfgTaskCode = IbatisDAOHelper
				.getStringValue(map, "CFG_TASK_CODE");
		String cfgTaskLabelCn = IbatisDAOHelper.getStringValue(map,
				"CFG_TASK_LABEL_CN");
		String cfgTaskFormCode = IbatisDAOHelper.getStringValue(map,
				"CFG_TASK_FORM_CODE");
		String cfgTaskStartFlag = IbatisDAOHelper.getStringValue(map,
				"CFG_TASK_START_FLAG");
		String cfgTaskEndFlag = IbatisDAOHelper.getStringValue(map,
				"CFG_TASK_END_FLAG");
		String cfgTaskCloseCode = IbatisDAOHelper.getStringValue(map,
				"CFG_TASK_CLOSE_CODE");
		String cfgTaskReciveUser = IbatisDAOHelper.getStringValue(map,
				"CFG_TASK_RECIVE_USER");
		String cfgTaskServiceCodes = IbatisDAOHelper.getStringValue(map,
				"CFG_TASK_SERVICE_CODES");
		String cfgRelatedSheetCfgCuid = IbatisDAOHelper.getStringValue(map,
				"CFG_RELATED_SHEET_CFG_CUID");

		Long cfgTaskX = IbatisDAOHelper.getLongValue(map, "CFG_TASK_X");
		Long cfgTaskY = IbatisDAOHelper.getLongValue(map, "CFG_TASK_Y");
		Long cfgTaskW = IbatisDAOHelper.getLongValue(map, "CFG_TASK_W");
		Long cfgTaskH = IbatisDAOHelper.getLongValue(map, "CFG_TASK_H");

		taskCfg.setCuid(cfgTaskCuid);
		taskCfg.setTaskCode(cfgTaskCode);
		taskCfg.setLabelCn(cfgTaskLabelCn);
		taskCfg.setFormCode(cfgTaskFormCode);
		taskCfg.setStartFlag(cfgTaskStartFlag);
		taskCfg.setEndFlag(cfgTaskEndFlag);
		taskCfg.setCloseCode(cfgTaskCloseCode);
		taskCfg.setReciveUser(cfgTaskReciveUser);
		taskCfg.setServiceCodes(cfgTaskServiceCodes);
		taskCfg.setRelatedSheetCfgCuid(cfgRelatedSheetCfgCuid);
		taskCfg.setX(cfgTaskX);
		taskCfg.setY(cfgTaskY);
		taskCfg.setW(cfgTaskW);
		taskCfg.setH(cfgTaskH);

		TaskInst taskInst = new TaskInst();

		String cuid = IbatisDAOHelper.getStringValue(map, "CUID");
		String labelCn = IbatisDAOHelper
				.getStringValue(map, "LABEL_CN");
		String relatedSheetCuid = IbatisDAOHelper.getStringValue(map,
				"RELATED_SHEET_CUID");
		String relatedOrderCuid = IbatisDAOHelper.getStringValue(map,
				"RELATED_ORDER_CUID");
		String parentTaskCuid = IbatisDAOHelper.getStringValue(map,
				"PARENT_TASK_CUID");
		String operator = IbatisDAOHelper.getStringValue(map,
				"OPERATOR");
		String operatorName = IbatisDAOHelper.getStringValue(map,
				"OPERATOR_NAME");
		String operatorOrg = IbatisDAOHelper.getStringValue(map,
				"OPERATOR_ORG");
		String operatorOrgName = IbatisDAOHelper.getStringValue(map,
				"OPERATOR_ORG_NAME");
		String creator = IbatisDAOHelper
				.getStringValue(map, "CREATOR");
		Date createTime = (Date) map.get("CREATE_TIME");
		Date dueTime = (Date) map.get("DUE_TIME");
		Date endTime = (Date) map.get("END_TIME");
		Date lastModifyTime = (Date) map.get("LAST_MODIFY_TIME");
		String state = IbatisDAOHelper.getStringValue(map, "STATE");
		Date assigneeTime = (Date) map.get("ASSIGNEE_TIME");
		String assignee = IbatisDAOHelper.getStringValue(map,
				"ASSIGNEE");
		String remark = IbatisDAOHelper.getStringValue(map, "REMARK");

		taskInst.setCuid(cuid);
		taskInst.setLabelCn(labelCn);
		// Likewise, the task's config id comes from CFG_TASK_CUID; the seq code is not read from
		// the row.
		taskInst.setRelatedTaskCfgCuid(taskCfg.getCuid());
		taskInst.setRelatedOrderCuid(relatedOrderCuid);
		taskInst.setRelatedSheetCuid(relatedSheetCuid);
		taskInst.setParentTaskCuid(parentTaskCuid);
		taskInst.setOperator(operator);
		taskInst.setOperatorName(operatorName);
		taskInst.setOperatorOrg(operatorOrg);
		taskInst.setOperatorOrgName(operatorOrgName);
		taskInst.setCreator(creator);
		taskInst.setCreateTime(createTime);
		taskInst.setDueTime(dueTime);
		taskInst.setEndTime(endTime);
		taskInst.setLastModifyTime(lastModifyTime);
		taskInst.setState(state);
		taskInst.setAssigneeTime(assigneeTime);
		taskInst.setAssignee(assignee);
		taskInst.setRemark(remark);
		taskInst.setTaskCfg(taskCfg);

		taskInst.setSheetInst(sheet);
		return taskInst;
	}

	public Map<String, Object> findRunSameStationTaskInst(
			ServiceActionContext ac, TaskInst task) {
		// Returns null when nothing matches. Otherwise it returns a map with taskName, the label
		// of the first row, and the full list under taskList. The statement receives this task's
		// sheet, config, id and assignee.
		Map<String, Object> rtn = null;
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("relatedSheetCuid", task.getRelatedSheetCuid());
		pm.put("relatedTaskCfgCuid", task.getRelatedTaskCfgCuid());
		pm.put("cuid", task.getCuid());
		pm.put("assignee", task.getAssignee());
		@SuppressWarnings("unchecked")
		List<TaskInst> list = IbatisResDAO.getSqlMapClientTemplate()
				.queryForList(sqlMap + ".findRunSameStationTaskInst", pm);
		if (list != null && list.size() > 0) {
			rtn = new HashMap<String, Object>();
			String taskName = list.get(0).getLabelCn();
			rtn.put("taskName", taskName);
			rtn.put("taskList", list);
		}
		return rtn;
	}

	public List<TaskService> findTaskServices(String taskId,
			List<String> taskServiceIds, List<String> linkTypeList) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("taskId", taskId);
		pm.put("cuidList", taskServiceIds);
		pm.put("linkTypeList", linkTypeList);
		List<TaskServiceLink> taskLinkList = IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findTaskServiceLinks", pm);
		List<TaskServiceLink> sheetLinkList = IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findSheetServiceLinks", pm);
		return converLinkToService(taskLinkList, sheetLinkList);
	}

	public void deleteTask2ServiceByService(List<String> serviceList,
			List<String> outTaskList, List<String> inTaskList) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("serviceList", serviceList);
		pm.put("outTaskList", outTaskList);
		pm.put("inTaskList", inTaskList);
		IbatisResDAO.getSqlMapClientTemplate().delete(
				sqlMap + ".deleteTask2ServiceLink", pm);
		IbatisResDAO.getSqlMapClientTemplate().delete(
				sqlMap + ".deleteTask2Service", pm);
	}

	public Integer getMaxSortNoByTaskId(String taskId) {
		// A task with no rows makes the query return null, which is returned as 0.
		Integer maxSortNo = (Integer) IbatisResDAO.getSqlMapClientTemplate()
				.queryForObject(sqlMap + ".getMaxSortNoByTaskId", taskId);
		if (maxSortNo == null) {
			maxSortNo = 0;
		}
		return maxSortNo;
	}

	/**
	 * 设置电路任务关联表信息
	 * 
	 * @param map
	 *            任务电路关联ID与分组部门、角色或人员
	 * @param linkType
	 *            关联类型
	 */
	public void setTaskServiceRoles(Map<String, List<RoleVO>> map, String linkType) {
		// Replaces the links of one linkType for each task-service key: existing links of that
		// type are deleted, then one row per RoleVO is inserted. The service, order, sheet and
		// task columns are filled by subqueries on the T_TASK_TO_SERVICE row, so that row must
		// exist. An empty map deletes nothing and inserts an empty batch.
		List<String> task2ServiceList = new ArrayList<String>(map.keySet());
	
		if (!task2ServiceList.isEmpty()) {
			deleteTaskServiceLink(task2ServiceList, linkType);
		}
		List<Record> list = new ArrayList<Record>();
		for (String key : map.keySet()) {
			List<RoleVO> roleList = map.get(key);
			// escapeSql doubles quotes for the subquery text, while the plain
			// RELATED_TASK2SERVICE_CUID value uses the key unchanged.
			String safeKey = StringEscapeUtils.escapeSql(key);
			for (RoleVO role : roleList) {
				Record record = new Record("T_TASK_TO_SERVICE_LINK");
				record.addColValue("CUID",
						"T_TASK_TO_SERVICE_LINK-" + UUID.randomUUID().toString());
				record
						.addColSqlValue(
								"RELATED_SERVICE_CUID",
								"SELECT S.RELATED_SERVICE_CUID FROM T_TASK_TO_SERVICE S WHERE S.CUID ='"
										+ safeKey + "'");
				record
						.addColSqlValue(
								"RELATED_ORDER_CUID",
								"SELECT S.RELATED_ORDER_CUID FROM T_TASK_TO_SERVICE S WHERE S.CUID ='"
										+ safeKey + "'");
				record
						.addColSqlValue(
								"RELATED_SHEET_CUID",
								"SELECT S.RELATED_SHEET_CUID FROM T_TASK_TO_SERVICE S WHERE S.CUID ='"
										+ safeKey + "'");
				record
						.addColSqlValue(
								"RELATED_TASK_CUID",
								"SELECT S.RELATED_TASK_CUID FROM T_TASK_TO_SERVICE S WHERE S.CUID ='"
										+ safeKey + "'");
				record.addColValue("RELATED_TASK2SERVICE_CUID",
						key);
				// A RoleVO type other than role, user or org still produces a row, with none of
				// ROLE_ID, USER_ID or ORG_ID set.
				if (RoleVO.TYPE_ROLE.equals(role.getType())) {
					record.addColValue("ROLE_ID", role.getValue());
				} else if (RoleVO.TYPE_USER.equals(role.getType())) {
					record.addColValue("USER_ID", role.getValue());
				} else if (RoleVO.TYPE_ORG.equals(role.getType())) {
					record.addColValue("ORG_ID", role.getValue());
				}
				record.addColValue("LINK_TYPE", linkType);
				list.add(record);
			}
		}
		IbatisResDAO.insertDynamicTableBatch(list);
	}

	/**
	 * 删除任务电路关联表信息
	 * 
	 * @param task2ServiceCuidList
	 * @param linkType
	 */
	public void deleteTaskServiceLink(List<String> task2ServiceCuidList,
			String linkType) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("cuidList", task2ServiceCuidList);
		pm.put("linkType", linkType);
		IbatisResDAO.getSqlMapClientTemplate().delete(
				sqlMap + ".deleteTask2ServiceLink", pm);
	}
	
	

	/**
	 * 根据流转表达式和流程定义ID，获取executor
	 * 
	 * @param express
	 * @param sheetCfgId
	 * @return
	 */
	public Executor getExecByExpress(String express, String sheetCfgId) {
		Map<String, Object> pm = new HashMap<String, Object>();
		pm.put("express", express);
		pm.put("sheetCfgId", sheetCfgId);
		Executor executor = (Executor) IbatisResDAO.getSqlMapClientTemplate()
				.queryForObject(sqlMap + ".getExecutorByExpress", pm);
		if (executor == null) {
			throw new RuntimeException("请检查流程配置文件,未找到下一步提交的executor");
		}
		return executor;
	}

	/**
	 * <p>
	 * 结束旧任务并且新建任务
	 * </p>
	 * 
	 * @param ac
	 * @param taskId
	 *            需要结束的oldTaskId
	 * @param seqLink
	 * @param remark
	 */
	public TaskInst copyTaskInst(ServiceActionContext ac,
			String taskId, SeqLink seqLink, String remark) {
		// Only a RUN task can be replaced; a missing, ended or locked task throws before any
		// write. The old task is ended with the given remark. A new RUN task with the same label,
		// config, parent, sheet, order, seq code and due time takes its place.
		TaskInst oldTask = this.getTaskInstByTaskId(taskId);
		String oldCuid = taskId;
		TaskInst newTaskInst = new TaskInst();
		if (oldTask != null && TASK_RUN.equals(oldTask.getState())) {
			Date nowTime = new Date();
			// 结束老任务
			oldTask.setEndTime(nowTime);// 结束时间
			oldTask.setLastModifyTime(nowTime);// 最后修改时间
			oldTask.setOperator(ac.getUserId());// 处理人
			oldTask.setOperatorOrg(ac.getRelatedDepartmentCuid());// 处理部门
			oldTask.setRemark(remark);// 备注
			oldTask.setState(ProcessBO.TASK_END);
			IbatisResDAO.getSqlMapClientTemplate().update(
					sqlMap + ".updateTaskInst", oldTask);// 更新当前任务信息

			// 新建任务
			newTaskInst.setCuid(CUIDHexGenerator.getInstance().generate(
					"T_ACT_TASK"));
			newTaskInst.setLabelCn(oldTask.getLabelCn());
			newTaskInst.setParentTaskCuid(oldTask.getParentTaskCuid());
			newTaskInst.setRelatedSheetCuid(oldTask.getRelatedSheetCuid());
			newTaskInst.setRelatedOrderCuid(oldTask.getRelatedOrderCuid());
			newTaskInst.setRelatedTaskCfgCuid(oldTask.getRelatedTaskCfgCuid());
			newTaskInst.setCreateTime(nowTime);
			newTaskInst.setLastModifyTime(nowTime);
			newTaskInst.setCreator(ac.getUserId());
			newTaskInst.setSeqCode(oldTask.getSeqCode());
			newTaskInst.setState(TASK_RUN);

			// 统一期望时间
			newTaskInst.setDueTime(oldTask.getDueTime());

			// Single-user auto-assign as in completeTask; here the three SeqLink lists must not be
			// null.
			List<String> userList = seqLink.getUserList();
			List<String> orgList = seqLink.getOrgList();
			List<String> roleList = seqLink.getRoleList();
			if (orgList.isEmpty() && roleList.isEmpty() && userList.size() == 1) {
				newTaskInst.setAssignee(userList.get(0));
			}
			IbatisResDAO.getSqlMapClientTemplate().insert(
					sqlMap + ".insertTaskInst", newTaskInst);// 创建当前任务实例

			// Assignment rows come only from the SeqLink; accepter pairs in the variables are not
			// consulted on this path.
			addTaskLink(newTaskInst.getCuid(), seqLink);

			// 更新父子任务关系
			List<Record> parentRecords = new ArrayList<Record>();
			// One relation row makes the old task the parent. Both task codes are read by
			// subquery, so both task rows must already exist when the batch runs.
			Record record = new Record("T_ACT_TASK_REL");
			record.addColValue("CUID", CUIDHexGenerator.getInstance()
					.generate("T_ACT_TASK_REL"));
			record.addColValue("TASK_CUID", newTaskInst.getCuid());
			record.addColSqlValue(
					"TASK_CODE",
					"SELECT c.TASK_CODE FROM T_ACT_TASK T,T_CFG_TASK c WHERE t.RELATED_TASK_CFG_CUID = c.cuid AND t.cuid = '"
							+ newTaskInst.getCuid() + "' ");
			record.addColValue("RELATED_SHEET_CUID", oldTask
					.getRelatedSheetCuid());
			record.addColValue("PARENT_TASK_CUID", oldCuid);
			record.addColSqlValue(
					"PARENT_TASK_CODE",
					"SELECT c.TASK_CODE FROM T_ACT_TASK T,T_CFG_TASK c WHERE t.RELATED_TASK_CFG_CUID = c.cuid AND t.cuid = '"
							+ oldCuid + "' ");
			parentRecords.add(record);
			IbatisResDAO.insertDynamicTableBatch(parentRecords);
			
			return newTaskInst;
		} else {
			throw new RuntimeException("激活任务才能被复制");
		}
	}

	public List<String> findRunTaskByParentTaskCuid(String parentTaskCuid) {
		// Collects only the CUID column of each row, and a null result gives an empty list.
		List<String> taskCuidList = new ArrayList<String>();
		Map map = new HashMap();
		map.put("parentTaskCuid", parentTaskCuid);
		List<Map<String, Object>> tasks = IbatisResDAO
				.getSqlMapClientTemplate().queryForList(
						sqlMap + ".findRunTaskByParentTaskCuid", map);
		if (tasks != null) {
			for (Map<String, Object> task : tasks) {
				String taskCuid = (String) task.get("CUID");
				taskCuidList.add(taskCuid);
			}
		}
		return taskCuidList;
	}
	
}
