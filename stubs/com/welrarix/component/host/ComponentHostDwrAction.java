/*
 * Stand-in for the platform's grid/tree host component, which is not rebuilt. Served by DWR, it
 * calls the grid bean (IGridBO) or tree bean (ITreePanelBO) of the given Spring name: a grid with
 * its parameters (cfg params, where-query items, ext params) and the signed-in user of the request,
 * plus the paging; a tree with the node to load (its tree params).
 */
package com.welrarix.component.host;

import com.welrarix.component.grid.bo.IGridBO;
import com.welrarix.component.grid.pojo.GridCfg;
import com.welrarix.component.grid.pojo.GridMeta;
import com.welrarix.component.tree.bo.ITreePanelBO;
import com.welrarix.component.tree.pojo.ExtTreeNode;
import com.welrarix.core.bean.SpringContextUtil;
import com.welrarix.core.ibatis.vo.PageQuery;
import com.welrarix.core.ibatis.vo.PageResult;
import com.welrarix.core.ibatis.vo.ServiceActionContext;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ComponentHostDwrAction {

    public GridMeta getGridMeta(HttpServletRequest request, String beanName, GridCfg cfg) {
        return grid(beanName).getGridMeta(cfg(request, cfg));
    }

    public PageResult getGridData(HttpServletRequest request, String beanName, GridCfg cfg, PageQuery page) {
        return grid(beanName).getGridData(page == null ? new PageQuery() : page, cfg(request, cfg));
    }

    public PageResult getGridPageInfo(HttpServletRequest request, String beanName, GridCfg cfg, PageQuery page) {
        return grid(beanName).getGridPageInfo(page == null ? new PageQuery() : page, cfg(request, cfg));
    }

    public List<ExtTreeNode> loadData(String beanName, ExtTreeNode node) {
        return ((ITreePanelBO) SpringContextUtil.getBean(beanName)).loadData(node);
    }

    private static IGridBO grid(String beanName) {
        return (IGridBO) SpringContextUtil.getBean(beanName);
    }

    private static GridCfg cfg(HttpServletRequest request, GridCfg cfg) {
        GridCfg result = cfg == null ? new GridCfg() : cfg;
        result.setAc(new ServiceActionContext(request));
        return result;
    }
}
