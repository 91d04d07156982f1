package com.welrarix.flow.common.bo;

import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.flow.model.SheetInst;
import com.welrarix.flow.model.TaskInst;

import java.util.Map;

public interface ISheetBO {
	/**
	 * 保存工单
	 * @param ac 
	 * @param taskId 当前环节cuid
	 * @param sheet 要添加的工单信息
	 * @return
	 */
	public TaskInst saveSheet(ServiceActionContext ac, String taskId,
			SheetInst sheet);
	
	public TaskInst saveSheet(ServiceActionContext ac, String taskId,
			SheetInst sheet, Map<String, Object> orderMap);
}
