/*
 * Spring MVC controller under /FlowAction that renders task forms, sheet view pages and process
 * charts. form and view load a task or sheet through the ProcessBO bean and, when the sheet links
 * an order, fetch it through the bean named by the sheet config's handler. They then build a
 * FlowParam with createFlowParam and put it as JSON in the "flowParam" request attribute. The view
 * path returned comes from task or sheet configuration. A missing or ended task, or a missing
 * sheet, sends the request to ERROR_PAGE with a "msg" attribute.
 */
package com.welrarix.flow.common.action;

import com.alibaba.fastjson.JSONObject;
import com.welrarix.core.bean.SpringContextUtil;
import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.core.utils.lang.TimeFormatHelper;
import com.welrarix.flow.bo.ProcessBO;
import com.welrarix.flow.common.pojo.IOrder;
import com.welrarix.flow.common.vo.FlowParam;
import com.welrarix.flow.model.SheetCfg;
import com.welrarix.flow.model.SheetInst;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.resconf.common.order.iface.IOrderBO;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 任务处理控制器
 */
@Controller
@RequestMapping("/FlowAction")
public class FlowAction {

    private final static String ERROR_PAGE = "/jsp/flow/commons/TaskFormError";
    private final static String CHART_PAGE = "/jsp/flow/commons/ProcessChart";

    /**
     * The bean is looked up by name in the Spring context on every call rather than being
     * injected.
     */
    private ProcessBO getProcessBO() {
        return (ProcessBO) SpringContextUtil.getBean("ProcessBO");
    }

    /**
     * 显示任务处理界面
     */
    @RequestMapping("/form")
    public String form(HttpServletRequest request, HttpServletResponse response, @RequestParam("taskId") String taskId) {
        //获取登录信息
        ServiceActionContext ac = new ServiceActionContext(request);
        TaskInst taskInst = this.getProcessBO().getTaskInstByTaskId(taskId);
        String msg = null;
        // The null check runs first, so getState is never called on a missing task.
        if (taskInst == null || ProcessBO.TASK_END.equals(taskInst.getState())) {
            msg = "当前任务已经结束！";
        }
        // msg is set only by the branch above, so in the else branch taskInst is always non-null.
        if (msg != null) {
            request.setAttribute("msg", msg);
            return ERROR_PAGE;
        } else {
            SheetInst sheetInst = taskInst.getSheetInst();
            Map<String, String> orderInfo = new HashMap();
            Object orderObj = null;
            // The handler bean may implement either of two IOrderBO interfaces, the resconf one or
            // the flow.common.bo one, and both are queried the same way.
            if (StringUtils.isNotEmpty(sheetInst.getRelatedOrderCuid())) {
                Object orderBOObj = SpringContextUtil.getBean(sheetInst.getSheetCfg().getHandler());
                if(orderBOObj instanceof IOrderBO){
                    IOrderBO orderBO = (IOrderBO) orderBOObj;
                    orderObj = orderBO.getOrderById(sheetInst.getRelatedOrderCuid());
                }else if(orderBOObj instanceof com.welrarix.flow.common.bo.IOrderBO){
                    com.welrarix.flow.common.bo.IOrderBO orderBO = (com.welrarix.flow.common.bo.IOrderBO) orderBOObj;
                    orderObj = orderBO.getOrderById(sheetInst.getRelatedOrderCuid());
                }
                // Reached when the handler bean implements neither interface or when the lookup
                // finds nothing, so a linked order id must always resolve.
                if (orderObj == null) {
                    throw new RuntimeException("订单ID[" + sheetInst.getRelatedOrderCuid() + "]未找到对应的订单！");
                }
            } else {
                // Only sheets with no linked order get FROMCODE = "tnms". For them createFlowParam
                // builds an empty orderInfo, and the putAll below adds this single entry. When an
                // order exists, this local map stays empty and the putAll adds nothing.
                orderInfo.put("FROMCODE", "tnms");
            }
            FlowParam flowParam = createFlowParam(ac, orderObj, sheetInst, taskInst);
            flowParam.getOrderInfo().putAll(orderInfo);
            request.setAttribute("flowParam", JSONObject.toJSON(flowParam));
            // The task config's form code is used directly as the view name.
            return taskInst.getTaskCfg().getFormCode();
        }
    }

