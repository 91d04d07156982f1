/*
 * Business contract for sheets: createSheet starts a sheet from its key, info and relation data
 * and returns task instances; saveSheet stores edited sheet info.
 */
package com.welrarix.flow.common.sheet.iface;

import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.flow.common.sheet.pojo.SheetInfo;
import com.welrarix.flow.common.sheet.pojo.SheetKey;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.flow.pojo.RelationData;

import java.util.List;

public interface ISheetBO {

    List<TaskInst> createSheet(ServiceActionContext ac, SheetKey sheetKey, SheetInfo sheetInfo,
            RelationData relationData);

    void saveSheet(ServiceActionContext ac, SheetInfo sheetInfo);
}
