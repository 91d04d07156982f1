/*
 * Runs read-only queries on role records by passing each argument to the shared baseDAO under a
 * statement id made of the TSysPRole prefix, a dot and the query name. Every query method uses
 * that one field, so setBaseDAO must run before any query is called.
 */
package com.welrarix.sf.rms.base.tsysprole.dao;

import com.welrarix.sf.common.dao.BaseDAO;
import com.welrarix.sf.rms.base.tsysprole.model.TSysPRole;

import java.util.List;
import java.util.Map;

/**
 * DAO层：角色属性表(T_SYS_P_ROLE)数据库操作类
 *
 */
public class TSysPRoleDAO
{
    /** DAO中的类名前缀 */
    private static final String T_SYS_P_ROLE = "TSysPRole";

    /** 数据库操作基类 */
    private BaseDAO baseDAO;

    /**
     * 描述：获取角色基础信息
     * 
     * @param role
     *            TSysPRole
     * @return TSysPRole
     */
    public TSysPRole getRoleByCuid(TSysPRole role)
    {
        // The single result is cast to TSysPRole, so the mapped statement must return that type.
        return (TSysPRole) this.baseDAO.queryForObject(T_SYS_P_ROLE
                + ".getRoleByCuid", role);
    }

    /**
     * 描述：根据任务类型和当前地域获取角色
     * 
     * @param map
     * @return List
     */
    public List<TSysPRole> getRoleByTaskAndCity(Map map)
    {
        // The raw Map is passed unchanged, so its keys must match the parameters the statement
        // reads.
        return this.baseDAO.queryForList(T_SYS_P_ROLE + ".getRoleByTaskAndCity",
                map);
    }

    /**
     * 描述：根据当前地域名称获取角色
     */
    public List<TSysPRole> getRoleByTaskAndCityName(Map map)
    {
        return this.baseDAO.queryForList(T_SYS_P_ROLE + ".getRoleByTaskAndCityName",
                map);
    }

    /**
     * 描述：根据RELID获取ROLEID
     *
     * @param map
     * @return List
     */
    public List<Map<String, Object>> getRoleIdbyRelId(Map map)
    {
        // The statement id is spelled with Relid, unlike the method name, and must match the
        // mapped name exactly.
        return this.baseDAO.queryForList(T_SYS_P_ROLE + ".getRoleIdByRelid",
                map);
    }

    /**
     * 描述：根据用户名获取ROLEID
     *
     * @param map
     * @return List
     */
    public List<Map<String, Object>> getRoleIdByUserName(Map map)
    {
        // Each row comes back as a map from column name to value.
        return this.baseDAO.queryForList(T_SYS_P_ROLE + ".getRoleIdByUserName",
                map);
    }

    /**
     * 描述：get set 方法
     * 
     * @return BaseDAO
     */

    public BaseDAO getBaseDAO()
    {
        return this.baseDAO;
    }

    public void setBaseDAO(BaseDAO baseDAO)
    {
        // Replaces the DAO that every query method reads.
        this.baseDAO = baseDAO;
    }

    /**
     * 描述：根据express获取relId
     *
     * @param map
     * @return List
     */
    public List<Map<String, Object>> getRelIdByExpress(Map map)
    {
        // Like the other list queries, this forwards the map unchanged and returns the rows as
        // column maps.
        return this.baseDAO.queryForList(T_SYS_P_ROLE + ".getRelIdByExpress", map);
    }
}
