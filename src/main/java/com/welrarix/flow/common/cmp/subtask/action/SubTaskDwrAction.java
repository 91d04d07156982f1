/*
 * Exposes sub-task save, delete, lookup and state-change calls that take an HTTP request plus
 * plain arguments, and hands each one to the SubTaskBO looked up by the name "SubTaskBO" on every
 * call. Only saveSubTask does its own work, turning a JSON string of form fields into a map first.
 */
package com.welrarix.flow.common.cmp.subtask.action;

import com.alibaba.fastjson.JSON;
import com.welrarix.core.bean.SpringContextUtil;
import com.welrarix.flow.common.cmp.subtask.bo.SubTaskBO;
import com.welrarix.flow.model.RoleVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SubTaskDwrAction {
	
	public void saveSubTask(HttpServletRequest request, String cuid, String taskId, String formMapStr, List<RoleVO> roleList) {
		// formMapStr must hold a JSON object; SubTaskBO.saveSubTask reads its REMARK, TASK_ALIAS
		// and DUE_TIME keys.
		Map<String, Object> formMap = JSON.parseObject(formMapStr, HashMap.class);
		SubTaskBO bo = (SubTaskBO)SpringContextUtil.getBean("SubTaskBO");
		bo.saveSubTask(cuid, taskId, formMap, roleList);
	}
	
	public void deleteSubTask(HttpServletRequest request, List<String> cuidList) {
		SubTaskBO bo = (SubTaskBO)SpringContextUtil.getBean("SubTaskBO");
		bo.deleteSubTask(cuidList);
	}
	
	public Map<String, Object> getSubTaskInfo(HttpServletRequest request, String taskServiceCuid) {
		SubTaskBO bo = (SubTaskBO)SpringContextUtil.getBean("SubTaskBO");
		return bo.getSubTaskInfo(taskServiceCuid);
	}

	public void updateSubTaskState(HttpServletRequest request, List<String> cuidList, String state, String remark) {
		SubTaskBO bo = (SubTaskBO)SpringContextUtil.getBean("SubTaskBO");
		bo.updateSubTaskState(cuidList, state, remark);
	}
	
}
