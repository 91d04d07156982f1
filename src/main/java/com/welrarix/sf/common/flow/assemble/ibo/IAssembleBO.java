/*
 * Turns a task instance and a list of parameter keys into a list of TTaskToService entries.
 */
package com.welrarix.sf.common.flow.assemble.ibo;

import com.welrarix.flow.model.TaskInst;
import com.welrarix.sf.flow.tasktoservice.model.TTaskToService;

import java.util.List;

public interface IAssembleBO {

    List<TTaskToService> assemble(TaskInst taskInst, List<String> paramKeys);

}
