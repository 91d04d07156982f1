/*
 * Returns the sheet configuration for a sheet code, with ProcessBO looked up from the Spring
 * context on each call, as base data for drawing the process chart.
 */
package com.welrarix.flow.common.action;

import com.welrarix.core.bean.SpringContextUtil;
import com.welrarix.flow.bo.ProcessBO;
import com.welrarix.flow.model.SheetCfg;

public class FlowDwrAction {

    /**
     * 获取指定工件的工作流程定义，主要提供流程图展示所用的基础数据 数据如：节点、节点状态等信息
     */
    public SheetCfg getProcessDefinition(String sheetCode) {
        ProcessBO pe = (ProcessBO) SpringContextUtil.getBean("ProcessBO");
        return pe.getSheetCfgByCode(sheetCode);
    }

}
