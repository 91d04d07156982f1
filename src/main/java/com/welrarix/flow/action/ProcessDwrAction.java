/*
 * Bridges request calls to the workflow service: each public method builds a ServiceActionContext
 * from the HttpServletRequest, turns JSON string arguments into RelationData objects or HashMaps
 * with fastjson, looks up a Spring bean by name and delegates to it. The class holds no fields, so
 * every call fetches "ProcessBO" or "FlowConfigurerPublishBO" afresh. Start and complete calls
 * also copy form fields such as REMARK, TITLE and TASK_ACCEPTER into the objects ProcessBO
 * receives. claimTask and cancelClaimTask end by calling portWay, which hands the parsed form to a
 * bean named inside the form itself.
 */
package com.welrarix.flow.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.welrarix.core.bean.SpringContextUtil;
import com.welrarix.core.ibatis.dao.IbatisDAOHelper;
import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.core.utils.lang.TimeFormatHelper;
import com.welrarix.flow.bo.IOperateHanderBO;
import com.welrarix.flow.bo.ProcessBO;
import com.welrarix.flow.model.RoleVO;
import com.welrarix.flow.model.SheetInst;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.flow.pojo.RelationData;
import com.welrarix.flow.pojo.SeqLink;
import com.welrarix.flow.tpl.bo.FlowConfigurerPublishBO;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("rawtypes")
public class ProcessDwrAction {

	
	/**
	 * Requires a process key, relation data and a finish date, and fills a new SheetInst from the
	 * apply-info JSON before ProcessBO starts the process and returns the sheet.
	 */
	public SheetInst startProcess(HttpServletRequest request,String processKey,String applyInfoStr,String applyInfoDetailStr,String relationDataStr){
		if(StringUtils.isEmpty(processKey)){
			throw new RuntimeException("流程定义编号不允许为空！");
		}
		RelationData relationData=null;
		if(StringUtils.isNotEmpty(relationDataStr)){
			relationData=JSON.parseObject(relationDataStr, RelationData.class);
		}
		// Reached with null both when relationDataStr is empty and when its JSON parses to null,
		// so either case fails here.
		if(relationData==null){
			throw new RuntimeException("流程启动参数不允许为空！");
		}
		ServiceActionContext ac = new ServiceActionContext(request);
		Map applyInfoMap=JSON.parseObject(applyInfoStr, HashMap.class);
		// An empty map does not get far: its missing FINISH_DATE fails the date check below.
		if(applyInfoMap==null){
			applyInfoMap=new HashMap();
		}
		String remark=IbatisDAOHelper.getStringValue(applyInfoMap, "REMARK");
		// A remark already present in the relation data wins; the form's REMARK only fills a blank
		// one.
		if(StringUtils.isBlank(relationData.getRemark())){
			relationData.setRemark(remark);
		}
		SheetInst sheetInst=new SheetInst();
		sheetInst.setLabelCn(IbatisDAOHelper.getStringValue(applyInfoMap, "TITLE"));
		sheetInst.setDesignType(IbatisDAOHelper.getStringValue(applyInfoMap, "DESIGN_TYPE"));
		Object fd=applyInfoMap.get("FINISH_DATE");
		// A String such as the form's date text goes through TimeFormatHelper, a Date is used as
		// is, and null or any other type throws.
		if(fd instanceof String){
			sheetInst.setDueTime(TimeFormatHelper.convertDate((String)fd));
		}else if(fd instanceof Date){
			sheetInst.setDueTime((Date)fd);
		}else{
			throw new RuntimeException("工单要求完成时间不允许为空！");
		}
		sheetInst.setData(applyInfoMap);
		sheetInst.setCreator(ac.getUserId());
		// Unlike applyInfoMap, this map gets no empty default and may reach ProcessBO as null.
		Map applyInfoDetailMap=JSON.parseObject(applyInfoDetailStr, HashMap.class);
		ProcessBO bo=(ProcessBO)SpringContextUtil.getBean("ProcessBO");
		return bo.startProcess(ac, processKey, relationData, sheetInst, applyInfoDetailMap);
	}
	
