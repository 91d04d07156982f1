/*
 * Builds the layout and the rows for a grid of time-slot records and the circuits that occupy
 * them. getGridMeta turns colsMap into four visible columns and then adds the names in fields as
 * data-only fields. getGridData reads a JSON map of slot ids to circuit id lists from the
 * "repeatCtp2TraphMapStr" query parameter. It groups both id lists and runs one mapped query
 * through the injected DAO, ignoring the paging request. setIbatisResDAO must be called before
 * getGridData receives a non-empty map.
 */
package com.welrarix.flow.common.bo;

import com.alibaba.fastjson.JSONObject;
import com.welrarix.component.grid.bo.IGridBO;
import com.welrarix.component.grid.pojo.GridCfg;
import com.welrarix.component.grid.pojo.GridColumn;
import com.welrarix.component.grid.pojo.GridField;
import com.welrarix.component.grid.pojo.GridMeta;
import com.welrarix.component.query.pojo.WhereQueryItem;
import com.welrarix.core.ibatis.dao.IbatisDAO;
import com.welrarix.core.ibatis.dao.IbatisDAOHelper;
import com.welrarix.core.ibatis.vo.PageQuery;
import com.welrarix.core.ibatis.vo.PageResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 时隙占用表格
 */
public class RepeatCtp2TraphGridBO implements IGridBO {

    private Logger log = LoggerFactory.getLogger("时隙占用表格");

    private final String sqlMapId = "TraphMaintain";

    /**
     * Stays null until setIbatisResDAO is called, so a query with a non-empty slot map would fail
     * before injection.
     */
    private IbatisDAO IbatisResDAO;

    public void setIbatisResDAO(IbatisDAO ibatisResDAO) {
        IbatisResDAO = ibatisResDAO;
    }

    /**
     * Keys serve both as column ids and as row data keys, and values are the header text;
     * insertion order fixes each column's colIndex.
     */
    private static final LinkedHashMap<String, String> colsMap = new LinkedHashMap<String, String>();
    /**
     * Row data is mapped for these keys, but no column displays them.
     */
    private static final List<String> fields = new ArrayList();


    static {
        colsMap.put("CTP_NAME", "时隙名称");
        colsMap.put("REPEAT_TRAPH_NAME", "占用电路名称");
        colsMap.put("REPEAT_TRAPH_TYPE", "占用电路类型");
        colsMap.put("SHEET_NO", "占用电路所属调度单号");

        fields.add("RELATED_CTP_CUID");
        fields.add("REPEAT_TRAPH_CUID");
        fields.add("RELATED_SHEET_CUID");
        fields.add("BM_CLASS_ID");
    }

    @Override
    public GridMeta getGridMeta(GridCfg param) {
        GridMeta gridMeta = new GridMeta();
        Set<String> plugin = new HashSet<String>();
        plugin.add("number");
        gridMeta.setPlugins(plugin);
        int i = 0;
        for (String dataIndex : colsMap.keySet()) {
            //grid column
            GridColumn col = new GridColumn();
            col.setId(dataIndex);
            col.setDataIndex(dataIndex);
            col.setHeader(colsMap.get(dataIndex));
            col.setTooltip(colsMap.get(dataIndex));
            // The colIndex follows the map's order, so CTP_NAME gets 0 and SHEET_NO gets 3.
            col.setColIndex(i++);
            // This is the default width; the branches below replace it for three columns, so only
            // REPEAT_TRAPH_TYPE keeps 150.
            col.setWidth(150);
            if ("CTP_NAME".equals(dataIndex)) {
                col.setWidth(450);
            } else if ("REPEAT_TRAPH_NAME".equals(dataIndex)) {
                col.setWidth(400);
                col.setRenderer("fn:rendererTraph");
            } else if ("SHEET_NO".equals(dataIndex)) {
                col.setWidth(180);
                col.setRenderer("fn:rendererSheet");
            }


            //ExtJS Field
            GridField field = new GridField();
            field.setName(dataIndex);
            field.setMapping(dataIndex);
            gridMeta.addColumn(col);
            gridMeta.addFields(field);
        }
        for (String s : fields) {
            //ExtJS Field
            GridField field = new GridField();
            field.setName(s);
            field.setMapping(s);
            gridMeta.addFields(field);
        }
        return gridMeta;
    }

    @Override
    public PageResult<Map> getGridData(PageQuery queryParam, GridCfg param) {

        Map<String, WhereQueryItem> queryParamMap = param.getQueryParams();
        // A missing parameter throws, but a present one that parses to null or to an empty map
        // returns an empty result further down.
        if (!queryParamMap.containsKey("repeatCtp2TraphMapStr")) {
            throw new RuntimeException("冲突时隙集合不存在！");
        }
        String repeatCtp2TraphMapStr = queryParamMap.get("repeatCtp2TraphMapStr").getValue();
        // Each value is expected to be a JSON array of circuit ids; the cast to List is unchecked.
        Map<String, List<String>> repeatCtp2TraphMap = (Map) JSONObject.parseObject(repeatCtp2TraphMapStr, HashMap.class);
        List<Map> repeatList = new ArrayList<>();
        if (repeatCtp2TraphMap == null || repeatCtp2TraphMap.isEmpty()) {
            return new PageResult(repeatList, repeatList.size(), 0, 200);
        }
        List<String> ctpCuidList = new ArrayList<>();
        List<String> traphCuidList = new ArrayList<>();
        for (String ctpCuid : repeatCtp2TraphMap.keySet()) {
            List<String> list = repeatCtp2TraphMap.get(ctpCuid);
            ctpCuidList.add(ctpCuid);
            // Circuit ids shared by several slots are not de-duplicated, so the same id can appear
            // more than once in traphCuidList.
            traphCuidList.addAll(list);
        }
        // Both id lists are grouped with a size of 1000 and handed to the mapped statement under
        // the keys ctpCuidGroup and traphCuidGroup.
        List<Map<String, List<String>>> ctpCuidGroup = IbatisDAOHelper.pareseGroupList(ctpCuidList, 1000);
        List<Map<String, List<String>>> traphCuidGroup = IbatisDAOHelper.pareseGroupList(traphCuidList, 1000);
        Map pm = new HashMap();
        pm.put("ctpCuidGroup", ctpCuidGroup);
        pm.put("traphCuidGroup", traphCuidGroup);
        log.info("查询时隙占用电路开始....");
        repeatList = IbatisResDAO.getSqlMapClientTemplate().queryForList(sqlMapId + ".queryRepeatCtpData", pm);
        log.info("查询时隙占用电路结束....");
        // The total is the full row count, and start 0 and limit 200 are fixed whatever queryParam
        // asks, so every row returns as one page.
        return new PageResult(repeatList, repeatList.size(), 0, 200);
    }

    @Override
    public PageResult getGridPageInfo(PageQuery queryParam, GridCfg param) {
        return null;
    }
}
