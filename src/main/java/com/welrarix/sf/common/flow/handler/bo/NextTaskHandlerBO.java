package com.welrarix.sf.common.flow.handler.bo;

import com.welrarix.core.ibatis.dao.IbatisDAOHelper;
import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.flow.model.Executor;
import com.welrarix.flow.model.ExecutorRel;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.flow.pojo.ProcessEnum;
import com.welrarix.flow.pojo.SeqLink;
import com.welrarix.sf.common.flow.bo.AbstractWorkFlowBO;
import com.welrarix.sf.common.flow.handler.ibo.IHandlerBO;
import com.welrarix.sf.flow.tasktoservice.model.TTaskToService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handler of an executor rel: hands the assembled task-service rows on to the rel's next step and
 * marks them distributed, so that the current task can end. The next task is created with rows
 * of the rel's state (createData), unless a task of that step is still running in the sheet (a
 * merge point), which then takes the rows; a rel into the end step creates nothing. Without a
 * SeqLink from the caller the next task gets an empty one (no assignee).
 */
public class NextTaskHandlerBO extends AbstractWorkFlowBO implements IHandlerBO {

	public List<TTaskToService> handler(ServiceActionContext ac, TaskInst taskInst, List<TTaskToService> taskServiceList,
			SeqLink seqLink, ExecutorRel executorRel, Executor executor, Map formMap) {
		List<TaskInst> nextTasks = new ArrayList<TaskInst>();
		if (!toEnd(taskInst, executorRel)) {
			TaskInst nextTask = getNextTask(taskInst, executorRel);
			if (nextTask == null) {
				nextTasks = createData(ac, taskInst, taskServiceList,
						getRelationData(executorRel, seqLink == null ? new SeqLink() : seqLink), executorRel);
			} else {
				nextTasks.add(nextTask);
				createNewTaskRelInst(taskInst, nextTasks);
				createTaskToService(nextTasks, taskServiceList, executorRel.getState());
			}
		}
		for (TTaskToService taskService : taskServiceList) {
			taskService.setState(ProcessEnum.F_DISTRIBUTION.toString());
		}
		gettTaskToServiceBO().update(taskServiceList, true);
		send(ac, executor, nextTasks, taskServiceList, formMap, executorRel);
		return taskServiceList;
	}

	/** Whether the rel's express leads from the task into a step with END_FLAG Y. */
	private boolean toEnd(TaskInst taskInst, ExecutorRel executorRel) {
		List<Map<String, Object>> taskCfgs = getIbatisResDAO().getSqlMapClientTemplate()
				.queryForList(sqlMap + ".findNextTaskCfgByTaskId", taskInst.getCuid());
		for (Map<String, Object> taskCfg : taskCfgs) {
			if (executorRel.getExpress().equals(IbatisDAOHelper.getStringValue(taskCfg, "EXPRESS"))
					&& "Y".equalsIgnoreCase(IbatisDAOHelper.getStringValue(taskCfg, "END_FLAG"))) {
				return true;
			}
		}
		return false;
	}
}
