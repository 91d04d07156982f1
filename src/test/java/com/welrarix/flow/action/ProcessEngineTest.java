/*
 * Exercises the process engine end to end on the published ORDER process. ProcessDwrAction covers
 * the calls a browser makes and the ProcessBO bean covers the rest, and each outcome is checked by
 * SQL on T_ACT_SHEET, T_ACT_TASK, their link, rel, variable and log tables, and the _H archive
 * tables. The static helpers start sheets, complete tasks through JSON seqGroup strings and read
 * single columns; FlowActionTest reuses start and task. Expected refusals go through ContextTest's
 * refused with a fragment of the message, and several cases then check that nothing was written.
 */
package com.welrarix.flow.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.flow.bo.ProcessBO;
import com.welrarix.flow.common.bo.BaseSheetBO;
import com.welrarix.flow.model.RoleVO;
import com.welrarix.flow.model.SheetInst;
import com.welrarix.flow.model.TaskCfg;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.flow.model.TaskService;
import com.welrarix.flow.pojo.RelationData;
import com.welrarix.flow.pojo.SeqLink;
import com.welrarix.test.ContextTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Jobs 4 to 12: the process engine through ProcessDwrAction, on the published ORDER process. */
public class ProcessEngineTest extends ContextTest {

    private final ProcessDwrAction dwr = new ProcessDwrAction();

    /**
     * Looks the bean up in the context on every call rather than holding it in a field.
     */
    static ProcessBO bo() {
        return (ProcessBO) bean("ProcessBO");
    }

    /** Starts ORDER as the sheet beans do (handler BaseSheetBO, a design type): one apply task for the users. */
    static SheetInst start(String... users) {
        RelationData rd = new RelationData();
        // The handler names the sheet bean that checks the sheet. BaseSheetBO refuses a sheet
        // without a design type, which is why setDesignType is called below.
        rd.setHandler("BaseSheetBO");
        SeqLink sl = new SeqLink();
        for (String u : users) {
            sl.addUser(u);
        }
        // Every user goes into the single seq link of startApply, so one user gets a task claimed
        // at once and two users get a shared, unclaimed task.
        rd.addSeqLink("startApply", sl);
        // a=1 becomes a sheet variable, which the form and view tests read back as procVars.
        rd.getVarMap().put("a", 1);
        SheetInst sheet = new SheetInst();
        sheet.setDesignType("1");
        sheet.setLabelCn("order");
        return bo().startProcess(new ServiceActionContext(request("u0")), "ORDER", rd, sheet, new HashMap<String, Object>());
    }

    static String task(SheetInst sheet) {
        // Takes the first task of the returned sheet; a start through the startApply link yields
        // one apply task.
        return sheet.getTaskInstList().get(0).getCuid();
    }

    /** Completes a task through DWR, sending it on by each express to its user; returns the tasks it created. */
    private List<Object> next(String taskId, String... expressUser) {
        // Builds the seqGroup body from express/user pairs, so the arguments must come in pairs.
        // For toDesign, u3, toResource, u4 the body is
        // {"seqGroup":{"toDesign":[{"userList":["u3"]}],"toResource":[{"userList":["u4"]}]}}.
        StringBuilder g = new StringBuilder();
        for (int i = 0; i < expressUser.length; i += 2) {
            g.append(i == 0 ? "" : ",").append('"').append(expressUser[i]).append("\":[{\"userList\":[\"")
                    .append(expressUser[i + 1]).append("\"]}]");
        }
        // Completes as u1 in every case, with no form data.
        dwr.completeTask(request("u1"), taskId, "{\"seqGroup\":{" + g + "}}", null);
        // Orders the children by definition cuid, so ORDER_1_design comes before ORDER_1_resource.
        // A completion that only feeds a waiting merge returns an empty list.
        return col("SELECT CUID FROM T_ACT_TASK WHERE PARENT_TASK_CUID = ? ORDER BY RELATED_TASK_CFG_CUID", taskId);
    }

    static List<Object> col(String sql, Object... args) {
        List<Object> values = new ArrayList<Object>();
        for (Map<String, Object> row : rows(sql, args)) {
            // Takes the first value of each row, so only single-column selects give a meaningful
            // list.
            values.add(row.values().iterator().next());
        }
        return values;
    }

