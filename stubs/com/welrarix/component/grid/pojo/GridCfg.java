/* Stand-in for the platform's grid parameters: the user, the query items and the grid settings. */
package com.welrarix.component.grid.pojo;

import com.welrarix.component.query.pojo.KeyQueryItem;
import com.welrarix.component.query.pojo.WhereQueryItem;
import com.welrarix.core.ibatis.vo.ServiceActionContext;

import java.util.HashMap;
import java.util.Map;

public class GridCfg {
    private ServiceActionContext ac;
    private Map<String, WhereQueryItem> queryParams = new HashMap<String, WhereQueryItem>();
    private Map<String, String> cfgParams = new HashMap<String, String>();
    private Map<String, KeyQueryItem> extParams = new HashMap<String, KeyQueryItem>();

    public ServiceActionContext getAc() { return ac; }
    public void setAc(ServiceActionContext ac) { this.ac = ac; }
    public Map<String, WhereQueryItem> getQueryParams() { return queryParams; }
    public void setQueryParams(Map<String, WhereQueryItem> queryParams) { this.queryParams = queryParams; }
    public Map<String, String> getCfgParams() { return cfgParams; }
    public void setCfgParams(Map<String, String> cfgParams) { this.cfgParams = cfgParams; }
    public Map<String, KeyQueryItem> getExtParams() { return extParams; }
    public void setExtParams(Map<String, KeyQueryItem> extParams) { this.extParams = extParams; }
}
