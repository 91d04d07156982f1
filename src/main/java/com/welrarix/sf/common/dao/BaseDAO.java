package com.welrarix.sf.common.dao;

import java.util.List;

import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

/**
 * The sf DAOs' access to the SQL maps: queries by full statement id, and inserts, updates and
 * deletes by namespace and statement, where a list argument runs the statement for each element.
 */
public class BaseDAO extends SqlMapClientDaoSupport {

    public List queryForList(String statement, Object param) {
        return getSqlMapClientTemplate().queryForList(statement, param);
    }

    public Object queryForObject(String statement, Object param) {
        return getSqlMapClientTemplate().queryForObject(statement, param);
    }

    public void insert(String namespace, String statement, Object param) {
        for (Object each : each(param)) {
            getSqlMapClientTemplate().insert(namespace + "." + statement, each);
        }
    }

    public int update(String namespace, String statement, Object param) {
        int rows = 0;
        for (Object each : each(param)) {
            rows += getSqlMapClientTemplate().update(namespace + "." + statement, each);
        }
        return rows;
    }

    public int delete(String namespace, String statement, Object param) {
        int rows = 0;
        for (Object each : each(param)) {
            rows += getSqlMapClientTemplate().delete(namespace + "." + statement, each);
        }
        return rows;
    }

    private static List<?> each(Object param) {
        return param instanceof List ? (List<?>) param : java.util.Collections.singletonList(param);
    }
}