    /**
     * Copies the user's context, the sheet fields, the task fields and the process variables into
     * a FlowParam. form passes a task; view passes null.
     */
    private FlowParam createFlowParam(ServiceActionContext ac, Object orderObj,
                                      SheetInst sheetInst, TaskInst taskInst) {
        FlowParam param = new FlowParam();
        param.setUserId(ac.getUserId());
        param.setUserName(ac.getUserName());
        param.setRelatedDepartmentCuid(ac.getRelatedDepartmentCuid());
        param.setDepartmentName(ac.getDepartmentName());
        param.setRelatedDistrictCuid(ac.getRelatedDistrictCuid());
        param.setLinkPhone(ac.getLinkPhone());
        param.setSheetDistrictCuid(sheetInst.getRelatedDistrictCuid());
        param.setProcDefId(sheetInst.getSheetCfg().getSheetCode());
        // procInstId and sheetId both receive the sheet CUID.
        param.setProcInstId(sheetInst.getCuid());
        param.setRelatedSheetCuid(sheetInst.getRelatedSheetCuid());
        param.setRelatedTaskCuid(sheetInst.getRelatedTaskCuid());
        param.setSheetId(sheetInst.getCuid());
        param.setOrderId(sheetInst.getRelatedOrderCuid());
        param.setHeadingCode(sheetInst.getHeadingCode());
        param.setHeadingNum(sheetInst.getHeadingNum());
        param.setHeadingOrg(sheetInst.getHeadingOrg());
        // When taskInst is null, as from view, the task fields and task variables stay unset.
        if (taskInst != null) {
            param.setTaskDefId(taskInst.getTaskCfg().getTaskCode());
            param.setAssignee(taskInst.getAssignee());
            param.setTaskId(taskInst.getCuid());
            param.setTaskName(taskInst.getLabelCn());
            param.setTaskRemark(taskInst.getRemark());
            param.setTaskDueTime(TimeFormatHelper.getFormatDate(taskInst.getDueTime(),
                "yyyy-MM-dd HH:mm:ss"));
            param.setParentTask(taskInst.getParentTaskList());
            param.setTaskVars(this.getProcessBO().getTaskVariables(taskInst.getCuid()));
        }
        //获取流程参数
        param.setProcVars(this.getProcessBO().getSheetVariables(sheetInst.getCuid()));
        // Each sheet value is stored twice, under an upper-case key and a camelCase key, so pages
        // can read either name.
        Map<String, Object> sheetInfo = new HashMap();
        sheetInfo.put("LABEL_CN", sheetInst.getLabelCn());
        sheetInfo.put("DUE_TIME", TimeFormatHelper.getFormatDate(sheetInst.getDueTime(),
            "yyyy-MM-dd HH:mm:ss"));
        sheetInfo.put("REMARK", sheetInst.getRemark());
        sheetInfo.put("SHEET_NO", sheetInst.getSheetNo());
        sheetInfo.put("RELATED_DISTRICT_CUID", sheetInst.getRelatedDistrictCuid());
        sheetInfo.put("APPLY_USER", sheetInst.getApplyUser());
        sheetInfo.put("APPLY_TEL", sheetInst.getApplyTel());
        sheetInfo.put("CREATOR", sheetInst.getCreator());
        sheetInfo.put("SHEET_TYPE", sheetInst.getSheetType());
        sheetInfo.put("labelCn", sheetInst.getLabelCn());
        sheetInfo.put("dueTime", TimeFormatHelper.getFormatDate(sheetInst.getDueTime(),
            "yyyy-MM-dd HH:mm:ss"));
        sheetInfo.put("remark", sheetInst.getRemark());
        sheetInfo.put("sheetNo", sheetInst.getSheetNo());
        sheetInfo.put("relatedDistrictCuid", sheetInst.getRelatedDistrictCuid());
        sheetInfo.put("applyUser", sheetInst.getApplyUser());
        sheetInfo.put("applyTel", sheetInst.getApplyTel());
        sheetInfo.put("creator", sheetInst.getCreator());
        sheetInfo.put("sheetType", sheetInst.getSheetType());
        param.setSheetInfo(sheetInfo);
        // Stays empty when there is no order, which form relies on for its FROMCODE merge.
        Map<String, Object> orderInfo = new HashMap();
        if (orderObj != null) {
            Map<String, Object> orderMap = null;
            // The flow IOrder exposes its fields through getData, and the resconf IOrder exposes
            // them through getDataMap.
            if (orderObj instanceof IOrder) {
                orderMap = ((IOrder) orderObj).getData();
            } else if (orderObj instanceof com.welrarix.resconf.common.order.pojo.IOrder) {
                orderMap = ((com.welrarix.resconf.common.order.pojo.IOrder) orderObj).getDataMap();
            }

            for (String key : orderMap.keySet()) {
                Object value = orderMap.get(key);
                // Only Date values are converted, into "yyyy-MM-dd HH:mm:ss" strings; every other
                // value is copied unchanged.
                if (value instanceof Date) {
                    value = TimeFormatHelper.getFormatDate((Date) value, "yyyy-MM-dd HH:mm:ss");
                }
                orderInfo.put(key, value);
            }
            // Written after the copy loop, so the root sheet number replaces any SHEET_NO that
            // came with the order data.
            orderInfo.put("SHEET_NO", sheetInst.getRootSheetNo());
        }
        param.setOrderInfo(orderInfo);
        return param;
    }

