/*
 * Stand-in for the platform's Record: one row of a table for IbatisDAO's dynamic insert and
 * update; a column holds a bound value or, through addColSqlValue, a sub-select.
 */
package com.welrarix.core.ibatis.vo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Record {
    private final String tableName;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private final Map<String, String> sqlValues = new LinkedHashMap<String, String>();

    public Record(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void addColValue(String col, Object value) {
        sqlValues.remove(col);
        values.put(col, value);
    }

    public void addColSqlValue(String col, String sql) {
        values.remove(col);
        sqlValues.put(col, sql);
    }

    public Set<String> getColumns() {
        Set<String> cols = new java.util.LinkedHashSet<String>(values.keySet());
        cols.addAll(sqlValues.keySet());
        return cols;
    }

    /** The SQL for a column: a placeholder whose value goes to args, or the sub-select. */
    public String sqlOf(String col, List<Object> args) {
        if (sqlValues.containsKey(col)) {
            return "(" + sqlValues.get(col) + ")";
        }
        args.add(values.get(col));
        return "?";
    }
}
