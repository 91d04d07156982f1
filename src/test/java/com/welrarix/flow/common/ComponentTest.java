package com.welrarix.flow.common;

import static com.welrarix.flow.common.SheetTest.sheetRow;
import static com.welrarix.flow.common.SheetTest.start;
import static com.welrarix.flow.common.SheetTest.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welrarix.component.grid.pojo.GridCfg;
import com.welrarix.component.host.ComponentHostDwrAction;
import com.welrarix.component.query.pojo.WhereQueryItem;
import com.welrarix.flow.common.action.IrmsIfaceDwrAction;
import com.welrarix.test.ContextTest;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ComponentTest extends ContextTest {

    static final ComponentHostDwrAction HOST = new ComponentHostDwrAction();

    static GridCfg cfg(String... queryKeyValues) {
        GridCfg cfg = new GridCfg();
        for (int i = 0; i < queryKeyValues.length; i += 2) {
            WhereQueryItem item = new WhereQueryItem();
            item.setKey(queryKeyValues[i]);
            item.setValue(queryKeyValues[i + 1]);
            cfg.getQueryParams().put(item.getKey(), item);
        }
        return cfg;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> grid(String user, String bean, GridCfg cfg) {
        return HOST.getGridData(request(user), bean, cfg, null).getElements();
    }

    /** Job 24: the interface view names the view of the order's sheets. */
    @Test
    public void interfaceViewOfAnOrder() {
        IrmsIfaceDwrAction action = new IrmsIfaceDwrAction();
        String order = "T_ACT_ORDER-" + uid(), orderSheet = "T_ACT_SHEET-" + uid(), traphSheet = "T_ACT_SHEET-" + uid();
        assertTrue(action.interfaceView(request("u"), order).isEmpty());
        sheetRow(orderSheet, "T_ACT_SHEET", "RELATED_ORDER_CUID", order, "RELATED_SHEET_CFG_CUID", "55");
        Map<String, Object> view = action.interfaceView(request("u"), order);
        assertEquals("OrderView", view.get("attempType"));
        assertEquals(orderSheet, view.get("sheetId"));
        sheetRow(traphSheet, "T_ACT_SHEET", "RELATED_ORDER_CUID", order, "RELATED_SHEET_CFG_CUID", "99");
        view = action.interfaceView(request("u"), order);
        assertEquals("TraphView", view.get("attempType"));
        assertEquals(traphSheet, view.get("sheetId"));
    }

    /** Job 27: the circuits that occupy the conflicting time slots, with their sheets; refused without the map. */
    @Test
    public void timeSlotConflicts() {
        String id = uid(), sheet = "T_ACT_SHEET-" + id;
        jdbc().update("INSERT INTO CTP VALUES (?, 'slot 1'), (?, 'slot 2')", "CTP-1" + id, "CTP-2" + id);
        jdbc().update("INSERT INTO TRAPH VALUES (?, 'circuit A', 'SDH'), (?, 'circuit B', 'SDH')", "TRAPH-A" + id, "TRAPH-B" + id);
        jdbc().update("INSERT INTO TRAPH_CTP VALUES (?, ?), (?, ?), (?, ?)", "TRAPH-A" + id, "CTP-1" + id,
                "TRAPH-B" + id, "CTP-1" + id, "TRAPH-B" + id, "CTP-2" + id);
        sheetRow(sheet, "T_ACT_SHEET", "SHEET_NO", "NO-" + id);
        jdbc().update("INSERT INTO T_TASK_TO_SERVICE (CUID, RELATED_SHEET_CUID, RELATED_SERVICE_CUID) VALUES (?, ?, ?)",
                "T_TASK_TO_SERVICE-" + id, sheet, "TRAPH-A" + id);
        String map = "{\"CTP-1" + id + "\":[\"TRAPH-A" + id + "\",\"TRAPH-B" + id + "\"],\"CTP-2" + id + "\":[]}";
        List<Map<String, Object>> rows = grid("u", "RepeatCtp2TraphGridBO", cfg("repeatCtp2TraphMapStr", map));
        assertEquals(3, rows.size());
        assertEquals("circuit A", rows.get(0).get("REPEAT_TRAPH_NAME"));
        assertEquals("NO-" + id, rows.get(0).get("SHEET_NO"));
        assertEquals("CTP-2" + id, rows.get(2).get("RELATED_CTP_CUID"));
        assertEquals(0, grid("u", "RepeatCtp2TraphGridBO", cfg("repeatCtp2TraphMapStr", "{\"CTP-2" + id + "\":[]}")).size());
        assertEquals(0, grid("u", "RepeatCtp2TraphGridBO", cfg("repeatCtp2TraphMapStr", "{}")).size());
        assertEquals(4, HOST.getGridMeta(request("u"), "RepeatCtp2TraphGridBO", null).getColumns().size());
        try {
            grid("u", "RepeatCtp2TraphGridBO", cfg());
            fail("no map");
        } catch (RuntimeException e) {
            assertEquals("冲突时隙集合不存在！", e.getMessage());
        }
    }
}
