/*
 * Request-facing entry points for saving work sheets and for reading or setting flow roles and
 * users; each method fetches a bean from the Spring context by name and delegates to it. Save
 * methods wrap the request in a ServiceActionContext, and several take the bean name from the
 * caller, who thus picks the ISheetBO implementation. The JSON-string saves go through
 * buildSheetInst, which validates fields and defaults the due time. Role and user lookups fall
 * back to the request context's district.
 */
package com.welrarix.flow.common.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welrarix.core.bean.SpringContextUtil;
import com.welrarix.core.ibatis.dao.IbatisDAOHelper;
import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.core.utils.lang.TimeFormatHelper;
import com.welrarix.flow.bo.ProcessBO;
import com.welrarix.flow.common.bo.BaseSheetBO;
import com.welrarix.flow.common.bo.ISheetBO;
import com.welrarix.flow.model.RoleVO;
import com.welrarix.flow.model.SheetInst;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.flow.pojo.ProcessKey;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class SheetDwrAction {
    /**
     * The request is not used; the sheet is looked up by id through the bean registered as
     * "ProcessBO".
     */
    public SheetInst getSheetInst(HttpServletRequest request,String sheetId)
    {
        ProcessBO bo = (ProcessBO)SpringContextUtil.getBean("ProcessBO");
        return bo.getSheetInstBySheetId(sheetId);
    }
	/**
	 * 保存运维工单
	 * @param request
	 * @param taskId
	 * @param sheetInst
	 * @param orderInfo
	 * @return
	 */
	public TaskInst saveSheetWithOrder(HttpServletRequest request,String taskId,SheetInst sheetInst,
			JSONObject orderInfo,String orderBO)
	{
		ServiceActionContext ac = new ServiceActionContext(request);
		// orderBO names a Spring bean, and the cast fails with ClassCastException unless that bean
		// implements ISheetBO; the JSONObject is passed as the order map of the four-argument
		// saveSheet.
		ISheetBO bo = (ISheetBO)SpringContextUtil.getBean(orderBO);
		return bo.saveSheet(ac, taskId, sheetInst, orderInfo);
	}
	
	/**
	 * Same steps as saveSheetWithOrder: the bean named by orderBO receives the order map through
	 * the four-argument saveSheet.
	 */
	public TaskInst saveSheetWithPonOrder(HttpServletRequest request,String taskId,SheetInst sheetInst,
			JSONObject orderInfo,String orderBO)
	{
		ServiceActionContext ac = new ServiceActionContext(request);
		ISheetBO bo = (ISheetBO)SpringContextUtil.getBean(orderBO);
		return bo.saveSheet(ac, taskId, sheetInst, orderInfo);
	}
	
	/**
	 * 保存配置工单
	 * @param request
	 * @param taskId
	 * @param sheetInst
	 * @param applyInfo
	 * @return
	 */
	public TaskInst saveOrder(HttpServletRequest request,String taskId,SheetInst sheetInst,
			JSONObject applyInfo,String orderBO)
	{
		ServiceActionContext ac = new ServiceActionContext(request);
		ISheetBO bo = (ISheetBO)SpringContextUtil.getBean(orderBO);
		// Unlike the four-argument saveSheet, this replaces the sheet's whole data map with one
		// holding only "order" → applyInfo, so any data already set on sheetInst is dropped before
		// the three-argument save.
		Map<String,Object> applyInfoMaps = new HashMap<String, Object>();
		applyInfoMaps.put("order", applyInfo);
		sheetInst.setData(applyInfoMaps);
		return bo.saveSheet(ac, taskId, sheetInst);
	}
	
	/**
	 * 保存流程
	 * @param request
	 * @param taskId
	 * @param sheetInfoStr
	 * @return
	 */
	public TaskInst saveCustSheet(HttpServletRequest request,String taskId,String sheetInfoStr,String sheetBO)
	{
		// The JSON text becomes a raw map keyed by the upper-case field names that buildSheetInst
		// reads.
		Map<String,Object> sheetInfoMap = JSON.parseObject(sheetInfoStr, HashMap.class);
		SheetInst sheet = buildSheetInst(sheetInfoMap);
		ServiceActionContext ac = new ServiceActionContext(request);
		ISheetBO bo = (ISheetBO)SpringContextUtil.getBean(sheetBO);
		return bo.saveSheet(ac, taskId, sheet);
	}
	/**
	 * Differs from saveCustSheet in using the fixed "BaseSheetBO" bean and a caller-supplied
	 * ProcessKey instead of a bean chosen by name.
	 */
	public TaskInst saveSheet(HttpServletRequest request,String taskId,String sheetInfoStr,ProcessKey key)
	{
		Map<String,Object> sheetInfoMap = JSON.parseObject(sheetInfoStr, HashMap.class);
		SheetInst sheet = buildSheetInst(sheetInfoMap);
		ServiceActionContext ac = new ServiceActionContext(request);
		BaseSheetBO bo = (BaseSheetBO)SpringContextUtil.getBean("BaseSheetBO");
		return bo.saveSheet(ac, key,taskId,sheet);
	}
	/**
	 * Builds a new SheetInst from the map; REMARK is optional, while DESIGN_TYPE, LABEL_CN,
	 * NET_TYPE, APPLY_USER, APPLY_TEL and RELATED_DISTRICT_CUID must be non-blank or a
	 * RuntimeException stops the save.
	 */
	private SheetInst buildSheetInst(Map<String,Object> sheetInfoMap){
		String designType =IbatisDAOHelper.getStringValue(sheetInfoMap, "DESIGN_TYPE"); //工单类型
		String labelCn = IbatisDAOHelper.getStringValue(sheetInfoMap, "LABEL_CN"); //工单主题
		String netType =IbatisDAOHelper.getStringValue(sheetInfoMap, "NET_TYPE"); // 网络类型
		Object dueTimeValue = sheetInfoMap.get("DUE_TIME");
		String applyUser=IbatisDAOHelper.getStringValue(sheetInfoMap, "APPLY_USER");
		String applyTel=IbatisDAOHelper.getStringValue(sheetInfoMap, "APPLY_TEL");
		String relatedDistrictCuid=IbatisDAOHelper.getStringValue(sheetInfoMap, "RELATED_DISTRICT_CUID");
		Date dueTime = null;
		// DUE_TIME may arrive as text, converted by TimeFormatHelper, or as a Date; a value of any
		// other type or an absent key leaves dueTime null.
		if(dueTimeValue instanceof String){
		     dueTime = TimeFormatHelper.convertDate((String)dueTimeValue);
		}
		else if(dueTimeValue instanceof Date ){
			dueTime = (Date)dueTimeValue;
		}
		if(dueTime==null)
		{
			// 604800000 ms = 7 × 24 × 60 × 60 × 1000, so a sheet submitted without a usable due
			// time is due seven days from now.
			dueTime = new Date(new Date().getTime()+604800000L);//默认1周
		}
		// The default above runs first, so a missing due time never rejects the sheet; a blank
		// type gets its own message and is checked before the other fields.
		if(StringUtils.isBlank(designType))
		{
			throw new RuntimeException("工单类型不允许为空！");
		}
		if(StringUtils.isBlank(labelCn)||StringUtils.isBlank(netType)||dueTime == null||
				StringUtils.isBlank(applyUser)||StringUtils.isBlank(applyTel)||StringUtils.isBlank(relatedDistrictCuid))
		{
			throw new RuntimeException("工单信息不完整，无法创建工单！");
		}
		SheetInst sheet = new SheetInst();
		sheet.setDesignType(designType);
		sheet.setLabelCn(labelCn);
		sheet.setDueTime(dueTime);
		sheet.setRemark(IbatisDAOHelper.getStringValue(sheetInfoMap, "REMARK")); // 备注
		sheet.setApplyUser(applyUser);
		sheet.setApplyTel(applyTel);
		sheet.setRelatedDistrictCuid(relatedDistrictCuid);
		sheet.setNetType(netType);
		return sheet;
	}
	
	/**
	 * 获取默认角色
	 * @param request
	 * @param districtCuid
	 * @param relId
	 * @return
	 */
	public Map<String,Object> findDefaultRole(HttpServletRequest request,String districtCuid,String relId){
		ServiceActionContext ac = new ServiceActionContext(request);
		// isEmpty only treats null or "" as missing, so a whitespace-only district is passed on
		// unchanged rather than replaced by the context's district.
		if(StringUtils.isEmpty(districtCuid)){
			districtCuid = ac.getRelatedDistrictCuid();
		}
		BaseSheetBO bo = (BaseSheetBO)SpringContextUtil.getBean("BaseSheetBO");
		return bo.getDefaultFlowRole(districtCuid, relId);
	}
	
	/**
	 * 获取综资默认角色
	 * @param request
	 * @param districtCuid
	 * @param relId
	 * @return
	 */
	public Map<String,Object> findIrmsDefaultRole(HttpServletRequest request,String districtCuid,String relId){
		ServiceActionContext ac = new ServiceActionContext(request);
		if(StringUtils.isEmpty(districtCuid)){
			districtCuid = ac.getRelatedDistrictCuid();
		}
		BaseSheetBO bo = (BaseSheetBO)SpringContextUtil.getBean("BaseSheetBO");
		return bo.getIrmsDefaultFlowRole(districtCuid, relId);
	}
	
	/**
	 * 保存TASK到SERVICE类型的角色信息
	 * @param request
	 * @param task2ServiceCuidList
	 * @param roleList
	 * @param linkType
	 */
	public void setTask2ServiceLink(HttpServletRequest request,List<String> task2ServiceCuidList
			,List<RoleVO> roleList,String linkType){
		// Every CUID maps to the same roleList instance; a CUID repeated in the list yields one
		// map entry.
		Map<String,List<RoleVO>> linkMap = new HashMap<String,List<RoleVO>>();
		for(String cuid:task2ServiceCuidList){
			linkMap.put(cuid, roleList);
		}
		BaseSheetBO bo = (BaseSheetBO)SpringContextUtil.getBean("BaseSheetBO");
		bo.setTaskRoles(linkMap, linkType);
	}
	
	/**
	 * 单独修改某一角色的角色关联或用户关联信息
	 * @param taskServiceRoleMapStr
	 */
	public void setTask2ServiceLinkByGroup(String taskServiceRoleMapStr)
	{
		// The JSON text is parsed straight into a HashMap and handed to setTaskRols; no request
		// context is built here.
		Map<String,Map<String,List<RoleVO>>> map = JSONObject.parseObject(taskServiceRoleMapStr, HashMap.class);
		BaseSheetBO bo = (BaseSheetBO)SpringContextUtil.getBean("BaseSheetBO");
		bo.setTaskRols(map);
	}
	
	public void updateTask2ServiceSortNo(HttpServletRequest request,List<String> cuidList){
		BaseSheetBO bo = (BaseSheetBO)SpringContextUtil.getBean("BaseSheetBO");
		bo.updateTask2ServiceSortNo(cuidList);
	}
	
	/**
	 * 获取默认的人信息
	 * @param request
	 * @param districtCuid
	 * @param relId
	 * @return
	 */
	public Map<String, Object> findDefaultUser(HttpServletRequest request,
			String districtCuid, String relId) {
		// Same district fallback as findDefaultRole, but the lookup returns default users instead
		// of roles.
		ServiceActionContext ac = new ServiceActionContext(request);
		if(StringUtils.isEmpty(districtCuid)){
			districtCuid = ac.getRelatedDistrictCuid();
		}
		BaseSheetBO bo = (BaseSheetBO)SpringContextUtil.getBean("BaseSheetBO");
		return bo.getDefaultFlowUser(districtCuid, relId);
	}
}
