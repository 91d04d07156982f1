/*
 * Checks the task-to-service records, their links and the step-role lookups against the database,
 * on tasks made by ExecutorFlowTest.startApply after ContextTest has published the process. The
 * record checks run as one sequence: rows are inserted, queried, updated, moved to a new state and
 * copied, and each assertion counts on the rows the earlier steps left. The link checks build
 * links from the records of a two-product task, then copy, update and delete them. The role checks
 * insert two role rows with plain SQL and read them back by district, by city and by key. Each
 * failure check expects one exact exception class.
 */
package com.welrarix.sf.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.welrarix.core.utils.exception.UserException;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.sf.common.flow.ExecutorFlowTest;
import com.welrarix.sf.flow.tasktoservice.bo.TTaskToServiceBO;
import com.welrarix.sf.flow.tasktoservice.model.TTaskToService;
import com.welrarix.sf.flow.tasktoservicelink.bo.TTaskToServiceLinkBO;
import com.welrarix.sf.flow.tasktoservicelink.model.TTaskToServiceLink;
import com.welrarix.sf.rms.base.tsysprole.bo.TSysPRoleBO;
import com.welrarix.sf.rms.base.tsysprole.model.TSysPRole;
import com.welrarix.test.ContextTest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Job 31: the task-to-service records, their links and the role lookups the handlers build on. */
public class TaskToServiceTest extends ContextTest {

    /**
     * Flattens each record to "service:label:sortNo:state" and sorts the strings, so assertions do
     * not depend on the order of the query rows; a null label prints as "null". For example, p1
     * with label a1, sort 0 and state P_INPROGRESS gives "p1:a1:0:P_INPROGRESS".
     */
    private static List<String> fields(List<TTaskToService> list) {
        List<String> out = new ArrayList<String>();
        for (TTaskToService s : list) {
            out.add(s.getRelatedServiceCuid() + ":" + s.getLabelCn() + ":" + s.getSortNo() + ":" + s.getState());
        }
        Collections.sort(out);
        return out;
    }

    /**
     * Unlike ContextTest.refused, this checks the exact class of the exception and not its
     * message, so a subclass of type fails the test. The AssertionError from fail() is an Error
     * and not a RuntimeException, so the catch does not swallow it.
     */
    private static void refused(Runnable call, Class<? extends RuntimeException> type) {
        try {
            call.run();
            fail();
        } catch (RuntimeException e) {
            assertEquals(type, e.getClass());
        }
    }

