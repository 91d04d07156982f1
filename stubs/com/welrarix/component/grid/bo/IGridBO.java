/* Stand-in for the platform's grid bean contract, called by the grid host. */
package com.welrarix.component.grid.bo;

import com.welrarix.component.grid.pojo.GridCfg;
import com.welrarix.component.grid.pojo.GridMeta;
import com.welrarix.core.ibatis.vo.PageQuery;
import com.welrarix.core.ibatis.vo.PageResult;

public interface IGridBO {
    GridMeta getGridMeta(GridCfg param);

    PageResult getGridData(PageQuery queryParam, GridCfg param);

    PageResult getGridPageInfo(PageQuery queryParam, GridCfg param);
}
