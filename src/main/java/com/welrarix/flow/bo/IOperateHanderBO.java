/*
 * Callback reached through portWay after a claim or cancelled claim, given the task id and parsed
 * form.
 */
package com.welrarix.flow.bo;

import com.welrarix.core.ibatis.vo.ServiceActionContext;

import java.util.Map;

public interface IOperateHanderBO {
	public void reply(ServiceActionContext ac,String taskId,Map map);
}
