/*
 * Callback that sends messages for a sheet, given the current task and the list of tasks just
 * created.
 */
package com.welrarix.flow.bo;

import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.flow.model.SheetInst;
import com.welrarix.flow.model.TaskInst;

import java.util.List;

public interface IMsgHanderBO {	
	public void send(ServiceActionContext ac,SheetInst sheet, TaskInst task, List<TaskInst> newTasks);
	
}
