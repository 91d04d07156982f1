/*
 * Tests the grid, tree and DWR components of the flow module against the database, each run
 * seeding rows under fresh ids from uid() so earlier data cannot match. Grid and tree beans are
 * reached by name through one shared host, while sheets and tasks come from start, sheetRow, the
 * process bean or the DWR actions. The static helpers build the inputs: query configs, routing
 * data for completing or starting a process, and file uploads. Most tests make a change and then
 * read it back through a grid, checking row counts, column values and the messages of refused
 * calls.
 */
package com.welrarix.flow.common;

import static com.welrarix.flow.common.SheetTest.sheetRow;
import static com.welrarix.flow.common.SheetTest.start;
import static com.welrarix.flow.common.SheetTest.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welrarix.component.grid.pojo.GridCfg;
import com.welrarix.component.host.ComponentHostDwrAction;
import com.welrarix.component.query.pojo.KeyQueryItem;
import com.welrarix.component.query.pojo.WhereQueryItem;
import com.welrarix.component.tree.pojo.ExtTreeNode;
import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.flow.action.ProcessDwrAction;
import com.welrarix.flow.bo.ProcessBO;
import com.welrarix.flow.common.action.IrmsIfaceDwrAction;
import com.welrarix.flow.common.action.SheetDwrAction;
import com.welrarix.flow.common.cmp.file.action.ImportAction;
import com.welrarix.flow.common.cmp.subtask.action.SubTaskDwrAction;
import com.welrarix.flow.model.RoleVO;
import com.welrarix.flow.model.SheetInst;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.flow.pojo.RelationData;
import com.welrarix.flow.pojo.SeqLink;
import com.welrarix.test.ContextTest;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;

public class ComponentTest extends ContextTest {

    /**
     * Shared by every test and helper; each grid, page info, meta or tree call names the bean it
     * targets.
     */
    static final ComponentHostDwrAction HOST = new ComponentHostDwrAction();

