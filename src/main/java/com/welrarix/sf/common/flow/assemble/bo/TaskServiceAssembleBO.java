package com.welrarix.sf.common.flow.assemble.bo;

import com.welrarix.flow.model.TaskInst;
import com.welrarix.sf.common.flow.assemble.ibo.IAssembleBO;
import com.welrarix.sf.flow.tasktoservice.bo.TTaskToServiceBO;
import com.welrarix.sf.flow.tasktoservice.model.TTaskToService;

import java.util.List;

/**
 * Assembler of the executors: the task's task-service rows for the given service ids, or all of
 * the task's rows when no ids are given.
 */
public class TaskServiceAssembleBO implements IAssembleBO {

	private TTaskToServiceBO tTaskToServiceBO;

	public List<TTaskToService> assemble(TaskInst taskInst, List<String> paramKeys) {
		if (paramKeys == null || paramKeys.isEmpty()) {
			return tTaskToServiceBO.getTaskServiceByTaskId(taskInst.getCuid());
		}
		return tTaskToServiceBO.getTTaskToServiceByServiceIds(taskInst.getCuid(), paramKeys);
	}

	public void settTaskToServiceBO(TTaskToServiceBO tTaskToServiceBO) {
		this.tTaskToServiceBO = tTaskToServiceBO;
	}
}
