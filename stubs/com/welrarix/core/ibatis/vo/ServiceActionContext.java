/*
 * Stand-in for the platform's sign-in context (the sign-in service is not rebuilt): the user
 * comes from the request parameters, or the session attributes, of the same names.
 */
package com.welrarix.core.ibatis.vo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ServiceActionContext {
    private String userId;
    private String userName;
    private String relatedDepartmentCuid;
    private String departmentName;
    private String relatedDistrictCuid;
    private String linkPhone;
    private boolean isAdmin;

    /** The signed-in user of the request; a null request is the system. */
    public ServiceActionContext(HttpServletRequest request) {
        if (request == null) {
            userId = "SYSTEM";
            userName = "系统";
            isAdmin = true;
            return;
        }
        userId = read(request, "userId");
        userName = read(request, "userName");
        relatedDepartmentCuid = read(request, "relatedDepartmentCuid");
        departmentName = read(request, "departmentName");
        relatedDistrictCuid = read(request, "relatedDistrictCuid");
        linkPhone = read(request, "linkPhone");
    }

    public ServiceActionContext(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    private static String read(HttpServletRequest request, String name) {
        String value = request.getParameter(name);
        HttpSession session = request.getSession(false);
        if (value == null && session != null && session.getAttribute(name) != null) {
            value = session.getAttribute(name).toString();
        }
        return value;
    }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public String getRelatedDepartmentCuid() { return relatedDepartmentCuid; }
    public String getDepartmentName() { return departmentName; }
    public String getRelatedDistrictCuid() { return relatedDistrictCuid; }
    public String getLinkPhone() { return linkPhone; }
    public boolean getIsAdmin() { return isAdmin; }
    public void setIsAdmin(boolean isAdmin) { this.isAdmin = isAdmin; }
}