    @Test
    public void taskServices() {
        final TTaskToServiceBO bo = (TTaskToServiceBO) bean("RmsTTaskToServiceBO");
        // The task starts with no products, so every row counted below is one this test writes.
        final TaskInst task = ExecutorFlowTest.startApply();
        TTaskToService in = new TTaskToService();
        in.setState("P_INPROGRESS");
        in.setRemark("r");
        // Products and labels pair by index: p1 gets a1 with sort 0 and p2 gets a2 with sort 1.
        // The shared record supplies state and remark.
        List<TTaskToService> made = bo.insert(task, Arrays.asList("p1", "p2"), Arrays.asList("a1", "a2"), in);
        // p3 gets two rows, one labelled A and one labelled Z, both with sort 0. The Z row has
        // type T_ATTEMP_TRANS_PRODUCT, as checked below.
        bo.insertWithTransProduct(task, Arrays.asList("p3"), Arrays.asList("A"), Arrays.asList("Z"), in);
        // A label list shorter than the product list is refused; the count of 4 below shows that
        // no p4 row was written.
        refused(() -> bo.insert(task, Arrays.asList("p4"), new ArrayList<String>(), new TTaskToService()), UserException.class);

        String taskId = task.getCuid();
        TTaskToService p1 = bo.getByCuid(made.get(0).getCuid());
        // An inserted row takes the type T_ATTEMP_PRODUCT and the order and sheet of its task.
        assertEquals(Arrays.asList("p1:a1:0:P_INPROGRESS", "r", "T_ATTEMP_PRODUCT", task.getRelatedOrderCuid(), task.getRelatedSheetCuid()),
                Arrays.asList(fields(Arrays.asList(p1)).get(0), p1.getRemark(), p1.getRelatedServiceType(), p1.getRelatedOrderCuid(),
                        p1.getRelatedSheetCuid()));
        assertEquals(Arrays.asList("p3:A:0:P_INPROGRESS", "p3:Z:0:P_INPROGRESS"), fields(bo.getTaskServiceByTaskAndProduct(taskId, "p3")));
        assertEquals("T_ATTEMP_TRANS_PRODUCT", bo.getByAddrTaskId("Z", taskId).get(0).getRelatedServiceType());

        // queries by task, product and ids
        assertEquals(4, bo.getTaskServiceByTaskId(taskId).size());
        // There are 4 rows but only 3 products, because p3 has two rows.
        assertEquals(3, bo.getProductNumByTaskId(taskId));
        assertEquals(Arrays.asList("p1", "p2", "p3"), bo.getProductCuidByTaskId(taskId));
        // Filtering on p1 and p3 returns 3 rows: one for p1 and two for p3.
        assertEquals(3, bo.getTTaskToServiceByServiceIds(taskId, Arrays.asList("p1", "p3")).size());
        // The unknown id "none" adds no rows.
        assertEquals(4, bo.getTaskServiceByTaskIds(Arrays.asList(taskId, "none")).size());
        assertEquals(1, bo.getTaskServiceByTaskToServiceIds(Arrays.asList(p1.getCuid())).size());
        assertEquals(4, bo.getTaskServiceByTaskCode(task.getRelatedSheetCuid(), "apply").size());

        // update: selective writes the set fields only, the full update all of them
        TTaskToService change = new TTaskToService();
        change.setCuid(p1.getCuid());
        change.setRemark("changed");
        // Selective update with only the remark set: the label, sort and state stay as they were.
        bo.update(change, true);
        assertEquals(Arrays.asList("p1:a1:0:P_INPROGRESS", "changed"), Arrays.asList(fields(Arrays.asList(bo.getByCuid(p1.getCuid()))).get(0),
                bo.getByCuid(p1.getCuid()).getRemark()));
        p1.setSortNo(BigDecimal.TEN);
        p1.setLabelCn(null);
        // Full update writes every field, so the null label is stored and the sort becomes 10.
        bo.update(p1, false);
        assertEquals("p1:null:10:P_INPROGRESS", fields(Arrays.asList(bo.getByCuid(p1.getCuid()))).get(0));

        // state: a service's rows in the task; a distributed row no longer runs
        TTaskToService state = new TTaskToService();
        state.setRelatedTaskCuid(taskId);
        state.setRelatedServiceCuid("p3");
        state.setState("F_DISTRIBUTION");
        // The state is matched by task and service, so both p3 rows (A and Z) change.
        bo.updateState(Arrays.asList(state));
        assertEquals(Arrays.asList("p3:A:0:F_DISTRIBUTION", "p3:Z:0:F_DISTRIBUTION"), fields(bo.getTaskServiceByTaskAndProduct(taskId, "p3")));
        // Rows in F_DISTRIBUTION no longer count as running, so only p1 and p2 remain.
        assertEquals(Arrays.asList("p1:null:10:P_INPROGRESS", "p2:a2:1:P_INPROGRESS"), fields(bo.getRunTaskServiceByTaskId(taskId)));
        assertEquals(0, bo.getRunTaskServiceByProductId("p3").size());
        TTaskToService probe = new TTaskToService();
        probe.setRelatedTaskCuid(taskId);
        // Counts rows per state: the two p3 rows are in F_DISTRIBUTION, and p1 and p2 are in
        // P_INPROGRESS.
        assertEquals(Integer.valueOf(2), bo.getTaskServiceState(probe).get("F_DISTRIBUTION"));
        assertEquals(Integer.valueOf(2), bo.getTaskServiceState(probe).get("P_INPROGRESS"));

        // copy onto another task: new cuids, its due time, the given remark, the state kept when none is given
        TaskInst other = ExecutorFlowTest.startApply();
        // An empty state keeps each row's own state, so the copied p3 rows stay F_DISTRIBUTION and
        // p3 still has no running row. The source task keeps its 4 rows.
        List<TTaskToService> copies = bo.copyTTaskToService(taskId, other.getCuid(), "", "copy");
        assertEquals(4, bo.getTaskServiceByTaskId(other.getCuid()).size());
        assertEquals(4, bo.getTaskServiceByTaskId(taskId).size());
        assertEquals(Arrays.asList("copy", other.getCuid()), Arrays.asList(copies.get(0).getRemark(),
                bo.getByCuid(copies.get(0).getCuid()).getRelatedTaskCuid()));
        assertEquals(0, bo.getRunTaskServiceByProductId("p3").size());
        // A second copy with P_COMPLETE gives the other task 4 more rows. Its two p3 rows count as
        // running, which brings p3 to 2, and the first copy's rows keep their states.
        bo.copyTTaskToService(taskId, other.getCuid(), "P_COMPLETE", null);
        assertEquals(2, bo.getRunTaskServiceByProductId("p3").size());
        assertEquals(Integer.valueOf(4), bo.getTaskServiceState(probeOf(other.getCuid())).get("P_COMPLETE"));
    }

    /**
     * A probe with only the task cuid set, like the one used for the state counts above.
     */
    private static TTaskToService probeOf(String taskId) {
        TTaskToService probe = new TTaskToService();
        probe.setRelatedTaskCuid(taskId);
        return probe;
    }