    static Object one(String sql, Object... args) {
        List<Object> values = col(sql, args);
        // Unless exactly one row comes back, fails with the SQL as its message, so the failure
        // names the broken query.
        assertEquals(sql, 1, values.size());
        return values.get(0);
    }

    /** Task-service rows on a task, one per service id, in the given order. */
    static List<String> services(String taskId, String... serviceIds) {
        TaskInst t = bo().getTaskInstByTaskId(taskId);
        List<TaskService> list = new ArrayList<TaskService>();
        for (String s : serviceIds) {
            TaskService ts = new TaskService();
            ts.setRelatedTaskCuid(taskId);
            ts.setRelatedSheetCuid(t.getRelatedSheetCuid());
            ts.setRelatedServiceCuid(s);
            ts.setState("NEW");
            // Sort numbers follow argument order (1, 2, 3), and a repeated service id yields a
            // separate row each time.
            ts.setSortNo(list.size() + 1);
            list.add(ts);
        }
        // Returns the ids of the new task-service rows, which later cases pass to the split, state
        // and role calls.
        return bo().createTask2Service(list);
    }

    /** Job 4: the DWR start; BaseSheetBO refuses a sheet without a design type. */
    @Test
    public void startProcess() {
        String relationData = "{\"handler\":\"BaseSheetBO\",\"varMap\":{\"a\":1},\"seqGroup\":{\"startApply\":[{\"userList\":[\"u1\"]}]}}";
        // The form data has no DESIGN_TYPE, so BaseSheetBO refuses the start and no sheet with
        // that title is written.
        refused("未指定工单业务类型", () -> dwr.startProcess(request("u0"), "ORDER",
                "{\"TITLE\":\"refused-start\",\"FINISH_DATE\":\"2030-01-01 00:00:00\"}", null, relationData));
        assertEquals(0, rows("SELECT * FROM T_ACT_SHEET WHERE LABEL_CN = 'refused-start'").size());

        SheetInst sheet = dwr.startProcess(request("u0"), "ORDER",
                "{\"TITLE\":\"order\",\"DESIGN_TYPE\":\"1\",\"FINISH_DATE\":\"2030-01-01 00:00:00\"}", null, relationData);
        Map<String, Object> s = rows("SELECT * FROM T_ACT_SHEET WHERE CUID = ?", sheet.getCuid()).get(0);
        assertEquals("RUN", s.get("STATE"));
        // A top-level sheet is its own root.
        assertEquals(sheet.getCuid(), s.get("RELATED_ROOT_SHEET_CUID"));
        assertEquals("ORDER_1", s.get("RELATED_SHEET_CFG_CUID"));
        assertEquals("1", s.get("DESIGN_TYPE"));
        assertEquals(1, bo().getSheetVariables(sheet.getCuid()).getIntValue("a"));
        // a single user claims the task at once, with a log row in that user's name
        Map<String, Object> t = rows("SELECT * FROM T_ACT_TASK WHERE RELATED_SHEET_CUID = ?", sheet.getCuid()).get(0);
        assertEquals("ORDER_1_apply", t.get("RELATED_TASK_CFG_CUID"));
        // SEQ_CODE records how the task was reached; here it is start_apply_startApply.
        assertEquals("start_apply_startApply", t.get("SEQ_CODE"));
        assertEquals("u1", t.get("ASSIGNEE"));
        assertEquals("u1", one("SELECT USER_ID FROM T_ACT_TASK_LINK WHERE RELATED_TASK_CUID = ?", t.get("CUID")));
        assertEquals("受理", one("SELECT ACTION FROM T_ACT_LOG WHERE RELATED_TASK_CUID = ? AND USER_ID = 'u1'", t.get("CUID")));
        // two users: nobody claims it
        String shared = task(start("u1", "u2"));
        // With two users on the start link, nobody claims the task, and each user gets a link row.
        assertNull(one("SELECT ASSIGNEE FROM T_ACT_TASK WHERE CUID = ?", shared));
        assertEquals(2, rows("SELECT * FROM T_ACT_TASK_LINK WHERE RELATED_TASK_CUID = ?", shared).size());
    }

