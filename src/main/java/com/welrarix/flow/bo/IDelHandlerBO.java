/*
 * Hooks around sheet deletion: before gets the context, sheet, relation data and form, and after
 * gets the same plus an Object like the one before returns.
 */
package com.welrarix.flow.bo;

import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.flow.model.SheetInst;
import com.welrarix.flow.pojo.RelationData;

import java.util.Map;

public interface IDelHandlerBO {	
	public Object before(ServiceActionContext ac, SheetInst sheet,RelationData relationData, Map<String, Object> formMap);
	public void after(ServiceActionContext ac, SheetInst sheet,RelationData relationData, Map<String, Object> formMap, Object preHanderResult);

}
