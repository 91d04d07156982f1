/*
 * Hooks around process start: before sees the sheet, the start definition detail map and relation
 * data and returns a String, while after also receives the newly created tasks.
 */
package com.welrarix.flow.bo;

import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.flow.model.SheetInst;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.flow.pojo.RelationData;

import java.util.List;
import java.util.Map;

public interface IProcessHandlerBO {
	public String before(ServiceActionContext ac,SheetInst sheetInst, Map<String, Object> startProcessDefDetailMap,RelationData relationData);
	public void after(ServiceActionContext ac,List<TaskInst> newTasks,SheetInst sheetInst, Map<String, Object> startProcessDefDetailMap,RelationData relationData);
}
