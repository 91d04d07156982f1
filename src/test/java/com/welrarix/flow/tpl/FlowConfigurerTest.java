/*
 * Tests FlowConfigurer, which parses XML process templates into ProcessTplConfig objects keyed by
 * process code. Templates come from the configured location, from IRMS_SERVER_HOME/conf, or from
 * the published database rows. process and configurer build template text and a configurer over a
 * temporary folder of its own. The tests check task, rel and executor counts, the grid view of the
 * templates, and that malformed or duplicate templates are left out.
 */
package com.welrarix.flow.tpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welrarix.component.grid.pojo.GridCfg;
import com.welrarix.core.ibatis.vo.PageQuery;
import com.welrarix.flow.tpl.pojo.ProcessTplConfig;
import com.welrarix.flow.tpl.pojo.TaskRelTpl;
import com.welrarix.test.ContextTest;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class FlowConfigurerTest extends ContextTest {

    /**
     * Wraps body in a single process element whose code doubles as its label. Even an empty body
     * gives two tasks, as the server-home test shows, so start and end come without being
     * declared.
     */
    static String process(String code, String body) {
        return "<processes><process code='" + code + "' labelCn='" + code + "' handler='BaseSheetBO' viewUrl='/v' query='true'>"
                + body + "</process></processes>";
    }

    /** A configurer reading the given files from a folder of their own. */
    private static FlowConfigurer configurer(String... files) throws Exception {
        // A fresh temporary folder per call keeps one test's files away from another's.
        File dir = Files.createTempDirectory("tpl").toFile();
        for (int i = 0; i < files.length; i++) {
            // Names end in FlowTpl.xml because files without that ending are skipped, as other.xml
            // is in the server-home test; the index keeps names distinct.
            Files.write(new File(dir, i + "FlowTpl.xml").toPath(), files[i].getBytes("UTF-8"));
        }
        FlowConfigurer configurer = new FlowConfigurer();
        configurer.setLocation(dir.getPath());
        return configurer;
    }

    /** Job 28: the shipped template loads from the configured locations and is served as a grid. */
    @Test
    public void loadsShippedTemplateAndServesItAsGrid() {
        FlowConfigurer configurer = (FlowConfigurer) bean("FlowConfigurer");
        ProcessTplConfig order = configurer.getProcessTpl("ORDER");
        assertEquals(7, order.getTaskList().size());
        assertEquals(7, order.getTaskRelList().size());
        assertEquals(5, order.getExecutorList().size());
        // There is one grid row per loaded template, and four columns are expected.
        assertEquals(configurer.initFromFile().size(), configurer.getGridData(new PageQuery(), new GridCfg()).getElements().size());
        assertEquals(4, configurer.getGridMeta(new GridCfg()).getColumns().size());
    }

    /** Job 28: templates under IRMS_SERVER_HOME/conf; without the setting nothing is found. */
    @Test
    public void loadsTemplatesFromServerHome() throws Exception {
        File home = Files.createTempDirectory("irms").toFile();
        new File(home, "conf").mkdir();
        Files.write(new File(home, "conf/HomeFlowTpl.xml").toPath(), process("HOME", "").getBytes("UTF-8"));
        Files.write(new File(home, "conf/other.xml").toPath(), process("OTHER", "").getBytes("UTF-8"));
        FlowConfigurer configurer = (FlowConfigurer) bean("FlowConfigurer");
        // Without the system property, no templates are found and the map is empty.
        assertTrue(configurer.initFromEnvFile().isEmpty());
        // A system property is global, so the finally block clears it for the tests that follow.
        System.setProperty("IRMS_SERVER_HOME", home.getPath());
        try {
            assertEquals("[HOME]", configurer.initFromEnvFile().keySet().toString());
            assertEquals(2, configurer.getEnvProcessTpl("HOME").getTaskList().size());
        } finally {
            System.clearProperty("IRMS_SERVER_HOME");
        }
    }

    /** Job 28: a malformed file is refused whole; a duplicate code is refused after the first. */
    @Test
    public void refusesMalformedTemplates() throws Exception {
        // Each body breaks one rule: a rel without express, without from or without to; a rel from
        // an undeclared task; a repeated task code; an executor named for no rel; and an
        // executorRel whose express matches no rel.
        String[] bad = {
            "<rel labelCn='x' from='start' to='end'/>",
            "<rel express='e' labelCn='x' to='end'/>",
            "<rel express='e' labelCn='x' from='start'/>",
            "<rel express='e' labelCn='x' from='nowhere' to='end'/>",
            "<task code='a' labelCn='A' formUrl='/f'/><task code='a' labelCn='A' formUrl='/f'/>",
            "<executor code='nowhere_go' labelCn='x' assemble='A'/>",
            "<rel express='e' labelCn='x' from='start' to='end'/><executor code='start_go' labelCn='x' assemble='A'>"
                    + "<executorRel express='other' handler='H'/></executor>",
        };
        for (String body : bad) {
            assertTrue(body, configurer(process("BAD", body)).initFromFile().isEmpty());
        }
        // Two files with the same code load as one template.
        FlowConfigurer twice = configurer(process("DUP", ""), process("DUP", ""));
        assertEquals(1, twice.initFromFile().size());
        try {
            // Looking up a refused code throws a RuntimeException rather than returning null.
            configurer(process("BAD", bad[0])).getProcessTpl("BAD");
            fail("a refused template must not be found");
        } catch (RuntimeException expected) {
        }
    }

    /** Job 28: initFromDb reads the published process back, each rel leading to its own target. */
    @Test
    public void initFromDbReadsPublishedProcess() {
        ProcessTplConfig order = ((FlowConfigurer) bean("FlowConfigurer")).initFromDb().get("ORDER");
        assertEquals(7, order.getTaskList().size());
        Map<String, String> targets = new HashMap<String, String>();
        for (TaskRelTpl rel : order.getTaskRelList()) {
            // Keyed by express, so any two rels sharing an express would collapse to one entry;
            // seven entries for seven rels shows each rel kept its own from and to.
            targets.put(rel.getExpress(), rel.getFrom() + ">" + rel.getTo());
        }
        assertEquals("apply>audit", targets.get("toAudit"));
        assertEquals("construct>end", targets.get("toEnd"));
        assertEquals(7, targets.size());
    }
}
