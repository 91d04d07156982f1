/*
 * Request-facing entry for creating and saving sheets. Each call wraps the servlet request in a
 * ServiceActionContext, looks up the Spring bean named BaseSheet_V2BO as an ISheetBO, and
 * delegates to it. createSheet hands back whatever task list that bean returns.
 */
package com.welrarix.flow.common.sheet.action;

import com.welrarix.core.bean.SpringContextUtil;
import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.flow.common.sheet.iface.ISheetBO;
import com.welrarix.flow.common.sheet.pojo.SheetInfo;
import com.welrarix.flow.common.sheet.pojo.SheetKey;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.flow.pojo.RelationData;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class BaseSheetDwrAction {
    public List<TaskInst> createSheet(HttpServletRequest request, SheetKey sheetKey, SheetInfo sheetInfo,
            RelationData relationData) {
        ServiceActionContext ac = new ServiceActionContext(request);
        // The bean is looked up by name on every call; the cast throws ClassCastException if the
        // bean does not implement ISheetBO.
        ISheetBO bo = (ISheetBO) SpringContextUtil.getBean("BaseSheet_V2BO");
        return bo.createSheet(ac, sheetKey, sheetInfo, relationData);
    }

    public void saveSheet(HttpServletRequest request, SheetInfo sheetInfo) {
        ServiceActionContext ac = new ServiceActionContext(request);
        ISheetBO bo = (ISheetBO) SpringContextUtil.getBean("BaseSheet_V2BO");
        bo.saveSheet(ac, sheetInfo);
    }

}
