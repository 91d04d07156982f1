package com.welrarix.test;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welrarix.core.bean.SpringContextUtil;
import com.welrarix.flow.model.RoleVO;
import com.welrarix.flow.tpl.bo.FlowConfigurerPublishBO;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import javax.sql.DataSource;

/**
 * Base of the tests: the program's own Spring context on an in-memory H2 database (the URL comes
 * from surefire), with the shipped process published before each test.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath*:config/spring/*.xml")
public abstract class ContextTest {

    @Before
    public void publishShippedProcess() {
        ((FlowConfigurerPublishBO) bean("FlowConfigurerPublishBO")).publishAll();
    }

    protected static Object bean(String name) {
        return SpringContextUtil.getBean(name);
    }

    protected static JdbcTemplate jdbc() {
        return new JdbcTemplate((DataSource) bean("dataSource"));
    }

    protected static List<Map<String, Object>> rows(String sql, Object... args) {
        return jdbc().queryForList(sql, args);
    }

    protected static RoleVO role(String type, String value) {
        RoleVO role = new RoleVO();
        role.setType(type);
        role.setValue(value);
        return role;
    }

    /** The call throws, with msg in its message or a cause's. */
    protected static void refused(String msg, Runnable call) {
        try {
            call.run();
        } catch (RuntimeException e) {
            String all = "";
            for (Throwable t = e; t != null; t = t.getCause()) {
                all += t.getMessage();
            }
            assertTrue(all, all.contains(msg));
            return;
        }
        fail("not refused: " + msg);
    }

    /** A browser request of the signed-in user. */
    protected static MockHttpServletRequest request(String userId) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addParameter("userId", userId);
        request.addParameter("userName", userId);
        return request;
    }
}
