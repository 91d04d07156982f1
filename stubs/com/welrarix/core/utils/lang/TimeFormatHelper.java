/* Stand-in for the platform's date helper. */
package com.welrarix.core.utils.lang;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

public class TimeFormatHelper {

    public static String getFormatDate(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** Parses "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; blank gives null. */
    public static Date convertDate(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        try {
            return DateUtils.parseDate(text.trim(),
                    new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" });
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("日期格式错误：" + text, e);
        }
    }
}
