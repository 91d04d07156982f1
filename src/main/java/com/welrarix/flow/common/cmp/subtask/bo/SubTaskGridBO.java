/*
 * Feeds a sub-task grid for one parent task. getGridMeta declares the columns, and getGridData
 * loads the task's sub-task rows and their assignee links, folding each link into a readable
 * ACCEPTER string on its row. It calls the same SubTask statement ids as SubTaskBO but passes
 * taskId instead of a sub-task CUID.
 */
package com.welrarix.flow.common.cmp.subtask.bo;

import com.welrarix.component.grid.bo.IGridBO;
import com.welrarix.component.grid.pojo.GridCfg;
import com.welrarix.component.grid.pojo.GridMeta;
import com.welrarix.core.ibatis.dao.IbatisDAO;
import com.welrarix.core.ibatis.dao.IbatisDAOHelper;
import com.welrarix.core.ibatis.vo.PageQuery;
import com.welrarix.core.ibatis.vo.PageResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SubTaskGridBO implements IGridBO {

	private static final String sqlMap = "SubTask";
	
	private IbatisDAO IbatisResDAO;
	
	public void setIbatisResDAO(IbatisDAO ibatisResDAO) {
		this.IbatisResDAO = ibatisResDAO;
	}
	
	@Override
	public GridMeta getGridMeta(GridCfg param) {
		GridMeta meta = new GridMeta();
		meta.addColumn("LABEL_CN", "名称", 120);
		// STATE and DUE_TIME are drawn by the renderers named here; the other columns have none
		// set.
		meta.addColumn("STATE", "状态", 60).setRenderer("rendererState");
		meta.addColumn("DUE_TIME", "要求完成时间", 120).setRenderer("date");
		meta.addColumn("ACCEPTER", "参与人", 300);
		meta.addColumn("REMARK", "备注", 300);
		
		return meta;
	}

	@Override
	public PageResult getGridData(PageQuery queryParam, GridCfg param) {
		// Stays null, and becomes an empty list before returning, when cfgParams is missing or
		// holds no non-blank taskId.
		List<Map<String, Object>> list = null;
		Map<String, String> cfgParams = param.getCfgParams();
		if(cfgParams != null) {
			String taskId = IbatisDAOHelper.getStringValue(cfgParams, "taskId");
			if(StringUtils.isNotBlank(taskId)) {
				Map<String, Object> pm = new HashMap<>();
				pm.put("taskId", taskId);
				list = IbatisResDAO.getSqlMapClientTemplate().queryForList(sqlMap + ".getSubTaskInfo", pm);
				// Indexes the rows by CUID so each link, keyed by RELATED_TASK2SERVICE_CUID, finds
				// its sub-task. Links that point at no listed sub-task are skipped.
				Map<String, Map<String, Object>> map = IbatisDAOHelper.parseList2Map(list, "CUID");
				List<Map<String, Object>> linkList = IbatisResDAO.getSqlMapClientTemplate().queryForList(sqlMap + ".getSubTaskLinkInfo", pm);
				for(Map<String, Object> link : linkList) {
					String cuid = IbatisDAOHelper.getStringValue(link, "RELATED_TASK2SERVICE_CUID");
					Map<String, Object> subTask = map.get(cuid);
					if(subTask != null) {
						// Appends to whatever ACCEPTER already holds. For example, a user link
						// followed by a role link gives "[U]user name，[R]role name", joined by a
						// full-width comma. Links with no user, role or org id add nothing.
						String accepter = StringUtils.trimToEmpty(IbatisDAOHelper.getStringValue(subTask, "ACCEPTER"));
						String userId = IbatisDAOHelper.getStringValue(link, "USER_ID");
						String roleId = IbatisDAOHelper.getStringValue(link, "ROLE_ID");
						String orgId = IbatisDAOHelper.getStringValue(link, "ORG_ID");
						String text = null;
						if(StringUtils.isNotBlank(userId)) {
							text = "[U]" + IbatisDAOHelper.getStringValue(link, "USER_NAME");
						}else if(StringUtils.isNotBlank(roleId)) {
							text = "[R]" + IbatisDAOHelper.getStringValue(link, "ROLE_NAME");
						}else if(StringUtils.isNotBlank(orgId)) {
							text = "[O]" + IbatisDAOHelper.getStringValue(link, "ORG_NAME");
						}
						if(text != null) {
							if(StringUtils.isNotBlank(accepter)) accepter = accepter + "，";
							accepter = accepter + text;
							subTask.put("ACCEPTER", accepter);
						}
					}
				}
			}
		}
		if(list == null) list = new ArrayList<>();
		// Returns every row in one result, with the count taken from list.size().
		return new PageResult(list, list.size(), 1, 1000);
	}

	@Override
	public PageResult getGridPageInfo(PageQuery queryParam, GridCfg param) {
		return null;
	}

}
