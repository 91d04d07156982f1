package com.welrarix.sf.common.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.core.utils.exception.UserException;
import com.welrarix.flow.bo.ProcessBO;
import com.welrarix.flow.common.bo.BaseSheetBO;
import com.welrarix.flow.model.SheetInst;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.flow.pojo.RelationData;
import com.welrarix.flow.pojo.SeqLink;
import com.welrarix.flow.test.action.BaseFlowTestAction;
import com.welrarix.sf.flow.tasktoservice.bo.TTaskToServiceBO;
import com.welrarix.sf.flow.tasktoservice.model.TTaskToService;
import com.welrarix.test.ContextTest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** Jobs 29 and 30: the executor workflow through BaseFlowTestAction on the shipped ORDER process. */
public class ExecutorFlowTest extends ContextTest {

    private final BaseFlowTestAction action = new BaseFlowTestAction();

    /** Starts an ORDER sheet; its apply task gets one P_INPROGRESS row per product. */
    public static TaskInst startApply(String... products) {
        RelationData rd = new RelationData();
        rd.setHandler("BaseSheetBO");
        SeqLink seqLink = new SeqLink();
        seqLink.addUser("u1");
        rd.addSeqLink("startApply", seqLink);
        SheetInst sheet = new SheetInst();
        sheet.setDesignType("D");
        sheet.setRelatedOrderCuid("ORD-" + System.nanoTime());
        SheetInst inst = ((ProcessBO) bean("ProcessBO")).startProcess(new ServiceActionContext("u1", "u1"), "ORDER", rd, sheet,
                new HashMap<String, Object>());
        TaskInst apply = inst.getTaskInstList().get(0);
        TTaskToService in = new TTaskToService();
        in.setState("P_INPROGRESS");
        ((TTaskToServiceBO) bean("RmsTTaskToServiceBO")).insert(apply, Arrays.asList(products), Arrays.asList(products), in);
        return apply;
    }

    private void complete(String executor, String taskId, String... products) {
        StringBuilder services = new StringBuilder();
        for (String p : products) {
            services.append(services.length() == 0 ? "" : ",").append("{\"relatedServiceCuid\":\"").append(p).append("\"}");
        }
        action.complate(request("u7"), new MockHttpServletResponse(), "{\"code\":\"" + executor + "\"}",
                "{\"cuid\":\"" + taskId + "\"}", "[" + services + "]");
    }

    /** The running tasks of the sheet by task code, e.g. {audit=[T1]}. */
    private Map<String, String> running(String sheetId) {
        Map<String, String> tasks = new HashMap<String, String>();
        for (Map<String, Object> r : rows("SELECT T.CUID, C.TASK_CODE FROM T_ACT_TASK T, T_CFG_TASK C WHERE T.RELATED_TASK_CFG_CUID = C.CUID"
                + " AND T.STATE = 'RUN' AND T.RELATED_SHEET_CUID = ?", sheetId)) {
            tasks.put((String) r.get("TASK_CODE"), (String) r.get("CUID"));
        }
        return tasks;
    }

    /** "service:state" of a task's rows, sorted. */
    private List<String> services(String taskId) {
        return jdbc().queryForList("SELECT RELATED_SERVICE_CUID || ':' || STATE FROM T_TASK_TO_SERVICE WHERE RELATED_TASK_CUID = ?"
                + " ORDER BY 1", String.class, taskId);
    }

    private String state(String taskId) {
        return jdbc().queryForObject("SELECT STATE FROM T_ACT_TASK WHERE CUID = ?", String.class, taskId);
    }