    /** Job 5: next tasks by express and by TASK_ACCEPTER, the merge that waits then fires, END_FLAG and the archive. */
    @Test
    public void completeTaskWalksTheProcess() {
        SheetInst sheet = start("u1");
        String sheetId = sheet.getCuid();
        // Without relationData the engine refuses to choose a next step, even though the form
        // names an accepter.
        refused("未指定下一步流转环节", () -> dwr.completeTask(request("u1"), task(sheet), null,
                "{\"TASK_ACCEPTER\":\"[{\\\"type\\\":\\\"USER\\\",\\\"value\\\":\\\"u2\\\"}]\"}"));
        // The express comes from varMap.seqCode and the assignee from the TASK_ACCEPTER JSON list
        // in the form. REMARK lands on the ended task, and CC_USERS lands in the new task's
        // variables as ccUsers.
        dwr.completeTask(request("u1"), task(sheet), "{\"varMap\":{\"seqCode\":\"toAudit\"}}",
                "{\"REMARK\":\"sent\",\"TASK_ACCEPTER\":\"[{\\\"type\\\":\\\"USER\\\",\\\"value\\\":\\\"u2\\\"}]\",\"CC_USERS\":\"[\\\"u9\\\"]\"}");
        Map<String, Object> apply = rows("SELECT * FROM T_ACT_TASK WHERE CUID = ?", task(sheet)).get(0);
        assertEquals("END", apply.get("STATE"));
        assertEquals("sent", apply.get("REMARK"));
        // OPERATOR records who completed the task, not who held it.
        assertEquals("u1", apply.get("OPERATOR"));
        String audit = (String) one("SELECT CUID FROM T_ACT_TASK WHERE PARENT_TASK_CUID = ?", task(sheet));
        assertEquals("u2", one("SELECT ASSIGNEE FROM T_ACT_TASK WHERE CUID = ?", audit));
        assertEquals("apply", one("SELECT PARENT_TASK_CODE FROM T_ACT_TASK_REL WHERE TASK_CUID = ?", audit));
        JSONObject vars = bo().getTaskVariables(audit);
        assertEquals("toAudit", vars.getString("seqCode"));
        assertEquals("u9", vars.getJSONArray("ccUsers").getString(0));
        // Completing an already ended task is refused.
        refused("已结束", () -> next(task(sheet), "toAudit", "u2"));

        List<Object> branches = next(audit, "toDesign", "u3", "toResource", "u4");
        String design = (String) branches.get(0);
        String resource = (String) branches.get(1);
        // While both branches still run, the merge into construct is not ready.
        assertFalse(bo().validateWaitForMergeTaskState(sheetId, "resourceToConstruct"));
        // resource finishes first, so it creates no task: the merge waits for design.
        assertEquals(0, next(resource, "resourceToConstruct", "u5").size());
        String construct = (String) next(design, "designToConstruct", "u5").get(0);
        // After design completes, the merge fires, and construct gets both branch tasks as
        // parents.
        assertTrue(bo().validateWaitForMergeTaskState(sheetId, "designToConstruct"));
        assertEquals(Arrays.asList("design", "resource"),
                col("SELECT PARENT_TASK_CODE FROM T_ACT_TASK_REL WHERE TASK_CUID = ? ORDER BY 1", construct));
        assertEquals(2, bo().getTaskInstByTaskId(construct).getParentTaskList().size());

        // END_FLAG ends the sheet only once nothing else runs: a split-off copy of construct still runs
        String copy = bo().splitTask(new ServiceActionContext(request("u5")), construct,
                services(construct, "s1", "s2").subList(0, 1)).getCuid();
        // construct reaches the end step, but its split copy still runs, so no task is made and
        // the sheet stays RUN.
        assertEquals(0, next(construct, "toEnd", "u5").size());
        assertEquals("RUN", one("SELECT STATE FROM T_ACT_SHEET WHERE CUID = ?", sheetId));
        next(copy, "toEnd", "u5");
        // The last running task ends the sheet, which moves it from T_ACT_SHEET to T_ACT_SHEET_H
        // with state END.
        assertEquals(0, rows("SELECT * FROM T_ACT_SHEET WHERE CUID = ?", sheetId).size());
        assertEquals("END", one("SELECT STATE FROM T_ACT_SHEET_H WHERE CUID = ?", sheetId));
        // Six archived tasks: apply, audit, design, resource, construct and its copy.
        assertEquals(6, bo().findTaskHInstBySheetId(sheetId).size());
        assertEquals(0, rows("SELECT * FROM T_ACT_TASK WHERE RELATED_SHEET_CUID = ?", sheetId).size());
        // The s1 and s2 rows made on construct are archived with the sheet.
        assertEquals(2, rows("SELECT * FROM T_TASK_TO_SERVICE_H WHERE RELATED_SHEET_CUID = ?", sheetId).size());
        // The two rels into construct, one from each branch, are archived too.
        assertEquals(2, rows("SELECT * FROM T_ACT_TASK_REL_H WHERE PARENT_TASK_CUID IN (?, ?)", design, resource).size());
        assertTrue(rows("SELECT * FROM T_ACT_VARS_H WHERE RELATED_TASK_INST_CUID = ?", audit).size() == 1
                && rows("SELECT * FROM T_ACT_LOG_H WHERE RELATED_SHEET_CUID = ?", sheetId).size() > 0);
    }

