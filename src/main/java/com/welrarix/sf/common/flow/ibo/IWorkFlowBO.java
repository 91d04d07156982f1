package com.welrarix.sf.common.flow.ibo;

import com.welrarix.core.ibatis.vo.ServiceActionContext;

import java.util.List;
import java.util.Map;

/**
 * 流程引擎BO接口类
 *
 */
public interface IWorkFlowBO {

	/**
	 * 完成一个任务
	 *
	 * @param workflowTask
	 *            表示要完成的任务任务实例cuid
	 * @param executor
	 *            表示完成该任务的执行人实例cuid
	 * @param context
	 *            表示调用该方法执行时所需要的数据
	 * @param nextTaskCodeList
	 *            表示下一环节的任务模型Code的List，若有vnode随便写一个cuid.
	 * @return 下一环节任务实例cuid,查询/执行人等参数
	 */
	public Map completeTask(ServiceActionContext serviceActionContext, String workflowTask, String executor,
			Map context, List<String> nextTaskCodeList);

}
