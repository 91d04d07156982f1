/*
 * Drives FlowAction's form, view and processChart with mock requests on sheets started through
 * ProcessEngineTest's helpers. Each case checks the returned view name and the request attributes
 * flowParam, procVars, sheetCfg, taskCfg and msg. Every case starts its own sheet, so the cases
 * share only the database that ContextTest provides. FlowDwrAction's process definition is read
 * directly to check the loaded graph, and SheetDwrAction starts a sheet tied to an order.
 */
package com.welrarix.flow.action;

import static com.welrarix.flow.action.ProcessEngineTest.start;
import static com.welrarix.flow.action.ProcessEngineTest.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.welrarix.flow.common.action.FlowAction;
import com.welrarix.flow.common.action.FlowDwrAction;
import com.welrarix.flow.common.action.SheetDwrAction;
import com.welrarix.flow.model.SheetCfg;
import com.welrarix.flow.model.SheetInst;
import com.welrarix.flow.model.TaskCfg;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.test.ContextTest;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Jobs 13 to 15: the task form, the sheet view and the process chart (FlowAction), the graph (FlowDwrAction). */
public class FlowActionTest extends ContextTest {

    /**
     * JUnit builds a new test object for each case, so every case gets its own FlowAction.
     */
    private final FlowAction action = new FlowAction();

    /** Job 13: the form the template names, with the task in flowParam; the error view for an unknown or ended task. */
    @Test
    public void form() {
        SheetInst sheet = start("u1");
        MockHttpServletRequest req = request("u1");
        // A running task returns the form path that its template names, which is OrderForm for the
        // apply task.
        assertEquals("/jsp/flow/order/OrderForm", action.form(req, new MockHttpServletResponse(), task(sheet)));
        JSONObject p = (JSONObject) req.getAttribute("flowParam");
        assertEquals(task(sheet), p.getString("taskId"));
        assertEquals("apply", p.getString("taskDefId"));
        assertEquals("u1", p.getString("assignee"));
        assertEquals(sheet.getCuid(), p.getString("sheetId"));
        // procVars carries the varMap that start put on the sheet, a=1.
        assertEquals(1, p.getJSONObject("procVars").getIntValue("a"));
        // a sheet without an order tells its source
        assertEquals("tnms", p.getJSONObject("orderInfo").getString("FROMCODE"));

        req = request("u1");
        // An id with no task row gets the error view and the same ended-task message as a finished
        // task.
        assertEquals("/jsp/flow/commons/TaskFormError", action.form(req, new MockHttpServletResponse(), "T_ACT_TASK-none"));
        assertEquals("当前任务已经结束！", req.getAttribute("msg"));
        // Completing the task towards audit ends it, so the next form request for it fails the
        // same way as an unknown id.
        new ProcessDwrAction().completeTask(request("u1"), task(sheet), "{\"seqGroup\":{\"toAudit\":[{\"userList\":[\"u2\"]}]}}", null);
        req = request("u1");
        assertEquals("/jsp/flow/commons/TaskFormError", action.form(req, new MockHttpServletResponse(), task(sheet)));
        assertEquals("当前任务已经结束！", req.getAttribute("msg"));
    }

    /** Job 14: the sheet's view with flowParam and procVars. */
    @Test
    public void view() {
        SheetInst sheet = start("u1");
        MockHttpServletRequest req = request("u1");
        assertEquals("/jsp/flow/order/OrderView", action.view(req, new MockHttpServletResponse(), sheet.getCuid()));
        // The view puts procVars on the request as a JSON string, not as an object, so the test
        // compares it as text.
        assertEquals("{\"a\":1}", req.getAttribute("procVars"));
        JSONObject p = (JSONObject) req.getAttribute("flowParam");
        assertEquals("ORDER", p.getString("procDefId"));
        // sheetInfo carries the sheet's properties; labelCn is the label that start set.
        assertEquals("order", p.getJSONObject("sheetInfo").getString("labelCn"));

        // a withdrawn (archived) sheet still opens, with its variables; an unknown one gives the error view
        new ProcessDwrAction().deleteProcess(request("u1"), sheet.getCuid(), null, null);
        req = request("u1");
        assertEquals("/jsp/flow/order/OrderView", action.view(req, new MockHttpServletResponse(), sheet.getCuid()));
        assertEquals("{\"a\":1}", req.getAttribute("procVars"));
        // A withdrawn sheet can still be read, with state DEL, while an unknown id gives null
        // rather than an error.
        assertEquals("DEL", new SheetDwrAction().getSheetInst(request("u1"), sheet.getCuid()).getState());
        assertNull(new SheetDwrAction().getSheetInst(request("u1"), "T_ACT_SHEET-none"));
        req = request("u1");
        assertEquals("/jsp/flow/commons/TaskFormError", action.view(req, new MockHttpServletResponse(), "T_ACT_SHEET-none"));
        // An unknown sheet gets the error view too, but with the missing-sheet message rather than
        // the ended-task one.
        assertEquals("该工单不存在！", req.getAttribute("msg"));
    }

