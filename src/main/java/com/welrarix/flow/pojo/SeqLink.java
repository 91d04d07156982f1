/*
 * Describes where a flow goes next and who receives the task: deduplicated lists of org, user and
 * role values, a due time, a task alias, a related task id, service ids and variables. Role
 * entries arrive as parsed JSON or RoleVO objects, and addRoleVO routes each one into the list
 * that matches its type. getRoleVOList then rebuilds RoleVO objects from those lists, and hasAsign
 * reports whether any receiver was set.
 */
package com.welrarix.flow.pojo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.welrarix.flow.model.RoleVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SeqLink {
    /**到期时间*/
    private Date dueTime;
    /** 任务别名 */
    private String taskAlias;
    /** 角色列表 */
    private List<RoleVO> voList;
    /**组织列表*/
    private List<String> orgList = new ArrayList<String>();
    /**用户列表*/
    private List<String> userList = new ArrayList<String>();
    /**角色列表*/
    private List<String> roleList = new ArrayList<String>();
    /**关联任务标识*/
    private String relationTaskCuid;
    /**任务专属服务列表*/
    private List<String> relatedServiceList;
    /**
     * Unlike the lists, this map has no initial value and may be null.
     */
    private Map<String,Object> varMap;

    /**
     * Starts voList and relatedServiceList empty so the add methods never meet a null list.
     */
    public SeqLink(){
        voList = new ArrayList<RoleVO>();
        relatedServiceList = new ArrayList<String>();
    }

    /**
     * Each parsed entry is routed into the org, user or role lists; the voList field is not changed.
     */
    public void addRoleJson(String jsonStr){
        List<RoleVO> roles = JSON.parseArray(jsonStr, RoleVO.class);
        for(RoleVO role : roles){
            addRoleVO(role);
        }
    }

    /**
     * Same routing as addRoleJson, for an array that is already parsed.
     */
    public void addRoleJsonObject(JSONArray jsonArray){
        for(int i=0;i<jsonArray.size();i++){
            RoleVO role = jsonArray.getObject(i, RoleVO.class);
            addRoleVO(role);
        }
    }

    /**
     * Entries whose type matches none of the three constants are ignored without error.
     */
    public void addRoleVO(RoleVO vo){
        if(RoleVO.TYPE_ROLE.equals(vo.getType())){
            this.addRole(vo.getValue());
        }else if(RoleVO.TYPE_USER.equals(vo.getType())){
            this.addUser(vo.getValue());
        }else if(RoleVO.TYPE_ORG.equals(vo.getType())){
            this.addOrg(vo.getValue());
        }
    }
    /**
     * Builds entries in a fixed order: orgs first, then roles, then users. The contains check
     * relies on RoleVO equality to skip repeats.
     */
    public List<RoleVO> getRoleVOList(){
        List<RoleVO> roleVOs = new ArrayList<RoleVO>();
        for(String s:orgList){
            RoleVO v = new RoleVO();
            v.setValue(s);
            v.setType(RoleVO.TYPE_ORG);
            if(!roleVOs.contains(v)){
                roleVOs.add(v);
            }
        }
        for(String s:roleList){
            RoleVO v = new RoleVO();
            v.setValue(s);
            v.setType(RoleVO.TYPE_ROLE);
            if(!roleVOs.contains(v)){
                roleVOs.add(v);
            }
        }
        for(String s:userList){
            RoleVO v = new RoleVO();
            v.setValue(s);
            v.setType(RoleVO.TYPE_USER);
            if(!roleVOs.contains(v)){
                roleVOs.add(v);
            }
        }
        return roleVOs;
    }

    public List<RoleVO> getVoList() {
        return voList;
    }

    /**
     * Routes each entry into the typed lists before storing the list itself, so the typed lists
     * gain values and are never cleared. A null argument throws in the loop.
     */
    public void setVoList(List<RoleVO> voList) {
        for(RoleVO vo : voList){
            this.addRoleVO(vo);
        }
        this.voList = voList;
    }

    /**
     * Keeps the list free of repeats.
     */
    public void addUser(String user){
        if(!userList.contains(user)){
            userList.add(user);
        }
    }

    public void addOrg(String org){
        if(!orgList.contains(org)){
            orgList.add(org);
        }
    }

    public void addRole(String role){
        if(!roleList.contains(role)){
            roleList.add(role);
        }
    }

    /**
     * Kept free of repeats, like the receiver lists.
     */
    public void addService(String service){
        if(!relatedServiceList.contains(service)){
            relatedServiceList.add(service);
        }
    }

    public List<String> getOrgList() {
        return orgList;
    }

    /**
     * Replaces the list as given, with no repeat check, unlike addOrg.
     */
    public void setOrgList(List<String> orgList) {
        this.orgList = orgList;
    }

    public List<String> getUserList() {
        return userList;
    }

    public void setUserList(List<String> userList) {
        this.userList = userList;
    }

    public List<String> getRoleList() {
        return roleList;
    }

    public void setRoleList(List<String> roleList) {
        this.roleList = roleList;
    }

    public String getRelationTaskCuid() {
        return relationTaskCuid;
    }

    public void setRelationTaskCuid(String relationTaskCuid) {
        this.relationTaskCuid = relationTaskCuid;
    }

    public List<String> getRelatedServiceList() {
        return relatedServiceList;
    }

    public void setRelatedServiceList(List<String> relatedServiceList) {
        this.relatedServiceList = relatedServiceList;
    }

    /**
     * True when any of the three receiver lists is non-empty, e.g. one role and no users or orgs
     * gives 1 > 0.
     */
    public boolean hasAsign(){
        return roleList.size()+userList.size()+orgList.size()>0;
    }

    public Date getDueTime() {
        return dueTime;
    }

    public void setDueTime(Date dueTime) {
        this.dueTime = dueTime;
    }

    public String getTaskAlias() {
        return taskAlias;
    }

    public void setTaskAlias(String taskAlias) {
        this.taskAlias = taskAlias;
    }

    public Map<String, Object> getVarMap() {
        return varMap;
    }

    public void setVarMap(Map<String, Object> varMap) {
        this.varMap = varMap;
    }
}
