package com.welrarix.sf.common.flow.assemble.bo;

import com.welrarix.flow.model.TaskInst;
import com.welrarix.flow.pojo.ProcessEnum;
import com.welrarix.sf.common.flow.assemble.ibo.IAssembleBO;
import com.welrarix.sf.flow.tasktoservice.bo.TTaskToServiceBO;
import com.welrarix.sf.flow.tasktoservice.model.TTaskToService;

import java.util.ArrayList;
import java.util.List;

/**
 * Assembler of the executors: the task's open task-service rows (not yet handed on or withdrawn)
 * for the given service ids, or all of them when no ids are given.
 */
public class TaskServiceAssembleBO implements IAssembleBO {

	private TTaskToServiceBO tTaskToServiceBO;

	public List<TTaskToService> assemble(TaskInst taskInst, List<String> paramKeys) {
		List<TTaskToService> rows = paramKeys == null || paramKeys.isEmpty()
				? tTaskToServiceBO.getTaskServiceByTaskId(taskInst.getCuid())
				: tTaskToServiceBO.getTTaskToServiceByServiceIds(taskInst.getCuid(), paramKeys);
		List<TTaskToService> open = new ArrayList<TTaskToService>();
		for (TTaskToService row : rows) {
			if (!ProcessEnum.F_DISTRIBUTION.toString().equals(row.getState())
					&& !ProcessEnum.F_WITHDRAW.toString().equals(row.getState())) {
				open.add(row);
			}
		}
		return open;
	}

	public void settTaskToServiceBO(TTaskToServiceBO tTaskToServiceBO) {
		this.tTaskToServiceBO = tTaskToServiceBO;
	}
}
