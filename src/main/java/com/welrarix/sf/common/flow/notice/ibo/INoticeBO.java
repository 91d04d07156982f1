/*
 * Declares the notice operation: given a service context, workflow task instances, an executor,
 * task-service records and a context map, an implementation returns a list of task instances.
 */
package com.welrarix.sf.common.flow.notice.ibo;

import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.flow.model.Executor;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.sf.flow.tasktoservice.model.TTaskToService;

import java.util.List;
import java.util.Map;

public interface INoticeBO {
    public List<TaskInst> notice(ServiceActionContext serviceActionContext, List<TaskInst> workflowTaskList, Executor executor, List<TTaskToService> taskServices, Map context);
}
