/*
 * Completes a task in one call: rejects a blank taskId, replaces a null form map with an empty
 * one, runs activeTask, then endTask, and returns null.
 */
package com.welrarix.sf.common.flow.bo;

import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.sf.common.flow.ibo.IWorkFlowBO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkFlowBO extends AbstractWorkFlowBO implements IWorkFlowBO {

	private Logger logger = LoggerFactory.getLogger("FLOW_LOG");

	@Override
	public Map completeTask(ServiceActionContext ac, String taskId,
			String exectorCode, Map formMap, List<String> serviceList) {
		if (StringUtils.isBlank(taskId))
			throw new RuntimeException("taskId不能为空！");
		if (formMap == null) {
			formMap = new HashMap();
		}

		activeTask(ac, taskId, exectorCode, serviceList,formMap);

		// Runs only if activeTask did not throw, so an unhandled service stops the task from
		// ending.
		this.endTask(ac, taskId, formMap);
		return null;
	}

}
