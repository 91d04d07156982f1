/*
 * Serves a workflow-sheet inquiry grid from iBatis queries: getGridPageInfo counts the matching
 * root sheets, and getGridData loads one page of root sheets, then all tasks under them, returning
 * a flat task list grouped by sheet. The inquiry type in the config parameters selects the
 * statement ids, a task-level condition and the table suffix. Query items from the grid become SQL
 * fragments appended to the root-sheet query. The instance field h_table is written by
 * getSqlMapCfg and read while building fragments, so getSqlMapCfg must run first in each request,
 * and the value stays on the instance between calls.
 */
package com.welrarix.flow.common.bo;

import com.welrarix.component.grid.bo.IGridBO;
import com.welrarix.component.grid.pojo.GridCfg;
import com.welrarix.component.grid.pojo.GridMeta;
import com.welrarix.component.grid.ux.bo.AbstractSqlTemplateBO;
import com.welrarix.component.query.pojo.WhereQueryItem;
import com.welrarix.core.ibatis.dao.IbatisDAO;
import com.welrarix.core.ibatis.dao.IbatisDAOHelper;
import com.welrarix.core.ibatis.vo.PageQuery;
import com.welrarix.core.ibatis.vo.PageResult;
import com.welrarix.core.utils.db.DbType;
import com.welrarix.flow.bo.ProcessBO;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class SheetInquiryGridBO extends AbstractSqlTemplateBO implements IGridBO{

	/**
	 * Whitelist of operators a non-append query item may use; items are checked after trim and
	 * upper-casing, so " like " passes.
	 */
	private static final List<String> RELATIONS = Arrays.asList("=", "<>", "!=", ">", "<", ">=", "<=", "LIKE", "NOT LIKE", "IN");
	/**
	 * Namespace prefix of every iBatis statement id built in getSqlMapCfg.
	 */
	private final String sqlMap = "sheetInquiry";
	/**
	 * Either "" or "_H"; chooses T_ACT_TASK or T_ACT_TASK_H in the OPERATOR condition.
	 */
	private String h_table = "";
	/**
	 * Injected through setIbatisResDAO; both grid methods dereference it.
	 */
	private IbatisDAO IbatisResDAO;
	/**
	 * Runs the root-sheet page query, labels each sheet with its state, fetches every task of
	 * those sheets in one query, and emits the tasks ordered by their sheet's position on the
	 * page.
	 */
	@Override
	public PageResult getGridData(PageQuery queryParam, GridCfg param) {
		Map<String,Object> params = new HashMap<String, Object>();
		Map<String,String> sqlMapCfg = getSqlMapCfg(param);
		// getSqlMapCfg has already set h_table, so this fragment uses the suffix chosen for the
		// inquiry type.
		params.put("conditionAppend",this.getFindRootSheetAppendSQL(param));
		// For allSheet, getSqlMapCfg leaves h_table "", so conditionAppend targets T_ACT_TASK;
		// h_table is then set to "_H" and a second fragment for the history tables goes into
		// conditionAppend_h.
		if("allSheet".equalsIgnoreCase(param.getCfgParams().get("sheetInquiryType"))){
    		h_table = "_H";
    		params.put("conditionAppend_h", this.getFindRootSheetAppendSQL(param));
    	}
		// startPos is 1-based, so the skip is startPos - 1; with startPos 21 and pageSize 20, rows
		// 21 to 40 are returned.
		List<Map<String,Object>> rootSheets = (List<Map<String,Object>>) IbatisResDAO.getSqlMapClientTemplate().queryForList(sqlMapCfg.get("queryRootSheet"), params, queryParam.getStartPos() - 1, queryParam.getPageSize());
		// The same map carries the task query parameters, so the root-sheet keys are dropped
		// first.
		params.clear();
		List<Map<String,Object>> resultDatas = new ArrayList<Map<String, Object>>();
		String taskConditionAppend = this.getTaskConditionAppend(param);
		List<String> rootSheetCuids = new ArrayList<String>();
		Map<String,Map<String, Object>> sheetMap = new HashMap<String, Map<String,Object>>();
		for(Map<String,Object> rootSheet : rootSheets){
			rootSheetCuids.add(IbatisDAOHelper.getStringValue(rootSheet, "CUID"));
			String state = IbatisDAOHelper.getStringValue(rootSheet, "STATE");
			String stateName = null;
			String bmClassId = IbatisDAOHelper.getStringValue(rootSheet, "BM_CLASS_ID");
			// T_ACT_SHEET rows are labelled ended or running; other classes are labelled archived
			// or discarded. Any other state gets no label.
			if("T_ACT_SHEET".equals(bmClassId)){
				if(ProcessBO.SHEET_END.equals(state)){
					stateName = "<font color='green'>已结束</font>";
				}else if(ProcessBO.SHEET_RUN.equals(state)){
					stateName = "<font color='red'>进行中</font>";
				}
			}else{
				if(ProcessBO.SHEET_END.equals(state)){
					stateName = "<font color='green'>已归档</font>";
				}else if(ProcessBO.SHEET_DEL.equals(state)){
					stateName = "<font color='gray'>已废弃</font>";
				}
			}
			// A label becomes "[label]" before the existing GROUP_FIELD text; with no label the
			// text is left as it was.
			if(StringUtils.isNotBlank(stateName)){
				stateName = "[" + stateName + "]";
			}else{
				stateName = "";
			}
			rootSheet.put("GROUP_FIELD", stateName + IbatisDAOHelper.getStringValue(rootSheet, "GROUP_FIELD"));
			sheetMap.put(IbatisDAOHelper.getStringValue(rootSheet, "CUID"), rootSheet);
		}
		params.put("rootSheetCuids", rootSheetCuids);
		params.put("taskConditionAppend", taskConditionAppend);
		// Fetches tasks for all sheets of the page at once through the rootSheetCuids list.
		List<Map<String,Object>> taskDatas = (List<Map<String,Object>>) IbatisResDAO.getSqlMapClientTemplate().queryForList(sqlMapCfg.get("queryTask"), params);
		Map<String,List<Map<String,Object>>> sheetTaskListMap = new HashMap<String, List<Map<String,Object>>>();
		for(Map<String,Object> data : taskDatas){
			String rsCuid  = IbatisDAOHelper.getStringValue(data, "RELATED_ROOT_SHEET_CUID");
			// Each task's RELATED_ROOT_SHEET_CUID is expected to be one of this page's sheet
			// CUIDs; for any other value sheet is null here.
			Map<String,Object> sheet = sheetMap.get(rsCuid);
			data.put("GROUP_FIELD", sheet.get("GROUP_FIELD"));
			data.put("IRMSTITLE", sheet.get("IRMSTITLE"));
			if (data.containsKey("TASK_BEGIN_TIME") && data.get("TASK_BEGIN_TIME") != null
					&& data.containsKey("TASK_END_TIME") && data.get("TASK_END_TIME") != null) {

				// Both columns are expected to arrive as Timestamp values.
				Timestamp start = (Timestamp) data.get("TASK_BEGIN_TIME");
				Timestamp end = (Timestamp) data.get("TASK_END_TIME");
				if(start!=null && end!=null){
					// End is passed first, so a task that ends after it starts gets a positive
					// duration.
					String diff = getTimeDifference(end, start);
					if(StringUtils.isNotEmpty(diff))
						data.put("TASK_NEED_TIME", diff);
				}
				
			}
			// Tasks are grouped per root sheet so they can be emitted in the order of the
			// root-sheet page.
			List<Map<String,Object>> taskList = sheetTaskListMap.get(rsCuid);
			if(taskList == null){
				taskList = new ArrayList<Map<String,Object>>();
				sheetTaskListMap.put(rsCuid, taskList);
			}
			taskList.add(data);
		}
		// Sheets without tasks add nothing; the tasks of one sheet keep the order the task query
		// returned.
		for(Map<String,Object> rootSheet : rootSheets){
			String sheetCuid = IbatisDAOHelper.getStringValue(rootSheet, "CUID");
			List<Map<String,Object>> taskList = sheetTaskListMap.get(sheetCuid);
			if(taskList != null){
				resultDatas.addAll(taskList);
			}
		}
		// The total here is the number of tasks on this page; the sheet count comes from
		// getGridPageInfo.
		return new PageResult(resultDatas,resultDatas.size(),queryParam.getCurPageNum(),queryParam.getPageSize());
	}
	/**
	 * Renders to second precision with the pattern used by getTimeDifference to parse it back.
	 */
	public static String getTimeStampNumberFormat(Timestamp formatTime){   
	    SimpleDateFormat m_format = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss", new Locale("zh", "cn"));   
	    return m_format.format(formatTime);
	}

	/**
	 * Returns formatTime1 minus formatTime2 as days, hours, minutes and seconds. Formatting and
	 * re-parsing drops milliseconds; a failed parse leaves that side 0. Example: 90061000 ms gives
	 * 25 hours, so "1天1小时1分1秒". If formatTime1 is earlier, every part is negative because Java's %
	 * keeps the sign.
	 */
	public static String getTimeDifference(Timestamp formatTime1, Timestamp formatTime2) {
		int day = 0;
		int hours = 0;
		int minutes = 0;
		int second = 0;
		long t1 = 0;
		long t2 = 0;
		SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss");
		try {
			t1 = timeformat.parse(getTimeStampNumberFormat(formatTime1)).getTime();
		} catch (Exception e) {

		}

		try {
			t2 = timeformat.parse(getTimeStampNumberFormat(formatTime2)).getTime();
		} catch (Exception e) {

		}

		// Each part is the total difference in its unit, reduced modulo the next unit; days are
		// not reduced.
		day = (int) ((t1 - t2) / (1000 * 60 * 60) / 24);
		hours = (int) ((t1 - t2) / (1000 * 60 * 60)) % 24; // 时间差
		minutes = (int) (((t1 - t2) / (1000 * 60)) % 60); // 以分钟为单位
		second = (int) (((t1 - t2) / (1000)) % 60); // 以秒为单位

		return day+"天"+hours + "小时" + minutes + "分" + second + "秒";

	}
	
	/**
	 * Defines the columns that getGridData fills; the keys must match the row map keys.
	 */
	@Override
	public GridMeta getGridMeta(GridCfg param) {
		GridMeta gridMeta = new GridMeta();
		Set<String> plugin = new HashSet<String>();
		plugin.add("number");
		gridMeta.setPlugins(plugin);
		gridMeta.addColumn("TASK_STATE", "状态", 60).setRenderer("fn:taskStates");
		gridMeta.addColumn("STATE", "环节", 100);
		gridMeta.addColumn("SHEET_NO", "工单编号", 180);
		gridMeta.addColumn("IRMSTITLE", "综资单号", 180);
		gridMeta.addColumn("HEADING_NUM", "调度单号", 260);
		gridMeta.addColumn("CREATOR_NAME", "起单人", 60);
		gridMeta.addColumn("OPERATOR_NAME", "操作人", 60);
		gridMeta.addColumn("TASK_BEGIN_TIME", "任务开始时间", 130).setRenderer("date");
		gridMeta.addColumn("TASK_END_TIME", "任务结束时间", 130).setRenderer("date");
		gridMeta.addColumn("TASK_NEED_TIME", "任务所用时间", 130);
		// Hidden column holding the bracketed state label plus group text set in getGridData.
		gridMeta.addColumn("GROUP_FIELD", "", 10).setHidden(true);
		return gridMeta;
	}

	/**
	 * Builds the same conditions as getGridData so the count matches the data query, and returns
	 * no rows.
	 */
	@Override
	public PageResult getGridPageInfo(PageQuery queryParam, GridCfg param) {
		Map<String,Object> params = new HashMap<String, Object>();
		Map<String,String> sqlMapCfg = getSqlMapCfg(param);
		params.put("conditionAppend",this.getFindRootSheetAppendSQL(param));
		if("allSheet".equalsIgnoreCase(param.getCfgParams().get("sheetInquiryType"))){
    		h_table = "_H";
    		params.put("conditionAppend_h", this.getFindRootSheetAppendSQL(param));
    	}
		Integer pageTotal = (Integer)IbatisResDAO.getSqlMapClientTemplate().queryForObject(sqlMapCfg.get("queryPageCount"), params);
		return new PageResult(null,pageTotal,queryParam.getCurPageNum(),queryParam.getPageSize());
	}
    /**
     * Starts with a filter for the inquiry type, either on the current user as creator or operator
     * or on the DEL state, and then appends one condition for each query item. Values are quoted
     * with StringEscapeUtils.escapeSql, which doubles single quotes.
     */
    private String getFindRootSheetAppendSQL(GridCfg param){
    	
    	StringBuffer sqlAppend = new StringBuffer();
    	if("myCreateSheet".equalsIgnoreCase(param.getCfgParams().get("sheetInquiryType"))){
    		sqlAppend.append("AND EXISTS (SELECT 1 FROM T_ACT_SHEET S WHERE T.CUID = S.RELATED_ROOT_SHEET_CUID AND S.CREATOR = '" + StringEscapeUtils.escapeSql(param.getAc().getUserId()) + "')");
    	}else if("myHandleSheet".equalsIgnoreCase(param.getCfgParams().get("sheetInquiryType"))){
    		sqlAppend.append("AND EXISTS (SELECT 1 FROM T_ACT_SHEET S ,T_ACT_TASK K WHERE T.CUID = S.RELATED_ROOT_SHEET_CUID AND  S.CUID = K.RELATED_SHEET_CUID AND K.OPERATOR = '" + StringEscapeUtils.escapeSql(param.getAc().getUserId()) + "')");
    	}else if("delSheet".equalsIgnoreCase(param.getCfgParams().get("sheetInquiryType"))){
    		sqlAppend.append(" AND T.STATE = 'DEL' ");
    	}
    	
    	// Append-type items skip the check and their sqlValue is added unchanged.
    	for(WhereQueryItem item : param.getQueryParams().values()){
    		// 条件的字段只能是列名，比较只能是SQL的关系运算
    		if(!"append".equalsIgnoreCase(item.getType()) && (!String.valueOf(item.getKey()).matches("\\w+")
    				|| !RELATIONS.contains(String.valueOf(item.getRelation()).trim().toUpperCase()))){
    			throw new RuntimeException("查询条件不合法：" + item.getKey() + " " + item.getRelation());
    		}
    		if("append".equalsIgnoreCase(item.getType())){
    			sqlAppend.append("AND " + item.getSqlValue());
    			//sql语句的拼接
    		}else if("string".equalsIgnoreCase(item.getType())){ //根据任务的所属类型差异化sql拼接
    			// These keys map to other columns or subqueries; IRMSTITLE and OPERATOR match
    			// case-sensitively, the others ignore case.
    			if("CREATOR_NAME".equalsIgnoreCase(item.getKey())){
        			sqlAppend.append(" AND T.CREATOR " + item.getRelation() + " '" + StringEscapeUtils.escapeSql(item.getValue()) + "'");
        		}else if("SHEET_THEME".equalsIgnoreCase(item.getKey())){
        			sqlAppend.append(" AND T.LABEL_CN " + item.getRelation() + " '" + StringEscapeUtils.escapeSql(item.getValue()) + "'");
        		}else if("APPLY_ORG_NAME".equalsIgnoreCase(item.getKey())){
        			sqlAppend.append(" AND A.APPLY_ORG_CUID = (SELECT G.CUID FROM ORGANIZATION G WHERE G.ORG_NAME " + item.getRelation() + " '" + StringEscapeUtils.escapeSql(item.getValue()) + "')");
        		}else if("IRMSTITLE".equals(item.getKey())){
        			sqlAppend.append(" AND A.IRMSTITLE " + item.getRelation() + " '" + StringEscapeUtils.escapeSql(item.getValue()) + "'");
        		}else if("OPERATOR".equals(item.getKey())){
        			// h_table chooses the live or history task table for the operator lookup.
        			sqlAppend.append(" AND EXISTS (SELECT 1 FROM T_ACT_TASK" + h_table + " Q WHERE Q.RELATED_SHEET_CUID=T.CUID AND Q.OPERATOR " + item.getRelation() + " '" + StringEscapeUtils.escapeSql(item.getValue()) + "')");
        		}
    			else{
	    			// A value such as "'x','y'" loses its outer quotes, is split into x and y, and
	    			// each part is escaped, giving " AND T.KEY IN ('x','y') ". Any other value is
	    			// treated as one literal.
	    			if("IN".equalsIgnoreCase(item.getRelation())){
	    				if(item.getValue().length() > 1 && item.getValue().startsWith("'") && item.getValue().endsWith("'")){
	    					// 'a','b' 是值的列表
	    					String[] values = item.getValue().substring(1, item.getValue().length() - 1).split("'\\s*,\\s*'", -1);
	    					for(int i = 0; i < values.length; i++){
	    						values[i] = StringEscapeUtils.escapeSql(values[i]);
	    					}
	    					sqlAppend.append(" AND T." + item.getKey() + " " + item.getRelation() + " ('" + StringUtils.join(values, "','") + "') ");
	    				}else{
	    					sqlAppend.append(" AND T." + item.getKey() + " " + item.getRelation() + " ('" + StringEscapeUtils.escapeSql(item.getValue()) + "') ");
	    				}
	    			}else{
	    				sqlAppend.append(" AND T." + item.getKey() + " " + item.getRelation() + " '" + StringEscapeUtils.escapeSql(item.getValue()) + "'");
	    			}
    			}
    		}else if("date".equalsIgnoreCase(item.getType())){
    			// The value is "from,to" and either side may be empty; "d1," splits to one
    			// element, so only the >= bound is added.
    			String[] temp = item.getValue().split(",");
    			// A value of only "," splits into an empty array, so no bound is added.
    			if(temp.length != 0){
	    			if(!StringUtils.isEmpty(temp[0])){
	    				String date1 = WhereQueryItem.getDateValue(temp[0], DbType.DB_TYPE_ORACLE, item.getType());
	    				sqlAppend.append(" AND T." + item.getKey() + " >= " + date1);
	    			}
	    			
	    			if(temp.length > 1 && !StringUtils.isEmpty(temp[1])){
	    				String date2 = WhereQueryItem.getDateValue(temp[1], DbType.DB_TYPE_ORACLE, item.getType());
	    				sqlAppend.append(" AND T." + item.getKey() + " <= " + date2);
	    			}
    			}
    		}
    	}
    	return sqlAppend.toString();
    }
    


    /**
     * Returns the task-level condition passed as taskConditionAppend; allSheet, delSheet and
     * unknown types yield null.
     */
    private String getTaskConditionAppend(GridCfg param){
    	String append = null;
    	if("myCreateSheet".equalsIgnoreCase(param.getCfgParams().get("sheetInquiryType"))){
    		//我的发起表示显示的是整个流程  除了完成的 废弃的 其他状态
    		append = "AND T.STATE NOT IN ('END','DEL')";
    	}else if("myHandleSheet".equalsIgnoreCase(param.getCfgParams().get("sheetInquiryType"))){
    		//我的处理表示显示的是   除了完成的 废弃的 其他状态
    		append = "AND T.STATE NOT IN ('END','DEL')";
    	}else if("unCompletedSheet".equalsIgnoreCase(param.getCfgParams().get("sheetInquiryType"))){
    		//全网流转 吧所有的工单状态 都查询出来
    		append = "";
    	}else if("completedSheet".equalsIgnoreCase(param.getCfgParams().get("sheetInquiryType"))){
    		append = "";
    	}
    	return append;
    }
    
    /**
     * Maps the inquiry type to the root-sheet, task and count statement ids and sets h_table. An
     * unknown type yields an empty map, so each lookup returns null.
     */
    private Map<String,String> getSqlMapCfg(GridCfg param){
		Map<String,String> sqlMapCfg = new HashMap<String,String>();
		if("myCreateSheet".equalsIgnoreCase(param.getCfgParams().get("sheetInquiryType"))){
    		sqlMapCfg.put("queryRootSheet", sqlMap + ".querySheetRootCuid");
    		sqlMapCfg.put("queryTask", sqlMap + ".queryTask");
    		sqlMapCfg.put("queryPageCount", sqlMap + ".querySheetPageCount");
    		h_table = "";
    	}else if("myHandleSheet".equalsIgnoreCase(param.getCfgParams().get("sheetInquiryType"))){
    		sqlMapCfg.put("queryRootSheet", sqlMap + ".querySheetRootCuid");
    		sqlMapCfg.put("queryTask", sqlMap + ".queryTask");
    		sqlMapCfg.put("queryPageCount", sqlMap + ".querySheetPageCount");
    		h_table = "";
    	}else if("unCompletedSheet".equalsIgnoreCase(param.getCfgParams().get("sheetInquiryType"))){
    		sqlMapCfg.put("queryRootSheet", sqlMap + ".querySheetRootCuid");
    		sqlMapCfg.put("queryTask", sqlMap + ".queryTask");
    		sqlMapCfg.put("queryPageCount", sqlMap + ".querySheetPageCount");
    		h_table = "";
    	}else if("completedSheet".equalsIgnoreCase(param.getCfgParams().get("sheetInquiryType"))){
    		// completedSheet and delSheet share the history statements and the "_H" suffix.
    		sqlMapCfg.put("queryRootSheet", sqlMap + ".queryHisSheetRootCuid");
    		sqlMapCfg.put("queryTask", sqlMap + ".queryHisTask");
    		sqlMapCfg.put("queryPageCount", sqlMap + ".queryHisSheetPageCount");
    		h_table = "_H";
    	}else if("allSheet".equalsIgnoreCase(param.getCfgParams().get("sheetInquiryType"))){
    		// allSheet uses combined statements; h_table is reset to "" here and changed to "_H"
    		// by the callers.
    		sqlMapCfg.put("queryRootSheet", sqlMap + ".queryAllSheetRootCuid");
    		sqlMapCfg.put("queryTask", sqlMap + ".queryAllTask");
    		sqlMapCfg.put("queryPageCount", sqlMap + ".queryAllSheetPageCount");
    		h_table = "";
    	}else if("delSheet".equalsIgnoreCase(param.getCfgParams().get("sheetInquiryType"))){
    		sqlMapCfg.put("queryRootSheet", sqlMap + ".queryHisSheetRootCuid");
    		sqlMapCfg.put("queryTask", sqlMap + ".queryHisTask");
    		sqlMapCfg.put("queryPageCount", sqlMap + ".queryHisSheetPageCount");
    		h_table = "_H";
    	}
		return sqlMapCfg;
	}

	/**
	 * Must be called before either grid method, since both query through this DAO.
	 */
	public void setIbatisResDAO(IbatisDAO ibatisResDAO) {
		IbatisResDAO = ibatisResDAO;
	}

}
