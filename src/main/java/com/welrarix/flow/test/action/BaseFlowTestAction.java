/*
 * Spring MVC controller whose POST endpoints drive the flow engine for testing. Each handler
 * parses its JSON string parameters with fastjson into flow model objects and passes them to a
 * BaseFlowTestBO, which is looked up by bean name on every call. The query and update endpoints
 * write a JSON string straight into the response body. complate and publishFlow write nothing
 * back, so the client receives an empty body.
 */
package com.welrarix.flow.test.action;

import com.alibaba.fastjson.JSON;
import com.welrarix.core.bean.SpringContextUtil;
import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.flow.model.Executor;
import com.welrarix.flow.model.SheetCfg;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.flow.test.bo.BaseFlowTestBO;
import com.welrarix.sf.flow.tasktoservice.model.TTaskToService;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping(value = "BaseFlowTestAction")
public class BaseFlowTestAction{

    /**
     * 测试完成节点
     * @param request
     * @param response
     */
    @RequestMapping(value = "complate", method = {RequestMethod.POST})
    public void complate(HttpServletRequest request, HttpServletResponse response
            ,@RequestParam String executor,@RequestParam String task,@RequestParam String taskToServices){
        // executor and task must be JSON objects and taskToServices a JSON array, and a string
        // that fails to parse throws before the business object is called.
        Executor executorObj = JSON.parseObject(executor,Executor.class);
        TaskInst taskObj = JSON.parseObject(task,TaskInst.class);
        List<TTaskToService> taskToServiceObjs = JSON.parseArray(taskToServices,TTaskToService.class);
        // The ServiceActionContext is built from the current request.
        getBaseFlowTestBO().complate(new ServiceActionContext(request),executorObj,taskObj,taskToServiceObjs);
    }

    /**
     * 发布流程模板
     * @param request
     * @param response
     * @param sheetCode
     */
    @RequestMapping(value = "publishFlow", method = {RequestMethod.POST})
    public void publishFlow(HttpServletRequest request, HttpServletResponse response,@RequestParam String sheetCode){
        getBaseFlowTestBO().publishFlow(sheetCode);
    }

    /**
     * 获取流程配置信息
     * @param request
     * @param response
     * @param sheetCode
     */
    @RequestMapping(value = "getFlowInfo", method = {RequestMethod.POST})
    public void getFlowInfo(HttpServletRequest request, HttpServletResponse response,@RequestParam String sheetCode){
		SheetCfg sheetCfg = getBaseFlowTestBO().getFlowInfo(sheetCode);
        // The serialised SheetCfg is the whole response body, and nothing else is written.
        write(response, JSON.toJSONString(sheetCfg));
    }

    /**
     * 获取流程中执行人配置信息
     * @param request
     * @param response
     * @param sheetCode
     */
    @RequestMapping(value = "getExecutorInfo", method = {RequestMethod.POST})
    public void getExecutorInfo(HttpServletRequest request, HttpServletResponse response,@RequestParam String sheetCode){
        List<Executor> executors = getBaseFlowTestBO().getExecutorInfo(sheetCode);
        // When the sheet is not found, the business object returns an empty list, so the body is
        // "[]" rather than an error.
        write(response, JSON.toJSONString(executors));
    }

    /**
     * 更新任务与服务关联的状态
     * @param request
     * @param response
     * @param taskToService
     */
    @RequestMapping(value = "updateTaskToService", method = {RequestMethod.POST})
    public void updateTaskToService(HttpServletRequest request, HttpServletResponse response,@RequestParam String taskToService){
        TTaskToService taskToServiceObj = JSON.parseObject(taskToService,TTaskToService.class);
        getBaseFlowTestBO().updateTaskToService(taskToServiceObj);
        // The {"state":"success"} reply is written only after the update returns, so an exception
        // from the update skips it.
        write(response, JSON.toJSONString(Collections.singletonMap("state", "success")));
    }

    /**
     * The bean is resolved by name on each call instead of being injected, so a bean named
     * BaseFlowTestBO of another type fails at this cast.
     */
    private BaseFlowTestBO getBaseFlowTestBO() {
        return (BaseFlowTestBO) SpringContextUtil.getBean("BaseFlowTestBO");
    }

    /**
     * An IOException is printed and swallowed, so the client sees no error status. The writer is
     * closed in finally, which ends the response body, so this must be the last output of a
     * handler.
     */
    private void write(HttpServletResponse response, String result) {
        PrintWriter pw = null;
        try {
            pw = response.getWriter();
            pw.write(result);
            pw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }
}
