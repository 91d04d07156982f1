/*
 * Supplies the attachment grid: getGridMeta defines the columns, and getGridData takes a sheetId
 * parameter and expands it through findAllCuids into the order, sheet and task cuids that belong
 * together, then lists the file rows linked to any of them. findAllCuids chooses its query key by
 * the id's prefix and runs the TsysFile statements in order, each later one reusing the parameter
 * map of the earlier ones.
 */
package com.welrarix.flow.common.cmp.file.bo;

import com.welrarix.component.grid.bo.IGridBO;
import com.welrarix.component.grid.pojo.GridCfg;
import com.welrarix.component.grid.pojo.GridMeta;
import com.welrarix.component.query.pojo.KeyQueryItem;
import com.welrarix.core.ibatis.dao.IbatisDAO;
import com.welrarix.core.ibatis.vo.PageQuery;
import com.welrarix.core.ibatis.vo.PageResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * 附件列表数据
 */
public class FlowFileGridBO implements IGridBO {
	/**
	 * Id prefixes that findAllCuids uses to tell an order, sheet or task id apart.
	 */
	private static String gmccApplySheetCode = "GMCC_ATTEMP_APPLY_SHEET";

	private static String orderCode = "T_ACT_ORDER";

	private static String sheetCode = "T_ACT_SHEET";

	private static String taskCode = "T_ACT_TASK";

	private static final String sqlMap = "TsysFile";

	public IbatisDAO IbatisResDAO;

	public void setIbatisResDAO(IbatisDAO ibatisResDAO) {
		IbatisResDAO = ibatisResDAO;
	}

	public GridMeta getGridMeta(GridCfg param) {
		GridMeta gridMeta = new GridMeta();
		Set<String> plugin = new HashSet<String>();
		plugin.add("number");
		gridMeta.setPlugins(plugin);
		gridMeta.addColumn("FILENAME", "附件名称", 300);
		gridMeta.addColumn("FLOW", "上传环节", 150);
		gridMeta.addColumn("USERNAME", "上传用户", 150);
		gridMeta.addColumn("CREATE_TIME", "上传时间", 150).setRenderer("date");
		gridMeta.addField("CUID");
		gridMeta.addField("RELATED_SHEET_CUID");//工单cuid
		gridMeta.addField("ATTACH_ADDRESS");//文件地址

		return gridMeta;
	}

	public PageResult<Map<String, Object>> getGridData(PageQuery queryParam,
			GridCfg param) {
		Map<String, KeyQueryItem> extParams = param.getExtParams();
		// The sheetId ext param must be present; a blank value yields an empty grid without any
		// query.
		String value = extParams.get("sheetId").getValue();
		List<Map<String, Object>> resultList = null;
		if (StringUtils.isBlank(value)) {
			resultList = new ArrayList<Map<String, Object>>();
		} else {
			Map<String, Object> pm = new HashMap<String, Object>();
			pm.put("sheetCuids", this.findAllCuids(value));
			resultList = this.IbatisResDAO.getSqlMapClientTemplate()
					.queryForList(sqlMap+".queryFileForGrid", pm);
		}
		// No paging is applied: the whole list is returned, with its size passed as both count
		// arguments.
		return new PageResult<Map<String, Object>>(resultList, resultList
				.size(), 0, resultList.size());
	}

	public PageResult<Map<String, Object>> getGridPageInfo(
			PageQuery queryParam, GridCfg param) {
		return null;
	}

	/**
	 * 查找关联的工单、流程及环节的cuid
	 */
	public List<String> findAllCuids(String value) {
		List<String> result = new ArrayList<String>();
		Map<String, Object> pm = new HashMap<String, Object>();
		// The order-level prefixes are checked first, and an id with none of the four prefixes is
		// rejected.
		if (value.startsWith(gmccApplySheetCode)
				|| value.startsWith(orderCode)) {
			pm.put("orderId", value);
		} else if (value.startsWith(sheetCode)) {
			pm.put("sheetId", value);
		} else if (value.startsWith(taskCode)) {
			pm.put("taskId", value);
		} else {
			throw new RuntimeException("参数类型错误！");
		}
		// 1，根据值找到母工单cuid
		if (pm.containsKey("orderId")) {
			// An order id is its own root, so no lookup is needed.
			result.add(value);
		} else {
			List<String> orderCuids = this.IbatisResDAO.getSqlMapClientTemplate()
					.queryForList(sqlMap+".queryOrderCuid", pm);
			result.addAll(orderCuids);
		}

		// 2，找出所有子流程的cuids
		List<String> sheetCuids = this.IbatisResDAO.getSqlMapClientTemplate()
				.queryForList(sqlMap+".querySheetCuids", pm);
		result.addAll(sheetCuids);
		// The found sheet cuids join the original id in the map so the task query can use both.
		pm.put("sheetCuids", sheetCuids);
		// 3，找出所有环节的cuids
		List<String> taskCuids = this.IbatisResDAO.getSqlMapClientTemplate()
				.queryForList(sqlMap+".queryTaskCuids", pm);
		result.addAll(taskCuids);
		return result;
	}

}
