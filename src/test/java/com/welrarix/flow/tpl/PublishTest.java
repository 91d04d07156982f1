/*
 * Checks that publishing a process template writes it into the T_CFG_SHEET, T_CFG_TASK,
 * T_CFG_TASK_REL, T_CFG_EXECUTOR and T_CFG_EXECUTOR_REL tables. It drives publishing through the
 * process action, the test flow action, FlowConfigurerPublishBO.main and publishFromEnv. After
 * each publish, assertPublished counts the rows under config cuid code_1; the counts are the same
 * after repeated publishes, so a publish replaces the rows instead of adding to them.
 */
package com.welrarix.flow.tpl;

import static org.junit.Assert.assertEquals;

import com.welrarix.core.bean.SpringContextUtil;
import com.welrarix.flow.action.ProcessDwrAction;
import com.welrarix.flow.test.action.BaseFlowTestAction;
import com.welrarix.flow.tpl.bo.FlowConfigurerPublishBO;
import com.welrarix.test.ContextTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class PublishTest extends ContextTest {

    @Autowired
    private ApplicationContext context;

    private void assertPublished(String code, int tasks, int rels, int executors, int executorRels) {
        // The published sheet config cuid is the code followed by _1, the key every child table
        // refers to.
        String cfg = code + "_1";
        // Exactly one sheet row after several publishes shows the old one was replaced.
        assertEquals(1, rows("SELECT * FROM T_CFG_SHEET WHERE SHEET_CODE = ?", code).size());
        assertEquals(tasks, rows("SELECT * FROM T_CFG_TASK WHERE RELATED_SHEET_CFG_CUID = ?", cfg).size());
        assertEquals(rels, rows("SELECT * FROM T_CFG_TASK_REL WHERE RELATED_SHEET_CFG_CUID = ?", cfg).size());
        assertEquals(executors, rows("SELECT * FROM T_CFG_EXECUTOR WHERE RELATED_SHEET_CFG_CUID = ?", cfg).size());
        assertEquals(executorRels, rows("SELECT * FROM T_CFG_EXECUTOR_REL WHERE RELATED_SHEET_CFG_CUID = ?", cfg).size());
    }

    /** Job 2: every entry point writes the shipped template into the T_CFG_* tables, and publishing again replaces it. */
    @Test
    public void publishWritesAndReplacesTheShippedProcess() throws Exception {
        new ProcessDwrAction().publishProcess(request("admin"));
        new ProcessDwrAction().publishProcessByCodes(request("admin"), Arrays.asList("ORDER"));
        MockHttpServletRequest request = request("admin");
        request.setMethod("POST");
        request.addParameter("sheetCode", "ORDER");
        new BaseFlowTestAction().publishFlow(request, new MockHttpServletResponse(), "ORDER");
        // Three publishes in a row still give 7 tasks, 7 rels, 5 executors and 6 executor rels.
        assertPublished("ORDER", 7, 7, 5, 6);
        // a refused publish leaves the published codes as they were
        refused("NOPE", () -> new ProcessDwrAction().publishProcessByCodes(request("admin"), Arrays.asList("ORDER", "NOPE")));
        assertPublished("ORDER", 7, 7, 5, 6);
        // The end task is published with END_FLAG Y.
        assertEquals("Y", rows("SELECT END_FLAG FROM T_CFG_TASK WHERE CUID = 'ORDER_1_end'").get(0).get("END_FLAG"));

        try {
            FlowConfigurerPublishBO.main(new String[0]);
        } finally {
            // Puts the test's context back into SpringContextUtil, so later bean lookups use it
            // whatever main set there.
            new SpringContextUtil().setApplicationContext(context);
        }
        assertPublished("ORDER", 7, 7, 5, 6);
    }

    /** Job 2: publishFromEnv takes the templates under IRMS_SERVER_HOME/conf, again replacing what was there. */
    @Test
    public void publishFromEnvTakesTheServerHomeTemplates() throws Exception {
        File home = Files.createTempDirectory("irms").toFile();
        new File(home, "conf").mkdir();
        // Declares one task a and three rels, two of which share the express done; with start and
        // end this gives three tasks.
        Files.write(new File(home, "conf/EnvFlowTpl.xml").toPath(), FlowConfigurerTest.process("ENV",
                "<task code='a' labelCn='A' formUrl='/f'/><rel express='go' labelCn='go' from='start' to='a'/>"
                        + "<rel express='done' labelCn='done' from='a' to='end'/><rel express='done' labelCn='skip' from='start' to='end'/>")
                .getBytes("UTF-8"));
        System.setProperty("IRMS_SERVER_HOME", home.getPath());
        try {
            FlowConfigurerPublishBO bo = (FlowConfigurerPublishBO) bean("FlowConfigurerPublishBO");
            bo.publishFromEnv(Arrays.asList("ENV"));
            // Publishing a second time must leave the same counts, not double them.
            bo.publishFromEnv(Arrays.asList("ENV"));
            // two rels of one express are both published
            assertPublished("ENV", 3, 3, 0, 0);
        } finally {
            System.clearProperty("IRMS_SERVER_HOME");
        }
    }
}