    /** Jobs 13, 14: a sheet with an order shows the order's T_ACT_ORDER row (orderInfo); an unknown order is refused. */
    @Test
    public void formAndViewWithOrder() {
        // The order row is written straight into T_ACT_ORDER so the sheet can point at it; it is
        // deleted at the end to test the missing-order case.
        jdbc().update("INSERT INTO T_ACT_ORDER (CUID, IRMSTITLE) VALUES ('T_ACT_ORDER-13', 'IRMS-13')");
        SheetInst sheet = new SheetInst();
        sheet.setDesignType("O");
        sheet.setRelatedOrderCuid("T_ACT_ORDER-13");
        // OrderSheetBO names the ORDER process and its startApply step, so the returned task is an
        // apply task whose form is OrderForm.
        TaskInst task = new SheetDwrAction().saveSheetWithOrder(request("u1"), null, sheet, null, "OrderSheetBO");
        MockHttpServletRequest req = request("u1");
        assertEquals("/jsp/flow/order/OrderForm", action.form(req, new MockHttpServletResponse(), task.getCuid()));
        // The form and the view expose the same T_ACT_ORDER row, keyed by upper-case column names.
        assertEquals("IRMS-13", ((JSONObject) req.getAttribute("flowParam")).getJSONObject("orderInfo").getString("IRMSTITLE"));
        req = request("u1");
        assertEquals("/jsp/flow/order/OrderView", action.view(req, new MockHttpServletResponse(), task.getRelatedSheetCuid()));
        assertEquals("T_ACT_ORDER-13", ((JSONObject) req.getAttribute("flowParam")).getJSONObject("orderInfo").getString("CUID"));
        jdbc().update("DELETE FROM T_ACT_ORDER WHERE CUID = 'T_ACT_ORDER-13'");
        // Once the order row is gone, view throws with a message naming the order id instead of
        // showing an empty orderInfo.
        refused("订单ID[T_ACT_ORDER-13]未找到对应的订单！", () -> action.view(request("u1"), new MockHttpServletResponse(), task.getRelatedSheetCuid()));
    }

    /** Job 15: the chart with the current task marked, its HTML5 form, and the graph over DWR. */
    @Test
    public void processChartAndDefinition() throws Exception {
        SheetInst sheet = start("u1");
        MockHttpServletRequest req = request("u1");
        req.addParameter("procDefId", "ORDER");
        req.addParameter("taskId", task(sheet));
        // Without isHtml5, the chart page gets the whole sheet config plus the task config of the
        // given task.
        assertEquals("/jsp/flow/commons/ProcessChart", action.processChart(req));
        // Seven definitions: start, apply, audit, design, resource, construct and end.
        assertEquals(7, ((SheetCfg) req.getAttribute("sheetCfg")).getTaskCfgList().size());
        assertEquals("apply", ((TaskCfg) req.getAttribute("taskCfg")).getTaskCode());
        // The earlier parameters stay on the request. isHtml5 switches the result to a topo client
        // URL that carries the process code as resId, plus the task and sheet ids.
        req.addParameter("isHtml5", "true");
        req.addParameter("sheetId", sheet.getCuid());
        assertEquals("/topoHtml5Client/topo_workflow_index.jsp?code=WorkFlow&resId=ORDER&resType=SHEET_CFG_CODE&taskId="
                + task(sheet) + "&sheetId=" + sheet.getCuid(), action.processChart(req));

        SheetCfg cfg = new FlowDwrAction().getProcessDefinition("ORDER");
        // The definition's cuid is ORDER_1, while the code it was looked up by is ORDER.
        assertEquals("ORDER_1", cfg.getCuid());
        assertEquals("/jsp/flow/order/OrderView", cfg.getViewUrl());
        assertEquals(2, cfg.getTaskByCode("audit").getNext().size());
        TaskCfg construct = cfg.getTaskByCode("construct");
        // construct is the merge step, so its pre list holds both branch steps.
        assertTrue(construct.getPre().contains(cfg.getTaskByCode("design")) && construct.getPre().contains(cfg.getTaskByCode("resource")));
        assertEquals("Y", cfg.getTaskByCode("end").getEndFlag());
        assertEquals("/jsp/flow/order/OrderForm", construct.getFormCode());
    }
}
