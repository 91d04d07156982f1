/*
 * Stand-in for the platform's iBATIS DAO: Spring's SqlMapClientDaoSupport (the SqlMapClientTemplate)
 * plus plain-SQL queries and the dynamic inserts and updates of Record rows.
 */
package com.welrarix.core.ibatis.dao;

import com.welrarix.core.ibatis.vo.Record;
import com.welrarix.core.ibatis.vo.ResultMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class IbatisDAO extends SqlMapClientDaoSupport {

    private JdbcTemplate jdbc() {
        return new JdbcTemplate(getSqlMapClientTemplate().getDataSource());
    }

    /** Rows of a given SQL string, each keyed by upper-case column name. */
    public List<ResultMap> querySql(String sql) {
        List<ResultMap> rows = new ArrayList<ResultMap>();
        for (Map<String, Object> row : jdbc().queryForList(sql)) {
            ResultMap rm = new ResultMap();
            for (Map.Entry<String, Object> e : row.entrySet()) {
                rm.put(e.getKey().toUpperCase(), e.getValue());
            }
            rows.add(rm);
        }
        return rows;
    }

    public int deleteSql(String sql) {
        return jdbc().update(sql);
    }

    public void executeSqlBatch(List<String> sqls) {
        if (!sqls.isEmpty()) {
            jdbc().batchUpdate(sqls.toArray(new String[sqls.size()]));
        }
    }

    public void insertDynamicTable(Record record) {
        List<Object> args = new ArrayList<Object>();
        StringBuilder cols = new StringBuilder();
        StringBuilder vals = new StringBuilder();
        for (String col : record.getColumns()) {
            cols.append(cols.length() == 0 ? "" : ", ").append(col);
            vals.append(vals.length() == 0 ? "" : ", ").append(record.sqlOf(col, args));
        }
        jdbc().update("INSERT INTO " + record.getTableName() + " (" + cols + ") VALUES (" + vals + ")",
                args.toArray());
    }

    public void insertDynamicTableBatch(List<Record> records) {
        for (Record record : records) {
            insertDynamicTable(record);
        }
    }

    /** Sets the columns of values on the rows matching every column of pk. */
    public int updateDynamicTable(Record values, Record pk) {
        List<Object> args = new ArrayList<Object>();
        StringBuilder sets = new StringBuilder();
        for (String col : values.getColumns()) {
            sets.append(sets.length() == 0 ? "" : ", ").append(col).append(" = ").append(values.sqlOf(col, args));
        }
        StringBuilder where = new StringBuilder();
        for (String col : pk.getColumns()) {
            where.append(where.length() == 0 ? "" : " AND ").append(col).append(" = ").append(pk.sqlOf(col, args));
        }
        return jdbc().update("UPDATE " + values.getTableName() + " SET " + sets + " WHERE " + where, args.toArray());
    }

    public void updateDynamicTableBatch(List<Record> values, List<Record> pks) {
        for (int i = 0; i < values.size(); i++) {
            updateDynamicTable(values.get(i), pks.get(i));
        }
    }
}
