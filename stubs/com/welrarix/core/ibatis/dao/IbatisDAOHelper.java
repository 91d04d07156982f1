/* Stand-in for the platform's helper that reads typed values out of result rows. */
package com.welrarix.core.ibatis.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IbatisDAOHelper {

    public static String getStringValue(Map<String, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? null : value.toString();
    }

    public static Integer getIntegerValue(Map<String, ?> map, String key) {
        String value = getStringValue(map, key);
        return value == null || value.trim().isEmpty() ? null : Integer.valueOf(new java.math.BigDecimal(value.trim()).intValue());
    }

    /** As getIntegerValue, with 0 for a missing value. */
    public static int getIntValue(Map<String, ?> map, String key) {
        Integer value = getIntegerValue(map, key);
        return value == null ? 0 : value;
    }

    public static Long getLongValue(Map<String, ?> map, String key) {
        String value = getStringValue(map, key);
        return value == null || value.trim().isEmpty() ? null : Long.valueOf(new java.math.BigDecimal(value.trim()).longValue());
    }

    /** The list cut into groups of at most size, each as {"group": ids}, for IN lists. */
    public static List<Map<String, List<String>>> pareseGroupList(List<String> list, int size) {
        List<Map<String, List<String>>> groups = new ArrayList<Map<String, List<String>>>();
        for (int i = 0; i < list.size(); i += size) {
            Map<String, List<String>> group = new HashMap<String, List<String>>();
            group.put("group", new ArrayList<String>(list.subList(i, Math.min(i + size, list.size()))));
            groups.add(group);
        }
        return groups;
    }

    /** The rows keyed by the value of one column. */
    public static Map<String, Map<String, Object>> parseList2Map(List<Map<String, Object>> list, String key) {
        Map<String, Map<String, Object>> map = new LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, Object> row : list) {
            map.put(getStringValue(row, key), row);
        }
        return map;
    }
}
