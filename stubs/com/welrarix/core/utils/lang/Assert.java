/* Stand-in for the platform's Assert: Spring's assertions. */
package com.welrarix.core.utils.lang;

public abstract class Assert extends org.springframework.util.Assert {
}