    /** Jobs 4 and 5: the number of tasks made must match the seq links given; a refused call leaves nothing written. */
    @Test
    public void completeTaskChecksTheTaskCount() {
        String apply = task(start("u1"));
        // toNowhere is not an express out of apply, so the engine makes fewer tasks than seq links
        // given and refuses the call. apply stays RUN and gets no children, so nothing from the
        // refused call was kept.
        refused("不等", () -> next(apply, "toAudit", "u2", "toNowhere", "u3"));
        assertEquals("RUN", one("SELECT STATE FROM T_ACT_TASK WHERE CUID = ?", apply));
        assertEquals(0, rows("SELECT * FROM T_ACT_TASK WHERE PARENT_TASK_CUID = ?", apply).size());

        Object sheets = one("SELECT COUNT(*) FROM T_ACT_SHEET");
        // toAudit does not lead from the start step, so the start is refused and the sheet count
        // does not change.
        refused("不等", () -> dwr.startProcess(request("u0"), "ORDER", "{\"DESIGN_TYPE\":\"1\",\"FINISH_DATE\":\"2030-01-01 00:00:00\"}", null,
                "{\"handler\":\"BaseSheetBO\",\"seqGroup\":{\"toAudit\":[{\"userList\":[\"u1\"]}]}}"));
        assertEquals(sheets, one("SELECT COUNT(*) FROM T_ACT_SHEET"));
    }

    /** Job 5: a sub-process that ends completes the task it was started from; it is not archived alone. */
    @Test
    public void endedSubProcessCompletesItsParentTask() {
        SheetInst root = start("u1");
        RelationData rd = new RelationData();
        rd.setHandler("BaseSheetBO");
        SeqLink sl = new SeqLink();
        sl.addUser("u1");
        rd.addSeqLink("startApply", sl);
        SheetInst sub = new SheetInst();
        sub.setDesignType("1");
        // Tying the new sheet to the root's apply task and sheet makes it a sub-process of that
        // task.
        sub.setRelatedTaskCuid(task(root));
        sub.setRelatedSheetCuid(root.getCuid());
        sub = bo().startProcess(new ServiceActionContext(request("u0")), "ORDER", rd, sub, new HashMap<String, Object>());
        assertEquals(root.getCuid(), one("SELECT RELATED_ROOT_SHEET_CUID FROM T_ACT_SHEET WHERE CUID = ?", sub.getCuid()));
        // Starting the sub-process removes the parent task's user links.
        assertEquals(0, rows("SELECT * FROM T_ACT_TASK_LINK WHERE RELATED_TASK_CUID = ?", task(root)).size());

        String audit = (String) next(task(sub), "toAudit", "u2").get(0);
        String design = (String) next(audit, "toDesign", "u3").get(0);
        // This sheet has no resource branch, so construct is created from design alone.
        String construct = (String) next(design, "designToConstruct", "u4").get(0);
        assertEquals("RUN", one("SELECT STATE FROM T_ACT_TASK WHERE CUID = ?", task(root)));
        next(construct, "toEnd", "u4");
        // The ended sub-process keeps its row in T_ACT_SHEET with state END instead of being
        // archived.
        assertEquals("END", one("SELECT STATE FROM T_ACT_SHEET WHERE CUID = ?", sub.getCuid()));
        // Ending the sub-process completes the parent task, but the root sheet keeps running.
        assertEquals("END", one("SELECT STATE FROM T_ACT_TASK WHERE CUID = ?", task(root)));
        assertEquals("RUN", one("SELECT STATE FROM T_ACT_SHEET WHERE CUID = ?", root.getCuid()));
    }

