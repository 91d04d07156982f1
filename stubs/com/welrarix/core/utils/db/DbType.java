/* Stand-in for the platform's database kinds. */
package com.welrarix.core.utils.db;

public class DbType {
    public static final String DB_TYPE_ORACLE = "ORACLE";
}