    /**
     * 跳转到查看界面
     */
    @RequestMapping("/view")
    public String view(HttpServletRequest request, HttpServletResponse response, @RequestParam("sheetId") String sheetId) {
        ServiceActionContext ac = new ServiceActionContext(request);
        SheetInst sheetInst = this.getProcessBO().getSheetInstBySheetId(sheetId);
        if (sheetInst != null) {
            //获取流程参数
            JSONObject procVars = this.getProcessBO().getSheetVariables(sheetInst.getCuid());
            if (procVars != null) {
                request.setAttribute("procVars", procVars.toString());
            }
            String sheetRemark = sheetInst.getRemark();
            if (StringUtils.isNotBlank(sheetRemark)) {
                // Line breaks in the remark become "</br>" for HTML. Replacing "\n" before "\r"
                // turns "a\r\nb" into "a\r</br>b" and then into "a</br></br>b". The remark is
                // written back to sheetInst before createFlowParam, so sheetInfo carries the
                // converted text too.
                sheetRemark = sheetRemark.replace("\n", "</br>");
                sheetRemark = sheetRemark.replace("\r", "</br>");
                sheetInst.setRemark(sheetRemark);
            }
            Object orderObj = null;
            // Same order lookup as in form, but an orderless sheet gets no FROMCODE entry here.
            if (StringUtils.isNotEmpty(sheetInst.getRelatedOrderCuid())) {
                Object orderBOObj = SpringContextUtil.getBean(sheetInst.getSheetCfg().getHandler());
                if(orderBOObj instanceof IOrderBO){
                    IOrderBO orderBO = (IOrderBO) orderBOObj;
                    orderObj = orderBO.getOrderById(sheetInst.getRelatedOrderCuid());
                }else if(orderBOObj instanceof com.welrarix.flow.common.bo.IOrderBO){
                    com.welrarix.flow.common.bo.IOrderBO orderBO = (com.welrarix.flow.common.bo.IOrderBO) orderBOObj;
                    orderObj = orderBO.getOrderById(sheetInst.getRelatedOrderCuid());
                }
                if (orderObj == null) {
                    throw new RuntimeException("订单ID[" + sheetInst.getRelatedOrderCuid() + "]未找到对应的订单！");
                }
            }
            // Passing null leaves the task fields of the FlowParam unset.
            FlowParam flowParam = createFlowParam(ac, orderObj, sheetInst, null);
            request.setAttribute("flowParam", JSONObject.toJSON(flowParam));
            return sheetInst.getSheetCfg().getViewUrl();
        }
        // Reached only when no sheet matches sheetId.
        request.setAttribute("msg", "该工单不存在！");
        return ERROR_PAGE;
    }

    @RequestMapping("/processChart")
    public String processChart(HttpServletRequest request) throws Exception {
        String sheetCode = request.getParameter("procDefId");
        String taskId = request.getParameter("taskId");
        String sheetId = request.getParameter("sheetId");
        SheetCfg sheetCfg = this.getProcessBO().getSheetCfgByCode(sheetCode);
        request.setAttribute("sheetCfg", sheetCfg);
        if (StringUtils.isNotBlank(taskId)) {
            TaskInst taskInst = this.getProcessBO().getTaskInstByTaskId(taskId);
            if (taskInst != null) {
                request.setAttribute("taskCfg", taskInst.getTaskCfg());
            }
        }
        // Boolean.parseBoolean is true only for "true" in any letter case; an absent parameter
        // gives false and the default chart page.
        boolean isHtml5 = Boolean.parseBoolean(request.getParameter("isHtml5"));
        if (isHtml5) {
            request.setAttribute("code", "WorkFlow");
            request.setAttribute("resId", sheetCfg.getSheetCode());
            request.setAttribute("resType", "SHEET_CFG_CODE");
            request.setAttribute("taskId", taskId);
            request.setAttribute("sheetId", sheetId);
            // The query string repeats the attributes just set. A missing taskId or sheetId is
            // concatenated as the text "null".
            return "/topoHtml5Client/topo_workflow_index.jsp?code=WorkFlow&resId=" + sheetCfg.getSheetCode() + "&resType=SHEET_CFG_CODE&taskId=" + taskId + "&sheetId=" + sheetId;
        }

        return CHART_PAGE;
    }

}
