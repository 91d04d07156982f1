/*
 * Keeps sub-tasks, identified by CUID in T_TASK_TO_SERVICE, under a parent task. It creates or
 * edits one together with its assignees, changes state on many at once, and reads one back with
 * its assignee links. Creation, deletion and role assignment go through ProcessBO, and field
 * updates and the SubTask queries go through the iBATIS DAO. Both are injected by the setters and
 * must be set before any call.
 */
package com.welrarix.flow.common.cmp.subtask.bo;

import com.welrarix.core.ibatis.dao.IbatisDAO;
import com.welrarix.core.ibatis.dao.IbatisDAOHelper;
import com.welrarix.core.ibatis.vo.Record;
import com.welrarix.core.utils.lang.TimeFormatHelper;
import com.welrarix.flow.bo.ProcessBO;
import com.welrarix.flow.model.RoleVO;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.flow.model.TaskService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

public class SubTaskBO {
	
	private static final String sqlMap = "SubTask";
	
	private ProcessBO processBO;
	
	private IbatisDAO IbatisResDAO;
	
	public void setProcessBO(ProcessBO processBO) {
		this.processBO = processBO;
	}
	
	public void setIbatisResDAO(IbatisDAO ibatisResDAO) {
		this.IbatisResDAO = ibatisResDAO;
	}

	/**
	 * A blank cuid creates a new sub-task under taskId; otherwise the existing row is edited.
	 * Either way, roleList then becomes the assignee set of the resulting cuid.
	 */
	public void saveSubTask(String cuid, String taskId, Map<String, Object> formMap, List<RoleVO> roleList) {
		TaskInst task = processBO.getTaskInstByTaskId(taskId);
		String remark = IbatisDAOHelper.getStringValue(formMap, "REMARK");
		String labelCn = IbatisDAOHelper.getStringValue(formMap, "TASK_ALIAS");
		Object dueTimeValue = formMap.get("DUE_TIME");
		Date dueTime = null;
		// DUE_TIME may arrive as a String, as it does from parsed JSON, or as a Date. Any other
		// type, a missing key, or a string that convertDate turns into null leaves dueTime null.
		if(dueTimeValue instanceof String) {
			dueTime = TimeFormatHelper.convertDate((String)dueTimeValue);
		}else if(dueTimeValue instanceof Date) {
			dueTime = (Date)dueTimeValue;
		}
		if(dueTime == null) {
			// 默认一天后到期
			dueTime = DateUtils.addDays(new Date(), 1);
		}
		if(StringUtils.isBlank(cuid)) {
			List<TaskService> taskServiceList = new ArrayList<>();
			// The new sub-task sorts after the task's existing ones: a current maximum of 3 gives
			// sortNo 4.
			Integer sortNo = processBO.getMaxSortNoByTaskId(taskId);
			TaskService ts = new TaskService();
			ts.setRelatedOrderCuid(task.getRelatedOrderCuid());
			ts.setRelatedSheetCuid(task.getRelatedSheetCuid());
			ts.setRelatedTaskCuid(taskId);
			ts.setSortNo(sortNo + 1);
			ts.setRelatedServiceCuid("T_ACT_TASK-");
			ts.setServiceBmClassId("T_ACT_TASK");
			ts.setState("未派发");
			ts.setRemark(remark);
			ts.setLabelCn(labelCn);
			ts.setDueTime(dueTime);
			taskServiceList.add(ts);
			// Only one TaskService is passed in, so the first returned CUID is the new sub-task's
			// id, which the role step below uses.
			List<String> cuidList = processBO.createTask2Service(taskServiceList);
			cuid = cuidList.get(0);
		}else {
			// 更新
			Record pk = new Record("T_TASK_TO_SERVICE");
			pk.addColValue("CUID", cuid);
			Record r = new Record(pk.getTableName());
			r.addColValue("LABEL_CN", labelCn);
			r.addColValue("DUE_TIME", dueTime);
			r.addColValue("REMARK", remark);
			IbatisResDAO.updateDynamicTable(r, pk);
		}
		Map<String, List<RoleVO>> map = new HashMap<>();
		map.put(cuid, roleList);
		processBO.setTaskServiceRoles(map, "SUBTASK");
	}

	public void deleteSubTask(List<String> cuidList) {
		processBO.deleteTask2ServiceByCuid(cuidList);
	}
	
	/**
	 * The pk and r records are built in matching order so the batch pairs each CUID with its
	 * values. Every listed sub-task gets the same state and remark.
	 */
	public void updateSubTaskState(List<String> cuidList, String state, String remark) {
		List<Record> pkList = new ArrayList<>();
		List<Record> rList = new ArrayList<>();
		for(String cuid : cuidList) {
			Record pk = new Record("T_TASK_TO_SERVICE");
			pk.addColValue("CUID", cuid);
			Record r = new Record(pk.getTableName());
			r.addColValue("STATE", state);
			r.addColValue("REMARK", remark);
			r.addColValue("RELATED_SERVICE_CUID", "T_ACT_TASK-");
			pkList.add(pk);
			rList.add(r);
		}
		IbatisResDAO.updateDynamicTableBatch(rList, pkList);
	}

	public Map<String, Object> getSubTaskInfo(String taskServiceCuid) {
		Map<String, Object> pm = new HashMap<>();
		pm.put("cuid", taskServiceCuid);
		// Reads the sub-task row by cuid, then clears pm so the link query receives only
		// taskServiceCuid.
		Map<String, Object> map = (Map<String, Object>) IbatisResDAO.getSqlMapClientTemplate().queryForObject(sqlMap + ".getSubTaskInfo", pm);
		pm.clear();
		pm.put("taskServiceCuid", taskServiceCuid);
		List<Map<String, Object>> linkList = IbatisResDAO.getSqlMapClientTemplate().queryForList(sqlMap + ".getSubTaskLinkInfo", pm);
		List<RoleVO> roleList = new ArrayList<>();
		for(Map<String, Object> link : linkList) {
			RoleVO vo = new RoleVO();
			String userId = IbatisDAOHelper.getStringValue(link, "USER_ID");
			String roleId = IbatisDAOHelper.getStringValue(link, "ROLE_ID");
			String orgId = IbatisDAOHelper.getStringValue(link, "ORG_ID");
			// A link is classed by the first non-blank of user, role and org id, in that order. A
			// link with none of these still adds a RoleVO that this loop leaves unset.
			if(StringUtils.isNotBlank(userId)) {
				vo.setValue(userId);
				vo.setType(RoleVO.TYPE_USER);
				vo.setText(IbatisDAOHelper.getStringValue(link, "USER_NAME"));
			}else if(StringUtils.isNotBlank(roleId)) {
				vo.setValue(roleId);
				vo.setType(RoleVO.TYPE_ROLE);
				vo.setText(IbatisDAOHelper.getStringValue(link, "ROLE_NAME"));
			}else if(StringUtils.isNotBlank(orgId)) {
				vo.setValue(orgId);
				vo.setType(RoleVO.TYPE_ORG);
				vo.setText(IbatisDAOHelper.getStringValue(link, "ORG_NAME"));
			}
			roleList.add(vo);
		}
		map.put("LINKS", roleList);
		return map;
	}

}
