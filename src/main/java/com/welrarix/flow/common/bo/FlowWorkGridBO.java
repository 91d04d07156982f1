/*
 * Supplies grid columns and rows for the current user's flow work. getGridData and getGridPageInfo
 * build the same parameters: first the CUIDs of the user's tasks via BaseSheet.queryUserTaskCuid,
 * then sort, filters, super-user flag, user id and those CUIDs for BaseSheet.findFlowWork.
 * getGridData fetches one page of rows, while getGridPageInfo runs the same query with no row
 * limit. The DAO is injected through setIbatisResDAO and must be set before either data method
 * runs.
 */
package com.welrarix.flow.common.bo;

import com.welrarix.component.grid.bo.IGridBO;
import com.welrarix.component.grid.pojo.GridCfg;
import com.welrarix.component.grid.pojo.GridColumn;
import com.welrarix.component.grid.pojo.GridMeta;
import com.welrarix.component.query.pojo.WhereQueryItem;
import com.welrarix.core.ibatis.dao.IbatisDAO;
import com.welrarix.core.ibatis.dao.IbatisDAOHelper;
import com.welrarix.core.ibatis.vo.PageQuery;
import com.welrarix.core.ibatis.vo.PageResult;
import com.welrarix.core.spring.SysProperty;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class FlowWorkGridBO implements IGridBO{
	/**
	 * iBatis namespace prefixed to every statement id used here.
	 */
	private static final String sqlMap = "BaseSheet";
	protected IbatisDAO IbatisResDAO;
	
	public void setIbatisResDAO(IbatisDAO ibatisResDAO) {
		IbatisResDAO = ibatisResDAO;
	}
	

	@Override
	public GridMeta getGridMeta(GridCfg param) {
		GridMeta gridMeta = new GridMeta();
		Set<String> plugins = new LinkedHashSet<String>();
		plugins.add("number");
		gridMeta.setPlugins(plugins);
		// These three 25-pixel icon columns have no header text, no column menu and no sorting;
		// their content comes from the named client renderers.
		GridColumn cuidCol = gridMeta.addColumn("CUID", "", 25);
		cuidCol.setRenderer("iconRenderer");
		cuidCol.setMenuDisabled(true);
		cuidCol.setSortable(false);
		cuidCol.setHidden(false);
		GridColumn assigneeCol = gridMeta.addColumn("ASSIGNEE", "", 25);
		assigneeCol.setRenderer("assigneeRenderer");
		assigneeCol.setMenuDisabled(true);
		assigneeCol.setSortable(false);
		assigneeCol.setHidden(false);
		GridColumn turnSentCol = gridMeta.addColumn("TURN_SENT", "", 25);
		turnSentCol.setRenderer("turnSentRenderer");
		turnSentCol.setMenuDisabled(true);
		turnSentCol.setSortable(false);
		turnSentCol.setHidden(false);
		gridMeta.addColumn("SHEET_THEME","工单主题", 200);
		gridMeta.addColumn("IRMSTITLE","综资工单号", 200);
		gridMeta.addColumn("SHEET_NO","工单编号", 150);
		gridMeta.addColumn("HEADING_NUM","调度单号", 80);
		gridMeta.addColumn("N_SHEET_TYPE","工单类型",60);
		gridMeta.addColumn("PROCESS_NAME","流程名称",100);
		gridMeta.addColumn("TASK_NAME","当前环节",100);
		gridMeta.addColumn("DUE_TIME", "要求完成时间", 140).setRenderer("date");
		gridMeta.addColumn("CREATOR_NAME","创建人",140);
		gridMeta.addColumn("ASSIGNEE_NAME","受理人",140);
		gridMeta.addColumn("CREATE_TIME", "创建时间", 140).setRenderer("date");
		gridMeta.addColumn("SHEET_DUE_TIME", "工单要求完成时间", 140).setRenderer("date");
		gridMeta.addColumn("REMARK", "备注", 300).setSortable(false);
		return gridMeta;
	}

	@SuppressWarnings("unchecked")
	@Override
	public PageResult getGridData(PageQuery queryParam, GridCfg param) {
		String userId = param.getAc().getUserId();
		Map pm = new HashMap();

		pm.put("userId", userId);
		List<String> userTaskCuidList = IbatisResDAO.getSqlMapClientTemplate()
				.queryForList(sqlMap + ".queryUserTaskCuid", pm);
		// Becomes the string "true" only when the configured "superuser" property equals this
		// user's id, otherwise "false".
		String superUser = SysProperty.getInstance().getValue("superuser").equals(userId) + "";
		// The map is reused, so the userId put for the task query is removed here and put back
		// after the filters.
		pm.clear();
		if (StringUtils.isNotBlank(queryParam.getSort())) {
			pm.put("orderby", queryParam.getSort() + " " + queryParam.getDir());
		}
		if (param.getQueryParams() != null) {
			for (WhereQueryItem item : param.getQueryParams().values()) {
				// CREATE_TIME takes the item's SQL value form, every other filter its plain value,
				// each under the item's key.
				if("CREATE_TIME".equals(item.getKey()))
					pm.put(item.getKey(), item.getSqlValue());
				else
				pm.put(item.getKey(), item.getValue());
			}
		}
		// The key is set only for the super user; for others it is absent rather than "false".
		if ("true".equals(superUser))
			pm.put("superUser", superUser);

		// Put after the filters, so it overrides any filter item keyed userId.
		pm.put("userId", userId);
		pm.put("taskCuidGroup", IbatisDAOHelper.pareseGroupList(userTaskCuidList,1000));

		// iBatis skips startPos - 1 rows and returns at most pageSize, e.g. startPos 21 and
		// pageSize 20 give rows 21 to 40.
		List<Map<String, Object>> flowWorkList = IbatisResDAO
				.getSqlMapClientTemplate().queryForList(sqlMap+".findFlowWork", pm,
						queryParam.getStartPos() - 1, queryParam.getPageSize());
		// The total passed here is the size of this page's list.
		return new PageResult(flowWorkList, flowWorkList.size(),
				queryParam.getCurPageNum(), queryParam.getPageSize());
	}

	@SuppressWarnings("unchecked")
	@Override
	public PageResult getGridPageInfo(PageQuery queryParam, GridCfg param) {
		String userId = param.getAc().getUserId();
		Map pm = new HashMap();

		pm.put("userId", userId);
		List<String> userTaskCuidList = IbatisResDAO.getSqlMapClientTemplate()
				.queryForList(sqlMap + ".queryUserTaskCuid", pm);
		String superUser = SysProperty.getInstance().getValue("superuser").equals(userId) + "";
		pm.clear();
		if (StringUtils.isNotBlank(queryParam.getSort())) {
			pm.put("orderby", queryParam.getSort() + " " + queryParam.getDir());
		}
		if (param.getQueryParams() != null) {
			for (WhereQueryItem item : param.getQueryParams().values()) {
				if("CREATE_TIME".equals(item.getKey()))
					pm.put(item.getKey(), item.getSqlValue());
				else
				pm.put(item.getKey(), item.getValue());
			}
		}
		if ("true".equals(superUser))
			pm.put("superUser", superUser);

		pm.put("userId", userId);
		pm.put("taskCuidGroup", IbatisDAOHelper.pareseGroupList(userTaskCuidList,1000));

		// No skip or limit, so the list size reported below counts all matching rows.
		List<Map<String, Object>> flowWorkList = IbatisResDAO
				.getSqlMapClientTemplate().queryForList(sqlMap+".findFlowWork", pm);
		return new PageResult(flowWorkList, flowWorkList.size(),
				queryParam.getCurPageNum(), queryParam.getPageSize());
	}

}