    /** Job 6: the chosen rows move to a copy of the task; moving all of them ends the old task. */
    @Test
    public void splitTask() {
        String apply = task(start("u1"));
        bo().setTaskVariables(apply, JSONObject.parseObject("{\"v\":1}"));
        // two rows of one service: each moved row's roles go onto its own copy only
        List<String> rows = services(apply, "s1", "s1", "s3");
        bo().setTaskServiceRoles(Collections.singletonMap(rows.get(0), Arrays.asList(role(RoleVO.TYPE_ROLE, "r1"))), "L");
        // Moves the first two rows (s1 and s1) to a copy of apply.
        dwr.splitTask(request("u1"), apply, rows.subList(0, 2));
        String copy = (String) one("SELECT CUID FROM T_ACT_TASK WHERE CUID <> ? AND RELATED_SHEET_CUID = "
                + "(SELECT RELATED_SHEET_CUID FROM T_ACT_TASK WHERE CUID = ?)", apply, apply);
        // SERVICE_NUM counts the rows left on each task: one on apply, two on the copy.
        assertEquals("RUN 1", one("SELECT STATE || ' ' || SERVICE_NUM FROM T_ACT_TASK WHERE CUID = ?", apply));
        assertEquals("RUN 2", one("SELECT STATE || ' ' || SERVICE_NUM FROM T_ACT_TASK WHERE CUID = ?", copy));
        assertEquals(Arrays.asList("s1", "s1"), col("SELECT RELATED_SERVICE_CUID FROM T_TASK_TO_SERVICE WHERE RELATED_TASK_CUID = ? ORDER BY 1", copy));
        assertEquals("s3", one("SELECT RELATED_SERVICE_CUID FROM T_TASK_TO_SERVICE WHERE RELATED_TASK_CUID = ?", apply));
        // The role link of the moved row goes with it, and none stays on apply.
        assertEquals("r1", one("SELECT ROLE_ID FROM T_TASK_TO_SERVICE_LINK WHERE RELATED_TASK_CUID = ?", copy));
        assertEquals(0, rows("SELECT * FROM T_TASK_TO_SERVICE_LINK WHERE RELATED_TASK_CUID = ?", apply).size());
        // The copy gets the original task's user link and its variables.
        assertEquals("u1", one("SELECT USER_ID FROM T_ACT_TASK_LINK WHERE RELATED_TASK_CUID = ?", copy));
        assertEquals(1, bo().getTaskVariables(copy).getIntValue("v"));

        List<Object> all = col("SELECT CUID FROM T_TASK_TO_SERVICE WHERE RELATED_TASK_CUID = ?", copy);
        List<String> ids = new ArrayList<String>();
        for (Object o : all) {
            ids.add((String) o);
        }
        // Moving every row of copy ends copy, and all its rows go to the new task.
        String third = bo().splitTask(new ServiceActionContext(request("u1")), copy, ids).getCuid();
        assertEquals("END", one("SELECT STATE FROM T_ACT_TASK WHERE CUID = ?", copy));
        assertEquals("RUN 2", one("SELECT STATE || ' ' || SERVICE_NUM FROM T_ACT_TASK WHERE CUID = ?", third));

        // an id of another task's row is neither moved nor deleted
        String other = services(task(start("u1")), "s9").get(0);
        Object moved = col("SELECT CUID FROM T_TASK_TO_SERVICE WHERE RELATED_TASK_CUID = ?", third).get(0);
        // other belongs to another sheet's task, so it is neither moved nor deleted, while moved
        // goes to a new copy.
        bo().splitTask(new ServiceActionContext(request("u1")), third, Arrays.asList((String) moved, other));
        assertEquals("s9", one("SELECT RELATED_SERVICE_CUID FROM T_TASK_TO_SERVICE WHERE CUID = ?", other));
    }