	public void completeTask(HttpServletRequest request,String taskId,String relationDataStr,String formMapStr){
		ServiceActionContext ac = new ServiceActionContext(request);
		ProcessBO bo=(ProcessBO)SpringContextUtil.getBean("ProcessBO");
		RelationData relationData=null;
		if(StringUtils.isNotEmpty(relationDataStr)){
			relationData=JSON.parseObject(relationDataStr, RelationData.class);
		}
		// Relation data and its varMap are made non-null so the puts below cannot fail on a
		// missing map.
		if(relationData==null){
			relationData=new RelationData();
		}
		Map<String,Object> varMap=relationData.getVarMap();
		if(varMap==null){
			varMap=new HashMap();
			relationData.setVarMap(varMap);
		}
		Map formMap=null;
		if(StringUtils.isNotBlank(formMapStr)){
			formMap=JSON.parseObject(formMapStr, HashMap.class);
			String remark=IbatisDAOHelper.getStringValue(formMap, "REMARK");
			if(StringUtils.isBlank(relationData.getRemark())){
				relationData.setRemark(remark);
			}
			String accepter=IbatisDAOHelper.getStringValue(formMap, "TASK_ACCEPTER");
			if(StringUtils.isNotBlank(accepter)){
				// The accepter list is stored in varMap; if no handler was given, it becomes a
				// SeqLink under the seqCode that the client sent in varMap, and a missing seqCode
				// aborts the call.
				JSONArray accepterArray=JSON.parseObject(accepter, JSONArray.class);
				varMap.put("accepter", accepterArray);
				String seqCode=IbatisDAOHelper.getStringValue(varMap, "seqCode");
				if(StringUtils.isBlank(relationData.getHandler())){
					if(StringUtils.isNotBlank(seqCode)){
						SeqLink sl=new SeqLink();
						sl.addRoleJsonObject(accepterArray);
						relationData.addSeqLink(seqCode, sl);
					}else{
						throw new RuntimeException("未指定下一步流转环节！");
					}
				}
			}
			String ccUsers=IbatisDAOHelper.getStringValue(formMap, "CC_USERS");
			if(StringUtils.isNotBlank(ccUsers)){
				// Bad CC_USERS JSON is only printed and the task still completes, whereas bad
				// TASK_ACCEPTER JSON throws.
				try{
					JSONArray ccUsersArray=JSON.parseObject(ccUsers, JSONArray.class);
					varMap.put("ccUsers", ccUsersArray);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		// formMap stays null when formMapStr is blank.
		bo.completeTask(ac, taskId, relationData, formMap);
	}
	
	
	public void splitTask(HttpServletRequest request,String taskId,List<String> task2ServiceList){
		ServiceActionContext ac = new ServiceActionContext(request);
		ProcessBO bo=(ProcessBO)SpringContextUtil.getBean("ProcessBO");
		bo.splitTask(ac, taskId, task2ServiceList);
	}
	
	/**
	 * Here relation data and form map may both be null; the sheet carries only its cuid.
	 */
	public void deleteProcess(HttpServletRequest request,String sheetId,String relationDataStr,String formMapStr){
		ServiceActionContext ac = new ServiceActionContext(request);
		ProcessBO bo=(ProcessBO)SpringContextUtil.getBean("ProcessBO");
		RelationData relationData=null;
		if(StringUtils.isNotEmpty(relationDataStr)){
			relationData=JSON.parseObject(relationDataStr, RelationData.class);
		}
		Map formMap=null;
		if(StringUtils.isNotBlank(formMapStr)){
			formMap=JSON.parseObject(formMapStr, HashMap.class);
		}
		SheetInst sheet=new SheetInst();
		sheet.setCuid(sheetId);
		bo.deleteProcess(ac, sheet, relationData, formMap);
	}
	
	public void claimTask(HttpServletRequest request,String taskId,String formMap){
		ServiceActionContext ac = new ServiceActionContext(request);
		ProcessBO bo=(ProcessBO)SpringContextUtil.getBean("ProcessBO");
		// The claim is made before portWay runs, so a failing reply handler is reported after
		// ProcessBO has already been called.
		bo.claimTask(ac, taskId);
		portWay(ac,taskId,formMap);
	}
	
	public void cancelClaimTask(HttpServletRequest request,String taskId,String formMap){
		ServiceActionContext ac = new ServiceActionContext(request);
		ProcessBO bo=(ProcessBO)SpringContextUtil.getBean("ProcessBO");
		bo.cancelClaimTask(ac, taskId);
		portWay(ac,taskId,formMap);
	}
	
	public void turnSent(HttpServletRequest request,String taskId,Map<String,String> sentMap){
		ServiceActionContext ac = new ServiceActionContext(request);
		ProcessBO bo=(ProcessBO)SpringContextUtil.getBean("ProcessBO");
		bo.trunSentTask(ac, taskId, sentMap);
	}
	
	public void saveTask(HttpServletRequest request,String taskId,Map<String,String> values){
		if(StringUtils.isBlank(taskId)){
			throw new RuntimeException("任务的ID不能为空！");
		}
		ProcessBO bo=(ProcessBO)SpringContextUtil.getBean("ProcessBO");
		TaskInst task=new TaskInst();
		task.setCuid(taskId);
		// Only REMARK is copied from values; no other task field is set.
		task.setRemark(IbatisDAOHelper.getStringValue(values, "REMARK"));
		bo.updateTaskInfo(task);
	}
	
	public void changeTask2ServiceLink(HttpServletRequest request,List<String> task2ServiceCuidList,List<RoleVO> roleList){
		Map<String,List<RoleVO>> linkMap=new HashMap<String,List<RoleVO>>();
		for(String cuid:task2ServiceCuidList){
			// Every cuid points to the same roleList instance, and duplicate cuids collapse into
			// one key.
			linkMap.put(cuid, roleList);
		}
		ProcessBO bo=(ProcessBO)SpringContextUtil.getBean("ProcessBO");
		bo.setTaskServiceRoles(linkMap, null);
	}
	
	public void updateTaskServiceStateByTask2Service(HttpServletRequest request,List<String> task2ServiceCuidList,String state,String remark){
		ProcessBO bo=(ProcessBO)SpringContextUtil.getBean("ProcessBO");
		bo.updateTaskServiceStateByTask2Service(task2ServiceCuidList, state, remark);
	}
	
	public void publishProcess(HttpServletRequest request){
		FlowConfigurerPublishBO bo=(FlowConfigurerPublishBO)SpringContextUtil.getBean("FlowConfigurerPublishBO");
		bo.publishAll();
	}
	
	public void publishProcessByCodes(HttpServletRequest request,List<String> codes){
		FlowConfigurerPublishBO bo=(FlowConfigurerPublishBO)SpringContextUtil.getBean("FlowConfigurerPublishBO");
		bo.publish(codes);
	}
	
	/**
	 * Does nothing when the form text or its "handerBO" entry is blank; otherwise the named bean
	 * must implement IOperateHanderBO and receives the whole parsed map.
	 */
	public void portWay(ServiceActionContext ac,String taskId,String formMap){
		if(StringUtils.isNotBlank(formMap)){
			Map map=JSON.parseObject(formMap, HashMap.class);
			String handerBO=(String)map.get("handerBO");
			if(StringUtils.isNotBlank(handerBO)){
				IOperateHanderBO replyHander=null;
				try{
					replyHander=(IOperateHanderBO)SpringContextUtil.getBean(handerBO);
					if(replyHander!=null){
						replyHander.reply(ac, taskId, map);
					}
				}catch(Exception be){
					be.printStackTrace();
					throw new RuntimeException(be.getMessage(), be);
				}
			}
		}
	}

}
