/* Stand-in for the platform's collection helper: Spring's CollectionUtils. */
package com.welrarix.core.utils.lang;

public abstract class CollectionHelper extends org.springframework.util.CollectionUtils {
}