    /** Job 7: withdrawing a sheet ends its running tasks, marks it DEL and archives it. */
    @Test
    public void deleteProcess() {
        SheetInst sheet = start("u1");
        String audit = (String) next(task(sheet), "toAudit", "u2").get(0);
        // Withdrawing as u1 ends the running audit task and archives the sheet with state DEL.
        dwr.deleteProcess(request("u1"), sheet.getCuid(), null, null);
        assertEquals(0, rows("SELECT * FROM T_ACT_SHEET WHERE CUID = ?", sheet.getCuid()).size());
        Map<String, Object> h = rows("SELECT * FROM T_ACT_SHEET_H WHERE CUID = ?", sheet.getCuid()).get(0);
        assertEquals("DEL", h.get("STATE"));
        assertTrue(h.get("END_TIME") != null);
        Map<String, Object> t = rows("SELECT * FROM T_ACT_TASK_H WHERE CUID = ?", audit).get(0);
        assertEquals("END", t.get("STATE"));
        // The ended task records the withdrawing user u1 as its operator, not its assignee u2.
        assertEquals("u1", t.get("OPERATOR"));
    }

    /** Job 8: claim and cancel, and each refusal. */
    @Test
    public void claimAndCancelClaim() {
        String t = task(start("u1", "u2"));
        // A handerBO naming no bean does not stop the claim.
        dwr.claimTask(request("u1"), t, "{\"handerBO\":\"NoSuchReplyBean\"}");
        assertEquals("u1", one("SELECT ASSIGNEE FROM T_ACT_TASK WHERE CUID = ?", t));
        // Refusals in order: a task claimed by someone else, a cancel by a user who is not the
        // holder, a cancel on an unclaimed task, and an unknown task id.
        refused("已受理", () -> dwr.claimTask(request("u2"), t, null));
        refused("非本人受理", () -> dwr.cancelClaimTask(request("u2"), t, null));
        dwr.cancelClaimTask(request("u1"), t, null);
        assertNull(one("SELECT ASSIGNEE FROM T_ACT_TASK WHERE CUID = ?", t));
        // Each claim and each cancel writes a log entry.
        assertEquals(Arrays.asList("受理", "取消受理"), col("SELECT ACTION FROM T_ACT_LOG WHERE RELATED_TASK_CUID = ? ORDER BY CREATE_TIME", t));
        refused("还未受理", () -> dwr.cancelClaimTask(request("u1"), t, null));
        refused("不存在", () -> dwr.claimTask(request("u1"), "T_ACT_TASK-none", null));
        BaseSheetBO sheets = (BaseSheetBO) bean("BaseSheetBO");
        // While BaseSheetBO holds a lock on the task, both claim and cancel are refused, until
        // unLockTaskById releases it.
        sheets.addLockTaskById(t);
        refused("被锁定", () -> dwr.claimTask(request("u1"), t, null));
        refused("被锁定", () -> dwr.cancelClaimTask(request("u1"), t, null));
        sheets.unLockTaskById(t);
        // Once the task has ended, claim and cancel are both refused.
        next(t, "toAudit", "u2");
        refused("已结束", () -> dwr.claimTask(request("u1"), t, null));
        refused("已结束", () -> dwr.cancelClaimTask(request("u1"), t, null));
    }

