/* Stand-in for the platform's ResultMap: one row of IbatisDAO.querySql, upper-case column -> value. */
package com.welrarix.core.ibatis.vo;

import java.util.HashMap;

public class ResultMap extends HashMap<String, Object> {
}
