/*
 * Hooks around task completion: before returns an Object, and after also receives the new tasks
 * plus an Object argument like before's result.
 */
package com.welrarix.flow.bo;

import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.flow.pojo.RelationData;

import java.util.List;
import java.util.Map;

public interface ISeqHandlerBO {	
	public Object before(ServiceActionContext ac, TaskInst task,RelationData relationData, Map<String, Object> formMap);
	public void after(ServiceActionContext ac, TaskInst task,List<TaskInst> newTasks, RelationData relationData, Map<String, Object> formMap,Object preHanderResult);
}
