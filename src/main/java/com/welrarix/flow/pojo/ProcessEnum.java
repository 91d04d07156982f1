package com.welrarix.flow.pojo;

/**
 * States of a task-service row (T_TASK_TO_SERVICE.STATE): P_ for the row being processed in its
 * task, F_ for how it left the task (distributed to the next tasks, or withdrawn).
 */
public enum ProcessEnum {
    P_INPROGRESS, P_COMPLETE, F_DISTRIBUTION, F_WITHDRAW
}
