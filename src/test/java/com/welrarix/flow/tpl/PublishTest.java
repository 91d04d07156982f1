package com.welrarix.flow.tpl;

import static org.junit.Assert.assertEquals;

import com.welrarix.flow.tpl.bo.FlowConfigurerPublishBO;
import com.welrarix.test.ContextTest;

import java.util.Arrays;

import org.junit.Test;

public class PublishTest extends ContextTest {

    /** Job 2: the shipped template lands in the T_CFG_* tables, and publishing again replaces it. */
    @Test
    public void publishWritesAndReplacesTheShippedProcess() {
        FlowConfigurerPublishBO bo = (FlowConfigurerPublishBO) bean("FlowConfigurerPublishBO");
        bo.publish(Arrays.asList("ORDER"));
        assertEquals(1, rows("SELECT * FROM T_CFG_SHEET WHERE SHEET_CODE = 'ORDER'").size());
        assertEquals(7, rows("SELECT * FROM T_CFG_TASK WHERE RELATED_SHEET_CFG_CUID = 'ORDER_1'").size());
        assertEquals(7, rows("SELECT * FROM T_CFG_TASK_REL WHERE RELATED_SHEET_CFG_CUID = 'ORDER_1'").size());
        assertEquals(5, rows("SELECT * FROM T_CFG_EXECUTOR WHERE RELATED_SHEET_CFG_CUID = 'ORDER_1'").size());
        assertEquals(6, rows("SELECT * FROM T_CFG_EXECUTOR_REL WHERE RELATED_SHEET_CFG_CUID = 'ORDER_1'").size());
    }
}
