/* Stand-in for the platform's exception for errors shown to the user. */
package com.welrarix.core.utils.exception;

public class UserException extends RuntimeException {
    public UserException(String message) {
        super(message);
    }
}
