/*
 * Business object behind the test controller that resolves ProcessBO, WorkFlowBO and a
 * TTaskToServiceBO by bean name on each call and forwards work to them. publishFlow wraps one
 * sheet code in a list for FlowConfigurerPublishBO.publish. getExecutorInfo goes from a sheet code
 * to its executor relations and gathers the executors each relation points to, querying each
 * executor cuid once. complate gathers distinct service cuids and completes the task with them.
 */
package com.welrarix.flow.test.bo;

import com.welrarix.core.bean.SpringContextUtil;
import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.core.utils.lang.Assert;
import com.welrarix.flow.bo.ProcessBO;
import com.welrarix.flow.model.Executor;
import com.welrarix.flow.model.ExecutorRel;
import com.welrarix.flow.model.SheetCfg;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.flow.tpl.bo.FlowConfigurerPublishBO;
import com.welrarix.sf.common.flow.bo.WorkFlowBO;
import com.welrarix.sf.flow.tasktoservice.bo.TTaskToServiceBO;
import com.welrarix.sf.flow.tasktoservice.model.TTaskToService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.StringUtils;

public class BaseFlowTestBO {
    public BaseFlowTestBO() {
    }

    public void publishFlow(String code){
        Assert.hasLength(code);
        List<String> codes = new ArrayList<>();
        codes.add(code);
        FlowConfigurerPublishBO flowConfigurerPublishBO =(FlowConfigurerPublishBO)SpringContextUtil.getBean("FlowConfigurerPublishBO");
        flowConfigurerPublishBO.publish(codes);
    }

    public SheetCfg getFlowInfo(String sheetCode) {
        return getProcessBO().getSheetCfgByCode(sheetCode);
    }

    public List<Executor> getExecutorInfo(String sheetCode) {
        SheetCfg sheetCfg = getProcessBO().getSheetCfgByCode(sheetCode);
        // A missing sheet or a blank cuid yields an empty list rather than null, so the caller can
        // serialise the result directly.
        if(sheetCfg == null || StringUtils.isEmpty(sheetCfg.getCuid())){
            return new ArrayList<>();
        }
        // The lookup key here is the sheet's cuid, not the code that was passed in.
        List<ExecutorRel> executorRels = getProcessBO().getExecutorRelBySheetCode(sheetCfg.getCuid());
        List<String> executorCuids = new ArrayList<>();
        List<Executor> executors = new ArrayList<>();
        for(ExecutorRel executorRel : executorRels){
            // Executor cuids already queried are skipped. For example, relations pointing at A, B,
            // A return A's executors and then B's, and A is queried only once.
            if(executorCuids.contains(executorRel.getRelatedExecutorCuid())){
                continue;
            }
            List<Executor> executorList = getProcessBO().getExecutorByExecutorCuid(executorRel.getRelatedExecutorCuid());
            executors.addAll(executorList);
            executorCuids.add(executorRel.getRelatedExecutorCuid());
        }
        return executors;
    }



    public void updateTaskToService(TTaskToService taskToServiceObj) {
        Assert.notNull(taskToServiceObj);
        List<TTaskToService> taskToServices = new ArrayList<>();
        taskToServices.add(taskToServiceObj);
        getTaskToServiceBO().updateState(taskToServices);
    }

    /**
     * If taskToServiceObjs is null, the for-each loop throws a NullPointerException before the
     * workflow is touched.
     */
    public void complate(ServiceActionContext ac, Executor executorObj, TaskInst taskObj, List<TTaskToService> taskToServiceObjs) {
        List<String> productIds = new ArrayList<>();
        for(TTaskToService taskToService : taskToServiceObjs){
            // Service cuids are deduplicated and keep their first-seen order, so [s1, s2, s1]
            // becomes [s1, s2].
            if(productIds.contains(taskToService.getRelatedServiceCuid())){
                continue;
            }
            productIds.add(taskToService.getRelatedServiceCuid());
        }
        // The task is identified by its cuid and the executor by its code.
        getWorkFlowBO().completeTask(ac, taskObj.getCuid(), executorObj.getCode(), null, productIds);
    }

    private ProcessBO getProcessBO() {
        return (ProcessBO)SpringContextUtil.getBean("ProcessBO");
    }

    private WorkFlowBO getWorkFlowBO() {
        return (WorkFlowBO)SpringContextUtil.getBean("WorkFlowBO");
    }

    private  TTaskToServiceBO getTaskToServiceBO(){
        // The bean name differs from the class name, so a rename in the Spring configuration must
        // be matched here.
        return (TTaskToServiceBO)SpringContextUtil.getBean("RmsTTaskToServiceBO");
    }
}