    /** Jobs 9 and 10: reassigning replaces the links and clears the claim; saving writes the remark only. */
    @Test
    public void turnSentAndSaveTask() {
        String t = task(start("u1"));
        Map<String, String> sent = new HashMap<String, String>();
        // Users are given as one comma-separated string, and each becomes its own link.
        sent.put("user", "u7,u8");
        sent.put("role", "r1");
        dwr.turnSent(request("u1"), t, sent);
        // The u1 link from the start is replaced, leaving one role link and two user links.
        assertEquals(Arrays.asList("r1", "u7", "u8"), col("SELECT COALESCE(USER_ID, RELATED_ROLE_CUID) FROM T_ACT_TASK_LINK "
                + "WHERE RELATED_TASK_CUID = ? ORDER BY 1", t));
        assertNull(one("SELECT ASSIGNEE FROM T_ACT_TASK WHERE CUID = ?", t));
        // The start already logged u1's claim, so the query excludes that entry to find the
        // reassignment.
        assertEquals("转派", one("SELECT ACTION FROM T_ACT_LOG WHERE RELATED_TASK_CUID = ? AND USER_ID = 'u1' "
                + "AND ACTION <> '受理'", t));

        dwr.claimTask(request("u7"), t, null);
        // saveTask writes the remark only; the assignee and the state stay unchanged.
        dwr.saveTask(request("u7"), t, Collections.singletonMap("REMARK", "note"));
        Map<String, Object> row = rows("SELECT * FROM T_ACT_TASK WHERE CUID = ?", t).get(0);
        assertEquals("note", row.get("REMARK"));
        assertEquals("u7", row.get("ASSIGNEE"));
        assertEquals("RUN", row.get("STATE"));
    }

    /** Jobs 11 and 12: the state of chosen task-service rows, and the roles on them replaced. */
    @Test
    public void taskServiceStateAndRoles() {
        String t = task(start("u1"));
        List<String> rows = services(t, "s1", "s2", "s3");
        // Sets the state and remark on the two chosen rows only.
        dwr.updateTaskServiceStateByTask2Service(request("u1"), rows.subList(0, 2), "DONE", "ok");
        // A null id list changes nothing.
        dwr.updateTaskServiceStateByTask2Service(request("u1"), null, "NONE", "no ids");
        assertEquals(Arrays.asList("DONE|ok", "DONE|ok", "NEW|null"), col("SELECT STATE || '|' || COALESCE(REMARK, 'null') "
                + "FROM T_TASK_TO_SERVICE WHERE RELATED_TASK_CUID = ? ORDER BY SORT_NO", t));

        bo().setTaskServiceRoles(Collections.singletonMap(rows.get(0), Arrays.asList(role(RoleVO.TYPE_ROLE, "r1"))), "L");
        // Replaces all links on both chosen rows with the two given roles; the r1 link on the
        // first row goes away.
        dwr.changeTask2ServiceLink(request("u1"), rows.subList(0, 2),
                Arrays.asList(role(RoleVO.TYPE_USER, "u5"), role(RoleVO.TYPE_ORG, "o1")));
        // Two rows times two roles gives four links.
        assertEquals(Arrays.asList("o1", "o1", "u5", "u5"), col("SELECT COALESCE(USER_ID, ORG_ID, ROLE_ID) FROM T_TASK_TO_SERVICE_LINK "
                + "WHERE RELATED_TASK_CUID = ? ORDER BY 1", t));
        Map<String, TaskService> byService = new HashMap<String, TaskService>();
        for (TaskService ts : bo().findTaskServices(t)) {
            byService.put(ts.getRelatedServiceCuid(), ts);
        }
        // Compared as sets because link order is not fixed. RoleVO equality uses type and value
        // only.
        assertEquals(new HashSet<RoleVO>(Arrays.asList(role(RoleVO.TYPE_USER, "u5"), role(RoleVO.TYPE_ORG, "o1"))),
                new HashSet<RoleVO>(Arrays.asList(byService.get("s2").getLinkList().get(0).getRole(),
                        byService.get("s2").getLinkList().get(1).getRole())));
        assertTrue(byService.get("s3").getLinkList().isEmpty());
        // The highest sort number of the three rows is 3.
        assertEquals(3, bo().getMaxSortNoByTaskId(t).intValue());
    }