    /** Job 29: through each executor of ORDER until the sheet is archived. */
    @Test
    public void completeThroughExecutors() {
        TaskInst apply = startApply("p1", "p2");
        String sheetId = apply.getRelatedSheetCuid();

        // one of two products handed on: the audit task takes it, apply stays open
        complete("apply_submit", apply.getCuid(), "p1");
        String audit = running(sheetId).get("audit");
        assertEquals(Arrays.asList("p1:4"), services(audit));
        assertEquals(Arrays.asList("p1:F_DISTRIBUTION", "p2:P_INPROGRESS"), services(apply.getCuid()));
        assertEquals("RUN", state(apply.getCuid()));

        // a locked task is refused after its handlers ran, and nothing they wrote stays
        ((BaseSheetBO) bean("BaseSheetBO")).addLockTaskById(apply.getCuid());
        refused("被锁定", () -> complete("apply_submit", apply.getCuid(), "p2"));
        assertEquals(Arrays.asList("p1:4"), services(audit));
        assertEquals(Arrays.asList("p1:F_DISTRIBUTION", "p2:P_INPROGRESS"), services(apply.getCuid()));
        ((BaseSheetBO) bean("BaseSheetBO")).unLockTaskById(apply.getCuid());

        // no services named: only the open one joins the running audit task, and apply ends
        complete("apply_submit", apply.getCuid());
        assertEquals(audit, running(sheetId).get("audit"));
        assertEquals(Arrays.asList("p1:4", "p2:4"), services(audit));
        assertEquals("END", state(apply.getCuid()));
        // the task ends in the name of the signed-in caller
        assertEquals("u7", jdbc().queryForObject("SELECT OPERATOR FROM T_ACT_TASK WHERE CUID = ?", String.class, apply.getCuid()));

        // a withdrawn row counts as handled: audit ends with only p1 handed to design and resource
        jdbc().update("UPDATE T_TASK_TO_SERVICE SET STATE = 'F_WITHDRAW' WHERE RELATED_TASK_CUID = ? AND RELATED_SERVICE_CUID = 'p2'", audit);
        complete("audit_pass", audit, "p1");
        Map<String, String> tasks = running(sheetId);
        assertEquals("END", state(audit));
        assertEquals(2, tasks.size());
        assertEquals(Arrays.asList("p1:4"), services(tasks.get("design")));
        assertEquals(Arrays.asList("p1:4"), services(tasks.get("resource")));

        // no services named: all rows; the second branch joins the construct task the first created
        complete("design_finish", tasks.get("design"));
        String construct = running(sheetId).get("construct");
        complete("resource_finish", tasks.get("resource"));
        assertEquals(construct, running(sheetId).get("construct"));
        assertEquals(1, running(sheetId).size());
        assertEquals(Arrays.asList("p1:4", "p1:4"), services(construct));

        try {
            complete("no_such_executor", construct);
            fail();
        } catch (UserException e) {
            assertTrue(e.getMessage().contains("no_such_executor"));
        }

        // into the end step: nothing is created, construct ends and the sheet is archived
        complete("construct_finish", construct);
        assertEquals(0, rows("SELECT * FROM T_ACT_SHEET WHERE CUID = ?", sheetId).size());
        assertEquals("END", rows("SELECT STATE FROM T_ACT_SHEET_H WHERE CUID = ?", sheetId).get(0).get("STATE"));
        assertEquals(0, rows("SELECT * FROM T_ACT_TASK_H WHERE RELATED_SHEET_CUID = ? AND STATE <> 'END'", sheetId).size());
        assertEquals(5, rows("SELECT * FROM T_ACT_TASK_H WHERE RELATED_SHEET_CUID = ?", sheetId).size());
    }

    /** Job 30: flow and executor info of ORDER, and a task-service state update. */
    @Test
    public void flowInfoAndTaskServiceUpdate() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        action.getFlowInfo(request("admin"), response, "ORDER");
        assertTrue(response.getContentAsString().contains("\"cuid\":\"ORDER_1\""));

        response = new MockHttpServletResponse();
        action.getExecutorInfo(request("admin"), response, "ORDER");
        String executors = response.getContentAsString();
        for (String code : new String[] {"apply_submit", "audit_pass", "design_finish", "resource_finish", "construct_finish"}) {
            assertTrue(executors.contains("\"code\":\"" + code + "\""));
        }
        assertTrue(executors.contains("\"assemble\":\"TaskServiceAssembleBO\""));
        response = new MockHttpServletResponse();
        action.getExecutorInfo(request("admin"), response, "NO_SUCH");
        assertEquals("[]", response.getContentAsString());

        TaskInst apply = startApply("p1", "p2");
        response = new MockHttpServletResponse();
        action.updateTaskToService(request("admin"), response, "{\"relatedTaskCuid\":\"" + apply.getCuid()
                + "\",\"relatedServiceCuid\":\"p2\",\"state\":\"F_WITHDRAW\",\"remark\":\"gone\"}");
        assertTrue(response.getContentAsString().contains("success"));
        assertEquals(Arrays.asList("p1:P_INPROGRESS", "p2:F_WITHDRAW"), services(apply.getCuid()));
        for (String refused : new String[] {"{\"relatedTaskCuid\":\"" + apply.getCuid() + "\",\"state\":\"X\"}",
                "{\"relatedServiceCuid\":\"p1\",\"state\":\"X\"}"}) {
            try {
                action.updateTaskToService(request("admin"), new MockHttpServletResponse(), refused);
                fail();
            } catch (IllegalArgumentException e) {
                // refused before anything is written
            }
        }
        assertEquals(Arrays.asList("p1:P_INPROGRESS", "p2:F_WITHDRAW"), services(apply.getCuid()));
    }
}
