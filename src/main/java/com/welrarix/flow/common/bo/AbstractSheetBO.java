/*
 * Base for sheet services whose subclasses supply the ProcessKey and may override parseOrderMap
 * and the afterSaveSheet hook; both save paths end in the inherited four-argument saveSheet
 * followed by afterSaveSheet with the sheet's data.
 */
package com.welrarix.flow.common.bo;

import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.flow.common.pojo.IOrder;
import com.welrarix.flow.model.SheetInst;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.flow.pojo.ProcessKey;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractSheetBO extends BaseSheetBO implements ISheetBO {
	public abstract ProcessKey getProcessKey();
	/**
	 * The default returns null, so the "order" entry stays null unless a subclass overrides this.
	 */
	public IOrder parseOrderMap(Map<String,Object> orderMap){
		return null;
	}
	
	public TaskInst saveSheet(ServiceActionContext ac, String taskId,
			SheetInst sheet, Map<String,Object> orderMap)
	{
		Map<String,Object> applyInfoMaps = new HashMap<String, Object>();
		applyInfoMaps.put("order", parseOrderMap(orderMap));
		Map<String, Object> data = sheet.getData();
		// Existing data is kept and only the "order" key is added or overwritten.
		if (data == null) {
			data = new HashMap<String, Object>();
			sheet.setData(data);
		}
		data.putAll(applyInfoMaps);
		return this.saveSheet(ac, taskId, sheet);
	}
	
	@Override
	public TaskInst saveSheet(ServiceActionContext ac,String taskId,SheetInst sheet){
		ProcessKey key = getProcessKey();
		TaskInst task = this.saveSheet(ac, key, taskId, sheet);
		this.afterSaveSheet(ac, task, sheet.getData());
		return task;
	}
	public void afterSaveSheet(ServiceActionContext ac,TaskInst task,Map<String,Object> valueMap){
		
	}
}