    /** rejectTaskByService: the services move to the new task; an open task left without services ends. */
    @Test
    public void rejectTaskByService() {
        String a = task(start("u1"));
        String x = task(start("u1"));
        String y = task(start("u1"));
        services(a, "rj1", "rj2");
        services(y, "rj1");
        TaskInst rejected = bo().getTaskInstByTaskId(a);
        rejected.setServiceList(bo().findTaskServices(a));
        // Two running tasks hold rj1 or rj2: a itself, and y through its rj1 row.
        assertEquals(2, bo().findRunTaskInstByService(rejected.getServiceIdList()).size());
        // Rejects a's services into task x.
        bo().rejectTaskByService(new ServiceActionContext(request("u1")), Arrays.asList(bo().getTaskInstByTaskId(x)),
                rejected, "T_TASK_TO_SERVICE");
        // The CASE orders the result a, x, y. a and y end because they are left without services,
        // while x keeps running.
        assertEquals(Arrays.asList("END", "RUN", "END"), col("SELECT STATE FROM T_ACT_TASK WHERE CUID IN (?, ?, ?) "
                + "ORDER BY CASE CUID WHEN ? THEN 1 WHEN ? THEN 2 ELSE 3 END", a, x, y, a, x));
        // x now holds both services.
        assertEquals(Arrays.asList("rj1", "rj2"), col("SELECT RELATED_SERVICE_CUID FROM T_TASK_TO_SERVICE WHERE RELATED_TASK_CUID = ? "
                + "ORDER BY 1", x));
        // No rows remain on a or y.
        assertEquals(0, rows("SELECT * FROM T_TASK_TO_SERVICE WHERE RELATED_TASK_CUID IN (?, ?)", a, y).size());
    }

    /** Variables merge on a second write; a task's row never answers for its sheet. */
    @Test
    public void variablesMerge() {
        SheetInst sheet = start("u1");
        bo().setSheetVariables(sheet.getCuid(), JSONObject.parseObject("{\"b\":2}"));
        bo().setSheetVariables(sheet.getCuid(), JSONObject.parseObject("{\"b\":3,\"c\":4}"));
        // The second write overwrites b and adds c, while a from the start stays.
        assertEquals(JSONObject.parseObject("{\"a\":1,\"b\":3,\"c\":4}"), bo().getSheetVariables(sheet.getCuid()));
        bo().setTaskVariables(task(sheet), JSONObject.parseObject("{\"t\":1}"));
        bo().setTaskVariables(task(sheet), JSONObject.parseObject("{\"u\":2}"));
        assertEquals(JSONObject.parseObject("{\"t\":1,\"u\":2}"), bo().getTaskVariables(task(sheet)));
        // Task variables live apart, so the sheet still has three keys.
        assertEquals(3, bo().getSheetVariables(sheet.getCuid()).size());
    }

    /** passTask over the loaded ORDER graph, which starts at its start task; the copy of a task hangs under it. */
    @Test
    public void passTaskAndCopyTaskInst() {
        com.welrarix.flow.model.SheetCfg cfg = bo().getSheetCfgByCode("ORDER");
        // The loaded list begins with the start definition, which the walk starts from.
        TaskCfg first = cfg.getTaskCfgList().get(0);
        assertEquals("start", first.getTaskCode());
        List<String> codes = new ArrayList<String>();
        // passTask collects the definitions on the way from start to construct.
        for (TaskCfg c : bo().passTask(first, cfg.getTaskByCode("construct"))) {
            codes.add(c.getTaskCode());
        }
        // The result excludes construct itself and end, and its order is not asserted.
        assertEquals(new HashSet<String>(Arrays.asList("start", "apply", "audit", "design", "resource")), new HashSet<String>(codes));

        String old = task(start("u1"));
        SeqLink sl = new SeqLink();
        sl.addUser("u9");
        // Copying moves the task to u9 with the remark moved and ends the original.
        String copy = bo().copyTaskInst(new ServiceActionContext(request("u1")), old, sl, "moved").getCuid();
        assertEquals("END", one("SELECT STATE FROM T_ACT_TASK WHERE CUID = ?", old));
        assertEquals("u9", one("SELECT ASSIGNEE FROM T_ACT_TASK WHERE CUID = ?", copy));
        // The copy hangs under the old task as its parent, while the old task has no parents.
        assertEquals(old, bo().getTaskInstByTaskId(copy).getParentTaskList().get(0).getCuid());
        assertTrue(bo().getTaskInstByTaskId(old).getParentTaskList().isEmpty());
    }
}
