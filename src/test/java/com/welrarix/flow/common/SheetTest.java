/*
 * Exercises the sheet services, namely saving and reading sheets, numbering them, default roles
 * and users, and task-to-service links, against the database that ContextTest sets up. The
 * request, rows, jdbc, bean and role helpers come from that base class. Each test either creates a
 * sheet through start or writes raw rows with sheetRow, then calls the code under test and checks
 * the outcome by querying the tables directly. Keys get a uid suffix so rows from different tests
 * and runs stay apart. One test holds a second thread inside its own open transaction to check
 * that two sheets numbered at once get different numbers.
 */
package com.welrarix.flow.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.flow.bo.ProcessBO;
import com.welrarix.flow.common.action.SheetDwrAction;
import com.welrarix.flow.common.bo.BaseSheetBO;
import com.welrarix.flow.common.sheet.action.BaseSheetDwrAction;
import com.welrarix.flow.common.sheet.pojo.SheetInfo;
import com.welrarix.flow.common.sheet.pojo.SheetKey;
import com.welrarix.flow.model.RoleVO;
import com.welrarix.flow.model.SheetInst;
import com.welrarix.flow.model.TaskInst;
import com.welrarix.flow.model.TaskService;
import com.welrarix.flow.pojo.ProcessKey;
import com.welrarix.flow.pojo.RelationData;
import com.welrarix.flow.pojo.SeqLink;
import com.welrarix.test.ContextTest;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public class SheetTest extends ContextTest {

    /**
     * Takes the first eight characters of a random UUID, which are eight hex digits, to make keys
     * that differ between calls.
     */
    static String uid() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * Builds the sheet-info JSON with a fixed design type O, applicant, phone and district D1;
     * only the label and net type vary. An empty net type makes the info incomplete, which the
     * refusal check depends on.
     */
    static String info(String label, String netType) {
        return "{\"DESIGN_TYPE\":\"O\",\"LABEL_CN\":\"" + label + "\",\"NET_TYPE\":\"" + netType
                + "\",\"APPLY_USER\":\"u\",\"APPLY_TEL\":\"1\",\"RELATED_DISTRICT_CUID\":\"D1\"}";
    }

    /** A new ORDER sheet saved through the sheet bean: its first task. */
    static TaskInst start(String user, String label) {
        // A null task cuid asks for a new sheet; OrderSheetBO names the handler bean that saves
        // it.
        return new SheetDwrAction().saveCustSheet(request(user), null, info(label, "SDH"), "OrderSheetBO");
    }

    /**
     * Inserts one row with CUID and RELATED_ROOT_SHEET_CUID both set to cuid, followed by cols
     * read as name/value pairs. For example, cols ("STATE", "RUN", "LABEL_CN", "x") gives args
     * [cuid, cuid, "RUN", "x"] and the SQL "INSERT INTO T (CUID, RELATED_ROOT_SHEET_CUID, STATE,
     * LABEL_CN) VALUES (?, ?, ?, ?)". Only the values are bound; table and column names are pasted
     * into the SQL text, and an odd cols length throws on the last name.
     */
    static void sheetRow(String cuid, String table, Object... cols) {
        StringBuilder names = new StringBuilder("CUID, RELATED_ROOT_SHEET_CUID");
        StringBuilder marks = new StringBuilder("?, ?");
        Object[] args = new Object[cols.length / 2 + 2];
        args[0] = cuid;
        args[1] = cuid;
        for (int i = 0; i < cols.length; i += 2) {
            names.append(", ").append(cols[i]);
            marks.append(", ?");
            // Pair i/2 fills the slot after the two fixed arguments, so the fourth col (i = 2)
            // lands in args[3].
            args[i / 2 + 2] = cols[i + 1];
        }
        jdbc().update("INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")", args);
    }

    /** Jobs 16, 17: a sheet saved through the sheet bean (new, then updated), read back; incomplete info refused. */
    @Test
    public void saveAndReadSheetThroughTheSheetBean() {
        SheetDwrAction action = new SheetDwrAction();
        String label = "S17-" + uid();
        TaskInst task = start("u17", label);
        // The date is two digits each of year, month and day, the middle part of every sheet
        // number checked below.
        String day = new SimpleDateFormat("yyMMdd").format(new Date());
        SheetInst sheet = action.getSheetInst(request("u17"), task.getRelatedSheetCuid());
        assertEquals(label, sheet.getLabelCn());
        // The default number is the process code, the day and a four-digit counter; the message
        // argument shows the actual number if the match fails.
        assertTrue(sheet.getSheetNo(), sheet.getSheetNo().matches("ORDER-" + day + "-\\d{4}"));
        assertEquals("RUN", sheet.getState());
        assertEquals("SDH", sheet.getNetType());
        // The sheet's first task is the apply step of config ORDER_1 and is assigned to the user
        // who saved it.
        Map<String, Object> apply = rows("SELECT * FROM T_ACT_TASK WHERE CUID = ?", task.getCuid()).get(0);
        assertEquals("ORDER_1_apply", apply.get("RELATED_TASK_CFG_CUID"));
        assertEquals("u17", apply.get("ASSIGNEE"));

        // Passing the existing task cuid updates that task's sheet rather than creating one, so
        // the sheet cuid read earlier still finds the changed label and net type.
        action.saveCustSheet(request("u17"), task.getCuid(), info(label + "b", "PTN"), "OrderSheetBO");
        assertEquals(label + "b", action.getSheetInst(request("u17"), sheet.getCuid()).getLabelCn());
        assertEquals("PTN", action.getSheetInst(request("u17"), sheet.getCuid()).getNetType());

        // A ProcessKey carrying its own prefix replaces the process code in the number, giving K-,
        // then the day, then four digits.
        ProcessKey key = new ProcessKey("ORDER", "startApply");
        key.setHandler("BaseSheetBO");
        key.setSheetNoPrefix("K-");
        TaskInst keyed = action.saveSheet(request("u17"), null, info(label, "SDH"), key);
        String no = action.getSheetInst(request("u17"), keyed.getRelatedSheetCuid()).getSheetNo();
        assertTrue(no, no.matches("K-" + day + "-\\d{4}"));

        try {
            // A bare SheetInst has no design type, and saveOrder is expected to throw before
            // saving; only part of the message is checked.
            action.saveOrder(request("u17"), null, new SheetInst(), null, "OrderSheetBO");
            fail("no design type");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("未指定工单业务类型"));
        }
        try {
            // An empty NET_TYPE counts as incomplete info, and the message must match exactly.
            action.saveCustSheet(request("u17"), null, info(label, ""), "OrderSheetBO");
            fail("incomplete");
        } catch (RuntimeException e) {
            assertEquals("工单信息不完整，无法创建工单！", e.getMessage());
        }
    }

    /** Job 20: BaseSheetDwrAction numbers a sheet and starts its process, then saves its info. */
    @Test
    public void createAndSaveSheetThroughBaseSheetDwrAction() throws Exception {
        BaseSheetDwrAction action = new BaseSheetDwrAction();
        SheetKey key = new SheetKey();
        key.setCode("ORDER");
        key.setPrefix("V2");
        SheetInfo info = new SheetInfo();
        info.setDesignType("O");
        info.setLabelCn("S20");
        RelationData rd = new RelationData();
        rd.setHandler("BaseSheetBO");
        SeqLink seq = new SeqLink();
        seq.addUser("u20");
        rd.addSeqLink("startApply", seq);
        // The RelationData routes the startApply step to u20, and exactly one task comes back.
        List<TaskInst> tasks = action.createSheet(request("u20"), key, info, rd);
        assertEquals(1, tasks.size());
        String sheetId = tasks.get(0).getRelatedSheetCuid();
        String no = (String) rows("SELECT SHEET_NO FROM T_ACT_SHEET WHERE CUID = ?", sheetId).get(0).get("SHEET_NO");
        // Sheets created by createSheet use a five-digit counter after prefix and day, where the
        // saveSheet path above uses four.
        assertTrue(no, no.matches("V2-" + new SimpleDateFormat("yyMMdd").format(new Date()) + "-\\d{5}"));

        // The change carries only the cuid and a new label; the sheet number read back must stay
        // as created.
        SheetInfo change = new SheetInfo();
        change.setCuid(sheetId);
        change.setLabelCn("S20b");
        action.saveSheet(request("u20"), change);
        Map<String, Object> row = rows("SELECT * FROM T_ACT_SHEET WHERE CUID = ?", sheetId).get(0);
        assertEquals("S20b", row.get("LABEL_CN"));
        assertEquals(no, row.get("SHEET_NO"));

        // two sheets created at once: the second is numbered after the first is stored
        final SheetInfo first = new SheetInfo(), second = new SheetInfo();
        first.setDesignType("O");
        second.setDesignType("O");
        final CountDownLatch numbered = new CountDownLatch(1);
        // The other thread creates the first sheet in its own transaction, signals, then keeps
        // that transaction open for 300 ms before commit. The main thread therefore numbers the
        // second sheet while the first is not yet committed. createSheet fills the sheet number
        // into each SheetInfo it is given, which the final assertion reads.
        Thread other = new Thread(() -> new TransactionTemplate((PlatformTransactionManager) bean("transactionManager")).execute(status -> {
            action.createSheet(request("u20"), key, first, rd);
            numbered.countDown();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            return null;
        }));
        other.start();
        // The wait is bounded, so a thread that never numbers its sheet fails the test instead of
        // hanging it.
        assertTrue(numbered.await(10, TimeUnit.SECONDS));
        action.createSheet(request("u20"), key, second, rd);
        // join makes the other thread's write to first visible here before its number is read.
        other.join();
        assertTrue(first.getSheetNo() + " " + second.getSheetNo(), !first.getSheetNo().equals(second.getSheetNo()));
    }

    /** Job 18: the default role and user of a flow step, for the given or the user's district. */
    @Test
    public void defaultRoleAndUserOfAFlowStep() {
        SheetDwrAction action = new SheetDwrAction();
        String d = "DISTRICT-" + uid(), rel = "ORDER_1_toAudit";
        // Columns are positional: cuid, relation, district, role, user. One row gives only a role
        // and the other only a user, for the same step and district.
        jdbc().update("INSERT INTO T_FLOW_DEFAULT_ROLE VALUES (?, ?, ?, 'R18', NULL)", uid(), rel, d);
        jdbc().update("INSERT INTO T_FLOW_DEFAULT_ROLE VALUES (?, ?, ?, NULL, 'U18')", uid(), rel, d);
        assertEquals("R18", action.findDefaultRole(request("u"), d, rel).get("ROLE_ID"));
        MockHttpServletRequest inDistrict = request("u");
        inDistrict.addParameter("relatedDistrictCuid", d);
        // A null district falls back to the request's relatedDistrictCuid parameter; the user
        // lookup below shows an empty string does the same.
        assertEquals("R18", action.findDefaultRole(inDistrict, null, rel).get("ROLE_ID"));
        assertEquals("U18", action.findDefaultUser(inDistrict, "", rel).get("USER_ID"));
        // Asked for d + "-01", the Irms variant still finds the role stored for d, while the plain
        // lookup below returns null for the same district.
        assertEquals("R18", action.findIrmsDefaultRole(request("u"), d + "-01", rel).get("ROLE_ID"));
        assertNull(action.findDefaultRole(request("u"), d + "-01", rel));
        // With no district given and none on the request, the lookup returns null rather than an
        // empty map.
        assertNull(action.findDefaultUser(request("u"), null, rel));
    }

    /** Job 19: roles on task-service rows (replaced per link type) and the rows' order. */
    @Test
    public void rolesOnTaskServiceRowsAndTheirOrder() {
        SheetDwrAction action = new SheetDwrAction();
        String task = "T_ACT_TASK-" + uid();
        TaskService ts = new TaskService();
        ts.setRelatedTaskCuid(task);
        ts.setRelatedSheetCuid("T_ACT_SHEET-19");
        ts.setRelatedServiceCuid("TRAPH-19");
        // Passing the same TaskService twice stores two rows and returns two cuids, each tied to
        // task and to TRAPH-19.
        List<String> cuids = ((ProcessBO) bean("ProcessBO")).createTask2Service(Arrays.asList(ts, ts));
        RoleVO user = role("USER", "u19"), org = role("ORG", "o19");
        // Two roles on two rows give four AUDIT link rows, each carrying the row's service cuid.
        action.setTask2ServiceLink(request("u"), cuids, Arrays.asList(user, role("ROLE", "r19")), "AUDIT");
        String links = "SELECT * FROM T_TASK_TO_SERVICE_LINK WHERE RELATED_TASK_CUID = ? AND LINK_TYPE = ? ORDER BY RELATED_TASK2SERVICE_CUID";
        assertEquals(4, rows(links, task, "AUDIT").size());
        assertEquals("TRAPH-19", rows(links, task, "AUDIT").get(0).get("RELATED_SERVICE_CUID"));
        // Setting AUDIT again with one role replaces the earlier links, leaving one role on two
        // rows, which is two links.
        action.setTask2ServiceLink(request("u"), cuids, Arrays.asList(org), "AUDIT");
        assertEquals(2, rows(links, task, "AUDIT").size());
        assertEquals("o19", rows(links, task, "AUDIT").get(0).get("ORG_ID"));

        // The user row supplies district D19, which the DESIGN link takes as its GROUP_CODE.
        jdbc().update("INSERT INTO SYS_USER (CUID, RELATED_DISTRICT_CUID) VALUES (?, 'D19')", "u19-" + task);
        // The JSON maps a task-service cuid to link types, and each link type to a list of typed
        // assignees.
        String byGroup = "{\"" + cuids.get(0) + "\":{\"DESIGN\":[{\"type\":\"USER\",\"value\":\"u19-" + task + "\"}]}}";
        action.setTask2ServiceLinkByGroup(byGroup);
        // each row loses only its own link types: the first keeps its AUDIT link
        action.setTask2ServiceLinkByGroup(byGroup.replace("}}", "},\"" + cuids.get(1) + "\":{\"AUDIT\":[{\"type\":\"USER\",\"value\":\"u19\"}]}}"));
        assertEquals(1, rows(links, task, "DESIGN").size());
        assertEquals("D19", rows(links, task, "DESIGN").get(0).get("GROUP_CODE"));
        assertEquals(2, rows(links, task, "AUDIT").size());

        // Rows are renumbered in the order of the list; with two rows the maximum SORT_NO of 1
        // shows positions are counted from 0.
        action.updateTask2ServiceSortNo(request("u"), Arrays.asList(cuids.get(1), cuids.get(0)));
        List<Map<String, Object>> sorted = rows("SELECT CUID FROM T_TASK_TO_SERVICE WHERE RELATED_TASK_CUID = ? ORDER BY SORT_NO", task);
        assertEquals(cuids.get(1), sorted.get(0).get("CUID"));
        assertEquals(1, ((BaseSheetBO) bean("BaseSheetBO")).selectMaxSortNoByTask(task).intValue());
    }

    /** Sheet numbers count the process's sheets of the day; a sub-number follows the sheet's children. */
    @Test
    public void sheetNumbersPerDayAndSubNumbers() {
        BaseSheetBO bo = (BaseSheetBO) bean("BaseSheetBO");
        // Taken before inserting, so the later number can be checked against it. For example, if
        // before is n, the two rows counted today make it n + 2.
        int before = bo.getSheetNo("ORDER", "P").getNumber();
        // Exactly 24 hours earlier, so these children fall outside today's count.
        Date yesterday = new Date(System.currentTimeMillis() - 86400000L);
        String parent = "T_ACT_SHEET-" + uid();
        // The parent, created today for ORDER_1, counts toward today's number.
        sheetRow(parent, "T_ACT_SHEET", "RELATED_SHEET_CFG_CUID", "ORDER_1", "CREATE_TIME", new Date(), "SHEET_NO", "P-1");
        // A row created today in the history table T_ACT_SHEET_H counts too, making the second of
        // the two added.
        sheetRow("T_ACT_SHEET-" + uid(), "T_ACT_SHEET_H", "RELATED_SHEET_CFG_CUID", "ORDER_1", "CREATE_TIME", new Date());
        // This child and the next are dated yesterday, so they add nothing to the day count; they
        // still count as children of parent for the sub-number.
        sheetRow("T_ACT_SHEET-" + uid(), "T_ACT_SHEET", "RELATED_SHEET_CFG_CUID", "ORDER_1", "CREATE_TIME", yesterday,
                "RELATED_SHEET_CUID", parent);
        sheetRow("T_ACT_SHEET-" + uid(), "T_ACT_SHEET", "RELATED_SHEET_CFG_CUID", "ORDER_1", "CREATE_TIME", yesterday,
                "RELATED_SHEET_CUID", parent);
        com.welrarix.flow.common.vo.SheetNO no = bo.getSheetNo("ORDER", "P");
        assertEquals(before + 2, no.getNumber().intValue());
        String day = new SimpleDateFormat("yyMMdd").format(new Date());
        // This title has no dash between prefix and day; the zero-padded counter follows the dash.
        assertEquals("P" + day + "-" + String.format("%04d", before + 2), no.getTitle());
        // The sub-number is the parent's SHEET_NO plus a three-digit counter one past its two
        // children, giving 003.
        assertEquals("P-1-003", bo.getSheetSubNo(parent).getTitle());
    }

    /** getHeadingNum reuses the first gap of this year's codes in the district; the design-type variant takes max + 1. */
    @Test
    public void headingNumbersReuseTheFirstGap() {
        BaseSheetBO bo = (BaseSheetBO) bean("BaseSheetBO");
        String d = "DISTRICT-" + uid(), org = "ORG-" + uid();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The returned ORG field echoes this organisation's name in the first result and a changed
        // form in the design-type variant.
        jdbc().update("INSERT INTO ORGANIZATION (CUID, ORG_NAME) VALUES (?, '某市电调')", org);
        MockHttpServletRequest request = request("u");
        request.addParameter("relatedDistrictCuid", d);
        request.addParameter("relatedDepartmentCuid", org);
        ServiceActionContext ac = new ServiceActionContext(request);
        // A district with no heading codes this year starts at 0001.
        assertEquals("0001", bo.getHeadingNum(ac).get("NUM"));
        // Codes for this year with 0003 missing leave a gap at 0003.
        for (String code : new String[] {"0001", "0002", "0004", "0005"}) {
            sheetRow("T_ACT_SHEET-" + uid(), "T_ACT_SHEET", "RELATED_DISTRICT_CUID", d, "HEADING_CODE", year + code,
                    "DESIGN_TYPE", "O", "STATE", "RUN");
        }
        // A code from last year does not fill this year's gap.
        sheetRow("T_ACT_SHEET-" + uid(), "T_ACT_SHEET", "RELATED_DISTRICT_CUID", d, "HEADING_CODE", (year - 1) + "0003", "STATE", "RUN");
        Map<String, String> num = bo.getHeadingNum(ac);
        assertEquals("0003", num.get("NUM"));
        assertEquals("某市电调", num.get("ORG"));
        // A history row in state DEL leaves the gap open.
        sheetRow("T_ACT_SHEET-" + uid(), "T_ACT_SHEET_H", "RELATED_DISTRICT_CUID", d, "HEADING_CODE", year + "0003", "STATE", "DEL");
        assertEquals("0003", bo.getHeadingNum(ac).get("NUM"));
        // An END row in history fills 0003, so the next number is max 0005 + 1.
        sheetRow("T_ACT_SHEET-" + uid(), "T_ACT_SHEET_H", "RELATED_DISTRICT_CUID", d, "HEADING_CODE", year + "0003", "STATE", "END");
        assertEquals("0006", bo.getHeadingNum(ac).get("NUM"));
        // The design-type variant ignores gaps and returns max + 1, here 0006.
        Map<String, String> optical = bo.getHeadingNum(ac, "O");
        assertEquals("0006", optical.get("NUM"));
        assertEquals("某市光调", optical.get("ORG"));

        // design types E and S share a resource type, so their numbers; only the last "电" becomes "光"
        request.setParameter("relatedDistrictCuid", d + "E");
        jdbc().update("UPDATE ORGANIZATION SET ORG_NAME = '某市电路中心' WHERE CUID = ?", org);
        sheetRow("T_ACT_SHEET-" + uid(), "T_ACT_SHEET", "RELATED_DISTRICT_CUID", d + "E", "HEADING_CODE", year + "0001",
                "DESIGN_TYPE", "E", "STATE", "RUN");
        ac = new ServiceActionContext(request);
        // The one E sheet at 0001 makes S continue at 0002, while O has no sheets in this district
        // and starts at 0001.
        assertEquals("0002", bo.getHeadingNum(ac, "S").get("NUM"));
        optical = bo.getHeadingNum(ac, "O");
        assertEquals("0001", optical.get("NUM"));
        assertEquals("某市光路中心", optical.get("ORG"));
    }

    /** The other services of BaseSheetBO: task role and attachment copies, heading check, district, link lookups. */
    @Test
    public void taskRoleAndAttachmentCopiesAndLookups() {
        BaseSheetBO bo = (BaseSheetBO) bean("BaseSheetBO");
        TaskInst task = start("u30", "S30");
        String copy = "T_ACT_TASK-" + uid();
        // Copies the task's link rows to a new task cuid, which need not exist as a task row
        // itself.
        bo.copyTaskRoles(task.getCuid(), copy);
        assertEquals("u30", rows("SELECT USER_ID FROM T_ACT_TASK_LINK WHERE RELATED_TASK_CUID = ?", copy).get(0).get("USER_ID"));

        String sheet = "T_ACT_SHEET-" + uid(), other = "T_ACT_SHEET-" + uid(), d = "DISTRICT-" + uid();
        jdbc().update("INSERT INTO DISTRICT VALUES (?, '东区')", d);
        sheetRow(sheet, "T_ACT_SHEET", "HEADING_NUM", "H-" + sheet, "RELATED_DISTRICT_CUID", d, "STATE", "RUN");
        // Checking a heading number against its own sheet finds no conflict, while any other sheet
        // finds this one.
        assertEquals(0, bo.validateHeadingNum(sheet, "H-" + sheet).size());
        assertEquals(1, bo.validateHeadingNum(other, "H-" + sheet).size());
        // The district name comes from the DISTRICT row the sheet's RELATED_DISTRICT_CUID points
        // to.
        assertEquals("东区", bo.getSheetDistrictBySheetId(sheet).get(0).get("DISTRICT_NAME"));

        jdbc().update("INSERT INTO T_SYS_FILE (CUID, RELATED_SHEET_CUID, ATTACH_TYPE, ATTACH_FILENAME, CREATE_TIME) VALUES (?, ?, 'doc', 'x.txt', ?)",
                uid(), sheet, new Date());
        // Copies the doc-type file rows of sheet to other; a null type below reads all of other's
        // files.
        bo.copyFileData(other, bo.getFileDate(sheet, "doc"));
        assertEquals("x.txt", bo.getFileDate(other, null).get(0).get("ATTACH_FILENAME"));
        // A blank sheet id yields null rather than an empty list.
        assertNull(bo.getFileDate(" ", null));

        TaskService ts = new TaskService();
        ts.setRelatedTaskCuid(copy);
        String cuid = ((ProcessBO) bean("ProcessBO")).createTask2Service(Arrays.asList(ts)).get(0);
        new SheetDwrAction().setTask2ServiceLink(request("u"), Arrays.asList(cuid), Arrays.asList(role("USER", "u30")), "L30");
        // The service link set above is found by the task cuid and link type, and the task-service
        // row by its own cuid.
        assertEquals(1, bo.findServiceLinkByTaskId(copy, "L30").size());
        assertEquals(copy, bo.findServiceCuidById(cuid).get(0).get("RELATED_TASK_CUID"));
    }
}