    /**
     * Arguments alternate key, value. For example, cfg("SHEET_THEME", label) yields one
     * WhereQueryItem under SHEET_THEME, and cfg() yields none, which the time slot test uses to
     * drop the required map.
     */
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
        // Before any sheet links to the order, the view comes back empty.
        assertTrue(action.interfaceView(request("u"), order).isEmpty());
        // A sheet whose config is 55 makes the order an OrderView pointing at that sheet.
        sheetRow(orderSheet, "T_ACT_SHEET", "RELATED_ORDER_CUID", order, "RELATED_SHEET_CFG_CUID", "55");
        Map<String, Object> view = action.interfaceView(request("u"), order);
        assertEquals("OrderView", view.get("attempType"));
        assertEquals(orderSheet, view.get("sheetId"));
        // Adding a second sheet with config 99 to the same order switches the view to TraphView
        // and to the newer sheet, so these two steps must run in this order.
        sheetRow(traphSheet, "T_ACT_SHEET", "RELATED_ORDER_CUID", order, "RELATED_SHEET_CFG_CUID", "99");
        view = action.interfaceView(request("u"), order);
        assertEquals("TraphView", view.get("attempType"));
        assertEquals(traphSheet, view.get("sheetId"));
    }

    /** Job 27: the circuits that occupy the conflicting time slots, each once with its sheet; refused without the map. */
    @Test
    public void timeSlotConflicts() {
        String id = uid(), sheet = "T_ACT_SHEET-" + id;
        // Slot 1 is held by both circuits and slot 2 only by circuit B, per the TRAPH_CTP rows
        // below.
        jdbc().update("INSERT INTO CTP VALUES (?, 'slot 1'), (?, 'slot 2')", "CTP-1" + id, "CTP-2" + id);
        jdbc().update("INSERT INTO TRAPH VALUES (?, 'circuit A', 'SDH'), (?, 'circuit B', 'SDH')", "TRAPH-A" + id, "TRAPH-B" + id);
        jdbc().update("INSERT INTO TRAPH_CTP VALUES (?, ?), (?, ?), (?, ?)", "TRAPH-A" + id, "CTP-1" + id,
                "TRAPH-B" + id, "CTP-1" + id, "TRAPH-B" + id, "CTP-2" + id);
        sheetRow(sheet, "T_ACT_SHEET", "SHEET_NO", "NO-" + id);
        // The sheet links to circuit A twice, yet circuit A must appear once, carrying the sheet's
        // number.
        jdbc().update("INSERT INTO T_TASK_TO_SERVICE (CUID, RELATED_SHEET_CUID, RELATED_SERVICE_CUID) VALUES (?, ?, ?), (?, ?, ?)",
                "T_TASK_TO_SERVICE-" + id, sheet, "TRAPH-A" + id, "T_TASK_TO_SERVICE-2" + id, sheet, "TRAPH-A" + id);
        String map = "{\"CTP-1" + id + "\":[\"TRAPH-A" + id + "\",\"TRAPH-B" + id + "\"],\"CTP-2" + id + "\":[]}";
        // The map's keys are slots and its values the circuits named for each. With A and B in
        // play, three rows are expected: A on slot 1, and B on slots 1 and 2, the last row being
        // slot 2.
        List<Map<String, Object>> rows = grid("u", "RepeatCtp2TraphGridBO", cfg("repeatCtp2TraphMapStr", map));
        assertEquals(3, rows.size());
        assertEquals("circuit A", rows.get(0).get("REPEAT_TRAPH_NAME"));
        assertEquals("NO-" + id, rows.get(0).get("SHEET_NO"));
        assertEquals("CTP-2" + id, rows.get(2).get("RELATED_CTP_CUID"));
        // Slot 2 is held by B in the table, but with no circuit named in the map no row comes
        // back, nor for an empty map.
        assertEquals(0, grid("u", "RepeatCtp2TraphGridBO", cfg("repeatCtp2TraphMapStr", "{\"CTP-2" + id + "\":[]}")).size());
        assertEquals(0, grid("u", "RepeatCtp2TraphGridBO", cfg("repeatCtp2TraphMapStr", "{}")).size());
        assertEquals(4, HOST.getGridMeta(request("u"), "RepeatCtp2TraphGridBO", null).getColumns().size());
        try {
            // Without the repeatCtp2TraphMapStr query item the grid throws with a fixed message.
            grid("u", "RepeatCtp2TraphGridBO", cfg());
            fail("no map");
        } catch (RuntimeException e) {
            assertEquals("冲突时隙集合不存在！", e.getMessage());
        }
    }

    /** Job 21: sub-tasks of a task saved, updated, read, their state set, deleted, and their grid. */
    @Test
    public void subTasksAndTheirGrid() {
        SubTaskDwrAction action = new SubTaskDwrAction();
        String task = start("u21", "S21").getCuid();
        List<RoleVO> user = Arrays.asList(role("USER", "u21"));
        // A null cuid saves a new sub-task with one user link.
        action.saveSubTask(request("u21"), null, task, "{\"TASK_ALIAS\":\"check\",\"REMARK\":\"r\"}", user);
        // An empty cuid also creates a new one, so the grid shows two, the second with SORT_NO 2.
        action.saveSubTask(request("u21"), "", task, "{\"TASK_ALIAS\":\"test\"}", Arrays.asList(role("ORG", "o21")));
        GridCfg cfg = new GridCfg();
        cfg.getCfgParams().put("taskId", task);
        List<Map<String, Object>> rows = grid("u21", "SubTaskGridBO", cfg);
        assertEquals(2, rows.size());
        assertEquals("check", rows.get(0).get("LABEL_CN"));
        // The accepter is prefixed by link kind: [U] for a user, [O] for an org, [R] for a role.
        assertEquals("[U]u21", rows.get(0).get("ACCEPTER"));
        assertEquals("[O]o21", rows.get(1).get("ACCEPTER"));
        assertEquals(2, ((Number) rows.get(1).get("SORT_NO")).intValue());
        String cuid = (String) rows.get(0).get("CUID");

        // Saving under an existing cuid updates it and replaces its links, leaving two.
        action.saveSubTask(request("u21"), cuid, task, "{\"TASK_ALIAS\":\"check2\"}",
                Arrays.asList(role("USER", "u21"), role("ROLE", "r21")));
        Map<String, Object> info = action.getSubTaskInfo(request("u21"), cuid);
        assertEquals("check2", info.get("TASK_ALIAS"));
        assertEquals(2, ((List<?>) info.get("LINKS")).size());
        action.updateSubTaskState(request("u21"), Arrays.asList(cuid), "已派发", "ok");
        assertEquals("已派发", action.getSubTaskInfo(request("u21"), cuid).get("STATE"));
        String accepter = (String) grid("u21", "SubTaskGridBO", cfg).get(0).get("ACCEPTER");
        // Several accepters are joined by a full-width comma in no fixed order, so they are
        // compared as sets.
        assertEquals(new HashSet<String>(Arrays.asList("[U]u21", "[R]r21")), new HashSet<String>(Arrays.asList(accepter.split("，"))));
        action.deleteSubTask(request("u21"), Arrays.asList(cuid));
        assertEquals(1, grid("u21", "SubTaskGridBO", cfg).size());

        // without ids nothing is deleted, and no sub-task is attached to some other task
        action.deleteSubTask(request("u21"), null);
        assertEquals(1, grid("u21", "SubTaskGridBO", cfg).size());
        // The row count of T_TASK_TO_SERVICE is read before the save without a task and compared
        // after it, so the refused save must leave no link row behind.
        Object all = rows("SELECT COUNT(*) FROM T_TASK_TO_SERVICE").get(0).values().iterator().next();
        refused("null", () -> action.saveSubTask(request("u21"), null, null, "{}", user));
        assertEquals(all, rows("SELECT COUNT(*) FROM T_TASK_TO_SERVICE").get(0).values().iterator().next());
    }

    /**
     * Uploads a file whose content is its own name, attached to the id given as key, as user u22.
     * Asserts the JSON reply reports success and that the file exists at the returned path, which
     * it returns.
     */
    static String upload(String key, String name) throws Exception {
        MockMultipartHttpServletRequest request = new MockMultipartHttpServletRequest();
        request.addParameter("userId", "u22");
        request.addParameter("userName", "U22");
        request.addParameter("key", key);
        request.addParameter("type", "doc");
        request.addFile(new MockMultipartFile("file", name, "text/plain", name.getBytes()));
        MockHttpServletResponse response = new MockHttpServletResponse();
        new ImportAction().execute(request, response);
        JSONObject reply = JSON.parseObject(response.getContentAsString());
        assertEquals(true, reply.get("success"));
        assertTrue(new File(reply.getString("filepath")).isFile());
        return reply.getString("filepath");
    }

    /**
     * Lists the attachments seen from one id, passed as the sheetId ext param.
     */
    static List<Map<String, Object>> files(String id) {
        GridCfg cfg = new GridCfg();
        cfg.getExtParams().put("sheetId", new KeyQueryItem("sheetId", id));
        return grid("u22", "FlowFileGridBO", cfg);
    }

    /** Job 22: uploads on a sheet, its task, its order and a sub-sheet and its task, and the attachment grid of each id. */
    @Test
    public void uploadAndTheAttachmentGrid() throws Exception {
        SheetInst sheet = new SheetInst();
        sheet.setDesignType("O");
        sheet.setRelatedOrderCuid("T_ACT_ORDER-" + uid());
        // Saves a sheet with a fresh order, giving the sheet's first task.
        TaskInst task = new SheetDwrAction().saveSheetWithOrder(request("u22"), null, sheet, null, "OrderSheetBO");
        String sheetId = task.getRelatedSheetCuid();
        ProcessBO bo = (ProcessBO) bean("ProcessBO");
        // Starts a sub-sheet from that task, so sheet, task, order, sub-sheet and sub-task form
        // one family.
        String subSheet = bo.startSubProcess(new ServiceActionContext(request("u22")), task.getCuid(), seq("toAudit", "u22"),
                seq("startApply", "u22"), "ORDER", sheet, null).get(0).getCuid();
        String subTask = bo.findTaskInstBySheetId(subSheet).get(0).getCuid();
        upload(sheetId, "a.txt");
        // Uploading the same name twice on the sheet keeps one row for the sheet, as checked
        // below.
        upload(sheetId, "a.txt");
        upload(task.getCuid(), "b.txt");
        upload(sheet.getRelatedOrderCuid(), "c.txt");
        upload(subSheet, "d.txt");
        upload(subTask, "e.txt");
        assertEquals(1, rows("SELECT * FROM T_SYS_FILE WHERE RELATED_SHEET_CUID = ?", sheetId).size());
        // From any id of the family all five files are listed, and the first row carries the
        // uploader's name.
        for (String id : new String[] {sheetId, task.getCuid(), sheet.getRelatedOrderCuid(), subSheet, subTask}) {
            List<Map<String, Object>> files = files(id);
            assertEquals(5, files.size());
            assertEquals("U22", files.get(0).get("USERNAME"));
            for (Map<String, Object> file : files) {
                // Only b.txt and e.txt were uploaded on task ids; their FLOW holds the name of the
                // task's step, the same one the work list shows for a first task, and the others
                // have none.
                assertEquals("b.txt e.txt".contains((String) file.get("FILENAME")) ? "申请" : null, file.get("FLOW"));
            }
        }
        // An empty id lists nothing.
        assertEquals(0, files("").size());
        // a name with the browser's folder part: the file stays in the upload folder
        assertEquals(new File(upload(sheetId, "docs.v2/readme")).getParentFile().getCanonicalFile(),
                new File(upload(sheetId, "a.txt")).getParentFile().getCanonicalFile());
        try {
            // An id of an unknown kind is refused with a fixed message.
            files("SHEET-1");
            fail("wrong id kind");
        } catch (RuntimeException e) {
            assertEquals("参数类型错误！", e.getMessage());
        }
    }

    /**
     * Routes one step: the given expression, such as toAudit or startApply, goes to a single user,
     * handled by BaseSheetBO.
     */
    static RelationData seq(String express, String user) {
        RelationData rd = new RelationData();
        rd.setHandler("BaseSheetBO");
        SeqLink seq = new SeqLink();
        seq.addUser(user);
        rd.addSeqLink(express, seq);
        return rd;
    }

    /** Job 23: the flow log tree of a sheet whose design step runs a sub-sheet. */
    @Test
    public void flowLogTreeOfASheetWithASubSheet() {
        ProcessBO bo = (ProcessBO) bean("ProcessBO");
        ServiceActionContext ac = new ServiceActionContext(request("u23"));
        TaskInst apply = start("u23", "S23");
        // Apply is completed to audit, then from audit a sub-sheet is started by toDesign,
        // beginning at its own apply step.
        String audit = bo.completeTask(ac, apply.getCuid(), seq("toAudit", "u23"), null).get(0).getCuid();
        SheetInst sub = new SheetInst();
        sub.setDesignType("O");
        String subSheet = bo.startSubProcess(ac, audit, seq("toDesign", "u23"), seq("startApply", "u23"), "ORDER", sub, null)
                .get(0).getCuid();
        String subApply = bo.findTaskInstBySheetId(subSheet).get(0).getCuid();
        String subAudit = bo.completeTask(ac, subApply, seq("toAudit", "u23"), null).get(0).getCuid();

        ExtTreeNode node = new ExtTreeNode();
        node.getTreeParams().put("sheetId", subSheet);
        node.getTreeParams().put("taskId", subAudit);
        // Asked from the sub-sheet and its audit task, the tree starts at the parent's apply task.
        List<ExtTreeNode> tree = HOST.loadData("FlowLogTreeBO", node);
        assertEquals(1, tree.size());
        ExtTreeNode n = tree.get(0);
        // The path records whether the root is the parent apply task, then each node's text going
        // down the single chain of children.
        String path = n.getCuid().equals(apply.getCuid()) + ":" + n.getText();
        while (n.getChildren() != null) {
            assertEquals(1, n.getChildren().size());
            n = n.getChildren().get(0);
            path += ">" + n.getText();
        }
        // The current task, here the sub-sheet's audit, is the one shown in red.
        assertEquals("true:申请>审核>设计>申请><font color='red'>审核</font>", path);
        assertEquals(subAudit, n.getCuid());

        // apply sent to two audit tasks: still one apply root, with both
        TaskInst twice = start("u23", "S23b");
        RelationData two = seq("toAudit", "u23");
        SeqLink other = new SeqLink();
        other.addUser("u23b");
        two.addSeqLink("toAudit", other);
        // Two links under toAudit give two audit tasks; the tree is then loaded for that sheet,
        // keeping the earlier taskId.
        assertEquals(2, bo.completeTask(ac, twice.getCuid(), two, null).size());
        node.getTreeParams().put("sheetId", twice.getRelatedSheetCuid());
        tree = HOST.loadData("FlowLogTreeBO", node);
        assertEquals(1, tree.size());
        // One apply root still holds both audit tasks as children.
        assertEquals(2, tree.get(0).getChildren().size());
    }

    /** Job 25: the work list shows the tasks linked to the user or the user's roles, all of them to the superuser. */
    @Test
    public void myWorkList() {
        String label = "S25-" + uid();
        TaskInst task = start("u25", label);
        // The unique theme keeps other runs' tasks out of the counts.
        GridCfg cfg = cfg("SHEET_THEME", label);
        List<Map<String, Object>> rows = grid("u25", "FlowWorkGridBO", cfg);
        assertEquals(1, rows.size());
        assertEquals(task.getCuid(), rows.get(0).get("CUID"));
        assertEquals("申请", rows.get(0).get("TASK_NAME"));
        assertEquals("传输工单", rows.get(0).get("PROCESS_NAME"));
        // Another user without a link to the task sees nothing.
        assertEquals(0, grid("u25b", "FlowWorkGridBO", cfg).size());
        String role = "ROLE-" + uid();
        // Sending the task to a new role, then putting u25b in that role, moves it from u25's list
        // to u25b's.
        new ProcessDwrAction().turnSent(request("u25"), task.getCuid(), Collections.singletonMap("role", role));
        jdbc().update("INSERT INTO T_SYS_P_ROLE_USER VALUES (?, 'u25b')", role);
        assertEquals(0, grid("u25", "FlowWorkGridBO", cfg).size());
        assertEquals(1, grid("u25b", "FlowWorkGridBO", cfg).size());
        // admin sees the task regardless of links, and the page total agrees with the row count.
        assertEquals(1, grid("admin", "FlowWorkGridBO", cfg).size());
        assertEquals(1, HOST.getGridPageInfo(request("admin"), "FlowWorkGridBO", cfg, null).getTotalNum());
    }

    /**
     * Filters by theme and picks the inquiry type through the cfg params.
     */
    static GridCfg inquiry(String type, String label) {
        GridCfg cfg = cfg("SHEET_THEME", label);
        cfg.getCfgParams().put("sheetInquiryType", type);
        return cfg;
    }

    /** Job 26: the sheet inquiry of each type, on a running sheet and a withdrawn (archived) one. */
    @Test
    public void sheetInquiryOfEachType() {
        String label = "S26-" + uid();
        TaskInst running = start("u26", label);
        TaskInst withdrawn = start("u26b", label);
        ((ProcessBO) bean("ProcessBO")).deleteProcess(new ServiceActionContext(request("u26b")),
                withdrawn.getSheetInst(), null, null);
        // Each entry is type, user and expected count. u26c neither created nor handled either
        // sheet, yet sees one unfinished (the running one), one finished (the withdrawn one), one
        // deleted and two in all.
        String[][] expected = {{"myCreateSheet", "u26", "1"}, {"myCreateSheet", "u26c", "0"}, {"myHandleSheet", "u26", "1"},
            {"unCompletedSheet", "u26c", "1"}, {"completedSheet", "u26c", "1"}, {"allSheet", "u26c", "2"}, {"delSheet", "u26c", "1"}};
        for (String[] e : expected) {
            List<Map<String, Object>> rows = grid(e[1], "SheetInquiryGridBO", inquiry(e[0], label));
            assertEquals(e[0], Integer.parseInt(e[2]), rows.size());
            // Page totals must match the row counts for every type.
            int total = HOST.getGridPageInfo(request(e[1]), "SheetInquiryGridBO", inquiry(e[0], label), null).getTotalNum();
            assertEquals(e[0], Integer.parseInt(e[2]), total);
        }
        for (Map<String, Object> row : grid("u26c", "SheetInquiryGridBO", inquiry("allSheet", label))) {
            // Only the row whose CUID equals the running task's cuid is marked in progress in red;
            // the other must be marked discarded in gray.
            String state = running.getCuid().equals(row.get("CUID")) ? "[<font color='red'>进行中</font>]ORDER-" : "[<font color='gray'>已废弃</font>]ORDER-";
            assertTrue((String) row.get("GROUP_FIELD"), ((String) row.get("GROUP_FIELD")).startsWith(state));
        }
        // IN on a column: a quoted list, or one value
        GridCfg in = inquiry("allSheet", label);
        WhereQueryItem state = new WhereQueryItem();
        state.setKey("STATE");
        state.setRelation("IN");
        // An IN value may be a quoted list: RUN or END matches the running sheet alone.
        state.setValue("'RUN','END'");
        in.getQueryParams().put("STATE", state);
        assertEquals(1, grid("u26c", "SheetInquiryGridBO", in).size());
        // A single unquoted value works too: DEL matches the withdrawn sheet.
        state.setValue("DEL");
        assertEquals(1, grid("u26c", "SheetInquiryGridBO", in).size());
    }
}