    @Test
    public void linksAndRoles() {
        final TTaskToServiceLinkBO linkBo = (TTaskToServiceLinkBO) bean("TTaskToServiceLinkBO");
        // Two products give two records and so two links.
        TaskInst task = ExecutorFlowTest.startApply("p1", "p2");
        List<TTaskToService> services = ((TTaskToServiceBO) bean("RmsTTaskToServiceBO")).getTaskServiceByTaskId(task.getCuid());
        TTaskToServiceLink in = new TTaskToServiceLink();
        in.setRoleId("R1");
        in.setLinkType("DEAL");
        // One link per record. Role and link type come from in, and the sheet comes from the
        // record, as asserted below.
        linkBo.insert(services, in);
        List<TTaskToServiceLink> links = linkBo.getByTaskCuid(task.getCuid());
        assertEquals(2, links.size());
        TTaskToServiceLink link = linkBo.getByCuid(links.get(0).getCuid());
        assertEquals(Arrays.asList("R1", "DEAL", task.getRelatedSheetCuid()), Arrays.asList(link.getRoleId(), link.getLinkType(),
                link.getRelatedSheetCuid()));
        // a clone belongs to the same task-to-service record as its peer
        assertEquals(link.getRelatedTask2serviceCuid(), linkBo.clone(link).getRelatedTask2serviceCuid());

        // copy onto another task under a new link type; update; delete by key and by probe
        TaskInst other = ExecutorFlowTest.startApply();
        // The links are copied under the type "COPY"; the source task keeps its two links, as the
        // next checks show.
        linkBo.copyTTaskToServiceLink(task.getCuid(), other.getCuid(), "COPY");
        assertEquals("COPY", linkBo.getByTaskCuid(other.getCuid()).get(1).getLinkType());
        assertEquals(2, linkBo.getByTaskCuid(task.getCuid()).size());
        TTaskToServiceLink change = new TTaskToServiceLink();
        change.setCuid(link.getCuid());
        change.setUserId("u9");
        // Selective update: setting only the user leaves role R1 in place.
        linkBo.update(change, true);
        assertEquals(Arrays.asList("u9", "R1"), Arrays.asList(linkBo.getByCuid(link.getCuid()).getUserId(), linkBo.getByCuid(link.getCuid()).getRoleId()));
        linkBo.delete(link.getCuid());
        assertNull(linkBo.getByCuid(link.getCuid()));
        TTaskToServiceLink probe = new TTaskToServiceLink();
        probe.setRelatedTaskCuid(other.getCuid());
        // Deleting by a probe with only the task set removes all of the other task's links. The
        // first task keeps 1 link: its 2 minus the one deleted by key.
        linkBo.delete(probe);
        assertEquals(0, linkBo.getByTaskCuid(other.getCuid()).size());
        assertEquals(1, linkBo.getByTaskCuid(task.getCuid()).size());

        // refusals: nothing to delete by, no operator, no service
        refused(() -> linkBo.delete(new TTaskToServiceLink()), IllegalArgumentException.class);
        // The link has a task but no operator and no service, so both calls below are refused.
        final TTaskToServiceLink noOperator = new TTaskToServiceLink();
        noOperator.setRelatedTaskCuid(task.getCuid());
        refused(() -> linkBo.updateOperatorByAddrTaskId("p1", noOperator), IllegalArgumentException.class);
        refused(() -> linkBo.updateByTaskIdServiceCuid(noOperator), IllegalArgumentException.class);
        // The count is unchanged, so neither refused call deleted anything.
        assertEquals(1, linkBo.getByTaskCuid(task.getCuid()).size());

        // roles of a flow step by district and by city
        jdbc().update("INSERT INTO T_SYS_P_ROLE VALUES ('ROLE-A', 'Audit A', 'ORDER_1_apply_audit_toAudit', 'D1', 'CityA')");
        // Both roles hang on the same step rel id and differ only in district (D1, D2) and city
        // (CityA, CityB). The insert depends on the column order of T_SYS_P_ROLE.
        jdbc().update("INSERT INTO T_SYS_P_ROLE VALUES ('ROLE-B', 'Audit B', 'ORDER_1_apply_audit_toAudit', 'D2', 'CityB')");
        TSysPRoleBO roles = (TSysPRoleBO) bean("TSysPRoleBO");
        // Looks up the rel id of step "toAudit" in process ORDER_1 and takes the first row's
        // RELID; the lookups below expect it to be the id inserted above.
        String relId = (String) roles.getRelIdByExpress("toAudit", "ORDER_1").get(0).get("RELID");
        // District D2 matches ROLE-B only.
        List<TSysPRole> found = roles.getRoleByTaskAndCity(relId, "D2");
        assertEquals(Arrays.asList("ROLE-B", "Audit B"), Arrays.asList(found.get(0).getCuid(), found.get(0).getLabelCn()));
        assertEquals(1, found.size());
        assertEquals("ROLE-A", roles.getRoleByTaskAndCityName(relId, "CityA").get(0).getCuid());
        assertEquals("ROLE-A", roles.getRoleIdbyRelId(relId, "CityA").get(0).get("ROLEID"));
        // A rel id with no role rows gives an empty list.
        assertEquals(0, roles.getRoleByTaskAndCity("ORDER_1_audit_design_toDesign", "D2").size());
        assertEquals("Audit A", roles.getRoleByCuid("ROLE-A").getLabelCn());
    }
}
