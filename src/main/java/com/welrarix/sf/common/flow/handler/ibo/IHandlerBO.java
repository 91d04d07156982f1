package com.welrarix.sf.common.flow.handler.ibo;

import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.flow.model.Executor;
import com.welrarix.flow.model.ExecutorRel;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.flow.pojo.SeqLink;
import com.welrarix.sf.flow.tasktoservice.model.TTaskToService;

import java.util.List;
import java.util.Map;

/**
 * 事务处理BO接口
 *
 *
 */
public interface IHandlerBO {

    /**
     * 运行事务
     *
     * @param serviceActionContext
     * @param workFlowTask
     * @param taskServiceList
     * @param seqLink
     * @param execRel
     * @param executor
     * @param context
     * @return
     */
    public List<TTaskToService> handler(ServiceActionContext serviceActionContext, TaskInst workFlowTask,
                                        List<TTaskToService> taskServiceList, SeqLink seqLink, ExecutorRel execRel, Executor executor, Map context);

}
