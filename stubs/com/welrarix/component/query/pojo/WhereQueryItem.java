/*
 * Stand-in for the platform's where-condition item: key, relation, value and type ("string",
 * "date", "append", ...); its SQL value is the date literal for a date, else the value as given.
 */
package com.welrarix.component.query.pojo;

import com.welrarix.core.utils.db.DbType;

public class WhereQueryItem extends KeyQueryItem {
    private String relation = "=";
    private String type = "string";

    public String getRelation() { return relation; }
    public void setRelation(String relation) { this.relation = relation; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getSqlValue() {
        return "date".equalsIgnoreCase(type) ? getDateValue(getValue(), DbType.DB_TYPE_ORACLE, type) : getValue();
    }

    /** The SQL date literal of "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" text. */
    public static String getDateValue(String value, String dbType, String type) {
        String v = value.trim().replace("'", "''");
        return "TO_DATE('" + v + "','" + (v.length() > 10 ? "YYYY-MM-DD HH24:MI:SS" : "YYYY-MM-DD") + "')";
    }
}
