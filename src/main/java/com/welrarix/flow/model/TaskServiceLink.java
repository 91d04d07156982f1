package com.welrarix.flow.model;

/**
 * One T_TASK_TO_SERVICE row joined with one of its T_TASK_TO_SERVICE_LINK rows: the service of a
 * task and one assignee of it (null when the row has no link).
 */
public class TaskServiceLink extends TaskService {
    private RoleVO role;

    public RoleVO getRole() {
        return role;
    }

    public void setRole(RoleVO role) {
        this.role = role;
    }
}
