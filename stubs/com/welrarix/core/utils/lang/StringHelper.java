/* Stand-in for the platform's string helper. */
package com.welrarix.core.utils.lang;

public class StringHelper {
    /** The number left-padded with zeros to the length, e.g. (5, 3) gives "005". */
    public static String changeIntToFixedLthStr(int number, int length) {
        return String.format("%0" + length + "d", number);
    }
}
